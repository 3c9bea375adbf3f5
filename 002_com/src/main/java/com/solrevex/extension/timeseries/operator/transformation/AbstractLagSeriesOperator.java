package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetPassThroughRule;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds lagged copies of attributes: the copy of attribute "a" with lag 2 is named "a-2" and holds in
 * each example the value of "a" two examples before (missing for the first two). A negative lag
 * takes the values of later examples. The lags come from a list parameter of attributes and lags
 * and, for the attributes a subclass selects, from its default lag.
 */
public abstract class AbstractLagSeriesOperator extends Operator {

	public static final String PARAMETER_LAG = "lag";

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input");
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");

	public AbstractLagSeriesOperator(OperatorDescription description) {
		super(description);
		getTransformer().addRule(new ExampleSetPassThroughRule(exampleSetInput, exampleSetOutput, SetRelation.SUPERSET) {

			@Override
			public ExampleSetMetaData modifyExampleSet(ExampleSetMetaData metaData) {
				try {
					for (Pair<String, Integer> lag : getLags(getSubsetSelectedAttributes(metaData))) {
						AttributeMetaData amd = metaData.getAttributeByName(lag.getFirst());
						if (amd != null && metaData.getAttributeByName(lagName(lag)) == null) {
							AttributeMetaData lagged = amd.clone();
							lagged.setName(lagName(lag));
							lagged.setRole(null);
							metaData.addAttribute(lagged);
						}
					}
				} catch (UndefinedParameterError e) {
					// the lags are not set yet
				}
				return metaData;
			}
		});
	}

	public InputPort getInputPort() {
		return exampleSetInput;
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class).clone();
		for (Pair<String, Integer> lag : getLags(getSubsetSelectedAttributes(exampleSet))) {
			Attribute attribute = exampleSet.getAttributes().get(lag.getFirst());
			if (attribute == null) {
				throw new UserError(this, 160, lag.getFirst());
			}
			if (exampleSet.getAttributes().get(lagName(lag)) == null) {
				addLaggedAttribute(exampleSet, attribute, lagName(lag), lag.getSecond());
			}
		}
		exampleSetOutput.deliver(exampleSet);
	}

	private static void addLaggedAttribute(ExampleSet exampleSet, Attribute attribute, String name, int lag) {
		double[] values = new double[exampleSet.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = exampleSet.getExample(i).getValue(attribute);
		}
		Attribute lagged = AttributeFactory.createAttribute(name, attribute.getValueType());
		if (attribute.isNominal()) {
			attribute.getMapping().getValues().forEach(lagged.getMapping()::mapString);
		}
		exampleSet.getExampleTable().addAttribute(lagged);
		exampleSet.getAttributes().addRegular(lagged);
		int row = 0;
		for (Example example : exampleSet) {
			int source = row++ - lag;
			example.setValue(lagged, source >= 0 && source < values.length ? values[source] : Double.NaN);
		}
	}

	/** The lags of the list parameter, then the default lag of the selected attributes. */
	private List<Pair<String, Integer>> getLags(List<String> defaultLagAttributes) throws UndefinedParameterError {
		Map<String, Pair<String, Integer>> lags = new LinkedHashMap<>();
		for (String[] entry : getParameterList(getParameterAttributeValue())) {
			Pair<String, Integer> lag = new Pair<>(entry[0], parseLag(entry[1]));
			lags.putIfAbsent(lagName(lag), lag);
		}
		String defaultLag = getDefaultLag();
		for (String attribute : defaultLagAttributes) {
			Pair<String, Integer> lag = new Pair<>(attribute, parseLag(defaultLag));
			lags.putIfAbsent(lagName(lag), lag);
		}
		return new ArrayList<>(lags.values());
	}

	private int parseLag(String lag) throws UndefinedParameterError {
		try {
			return Integer.parseInt(lag.trim());
		} catch (NullPointerException | NumberFormatException e) {
			throw new UndefinedParameterError(PARAMETER_LAG, this);
		}
	}

	private static String lagName(Pair<String, Integer> lag) {
		return lag.getFirst() + "-" + lag.getSecond();
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeList(getParameterAttributeValue(), "The attributes to lag and their lags.",
				new ParameterTypeAttribute(getParameterSingleAttributeValue(), "The attribute to lag.", exampleSetInput),
				new ParameterTypeInt(PARAMETER_LAG, "The lag.", Integer.MIN_VALUE, Integer.MAX_VALUE, 1), false));
		types.addAll(addAdditionalParameters());
		return types;
	}

	/** The names of the attributes that get the default lag, from the meta data. */
	protected abstract List<String> getSubsetSelectedAttributes(ExampleSetMetaData metaData);

	/** The names of the attributes that get the default lag. */
	protected abstract List<String> getSubsetSelectedAttributes(ExampleSet input) throws UserError;

	/** The default lag as text, or null if there is none. */
	protected abstract String getDefaultLag() throws UndefinedParameterError;

	protected abstract List<ParameterType> addAdditionalParameters();

	/** The key of the list parameter of attributes and lags. */
	protected abstract String getParameterAttributeValue();

	/** The key of the attribute in the list parameter. */
	protected abstract String getParameterSingleAttributeValue();
}
