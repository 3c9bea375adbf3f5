package com.solrevex.extension.modelsimulator.operator.text;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A text processor that takes an data set and an attribute and
 * applies TF-IDF.
 *
 */
public class TextProcessor
		implements Serializable {

	private static final long serialVersionUID = -5115812109997137854L;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/text/";

	private static final double DEFAULT_MIN_DOCUMENT_OCCURRENCE_THRESHOLD = 0.015;

	private static final double DEFAULT_MAX_DOCUMENT_OCCURRENCE_THRESHOLD = 0.4;

	private static final double LANGUAGE_CONFIDENCE_THRESHOLD = 0.5d;

	private static final double SENTIMENT_CONFIDENCE_THRESHOLD = 0.55d;

	private static final String LANGUAGE_MODEL_NAME = "language";

	private static final String SENTIMENT_MODEL_NAME = "sentiment";

	/**
	 * A class holding a token and an associated value.
	 */
	private class TokenValuePair implements Comparable<TokenValuePair> {

		private String token;

		private double value;

		private TokenValuePair(String token, double value) {
			this.token = token;
			this.value = value;
		}

		@Override
		public int compareTo(TokenValuePair o) {
			// The operands are reversed so that sorting yields descending order by value, which
			// puts the highest-scoring token first in every candidate list.
			return Double.compare(o.value, this.value);
		}

		@Override
		public String toString() {
			return token + ": " + value;
		}
	}

	/**
	 * Maps the names for training attributes to the used tokens for
	 * text representation
	 */
	private Map<String, List<String>> attribute2UsedTokensMap = new HashMap<>();

	/**
	 * Maps the names for training attributes to the word count counter
	 * objects.
	 */
	private Map<String, WordCounts> attribute2WordCounts = new HashMap<>();

	/**
	 * Indicates whether the original attribute shall be kept after
	 * vectorization
	 */
	private boolean keepOriginal;

	/**
	 * Indicates whether sentiment values shall be determined for texts
	 */
	private boolean addSentiment;

	/**
	 * Indicates whether language detection shall be performed for texts
	 */
	private boolean addLanguage;


	/**
	 * Indicates whether a nominal label attribute was given
	 */
	private boolean hasClasses;


	/**
	 * Indicates whether the text training documents shall be stored in the attribute
	 * descriptions.
	 */
	private boolean storeTrainingDocuments;


	/**
	 * Indicates whether the text scoring documents shall be stored in the attribute
	 * descriptions.
	 */
	private boolean storeScoringDocuments;


	/**
	 * Initializes a text processor model.
	 *
	 * @param addSentiment
	 * 		Indicates whether sentiment values shall be determined for texts
	 * @param addLanguage
	 * 		Indicates whether language detection shall be performed for texts
	 * @param keepOriginal
	 * 		Indicates whether the original attribute shall be kept after vectorization
	 * @param storeTrainingDocuments
	 * 		Indicates whether the text training documents shall be part of the attribute description
	 * @param storeScoringDocuments
	 * 		Indicates whether the text scoring documents shall be part of the attribute description
	 */
	TextProcessor(boolean addSentiment, boolean addLanguage, boolean keepOriginal, boolean storeTrainingDocuments,
				  boolean storeScoringDocuments) {
		this.addSentiment = addSentiment;
		this.addLanguage = addLanguage;
		this.keepOriginal = keepOriginal;
		this.storeTrainingDocuments = storeTrainingDocuments;
		this.storeScoringDocuments = storeScoringDocuments;
	}


	/**
	 * Initializes the text processor, so that, it can later be applied to example sets.
	 * Apart from standard init functionalities the used tokens per attribute are extracted
	 * here.
	 *
	 * @param exampleSet
	 * 		The data to process
	 * @param attributes
	 * 		All nominal attributes
	 * @param labelAttribute
	 * 		Label attribute
	 * @param tokenSplitRegExp
	 * 		A reg exp used to split texts into tokens
	 * @param applyPruning
	 * 		Indicates whether pruning shall be performed
	 * @param desiredNumberOfColumns
	 * 		Number of unique tokens in a text document collection, filtering parameter
	 * @param operator
	 * 		Operator used to cancel the model generation process
	 * @throws ProcessStoppedException
	 * 		If cancel has been pressed
	 */
	void init(ExampleSet exampleSet, Set<Attribute> attributes, Attribute labelAttribute, String tokenSplitRegExp,
			  boolean applyPruning, int desiredNumberOfColumns, Operator operator)
			throws ProcessStoppedException {
		// check for classes
		hasClasses = (labelAttribute != null) && labelAttribute.isNominal();

		// progress
		OperatorProgress progress = operator.getProgress();

		for (Attribute attribute : attributes) {

			// init term counter of the documents
			WordCounts wordCounts = new WordCounts(tokenSplitRegExp, storeTrainingDocuments, storeScoringDocuments);

			// this list holds the names of the tokens that shall be used for text representation
			List<String> tokensToUse = new ArrayList<>();


			int docID = 0;
			// holds the document class of each document given a docID
			Map<Integer, String> docID2DocumentClass = new HashMap<>();
			// holds the term counts for each docID
			Map<Integer, Map<String, AtomicInteger>> docID2TermCounts = new HashMap<>();

			for (Example example : exampleSet) {
				double textDouble = example.getValue(attribute);

				// don't add missing
				if (!Double.isNaN(textDouble)) {

					// get the text
					String text = example.getValueAsString(attribute);

					// get the document class
					String documentClass = null;
					// An example whose label is missing is skipped entirely and gets no docID.
					// DocIDs therefore stay dense from 0, which the TF-IDF loop below relies on.
					if (labelAttribute != null) {
						double documentClassDouble = example.getValue(labelAttribute);

						// don't add missings for labels
						if (Double.isNaN(documentClassDouble)) {
							continue;
						}

						// get document class
						documentClass = example.getValueAsString(labelAttribute);

						docID2DocumentClass.put(docID, documentClass);
					}

					// add the document
					Map<String, AtomicInteger> termCounts = wordCounts.processDocument(text, documentClass, true);
					docID2TermCounts.put(docID, termCounts);

					// Only texts that are present get a docID. Missing texts are not counted as
					// documents.
					docID++;
				}
				operator.checkForStop();
				progress.step();
			}

			// determine the used tokens, unless pruning is requested without any desired columns
			if (!applyPruning || desiredNumberOfColumns > 0) {

				// now calculate the TF-IDF value for all documents and store them in a map from docIDs to maps
				Map<Integer, Map<String, Double>> docID2TFIDF = new HashMap<>();
				// Assumes WordCounts counts exactly one document per processDocument call during
				// training, so that docIDs 0 to n-1 all exist in docID2TermCounts.
				for (int i = 0; i < wordCounts.getNumberOfDocuments(); i++) {
					Map<String, AtomicInteger> termCounts = docID2TermCounts.get(i);
					Map<String, Double> tfidf = wordCounts.calculateTFIDF(termCounts);
					docID2TFIDF.put(i, tfidf);

					operator.checkForStop();
				}

				progress.setIndeterminate(true);

				// if pruning should be applied and the desired number of columns is less than the number
				// of extracted unique tokens, then perform pruning
				if (applyPruning && desiredNumberOfColumns < wordCounts.getAllTokens().size()) {
					tokensToUse = performPruning(desiredNumberOfColumns, wordCounts, docID2DocumentClass, docID2TFIDF,
							labelAttribute, operator);
				} else {
					tokensToUse = new ArrayList<>(wordCounts.getAllTokens());
				}

				progress.setIndeterminate(false);
			}

			// add to maps for later use
			attribute2UsedTokensMap.put(attribute.getName(), tokensToUse);
			attribute2WordCounts.put(attribute.getName(), wordCounts);
		}
	}

	/**
	 * Each attribute in the used-tokens map also has a WordCounts entry, because init always
	 * stores both together. Call this only after init.
	 */
	void cleanUp() {
		for (Map.Entry<String, List<String>> usedTokensEntry : attribute2UsedTokensMap.entrySet()) {
			String attributeName = usedTokensEntry.getKey();
			List<String> usedTokens = usedTokensEntry.getValue();
			WordCounts wordCounts = attribute2WordCounts.get(attributeName);
			wordCounts.cleanUp(usedTokens);
		}
	}


	/**
	 * Performs pruning on the terms of the documents used for training.
	 *
	 * @param desiredNumberOfColumns
	 * 		The desired number of columns
	 * @param wordCounts
	 * 		The word count statistics
	 * @param docID2DocumentClass
	 * 		A map containing the document class for each document ID
	 * @param docID2TFIDF
	 * 		A map containing the TF-IDF value for each token
	 * @param labelAttribute
	 * 		The label attribute
	 * @param operator
	 * 		The operator that is executing the pruning, used for stop checks
	 * @return A list of tokens that shall be used for text representation of new examples
	 * @throws ProcessStoppedException
	 * 		If cancel button has been pressed
	 */
	private List<String> performPruning(int desiredNumberOfColumns, WordCounts wordCounts, Map<Integer,
			String> docID2DocumentClass, Map<Integer, Map<String, Double>> docID2TFIDF, Attribute
												labelAttribute, Operator operator)
			throws ProcessStoppedException {

		List<String> tokensToUse;

		// first, extract the relative document frequency of each token
		List<TokenValuePair> docFrequencyValues = new LinkedList<>();
		for (String token : wordCounts.getAllTokens()) {
			// Relative document frequency. A token found in 30 of 1000 documents gets 0.03, which
			// lies inside the first window of 0.015 to 0.4.
			docFrequencyValues.add(new TokenValuePair(token, (double) wordCounts.getTotalNumberOfDocumentsForToken(token)
					/ wordCounts.getNumberOfDocuments()));
			operator.checkForStop();
		}

		// analyze if a threshold on the relative document occurrence could be applied
		List<String> percentagePrunedList = performPercentagePruning(docFrequencyValues, desiredNumberOfColumns,
				operator);

		// if the percentage-based pruning produces a list that is already smaller than the desired number of
		// columns then all of its tokens are used
		if (percentagePrunedList.size() < desiredNumberOfColumns) {
			tokensToUse = new ArrayList<>(percentagePrunedList);
		}

		// otherwise priority will be given to those terms that have high TF-IDF values given the class of the document
		else {
			// now calculate an average TF-IDF value for each term and each class
			if (hasClasses && wordCounts.getAllDocumentClasses().size() > 1) {

				// generate the candidates lists for each class and the list for general sorting
				List<List<TokenValuePair>> candidateLists = new ArrayList<>();

				for(String documentClass : wordCounts.getAllDocumentClasses()) {

					// list for sorting for the current class
					List<TokenValuePair> sortedTFIDFAvgValues = new LinkedList<>();

					for (String token : percentagePrunedList) {
						double sum = 0;

						for (int docIDCounter = 0; docIDCounter < wordCounts.getNumberOfDocuments(); docIDCounter++) {
							String currentClass = docID2DocumentClass.get(docIDCounter);
							if (documentClass.equals(currentClass)) {
								Map<String, Double> currentTFIDF = docID2TFIDF.get(docIDCounter);
								Double value = currentTFIDF.get(token);
								if (value != null) {
									sum += value;
								}
							}
						}

						sortedTFIDFAvgValues.add(new TokenValuePair(token, sum / wordCounts.getNumberOfDocuments()));
					}

					// sort
					Collections.sort(sortedTFIDFAvgValues);
					candidateLists.add(sortedTFIDFAvgValues);

					operator.checkForStop();
				}

				// general sorting, irrespective of the classes
				List<TokenValuePair> generalSortedTFIDFAvgValues = new LinkedList<>();

				for (String token : percentagePrunedList) {
					double sum = 0;

					for (Map<String, Double> tfidf : docID2TFIDF.values()) {
						Double value = tfidf.get(token);
						if (value != null) {
							sum += value;
						}
					}

					generalSortedTFIDFAvgValues.add(new TokenValuePair(token, sum / wordCounts.getNumberOfDocuments()));
				}
				Collections.sort(generalSortedTFIDFAvgValues);
				candidateLists.add(generalSortedTFIDFAvgValues);

				int classCounter = 0;
				Set<String> tokenCandidates = new HashSet<>();

				// take the best remaining token from each list in turn until enough unique tokens
				// are collected or all lists are exhausted
				while (tokenCandidates.size() < desiredNumberOfColumns) {

					// get current list
					List<TokenValuePair> currentList = candidateLists.get(classCounter);

					// get the first element
					Iterator<TokenValuePair> i = currentList.iterator();

					while (i.hasNext()) {
						TokenValuePair current = i.next();
						// remove from list, we have seen it, won't need this again
						i.remove();

						// if not seen, then add it
						if (!tokenCandidates.contains(current.token)) {
							tokenCandidates.add(current.token);
							break;
						}
					}

					// next time do the same for the next token list
					classCounter++;
					// Wraps back to the first class list after the general list.
					classCounter %= candidateLists.size();

					operator.checkForStop();

					// check if we can leave the loop, because all lists are empty
					boolean allEmpty = true;
					for (List<TokenValuePair> list : candidateLists) {
						if (list.size() > 0) {
							allEmpty = false;
							break;
						}
					}

					// break condition
					if (allEmpty) {
						break;
					}
				}

				// The HashSet has no defined order, so the chosen tokens are sorted to give a
				// stable column order.
				tokensToUse = new ArrayList<>(tokenCandidates);

				// finally sort again
				Collections.sort(tokensToUse);

			} else {

				List<TokenValuePair> sortedTFIDFAvgValues = new LinkedList<>();

				// calculate an average TF-IDF value for each term and and sort them in descending order
				for (String token : percentagePrunedList) {
					double sum = 0;

					for (Map<String, Double> tfidf : docID2TFIDF.values()) {
						Double value = tfidf.get(token);
						if (value != null) {
							sum += value;
						}
					}

					sortedTFIDFAvgValues.add(new TokenValuePair(token, sum / wordCounts.getNumberOfDocuments()));
					operator.checkForStop();
				}
				Collections.sort(sortedTFIDFAvgValues);

				// finally, sublist, to only keep top K values
				List<TokenValuePair> prunedList;
				if (desiredNumberOfColumns < sortedTFIDFAvgValues.size()) {
					// subList is a view backed by the sorted list. It is read only to copy the
					// token names into a new list.
					prunedList = sortedTFIDFAvgValues.subList(0, desiredNumberOfColumns);
				} else {
					// otherwise take all columns
					prunedList = sortedTFIDFAvgValues;
				}

				tokensToUse = new ArrayList<>();
				for (TokenValuePair tokenValuePair : prunedList) {
					tokensToUse.add(tokenValuePair.token);
				}
			}

		}

		return tokensToUse;
	}


	/**
	 * Pruning based on the relative document occurrence. The purpose is to analyze if there are any
	 * terms that either occur very frequently (e.g. in very many documents) or very infrequently
	 * (e.g. in one or two documents) and filter them out even before the application of typical
	 * statistical metrics like Document Frequency, Information Gain, TF-IDF, etc.
	 *
	 * @param docFrequencyValues
	 * 		A list of all tokens with their respective document frequency, divided by the number
	 * 		of all documents
	 * @param desiredNumber
	 * 		The desired number of columns
	 * @param operator
	 * 		The operator used for stop checks
	 * @return A list of not pruned terms, these will be used for the final text representation
	 * @throws ProcessStoppedException
	 * 		If cancel is pressed
	 */
	private List<String> performPercentagePruning(List<TokenValuePair> docFrequencyValues, int desiredNumber,
												  Operator operator)
			throws ProcessStoppedException {

		// initial thresholds
		double minDocOccurrenceThreshold = DEFAULT_MIN_DOCUMENT_OCCURRENCE_THRESHOLD;
		double maxDocOccurrenceThreshold = DEFAULT_MAX_DOCUMENT_OCCURRENCE_THRESHOLD;

		int sizeBeforePruning = docFrequencyValues.size();

		// holds the tokens whose relative document occurrence lies within the current thresholds
		List<String> percentagePrunedList = new LinkedList<>();

		// we will try at most 11 times
		int iterations = 0;
		boolean done;
		// The loop stops once the kept list exceeds three times the desired number, or exceeds 20%
		// of all tokens, or after the eleventh pass. For example, with 1000 tokens and 50 desired
		// columns it stops as soon as more than 150 tokens fall inside the window. Otherwise the
		// list from the last pass is returned, even if it is empty.
		do {
			percentagePrunedList.clear();
			// Each pass keeps only tokens strictly inside the open window (min, max). Both bounds
			// are then halved, so the window slides towards rarer tokens: 0.015 to 0.4 first, then
			// 0.0075 to 0.2, then 0.00375 to 0.1.
			for (TokenValuePair tokenValuePair : docFrequencyValues) {
				// check each value against the current thresholds
				if (tokenValuePair.value < maxDocOccurrenceThreshold && tokenValuePair.value > minDocOccurrenceThreshold) {
					// the relative document occurrence of the term is within the percentage boundaries
					percentagePrunedList.add(tokenValuePair.token);
				}
				operator.checkForStop();
			}

			// modify tresholds, by dividing them by 2, this will allow more terms
			minDocOccurrenceThreshold /= 2;
			maxDocOccurrenceThreshold /= 2;

			iterations++;

		} while (
			// we will do this until we are done, or at most 11 times
			!(percentagePrunedList.size() > 3 * desiredNumber
						|| percentagePrunedList.size() > docFrequencyValues.size() * 0.2
						|| (iterations > 10)));

		operator.getLogger().log(Level.INFO, "Percentage-based pruning finished. Size before pruning: "
													 + sizeBeforePruning + ", size after pruning: "
													 + percentagePrunedList.size());

		return percentagePrunedList;
	}


	/**
	 * @return The set of attribute names available in the processed example set
	 */
	public Set<String> getAttributeNames() {
		// Returns the live key set of the map rather than a copy.
		return attribute2UsedTokensMap.keySet();
	}


	/**
	 * Returns the list of used tokens for a certain attribute, used for text representation.
	 *
	 * @param attributeName
	 * 		The name of the source attribute
	 * @return A list of used tokens or an empty list if non are found for the attribute name
	 */
	public List<String> getUsedTokens(String attributeName) {
		List<String> usedTokens = attribute2UsedTokensMap.get(attributeName);
		if (usedTokens != null) {
			return usedTokens;
		}
		else {
			// The returned empty list is not stored, so adding to it changes nothing.
			return new LinkedList<>();
		}
	}

	public WordCounts getWordCounts(String attributeName) {
		WordCounts counts = attribute2WordCounts.get(attributeName);
		if (counts != null) {
			return counts;
		}
		else {
			// For an unknown attribute name this returns a new, empty WordCounts that is not
			// stored in the map.
			return new WordCounts(null, false, false);
		}
	}


	/**
	 * Applies the model on a materialized copy of the given example set.
	 *
	 * @param exampleSet The data to apply the model to
	 * @param training Whether this is on the training data
	 * @param progress The operator progress
	 * @return The example set with added text attributes
	 * @throws ProcessStoppedException
	 * 		If cancel button has been pressed
	 */
	ExampleSet apply(ExampleSet exampleSet, boolean training, OperatorProgress progress, Logger log)
			throws ProcessStoppedException {

		// create a copy so that we don't overwrite data in the original example set
		ExampleSet result = MaterializeDataInMemory.materializeExampleSet(exampleSet);

		// now go through all available attribute names
		for (Map.Entry<String, List<String>> tokensEntry : attribute2UsedTokensMap.entrySet()) {
			// get the name of that attribute
			String attributeName = tokensEntry.getKey();
			// get the source attribute
			Attribute attribute = result.getAttributes().get(attributeName);
			// get the tokens that are to be used in the text representation
			List<String> tokensToUse = tokensEntry.getValue();
			// retrieve the WordCounts instance so that TF-IDF values can be calculated
			WordCounts wordCounts = attribute2WordCounts.get(attributeName);

			if (tokensToUse.size() > 0) {
				// add attributes for each token to use
				for (String token : tokensToUse) {
					// One REAL column per used token, named attributeName + ":" + token. For
					// example, token "good" on attribute "review" gives "review:good". The lookup
					// when writing values depends on this exact name.
					Attribute tokenAttribute = AttributeFactory.createAttribute(attributeName + ":" + token, Ontology.REAL);
					result.getExampleTable().addAttribute(tokenAttribute);
					result.getAttributes().addRegular(tokenAttribute);
				}

				// determine the TF-IDF values for each example and each token
				for (Example example : result) {
					double textDouble = example.getValue(attribute);
					String text = null;
					if (!Double.isNaN(textDouble)) {
						// get the text
						text = example.getValueAsString(attribute);
					}

					// extract the terms
					Map<String, AtomicInteger> termCounts = wordCounts.processDocument(text);

					// calculate the TF-IDF values
					Map<String, Double> tfidf = wordCounts.calculateTFIDF(termCounts);

					// ittereate through all used tokens and write the TF-IDF value to the example table
					for (String token : tokensToUse) {
						Attribute tokenAttribute = result.getAttributes().get(attributeName + ":" + token);
						Double value = tfidf.get(token);
						// Tokens absent from this document, and NaN scores, are written as 0
						// rather than left missing.
						if (value != null && !Double.isNaN(value)) {
							example.setValue(tokenAttribute, value);
						} else {
							example.setValue(tokenAttribute, 0);
						}
					}

					if (progress != null) {
						progress.step();
					}
				}

			}


			// The sentiment and language models read the text from the source attribute, so they
			// must run before that attribute is removed further below.
			if (addSentiment) {
				// predict sentiment
				List<String> sentiments = getModelAttributeValues(result,
						attribute, SENTIMENT_MODEL_NAME, SENTIMENT_CONFIDENCE_THRESHOLD, "Neutral", progress,
						log);

				addModelAttributeValuesToData(result, attributeName, SENTIMENT_MODEL_NAME, sentiments);

				// Training replaces the stored sentiments, while scoring appends them to those
				// already stored.
				if (training) {
					wordCounts.setTrainingSentiments(sentiments);
				} else {
					wordCounts.addScoringSentiments(sentiments);
				}
			}

			if (addLanguage) {
				// predict language
				List<String> languages = getModelAttributeValues(result, attribute,
						LANGUAGE_MODEL_NAME, LANGUAGE_CONFIDENCE_THRESHOLD, "Unknown", progress, log);

				addModelAttributeValuesToData(result, attributeName, LANGUAGE_MODEL_NAME, languages);

				if (training) {
					wordCounts.setTrainingLanguages(languages);
				} else {
					wordCounts.addScoringLanguages(languages);
				}
			}


			// using attribute materialization the read attribute was replaced with the Attribute clone, so
			// we have to get the current attribute from the result example set
			if (!keepOriginal) {
				result.getAttributes().remove(attribute);
			}

		}

		return result;
	}


	/**
	 * @param result
	 * 		The example set to predict model values for
	 * @param attribute
	 * 		The attribute used for model predictions
	 * @param modelName
	 * 		The name of the model to apply
	 * @param confidenceThreshold
	 * 		The confidence threshold
	 * @param classBelowThreshold
	 * 		The class to use if the confidence of the prediction is below the threshold
	 * @param progress
	 * 		The operator progress to update
	 * @param log
	 * 		The operator logger used to log messages
	 * @return A list of model value for the given attribute
	 */
	private List<String> getModelAttributeValues(ExampleSet result, Attribute attribute, String modelName,
			double confidenceThreshold, String classBelowThreshold, OperatorProgress progress,
			Logger log) {
		List<String> modelPredictionResult = new ArrayList<>();

		if (progress != null) {
			progress.setIndeterminate(true);
		}

		TextVectorizationModel vectorizationModel = null;
		Model predictionModel = null;
		// deliver the parts of the TextVectorization from the resources
		try {
			// Both models are loaded from the class path as modelName + "_vector_model.ioo" and
			// modelName + "_prediction_model.ioo" under RESOURCE_PREFIX, and they are loaded again
			// on every call.
			URL languageVectorizationModelURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX,
					modelName + "_vector_model.ioo");
			if (languageVectorizationModelURL == null) {
				throw new FileNotFoundException(modelName + "_vector_model.ioo");
			}
			try (BufferedInputStream in = new BufferedInputStream(languageVectorizationModelURL.openStream())) {
				vectorizationModel = (TextVectorizationModel) IOObjectSerializer.getInstance().deserialize(in);
			}

			URL languagePredictionModelURL = Tools.getResource(getClass().getClassLoader(),
					RESOURCE_PREFIX, modelName + "_prediction_model.ioo");
			if (languagePredictionModelURL == null) {
				throw new FileNotFoundException(modelName + "_prediction_model.ioo");
			}
			try (BufferedInputStream in = new BufferedInputStream(languagePredictionModelURL.openStream())) {
				predictionModel = (Model) IOObjectSerializer.getInstance().deserialize(in);
			}


		} catch (IOException e) {
			if (log != null) {
				log.log(Level.WARNING, "Cannot load " + modelName + " detection model", e);
			}

		}

		// only if we have both the prediction and the vectorization model we can deliver the result
		if (vectorizationModel != null && predictionModel != null) {
			// have all modeling steps here:
			List<Attribute> newAttributes = new LinkedList<>();
			// The bundled models are applied to a one-column nominal example set named "text",
			// built row by row in the same order as result. Missing texts stay NaN so that row
			// positions still line up.
			Attribute textAttribute = AttributeFactory.createAttribute("text", Ontology.NOMINAL);
			newAttributes.add(textAttribute);

			ExampleSetBuilder builder = ExampleSets.from(newAttributes);

			for (Example example : result) {
				double textDouble = example.getValue(attribute);
				double[] row = new double[1];
				if (Double.isNaN(textDouble)) {
					row[0] = Double.NaN;
				} else {
					row[0] = textAttribute.getMapping().mapString(example.getValueAsString(attribute));
				}

				builder.addRow(row);
			}

			ExampleSet textData = builder.build();
			try {

				// create the vectorized texts
				ExampleSet vectorizedData = vectorizationModel.apply(textData);
				// predict the scores
				ExampleSet predictionsData = predictionModel.apply(vectorizedData);

				// now go through the examples and read the prediction attribute

				Attribute predictionAtt = predictionsData.getAttributes().get("prediction(" + modelName + ")");
				for (Example example : predictionsData) {
					String prediction = example.getValueAsString(predictionAtt);

					// find the confidence of that class
					Attribute confidenceAtt = predictionsData.getAttributes().getConfidence(prediction);
					double confidence = example.getValue(confidenceAtt);

					String predictionToUse = prediction;
					// A prediction whose confidence is below the threshold is replaced by the
					// fallback class: "Neutral" for sentiment under 0.55, and "Unknown" for
					// language under 0.5.
					if (confidence < confidenceThreshold) {
						predictionToUse = classBelowThreshold;
					}

					modelPredictionResult.add(predictionToUse);

				}

			} catch (OperatorException e) {
				if (log != null) {
					log.log(Level.WARNING, "Cannot determine " + modelName +" of texts", e);
				}
			}

		}

		// examples without a prediction get the fallback class, so that there is one entry per example
		while (modelPredictionResult.size() < result.size()) {
			modelPredictionResult.add(classBelowThreshold);
		}

		if (progress != null) {
			progress.setIndeterminate(false);
		}

		return modelPredictionResult;
	}


	/**
	 * Adds a model-related attribute to the result example set
	 *
	 * @param result
	 * 		The example set with sentiment and language attributes
	 * @param attributeName
	 * 		The name of the original training attribute
	 * @param modelName
	 * 		The name of the model
	 * @param predictions
	 * 		The predictions of the model to add
	 */
	private void addModelAttributeValuesToData(ExampleSet result, String attributeName, String modelName, List<String>
			predictions) {

		// Adds a nominal special attribute. For example, "sentiment(review)" gets the role
		// "review_sentiment".
		Attribute newAtt = AttributeFactory.createAttribute(modelName + "(" + attributeName + ")",
				Ontology.NOMINAL);
		result.getExampleTable().addAttribute(newAtt);
		result.getAttributes().setSpecialAttribute(newAtt, attributeName + "_" + modelName);

		// Predictions must hold one entry per example of result, in the same order. Values are
		// assigned purely by position.
		Iterator<String> p = predictions.iterator();

		for (Example example : result) {
			String prediction = p.next();

			example.setValue(newAtt, newAtt.getMapping().mapString(prediction));

		}
	}


	public boolean isStoreTrainingDocuments() {
		return storeTrainingDocuments;
	}

	public boolean isStoreScoringDocuments() {
		return storeScoringDocuments;
	}

	public boolean isAddSentiment() {
		return addSentiment;
	}

	public boolean isAddLanguage() {
		return addLanguage;
	}

	public boolean isHasClasses() {
		return hasClasses;
	}
}
