package com.solrevex.extension.modelsimulator.operator.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data model class containing all relevant data counters for one or more documents. Used while calculating the term
 * frequency for each document, as well as serving as a container of data for multiple models. It is important to note
 * that this class is not thread safe during modification, so modify this class inside a synchronized block.
 */
public class WordCounts implements Serializable {
    private static final long serialVersionUID = 1501675492976942293L;

    // Minimum and maximum length for words
    private static final int MIN_TOKEN_LENGTH = 3;
    /**
     * Kept tokens are 3 to 50 characters long, with both bounds inclusive.
     */
    private static final int MAX_TOKEN_LENGTH = 50;

    // Default splitting regular expression
    public static final String DEFAULT_SPLIT_REG_EXP = "\\s+";

    public static final String DEFAULT_CLASS = "General";

    // Reg exp used to split documents into words
    private String splitRegExp;

    private boolean storeTrainingDocuments;
    private boolean storeScoringDocuments;

    // Collection of all tokens found in all documents
    private Set<String> allTokens = new TreeSet<String>();
    // Collection of all document classes found in all documents
    private Set<String> allDocumentClasses = new TreeSet<String>();
    // Map of all tokens in documents from each document class, with the token as key, and a map
    // as value. The map contains document class names as keys, and counters as values.
    private Map<String, Map<String, AtomicInteger>> docOccurrences = new HashMap<String, Map<String, AtomicInteger>>();
    // Number of training documents served
    private int numberOfTrainingDocs = 0;
    // Documents handled for training and scoring
    private List<String> trainingDocuments = new ArrayList<String>();
    /**
     * Filled in step with trainingDocuments, one class per counted training document.
     * DEFAULT_CLASS is used when no class was given.
     */
    private List<String> trainingDocumentClasses = new ArrayList<String>();
    private List<String> scoringDocuments = new ArrayList<String>();

    /**
     * Training lists are replaced as a whole by their setters, while scoring lists are appended
     * to.
     */
    private List<String> trainingSentiments = new ArrayList<String>();
    private List<String> scoringSentiments = new ArrayList<String>();
    private List<String> trainingLanguages = new ArrayList<String>();
    private List<String> scoringLanguages = new ArrayList<String>();

    /**
     * Creates a new word counter.
     *
     * @param splitRegExp the regular expression that is used for splitting a document into words
     */
    WordCounts(String splitRegExp, boolean storeTrainingDocuments, boolean storeScoringDocuments) {
        this.splitRegExp = splitRegExp;
        this.storeTrainingDocuments = storeTrainingDocuments;
        this.storeScoringDocuments = storeScoringDocuments;
    }

    /**
     * Processes a document string by splitting it into words and then adding it to the internal data model
     *
     * @param document the document string to process
     */
    Map<String, AtomicInteger> processDocument(String document) {
        // Scoring form: no document class is given and no training counters change.
        return processDocument(document, null, false);
    }

