package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.table.DataRow;
import com.solrevex.example.table.MemoryExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The features of a data set: each a name and an expression over the original regular attributes.
 * A new feature set holds the original attributes themselves; selection removes features and
 * generation adds functions of numerical ones. Applied to data, the regular attributes are replaced
 * by the features, special attributes are kept. A generated value that is missing or infinite is
 * replaced by the feature's average on the data given to storeStatistics, if any.
 */
public class FeatureSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The functions that generate features, with the parameter that switches each on. */
	public enum Function {
		MULT("use_mult", "*", 2), DIV("use_div", "/", 2), RECIPROCAL("reciprocal_value", "1/", 1), DIFF("use_diff", "-", 2),
		SQRT("use_square_roots", "sqrt", 1), EXP("use_exp", "exp", 1), LOG("use_log", "log", 1), ABS("use_absolute_values", "abs", 1),
		SGN("use_sgn", "sgn", 1), MIN("use_min", "min", 2), MAX("use_max", "max", 2);

		private final String parameterKey;
		private final String symbol;
		private final int arity;

		Function(String parameterKey, String symbol, int arity) {
			this.parameterKey = parameterKey;
			this.symbol = symbol;
			this.arity = arity;
		}

		public String getParameterKey() {
			return parameterKey;
		}

		public int getArity() {
			return arity;
		}

		double apply(double a, double b) {
			switch (this) {
				case MULT:
					return a * b;
				case DIV:
					return a / b;
				case RECIPROCAL:
					return 1 / a;
				case DIFF:
					return a - b;
				case SQRT:
					return Math.sqrt(a);
				case EXP:
					return Math.exp(a);
				case LOG:
					return Math.log(a);
				case ABS:
					return Math.abs(a);
				case SGN:
					return Math.signum(a);
				case MIN:
					return Math.min(a, b);
				default:
					return Math.max(a, b);
			}
		}
	}

	/** One feature: an original attribute (function null) or a function of one or two features. */
	public static final class Feature implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String original;
		private final Function function;
		private final Feature first;
		private final Feature second;

		private Feature(String original, Function function, Feature first, Feature second) {
			this.original = original;
			this.function = function;
			this.first = first;
			this.second = second;
		}

		public static Feature original(String attributeName) {
			return new Feature(attributeName, null, null, null);
		}

		public static Feature generated(Function function, Feature first, Feature second) {
			return new Feature(null, function, first, function.getArity() == 2 ? second : null);
		}

		public boolean isOriginal() {
			return function == null;
		}

		/** The number of attributes and functions in the feature. */
		public int getComplexity() {
			return isOriginal() ? 1 : 1 + first.getComplexity() + (second == null ? 0 : second.getComplexity());
		}

		double evaluate(Map<String, Double> originals) {
			if (isOriginal()) {
				return originals.get(original);
			}
			return function.apply(first.evaluate(originals), second == null ? Double.NaN : second.evaluate(originals));
		}

		void collectOriginals(List<String> names) {
			if (isOriginal()) {
				if (!names.contains(original)) {
					names.add(original);
				}
			} else {
				first.collectOriginals(names);
				if (second != null) {
					second.collectOriginals(names);
				}
			}
		}

		/** The expression, such as "(a * b)" or "log(c)"; an original feature is its attribute's name. */
		@Override
		public String toString() {
			if (isOriginal()) {
				return original;
			}
			if (function.getArity() == 1) {
				return function.symbol + "(" + first + ")";
			}
			if (function == Function.MIN || function == Function.MAX) {
				return function.symbol + "(" + first + ", " + second + ")";
			}
			return "(" + first + " " + function.symbol + " " + second + ")";
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Feature && toString().equals(o.toString());
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	/** The value types of the original regular attributes by name. */
	private final Map<String, Integer> originalTypes = new HashMap<>();
	private final List<Feature> features = new ArrayList<>();
	private final Map<Feature, Double> averages = new HashMap<>();

	/** The feature set of the original regular attributes of the example set. */
	public FeatureSet(ExampleSet exampleSet) {
		for (Attribute attribute : exampleSet.getAttributes()) {
			originalTypes.put(attribute.getName(), attribute.getValueType());
			features.add(Feature.original(attribute.getName()));
		}
	}

	/** A copy with the given features over the same originals. */
	public FeatureSet(FeatureSet origin, List<Feature> features) {
		originalTypes.putAll(origin.originalTypes);
		averages.putAll(origin.averages);
		this.features.addAll(features);
	}

	public List<Feature> getFeatures() {
		return Collections.unmodifiableList(features);
	}

	/** Whether the original attribute of that name is numerical. */
	public boolean isNumerical(String originalName) {
		return Ontology.ATTRIBUTE_VALUE_TYPE.isA(originalTypes.get(originalName), Ontology.NUMERICAL);
	}

	public int getTotalComplexity() {
		return features.stream().mapToInt(Feature::getComplexity).sum();
	}

	/** The name of the feature's attribute in the data it is applied to. */
	public static String getName(Feature feature) {
		return feature.toString();
	}

	/** Keeps the averages of the generated features on the data, to fill their missing values. */
	public void storeStatistics(ExampleSet exampleSet) {
		averages.clear();
		for (Feature feature : features) {
			if (!feature.isOriginal()) {
				List<Attribute> originals = originalsIn(exampleSet, feature);
				double sum = 0;
				int count = 0;
				for (Example example : exampleSet) {
					double value = feature.evaluate(valuesOf(example, originals));
					if (!Double.isNaN(value) && !Double.isInfinite(value)) {
						sum += value;
						count++;
					}
				}
				if (count > 0) {
					averages.put(feature, sum / count);
				}
			}
		}
	}

	private static List<Attribute> originalsIn(ExampleSet exampleSet, Feature feature) {
		List<String> names = new ArrayList<>();
		feature.collectOriginals(names);
		List<Attribute> attributes = new ArrayList<>();
		for (String name : names) {
			attributes.add(exampleSet.getAttributes().get(name));
		}
		return attributes;
	}

	private static Map<String, Double> valuesOf(Example example, List<Attribute> attributes) {
		Map<String, Double> values = new HashMap<>();
		for (Attribute attribute : attributes) {
			values.put(attribute.getName(), example.getValue(attribute));
		}
		return values;
	}

	/**
	 * The data with its regular attributes replaced by the features (original ones keep their name,
	 * type and values), the special attributes kept.
	 *
	 * @throws UserError
	 *             if the data lacks an original attribute a feature uses
	 */
	public ExampleSet apply(ExampleSet exampleSet) throws UserError {
		List<Attribute> sources = new ArrayList<>();
		List<String> roles = new ArrayList<>();
		for (Iterator<AttributeRole> specials = exampleSet.getAttributes().specialAttributes(); specials.hasNext();) {
			AttributeRole role = specials.next();
			sources.add(role.getAttribute());
			roles.add(role.getSpecialName());
		}
		List<List<Attribute>> featureOriginals = new ArrayList<>();
		for (Feature feature : features) {
			List<String> names = new ArrayList<>();
			feature.collectOriginals(names);
			for (String name : names) {
				if (exampleSet.getAttributes().get(name) == null) {
					throw new UserError(null, "missing_attribute", name);
				}
			}
			featureOriginals.add(originalsIn(exampleSet, feature));
		}
		List<Attribute> created = new ArrayList<>();
		for (Attribute source : sources) {
			created.add(AttributeFactory.createAttribute(source.getName(), source.getValueType()));
		}
		for (int f = 0; f < features.size(); f++) {
			Feature feature = features.get(f);
			int type = feature.isOriginal() ? featureOriginals.get(f).get(0).getValueType() : Ontology.REAL;
			created.add(AttributeFactory.createAttribute(getName(feature), type));
		}
		MemoryExampleTable table = new MemoryExampleTable(created);
		for (Example example : exampleSet) {
			double[] row = new double[created.size()];
			int column = 0;
			for (Attribute source : sources) {
				row[column] = copy(example.getValue(source), source, created.get(column));
				column++;
			}
			for (int f = 0; f < features.size(); f++, column++) {
				Feature feature = features.get(f);
				if (feature.isOriginal()) {
					Attribute source = featureOriginals.get(f).get(0);
					row[column] = copy(example.getValue(source), source, created.get(column));
				} else {
					double value = feature.evaluate(valuesOf(example, featureOriginals.get(f)));
					if ((Double.isNaN(value) || Double.isInfinite(value)) && averages.containsKey(feature)) {
						value = averages.get(feature);
					}
					row[column] = value;
				}
			}
			table.addDataRow(new DataRow(row));
		}
		Attributes attributes = new Attributes();
		for (int i = 0; i < created.size(); i++) {
			if (i < roles.size()) {
				attributes.setSpecialAttribute(created.get(i), roles.get(i));
			} else {
				attributes.addRegular(created.get(i));
			}
		}
		return new SimpleExampleSet(table, attributes);
	}

	private static double copy(double value, Attribute source, Attribute target) {
		if (source.isNominal() && !Double.isNaN(value)) {
			return target.getMapping().mapString(source.getMapping().mapIndex((int) value));
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FeatureSet && features.equals(((FeatureSet) o).features);
	}

	@Override
	public int hashCode() {
		return features.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Feature set of " + features.size() + " features (complexity " + getTotalComplexity() + ")");
		for (Feature feature : features) {
			builder.append(System.lineSeparator()).append(feature);
		}
		return builder.toString();
	}
}
