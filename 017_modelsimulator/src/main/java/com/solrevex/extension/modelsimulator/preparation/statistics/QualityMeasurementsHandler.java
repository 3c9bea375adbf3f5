package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.tools.Ontology;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Quality measures of attributes, each a share of the rows: missing (missing values), infinite
 * (infinite values, numerical attributes only), ID-ness (distinct values per row, nominal and
 * integer attributes only) and stability (the share of the most frequent value among the
 * non-missing ones). The correlation to the label is only computed when asked for: the squared
 * Pearson correlation of the attribute's values (a missing nominal value counting as its own value)
 * with the label, for a nominal label the largest over the indicators of its values. A measure that
 * does not apply is NaN.
 */
public class QualityMeasurementsHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Color MISSING_COLOR = new Color(215, 60, 60);
	public static final Color ID_COLOR = new Color(240, 150, 40);
	public static final Color STABILITY_COLOR = new Color(240, 210, 60);

	private enum Measure {
		MISSING, INFINITE, ID_NESS, STABILITY, CORRELATION
	}

	private Map<String, Map<Measure, Double>> allMeasures = new HashMap<>();

	QualityMeasurementsHandler() {
	}

	/**
	 * The per-attribute maps are replaced, never changed, by addMeasures, so the copy may share
	 * them.
	 */
	QualityMeasurementsHandler(QualityMeasurementsHandler origin) {
		allMeasures.putAll(origin.allMeasures);
	}

	public double getMissing(Attribute attribute) {
		return getMissing(attribute.getName());
	}

	public double getMissing(String attributeName) {
		return get(attributeName, Measure.MISSING);
	}

	public double getInfinite(Attribute attribute) {
		return getInfinite(attribute.getName());
	}

	public double getInfinite(String attributeName) {
		return get(attributeName, Measure.INFINITE);
	}

	public double getIDNess(Attribute attribute) {
		return getIDNess(attribute.getName());
	}

	public double getIDNess(String attributeName) {
		return get(attributeName, Measure.ID_NESS);
	}

	public double getStability(Attribute attribute) {
		return getStability(attribute.getName());
	}

	public double getStability(String attributeName) {
		return get(attributeName, Measure.STABILITY);
	}

	public double getCorrelation(String attributeName) {
		return get(attributeName, Measure.CORRELATION);
	}

	private double get(String attributeName, Measure measure) {
		Map<Measure, Double> measures = allMeasures.get(attributeName);
		return measures == null ? Double.NaN : measures.get(measure);
	}

	/**
	 * The measures of the attribute as lines of HTML for a tooltip; empty for null.
	 */
	public String generateTooltipHTML(Attribute attribute) {
		if (attribute == null) {
			return "";
		}
		String name = attribute.getName();
		StringBuilder builder = new StringBuilder("<br />");
		appendPercent(builder, "Missing", getMissing(name));
		appendPercent(builder, "Infinite", getInfinite(name));
		appendPercent(builder, "ID-ness", getIDNess(name));
		appendPercent(builder, "Stability", getStability(name));
		return builder.toString();
	}

	private static void appendPercent(StringBuilder builder, String label, double value) {
		if (!Double.isNaN(value)) {
			builder.append("<br />").append(label).append(": ").append(String.format("%.1f%%", value * 100));
		}
	}

	void addMeasures(ExampleSet exampleSet, Attribute attribute, boolean calculateCorrelation) {
		if (exampleSet == null || attribute == null) {
			return;
		}
		int size = exampleSet.size();
		int missing = 0;
		int infinite = 0;
		Map<Double, Integer> counts = new HashMap<>();
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (Double.isNaN(value)) {
				missing++;
			} else {
				infinite += Double.isInfinite(value) ? 1 : 0;
				counts.merge(value, 1, Integer::sum);
			}
		}
		Map<Measure, Double> measures = new HashMap<>();
		measures.put(Measure.MISSING, size == 0 ? Double.NaN : (double) missing / size);
		measures.put(Measure.INFINITE, size == 0 || !attribute.isNumerical() ? Double.NaN : (double) infinite / size);
		boolean idNessApplies = attribute.isNominal() || Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER);
		measures.put(Measure.ID_NESS, size == 0 || !idNessApplies ? Double.NaN : (double) counts.size() / size);
		int maxCount = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
		measures.put(Measure.STABILITY, missing == size ? Double.NaN : (double) maxCount / (size - missing));
		measures.put(Measure.CORRELATION, calculateCorrelation ? getLabelCorrelation(exampleSet, attribute) : Double.NaN);
		allMeasures.put(attribute.getName(), measures);
	}

	private static double getLabelCorrelation(ExampleSet exampleSet, Attribute attribute) {
		Attribute label = exampleSet.getAttributes().getLabel();
		if (label == null) {
			return Double.NaN;
		}
		if (!label.isNominal()) {
			return squaredCorrelation(exampleSet, attribute, label, -1);
		}
		double result = Double.NaN;
		Set<Integer> seen = new HashSet<>();
		for (Example example : exampleSet) {
			double value = example.getValue(label);
			if (!Double.isNaN(value) && seen.add((int) value)) {
				double correlation = squaredCorrelation(exampleSet, attribute, label, (int) value);
				if (!Double.isNaN(correlation)) {
					result = Double.isNaN(result) ? correlation : Math.max(result, correlation);
				}
			}
		}
		return result;
	}

	/**
	 * With a class index, the label is taken as the indicator of that class.
	 */
	private static double squaredCorrelation(ExampleSet exampleSet, Attribute attribute, Attribute label, int classIndex) {
		double sumProduct = 0;
		double sumFirst = 0;
		double sumSecond = 0;
		double sumFirstSquared = 0;
		double sumSecondSquared = 0;
		int count = 0;
		for (Example example : exampleSet) {
			double first = example.getValue(attribute);
			if (!attribute.isNumerical() && Double.isNaN(first)) {
				first = -1;
			}
			double second = example.getValue(label);
			if (classIndex >= 0 && !Double.isNaN(second)) {
				second = second == classIndex ? 1 : 0;
			}
			if (Double.isNaN(first * second) || Double.isInfinite(first)) {
				continue;
			}
			sumProduct += first * second;
			sumFirst += first;
			sumSecond += second;
			sumFirstSquared += first * first;
			sumSecondSquared += second * second;
			count++;
		}
		double divisor = Math.sqrt((count * sumFirstSquared - sumFirst * sumFirst) * (count * sumSecondSquared - sumSecond * sumSecond));
		if (divisor == 0 || Double.isNaN(divisor)) {
			return Double.NaN;
		}
		double r = (count * sumProduct - sumFirst * sumSecond) / divisor;
		return r * r;
	}

	void clear() {
		allMeasures.clear();
	}
}