    /**
     * Processes a document string by splitting it into words and then adding it to the internal data model
     *
     * @param document      the document string to process
     * @param documentClass the document class this document belongs to. For training this should be the class it
     *                      belongs to, i.e. the label. For scoring it will typically be null.
     * @param training      indicates if this document should be processed as part of building is or used for scoring a
     *                      document
     */
    Map<String, AtomicInteger> processDocument(String document, String documentClass, boolean training) {
        // The map that counts the words in this one document
        Map<String, AtomicInteger> docCounts = new HashMap<String, AtomicInteger>();

        // A null document changes no counter and yields an empty map.
        if (document == null) {
            return docCounts;
        }

        // Remove characters in the document parameter before splitting into words
        String onlyWordCharacters = document.replaceAll("&[^\\s;]*;", " ");
        // Brackets, quotes and the other listed symbols become spaces so they split tokens. For
        // example, "e-mail" yields "e" and "mail", and "e" is later dropped for its length.
        onlyWordCharacters = onlyWordCharacters.replaceAll("[\\(\\{\\[\\)\\}\\]\\.\\,\"'`\\\\/_\\-#@:\\!\\?$\\^><\\*]+", " ");
        // Empty pieces, such as the one before a leading separator, are dropped by the length
        // check below.
        String[] tokens = onlyWordCharacters.split(splitRegExp);

        int length = 0;
        // Set to keep track of tokens found in just this document
        Set<String> alreadyAddedToDocCounts = new HashSet<String>();
        for (String token : tokens) {
            String trimmed = token.trim();
            // Any digit drops the whole token; "abc1", for example, is not kept.
            if (trimmed.length() >= MIN_TOKEN_LENGTH && trimmed.length() <= MAX_TOKEN_LENGTH && !trimmed.matches(".*\\d+.*")) {
                // Lower-cased so that "Word" and "word" count as one token.
                String lowerToken = trimmed.toLowerCase();
                // Scoring documents also add to allTokens, but not to the document counters below.
                allTokens.add(lowerToken);

                // Increase counter for tokens in this document only
                AtomicInteger count = docCounts.get(lowerToken);
                if (count == null) {
                    docCounts.put(lowerToken, new AtomicInteger(1));
                } else {
                    count.incrementAndGet();
                }

                // Class and document counters change only for training documents.
                if (training) {
                    if (documentClass != null) {
                        allDocumentClasses.add(documentClass);
                    } else {
                        allDocumentClasses.add(DEFAULT_CLASS);
                    }

                    // Increase counter for tokens over all documents
                    if (!alreadyAddedToDocCounts.contains(lowerToken)) {
                        Map<String, AtomicInteger> docClassCounters = docOccurrences.get(lowerToken);
                        if (docClassCounters == null) {
                            docClassCounters = new HashMap<String, AtomicInteger>();
                            docOccurrences.put(lowerToken, docClassCounters);
                        }
                        String classToUse = documentClass;
                        if (documentClass == null) {
                            classToUse = DEFAULT_CLASS;
                        }
                        AtomicInteger docClassCounter = docClassCounters.get(classToUse);
                        if (docClassCounter == null) {
                            docClassCounters.put(classToUse, new AtomicInteger(1));
                        } else {
                            docClassCounter.incrementAndGet();
                        }
                        alreadyAddedToDocCounts.add(lowerToken);
                    }
                }
                length++;
            }
        }

        // A document with no kept token, such as "a 12", is neither counted nor stored, and its
        // class is not recorded.
        if (length > 0) {
            if (training) {
                numberOfTrainingDocs++;
                // Stored regardless of storeTrainingDocuments; that flag is applied only in
                // cleanUp.
                trainingDocuments.add(document);
                if (documentClass != null) {
                    trainingDocumentClasses.add(documentClass);
                } else {
                    trainingDocumentClasses.add(DEFAULT_CLASS);
                }
            } else if (storeScoringDocuments && !trainingDocuments.contains(document)) {
                // Only add if this is not also a document used for training to save memory
                scoringDocuments.add(document);
            }
        }

        return docCounts;
    }

    /**
     * The regular expression used for splitting documents into words
     *
     * @return String the regular expression
     */
    public String getSplitRegExp() {
        return splitRegExp;
    }

    /**
     * Contains all the tokens found during processing of all documents
     *
     * @return a set containing all token strings found in all documents
     */
    Set<String> getAllTokens() {
        return allTokens;
    }

    /**
     * Contains all document classes found for all documents.
     *
     * @return a set containing all document classes found in all documents
     */
    public Set<String> getAllDocumentClasses() {
        return allDocumentClasses;
    }

    /**
     * Returns the number of training documents processed that this object contains data on
     *
     * @return int the number of documents
     */
    int getNumberOfDocuments() {
        return numberOfTrainingDocs;
    }

    /**
     * Returns the documents used for training.
     *
     * @return a list of all training documents
     */
    public List<String> getTrainingDocuments() {
        return trainingDocuments;
    }

    /**
     * Returns the document classes (typically labels) for all training documents. The ordering of this list is the same
     * as the list of documents returned by {@link #getTrainingDocuments()}.
     *
     * @return a list of all training documents document classes
     */
    public List<String> getTrainingDocumentClasses() {
        return trainingDocumentClasses;
    }

    /**
     * Returns all documents processed for scoring that were not also used for training.
     *
     * @return a list of all scored documents
     */
    public List<String> getScoringDocuments() {
        return scoringDocuments;
    }

    /**
     * The total number of occurrences of a token in a set of documents for all classes
     *
     * @param token the token to check number of occurrences for
     * @return the number of documents containing this token
     */
    public int getTotalNumberOfDocumentsForToken(String token) {
        // The token must have been counted in training and not removed by cleanUp. For any other
        // token there is no map here and the call fails.
        Map<String, AtomicInteger> docToClassMap = docOccurrences.get(token);
        Collection<AtomicInteger> allClassCounts = docToClassMap.values();
        int sum = 0;
        for (AtomicInteger count : allClassCounts) {
            sum += count.intValue();
        }
        return sum;
    }

    /**
     * The total number of occurrences of a token in a set of documents
     *
     * @param token         the token to check number of occurrences for
     * @param documentClass the document class to check for
     * @return the number of documents containing this token
     */
    public int getNumberOfDocumentsForTokenAndClass(String token, String documentClass) {
        // Same precondition as above. A known token with no documents in this class gives 0.
        AtomicInteger result = docOccurrences.get(token).get(documentClass);
        if (result != null) {
            return result.intValue();
        }
        return 0;

    }

