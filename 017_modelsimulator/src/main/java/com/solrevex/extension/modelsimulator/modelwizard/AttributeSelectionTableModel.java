/*
 * Scores each attribute of an example set for a wizard table, showing how usable it looks as a
 * model input, and lets the user toggle which ones are selected. addAttribute draws a row sample,
 * computes squared label correlation, ID-ness, stability, missing share and text-ness, and derives
 * a traffic-light status and an HTML tooltip from them. Each result goes into its own map keyed by
 * attribute name, while the attributes list fixes row order. The row-based getters and the Swing
 * table methods read back from these maps, and clear empties every map at once.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.DiscretizationTools;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.discretization.DiscretizationModel;
import com.solrevex.tools.BiasExplanation;
import com.solrevex.tools.BiasTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;
import com.solrevex.tools.Tools;
import com.solrevex.tools.container.Tupel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

public class AttributeSelectionTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -939718441160696078L;

	/**
	 * Traffic-light verdict per attribute, chosen in addAttribute: RED and YELLOW mark attributes
	 * that break or come close to a threshold, GREEN marks the rest.
	 */
	public static enum Status {
		GREEN, YELLOW, RED
	}

	public static final String NAME_CORRELATION = "Correlation";
	public static final String NAME_ID_NESS = "ID-ness";
	public static final String NAME_STABILITY = "Stabillity";
	public static final String NAME_MISSING = "Missing";
	public static final String NAME_TEXT_NESS = "Text-ness";

	/**
	 * Row order of the table; row i of every row-based method is the attribute at index i here,
	 * and all other maps are looked up by that attribute's name.
	 */
	private List<Attribute> attributes = new ArrayList<>();
	private Map<String, Boolean> selections = new HashMap<>();
	/**
	 * Attributes sharing a name share one entry in this and every other name-keyed map, so later
	 * adds overwrite earlier scores while the list keeps both rows.
	 */
	private Map<String, AttributeSelectionTableModel.Status> status = new HashMap<>();
	private Map<String, Double> labelCorrelations = new HashMap<>();
	private Map<String, Double> idNess = new HashMap<>();
	private Map<String, Double> missingNess = new HashMap<>();
	private Map<String, Double> stability = new HashMap<>();

	private Map<String, Double> textNess = new HashMap<>();
	private Map<String, String> statisticsToolTips = new HashMap<>();
	private Map<String, Double> idNessThresholds = new HashMap<>();
	/**
	 * Unlike the other maps, this one only gets an entry when a bias check returns a result, so
	 * lookups may yield null.
	 */
	private Map<String, BiasExplanation> biasExplanations = new HashMap<>();

	/**
	 * ID-ness limits: integer attributes need nearly every sampled row distinct (0.99) before they
	 * count as ID-like, while nominal ones need 0.7.
	 */
	public static final double ID_NESS_THRESHOLD_NOMINAL = 0.7d;
	public static final double ID_NESS_THRESHOLD_INTEGER = 0.99d;
	protected static final double TEXT_NESS_THRESHOLD = 0.8d;
	protected static final double MISSINGS_THRESHOLD = 0.7d;
	protected static final double STABILITY_THRESHOLD = 0.9d;
	/**
	 * Correlation limits work on squared correlation: values at or below 1e-6 or at or above 0.95
	 * give RED, and values at or below 1e-4 or at or above 0.4 give YELLOW.
	 */
	protected static final double MIN_CORRELATION_WARNING_THRESHOLD = 0.0001d;
	protected static final double MAX_CORRELATION_WARNING_THRESHOLD = 0.4d;
	protected static final double MIN_CORRELATION_REMOVAL_THRESHOLD = 0.000001d;
	protected static final double MAX_CORRELATION_REMOVAL_THRESHOLD = 0.95d;

	private static final double AVG_LENGTH_TO_BE_TEXT = 75.0d;

	/**
	 * Done in order to save performance on huge datasets
	 */
	private static final int ATTRIBUTE_THRESHOLD_FOR_SMALLER_SAMPLE = 100;
	/**
	 * With more than 100 attributes, rows are sampled down to about 50,000; otherwise down to
	 * about 150,000.
	 */
	private static final int SAMPLE_SIZE_SMALL = 50000;
	private static final int SAMPLE_SIZE_LARGE = 150000;

	/**
	 * Precondition: exampleSet.size() must stay unchanged while this runs, since every sampled
	 * score indexes samplingSelection by row position.
	 */
	void addAttribute(Attribute attribute, ExampleSet exampleSet, Attribute label, ModelWizardProcessModel processModel) {
		attributes.add(attribute);
		selections.put(attribute.getName(), true);
		// The generator is rebuilt from the same arguments on every call, so each attribute is
		// scored on a sample drawn the same way.
		RandomGenerator randomGenerator = RandomGenerator.getRandomGenerator(true, 1992);
		boolean[] samplingSelection = new boolean[exampleSet.size()];
		// Example: 300,000 rows and 50 attributes keeps each row with probability 150,000 /
		// 300,000 = 0.5; with 10,000 rows every row is kept.
		for (int counter = 0; counter < exampleSet.size(); counter++) {
			if (exampleSet.getAttributes().size() > ATTRIBUTE_THRESHOLD_FOR_SMALLER_SAMPLE) {
				samplingSelection[counter] = exampleSet.size() <= SAMPLE_SIZE_SMALL ? true
						: randomGenerator.nextDouble() < (double) SAMPLE_SIZE_SMALL / exampleSet.size();
			} else {
				samplingSelection[counter] = exampleSet.size() <= SAMPLE_SIZE_LARGE ? true
						: randomGenerator.nextDouble() < (double) SAMPLE_SIZE_LARGE / exampleSet.size();
			}
		}

		double correlationValue = getCorrelation(attribute, exampleSet, label, samplingSelection, processModel);
		labelCorrelations.put(attribute.getName(), correlationValue);
		double idNessValue = getIDNess(attribute, exampleSet, samplingSelection);
		idNess.put(attribute.getName(), idNessValue);
		double idNessThreshold = ID_NESS_THRESHOLD_NOMINAL;
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
			idNessThreshold = ID_NESS_THRESHOLD_INTEGER;
		}
		idNessThresholds.put(attribute.getName(), idNessThreshold);

		double stabilityValue = getStability(attribute, exampleSet, samplingSelection);
		stability.put(attribute.getName(), stabilityValue);

		// Missing share is taken from the full example set statistics, not from the sample.
		double missingNessValue = getMissingNess(attribute, exampleSet);
		missingNess.put(attribute.getName(), missingNessValue);
		double textNess = getTextNess(attribute, exampleSet, samplingSelection);
		this.textNess.put(attribute.getName(), textNess);

		// The checks run in priority order and the first match wins. Example: a nominal attribute
		// with ID-ness 0.8 is RED if text-ness is 0.5 but YELLOW if it is 0.9, since text columns
		// are expected to be mostly distinct. A NaN correlation (no label) skips every correlation
		// check.
		AttributeSelectionTableModel.Status statusValue;
		if (idNessValue >= idNessThreshold) {
			if (textNess < TEXT_NESS_THRESHOLD) {
				statusValue = AttributeSelectionTableModel.Status.RED;
			} else {
				statusValue = AttributeSelectionTableModel.Status.YELLOW;
			}
		} else if (missingNessValue >= MISSINGS_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.RED;
		} else if (stabilityValue >= STABILITY_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.RED;
		} else if (!Double.isNaN(correlationValue) && correlationValue <= MIN_CORRELATION_REMOVAL_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.RED;
		} else if (!Double.isNaN(correlationValue) && correlationValue >= MAX_CORRELATION_REMOVAL_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.RED;
		} else if (!Double.isNaN(correlationValue) && correlationValue <= MIN_CORRELATION_WARNING_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.YELLOW;
		} else if (!Double.isNaN(correlationValue) && correlationValue >= MAX_CORRELATION_WARNING_THRESHOLD) {
			statusValue = AttributeSelectionTableModel.Status.YELLOW;
		} else {
			statusValue = AttributeSelectionTableModel.Status.GREEN;
		}
		status.put(attribute.getName(), statusValue);

		BiasExplanation potentialBias = BiasTools.checkForBias(exampleSet, attribute);
		if (potentialBias != null) {
			biasExplanations.put(attribute.getName(), potentialBias);
		}
		StringBuilder toolTip = new StringBuilder();
		toolTip.append("<html>");
		toolTip.append("<b>").append(attribute.getName()).append("</b>");
		if (potentialBias != null) {
			toolTip.append("<br /><br /><i>" + BiasTools.getHTMLExplanation(potentialBias) + "</i><br />");
		}
		// Non-numeric, non-date attributes with text-ness above 0.8 are shown as Text instead of
		// their value type name.
		if (!attribute.isNumerical() && !attribute.isDateTime() && textNess > TEXT_NESS_THRESHOLD) {
			toolTip.append("<br><b>Type:</b> ").append("Text");
		} else {
			toolTip.append("<br><b>Type:</b> ").append(Ontology.VALUE_TYPE_NAMES[attribute.getValueType()]);
		}
		// The "unknown" statistic is the missing count; when it equals the row count no other
		// statistics are shown.
		int missingCount = (int) exampleSet.getStatistics(attribute, "unknown");
		if (missingCount != exampleSet.size()) {
			if (attribute.isNominal() && textNess < TEXT_NESS_THRESHOLD) {
				int modeIndex = (int) exampleSet.getStatistics(attribute, "mode");
				// A negative mode or least index means no such value, so that line is left out of
				// the tooltip.
				if (modeIndex >= 0) {
					String modeValue = attribute.getMapping().mapIndex(modeIndex);
					toolTip.append("<br><b>Mode:</b> ").append(modeValue);
				}
				int leastIndex = (int) exampleSet.getStatistics(attribute, "least");
				if (leastIndex >= 0) {
					String leastValue = attribute.getMapping().mapIndex(leastIndex);
					toolTip.append("<br><b>Least:</b> ").append(leastValue);
				}
			} else if (attribute.isNumerical()) {
				String minValue = Tools.formatIntegerIfPossible(exampleSet.getStatistics(attribute, "minimum"));
				String maxValue = Tools.formatIntegerIfPossible(exampleSet.getStatistics(attribute, "maximum"));
				String avgValue = Tools.formatIntegerIfPossible(exampleSet.getStatistics(attribute, "average"));
				toolTip.append("<br><b>Min:</b> ").append(minValue);
				toolTip.append("<br><b>Max:</b> ").append(maxValue);
				toolTip.append("<br><b>Mean:</b> ").append(avgValue);
			}
			toolTip.append("<br><b>Missing:</b> ").append(missingCount);
		} else {
			toolTip.append("<br><b>All values missing!</b>");
		}
		toolTip.append("</html>");
		statisticsToolTips.put(attribute.getName(), toolTip.toString());
	}

	/**
	 * Every name-keyed map must be cleared together with the list, or stale entries would be read
	 * for new attributes with the same name.
	 */
	void clear() {
		attributes.clear();
		selections.clear();
		missingNess.clear();
		idNess.clear();
		idNessThresholds.clear();
		stability.clear();
		labelCorrelations.clear();
		textNess.clear();
		status.clear();
		biasExplanations.clear();
		statisticsToolTips.clear();
	}

	Attribute getAttribute(int row) {
		return attributes.get(row);
	}

	String getStatisticsToolTip(int row) {
		Attribute attribute = attributes.get(row);
		return statisticsToolTips.get(attribute.getName());
	}

	BiasExplanation getPotentialBias(int row) {
		Attribute attribute = attributes.get(row);
		return biasExplanations.get(attribute.getName());
	}

	void setSelected(int row, boolean selected) {
		Attribute attribute = attributes.get(row);
		selections.put(attribute.getName(), selected);
	}

	/**
	 * Unboxing here and in the getters below assumes the attribute went through addAttribute,
	 * which puts an entry into each of these maps.
	 */
	boolean isSelected(int row) {
		Attribute attribute = attributes.get(row);
		return selections.get(attribute.getName()).booleanValue();
	}

	double getLabelCorrelation(int row) {
		Attribute attribute = attributes.get(row);
		return labelCorrelations.get(attribute.getName()).doubleValue();
	}

	double getIDNess(int row) {
		Attribute attribute = attributes.get(row);
		return idNess.get(attribute.getName()).doubleValue();
	}

	double getIDNessThreshold(int row) {
		Attribute attribute = attributes.get(row);
		return idNessThresholds.get(attribute.getName()).doubleValue();
	}

	double getMissingNess(int row) {
		Attribute attribute = attributes.get(row);
		return missingNess.get(attribute.getName()).doubleValue();
	}

	double getStability(int row) {
		Attribute attribute = attributes.get(row);
		return stability.get(attribute.getName()).doubleValue();
	}

	double getTextNess(int row) {
		Attribute attribute = attributes.get(row);
		return textNess.get(attribute.getName()).doubleValue();
	}

	@Override
	public int getRowCount() {
		return attributes.size();
	}

	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 8 handled by getColumnName and getValueAt.
		return 9;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "Selected";
		case 1:
			return "Status";
		case 2:
			return "Quality";
		case 3:
			return "Name";
		case 4:
			return AttributeSelectionTableModel.NAME_CORRELATION;
		case 5:
			return AttributeSelectionTableModel.NAME_ID_NESS;
		case 6:
			return AttributeSelectionTableModel.NAME_STABILITY;
		case 7:
			return AttributeSelectionTableModel.NAME_MISSING;
		case 8:
			return AttributeSelectionTableModel.NAME_TEXT_NESS;
		default:
			break;
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Attribute attribute = attributes.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return selections.get(attribute.getName());
		case 1:
			return status.get(attribute.getName());
		case 2:
			// Summary column built by string concatenation, so a NaN score shows as "NaN".
			return "C: " + labelCorrelations.get(attribute.getName()) + " / I: " + idNess.get(attribute.getName())
					+ " / S: " + stability.get(attribute.getName()) + " / M: " + missingNess.get(attribute.getName());
		case 3:
			return attribute.getName();
		case 4:
			return labelCorrelations.get(attribute.getName());
		case 5:
			return idNess.get(attribute.getName());
		case 6:
			return stability.get(attribute.getName());
		case 7:
			return missingNess.get(attribute.getName());
		case 8:
			return textNess.get(attribute.getName());
		default:
			break;
		}
		return null;
	}

	/**
	 * Without a label the result is NaN. A nominal label is scored one class against the rest; a
	 * numeric label either directly or, when discretization is on, one range against the rest. The
	 * attribute's score is the largest per-class value.
	 */
	private double getCorrelation(Attribute attribute, ExampleSet exampleSet, Attribute label,
			boolean[] sampleSelection, ModelWizardProcessModel processModel) {
		if (label == null) {
			return Double.NaN;
		}
		Map<String, Double> calculatedCorrelations = new HashMap<String, Double>();
		if (label.isNominal()) {
			Map<String, String> mapping = processModel.getClassMapping();
			for (String labelValue : label.getMapping().getValues()) {
				String labelValueToUse = labelValue;
				if (mapping != null) {
					// With a class mapping, several label values can map to one class; putIfAbsent
					// keeps one entry per mapped class.
					labelValueToUse = mapping.get(labelValue);
				}
				calculatedCorrelations.putIfAbsent(labelValueToUse, getCorrelationForSingleClass(attribute, exampleSet,
						label, sampleSelection, processModel, null, labelValueToUse));
			}
		} else {
			DiscretizationModel discretizationModel = getDiscretizationModel(processModel);
			if (discretizationModel == null) {
				// No discretization model (turned off or failed) means the raw numeric label is
				// correlated directly.
				return getCorrelationForSingleClass(attribute, exampleSet, label, sampleSelection, processModel, null,
						null);
			}
			Map<String, SortedSet<Tupel<Double, String>>> allRanges = discretizationModel.getRanges();
			SortedSet<Tupel<Double, String>> labelRanges = allRanges.get(label.getName());
			for (Tupel<Double, String> rangePair : labelRanges) {
				String currentRange = rangePair.getSecond();
				double correlation = getCorrelationForSingleClass(attribute, exampleSet, label, sampleSelection,
						processModel, discretizationModel, currentRange);
				calculatedCorrelations.put(currentRange, Double.valueOf(correlation));
			}
		}
		// Classes without a correlation (NaN) are skipped, so the result is NaN only when no class
		// has one.
		double finalCorrelation = Double.NaN;
		// Example: two classes scoring 0.1 and NaN give 0.1; 0.1 and 0.3 give 0.3.
		for (Map.Entry<String, Double> singleCorrelation : calculatedCorrelations.entrySet()) {
			double correlation = singleCorrelation.getValue();
			if (!Double.isNaN(correlation)) {
				finalCorrelation = Double.isNaN(finalCorrelation) ? correlation : Math.max(finalCorrelation, correlation);
			}
		}
		return finalCorrelation;
	}

	/**
	 * Returns the squared Pearson correlation between the attribute value and either the label
	 * value or a 0/1 indicator for currentClass, over sampled rows where both sides are present.
	 */
	private double getCorrelationForSingleClass(Attribute attribute, ExampleSet exampleSet, Attribute label,
			boolean[] sampleSelection, ModelWizardProcessModel processModel, DiscretizationModel discretizationModel,
			String currentClass) {
		double sumProd = 0.0D;
		double sumFirst = 0.0D;
		double sumSecond = 0.0D;
		double sumFirstSquared = 0.0D;
		double sumSecondSquared = 0.0D;

		int counter = 0;
		int exampleCounter = 0;
		for (Example example : exampleSet) {
			if (!sampleSelection[exampleCounter++]) {
				continue;
			}
			double first = example.getValue(attribute);
			// Non-numeric values are their mapping indices, so a missing one is set to -1 and
			// still counts, while a missing numeric value stays NaN and drops the row.
			if (!attribute.isNumerical() && Double.isNaN(first)) {
				first = -1.0;
			}
			double second;
			if (label.isNominal()) {
				if (Double.isNaN(example.getValue(label))) {
					second = Double.NaN;
				} else {
					String labelValue = example.getValueAsString(label);
					if (processModel.isMapLabel()) {
						Map<String, String> mapping = processModel.getClassMapping();
						if (mapping != null) {
							labelValue = mapping.get(labelValue);
						}
					}
					second = labelValue.equals(currentClass) ? 1.0 : 0.0;
				}
			} else if (discretizationModel == null) {
				second = example.getValue(label);
			} else {
				second = Double.NaN;
				double value = example.getValue(label);
				if (!Double.isNaN(value)) {
					Map<String, SortedSet<Tupel<Double, String>>> allRanges = discretizationModel.getRanges();
					SortedSet<Tupel<Double, String>> labelRanges = allRanges.get(label.getName());
					String thisLabelRange = null;
					// Ranges are sorted and each pair holds an upper bound and a name; the value
					// goes to the first range whose bound is at least the value. Example: bounds
					// 10 and 20 put 15 in the second range.
					for (Tupel<Double, String> rangePair : labelRanges) {
						if (value <= rangePair.getFirst()) {
							thisLabelRange = rangePair.getSecond();
							break;
						}
					}
					if (thisLabelRange != null) {
						second = thisLabelRange.equals(currentClass) ? 1.0 : 0.0;
					}
				}
			}
			// A NaN product means either side is missing, so the row is left out of every sum and
			// of counter.
			double prod = first * second;
			if (Double.isNaN(prod)) {
				continue;
			}
			sumProd += prod;
			sumFirst += first;
			sumFirstSquared += first * first;
			sumSecond += second;
			sumSecondSquared += second * second;
			counter++;
		}
		double r;
		double divisor = Math
				.sqrt((counter * sumFirstSquared - sumFirst * sumFirst) * (counter * sumSecondSquared - sumSecond * sumSecond));
		// A zero divisor means one side is constant (or no rows were counted); r is then NaN and
		// squaring keeps it NaN.
		if (Tools.isEqual(divisor, 0.0d)) {
			r = Double.NaN;
		} else {
			r = (counter * sumProd - sumFirst * sumSecond) / divisor;
		}
		return r * r;
	}

	/**
	 * Returns null when discretization is off or throws, the error being logged.
	 */
	private DiscretizationModel getDiscretizationModel(ModelWizardProcessModel processModel) {
		if (processModel.isDiscretizeLabel()) {
			try {
				return DiscretizationTools.getDiscretizationModel(processModel.getExampleSet(),
						processModel.getLabelName(), processModel.getDiscretizationType(),
						processModel.getNumberOfDiscretizedClasses());
			} catch (OperatorException e) {
				LogService.getRoot().log(Level.SEVERE, "Error during discretization.", e);
			}
		}
		return null;
	}

	/**
	 * Only nominal and integer attributes get a value, and other types return NaN. The value is
	 * the number of distinct non-missing values in the sample over the number of sampled rows.
	 */
	private double getIDNess(Attribute attribute, ExampleSet exampleSet, boolean[] sampleSelection) {
		if (!attribute.isNominal() && !(Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER))) {
			return Double.NaN;
		} else {
			Set<String> values = new HashSet<>();
			int exampleCounter = 0;
			int sampledCount = 0;
			for (Example example : exampleSet) {
				if (!sampleSelection[exampleCounter++]) {
					continue;
				}
				sampledCount++;
				double doubleValue = example.getValue(attribute);
				if (!Double.isNaN(doubleValue)) {
					String value = example.getValueAsString(attribute);
					values.add(value);
				}
			}
			// The denominator counts every sampled row, missing ones included. Example: 1,000
			// sampled rows with 700 distinct values gives 0.7, which already meets the nominal
			// threshold.
			return ((double) values.size()) / sampledCount;
		}
	}

	private double getMissingNess(Attribute attribute, ExampleSet exampleSet) {
		// Gives NaN on an empty example set, from 0/0 in double arithmetic.
		return exampleSet.getStatistics(attribute, "unknown") / exampleSet.size();
	}

	/**
	 * Share of the most frequent value among non-missing sampled values. Example: 95 of 100 values
	 * equal gives 0.95, at or above the 0.9 limit, so the attribute goes RED. With no non-missing
	 * value the result is NaN.
	 */
	private double getStability(Attribute attribute, ExampleSet exampleSet, boolean[] sampleSelection) {
		Map<String, Integer> valueCounts = new HashMap<>();
		int counter = 0;
		int exampleCounter = 0;
		for (Example e : exampleSet) {
			if (!sampleSelection[exampleCounter++]) {
				continue;
			}
			double doubleValue = e.getValue(attribute);
			if (!Double.isNaN(doubleValue)) {
				String value = e.getValueAsString(attribute);
				Integer currentCount = valueCounts.get(value);
				if (currentCount == null) {
					valueCounts.put(value, 1);
				} else {
					valueCounts.put(value, currentCount + 1);
				}
				counter++;
			}
		}
		int maxCount = 1;
		for (Integer count : valueCounts.values()) {
			if (count > maxCount) {
				maxCount = count;
			}
		}
		if (counter == 0) {
			return Double.NaN;
		}
		return ((double) maxCount) / counter;
	}

	/**
	 * Mean of three scores over non-missing sampled values: distinct share, share of values with
	 * inner whitespace, and average length capped at 75 characters. Example: 100 distinct values,
	 * 60 with spaces, average length 30 gives (1.0 + 0.6 + 0.4) / 3 ≈ 0.67, below 0.8.
	 */
	private double getTextNess(Attribute attribute, ExampleSet exampleSet, boolean[] sampleSelection) {
		if (!attribute.isNumerical() && !attribute.isDateTime()) {
			Set<String> values = new HashSet<>();
			int cellsWithTokenLimiterCount = 0;
			int lengthSum = 0;
			int counter = 0;
			int exampleCounter = 0;
			for (Example e : exampleSet) {
				if (!sampleSelection[exampleCounter++]) {
					continue;
				}
				double doubleValue = e.getValue(attribute);
				if (!Double.isNaN(doubleValue)) {
					String stringValue = e.getValueAsString(attribute);
					values.add(stringValue);
					lengthSum += stringValue.length();
					// Any run of whitespace between characters makes more than one token;
					// whitespace only at the end does not.
					String[] tokens = stringValue.split("\\s+");
					if (tokens.length > 1) {
						cellsWithTokenLimiterCount++;
					}
					counter++;
				}
			}
			if (counter == 0) {
				return Double.NaN;
			}
			double idNess = ((double) values.size()) / counter;
			double cellsWithLimitersFraction = (double) cellsWithTokenLimiterCount / counter;
			double avgLength = (double) lengthSum / counter;
			double avgLengthScore = 1.0d;
			if (avgLength < AVG_LENGTH_TO_BE_TEXT) {
				avgLengthScore = avgLength / AVG_LENGTH_TO_BE_TEXT;
			}

			return (idNess + cellsWithLimitersFraction + avgLengthScore) / 3;
		} else {
			// Numeric and date attributes always score 0, so they never count as text.
			return 0.0d;
		}
	}

}