    /**
     * Returns the most frequently occuring document class for a word.
     *
     * @param token the token to check
     * @return the most frequent document class
     */
    public String getMajorDocumentClass(String token) {
        Map<String, AtomicInteger> occurrences = docOccurrences.get(token);
        if (occurrences == null) {
            return null;
        }
        String mostFrequentClass = null;
        // Starts at -1 so the first class is taken even with a count of 0. On equal counts, the
        // first one in map iteration order wins, and that order is not defined for a HashMap.
        int mostFrequentCount = -1;
        for (Map.Entry<String, AtomicInteger> entry : occurrences.entrySet()) {
            if (entry.getValue().intValue() > mostFrequentCount) {
                mostFrequentCount = entry.getValue().intValue();
                mostFrequentClass = entry.getKey();
            }
        }
        return mostFrequentClass;
    }

    /**
     * Calculates the TF-IDF values from a map of token to count values for a single document. Note that this operation
     * expects the training documents to be processed (see method {@link #processDocument(String, String, boolean)})
     * before doing this operation since IDF works over a set of documents.
     *
     * @param docCounts the map of token to counts to return as term frequency-inverse document frequency
     * @return a map from token to the TF-IDF value
     */
    Map<String, Double> calculateTFIDF(Map<String, AtomicInteger> docCounts) {
        Map<String, Double> tfidf = new HashMap<>();

        // Total number of kept tokens. For example, counts {cat=2, dog=1} give 3, and cat then has
        // a tf of 2/3.
        int docLength = 0;
        for (AtomicInteger counter : docCounts.values()) {
            docLength += counter.intValue();
        }
        // An empty count map yields an empty result.
        if (docLength != 0) {
            for (Map.Entry<String, AtomicInteger> countEntry : docCounts.entrySet()) {
                String token = countEntry.getKey();
                int count = countEntry.getValue().intValue();
                double tf = (double) count / docLength;
                Map<String, AtomicInteger> docsWithTerm = docOccurrences.get(token);
                if (docsWithTerm == null) {
                    // If we could not find this token in stored counters, it means it was not in the training set
                    tfidf.put(token, Double.NaN);
                    continue;
                }
                // idf = ln(N / documents with the token). For example, with 100 training documents
                // of which 10 contain the token, idf is ln(10) ≈ 2.303, and times a tf of 2/3 that
                // gives ≈ 1.535. A token found in every document scores 0.
                double idf = Math.log((double) numberOfTrainingDocs / getTotalNumberOfDocumentsForToken(token));
                tfidf.put(token, tf * idf);
            }
        }
        return tfidf;
    }

    /**
     * Cleans up the counters based on a list of tokens to keep
     *
     * @param usedTokens the list of tokens to keep
     */
    void cleanUp(List<String> usedTokens) {
        // Tokens not in usedTokens are removed from allTokens and docOccurrences, so
        // calculateTFIDF afterwards gives NaN for them.
        Iterator<String> tokenIterator = allTokens.iterator();
        while (tokenIterator.hasNext()) {
            String token = tokenIterator.next();
            // A List lookup, linear in the size of usedTokens for each stored token.
            if (!usedTokens.contains(token)) {
                Map<String, AtomicInteger> classToCountMap = docOccurrences.get(token);
                if (classToCountMap != null) {
                    classToCountMap.clear();
                }
                docOccurrences.remove(token);
                tokenIterator.remove();
            }
        }
        // numberOfTrainingDocs and trainingDocumentClasses are kept, so idf still uses the full
        // training count.
        if (!storeTrainingDocuments) {
            trainingDocuments.clear();
        }
        if (!storeScoringDocuments) {
            scoringDocuments.clear();
        }
    }

    public List<String> getTrainingSentiments() {
        return trainingSentiments;
    }

    /**
     * Replaces the list itself rather than adding its elements.
     */
    void setTrainingSentiments(List<String> trainingSentiments) {
        this.trainingSentiments = trainingSentiments;
    }

    public List<String> getScoringSentiments() {
        return scoringSentiments;
    }

    void addScoringSentiments(List<String> scoringSentiments) {
        this.scoringSentiments.addAll(scoringSentiments);
    }

    public List<String> getTrainingLanguages() {
        return trainingLanguages;
    }

    void setTrainingLanguages(List<String> trainingLanguages) {
        this.trainingLanguages = trainingLanguages;
    }

    public List<String> getScoringLanguages() {
        return scoringLanguages;
    }

    void addScoringLanguages(List<String> scoringLanguages) {
        this.scoringLanguages.addAll(scoringLanguages);
    }
}
