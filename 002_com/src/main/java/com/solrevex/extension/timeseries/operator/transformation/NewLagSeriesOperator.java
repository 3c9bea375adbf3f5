/*
 * Supplies a lag series operator that uses the "individual_*" parameter keys and adds an optional
 * default lag. When add_default_lag is true, the attributes picked by the subset selector are
 * reported both at metadata time and at execution time, and default_lag gives their lag. The
 * selector parameters and default_lag depend on that flag through BooleanParameterCondition. Both
 * getSubsetSelectedAttributes overloads use the same selector flags, so the predicted metadata
 * matches the real output.
 */
package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.timeseries.operator.tools.TimeSeriesAttributeSubsetSelector;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementation of {@link AbstractLagSeriesOperator}.
 *
 */
public class NewLagSeriesOperator extends AbstractLagSeriesOperator {

	/**
	 * The name of the parameter to choose the dataset's attributes lags
	 */
	public static final String PARAMETER_ATTRIBUTES = "individual_lags";
	/**
	 * The name of the parameter to choose a specific dataset attribute to lag
	 */
	public static final String PARAMETER_SINGLE_ATTRIBUTE = "individual_attribute";

	/**
	 * The name of the parameter to apply a default lag to some specific dataset attributes
	 */
	public static final String PARAMETER_ADD_DEFAULT_LAG = "add_default_lag";

	/**
	 * The name of the parameter for the default lag
	 */
	public static final String PARAMETER_DEFAULT_LAG = "default_lag";

	/**
	 * Built in the constructor from getInputPort(), so it can only be created after
	 * super(description) has set up the ports.
	 */
	private final TimeSeriesAttributeSubsetSelector selector;

	/**
	 * Constructor for the operator.
	 *
	 * @param description
	 * 		info
	 */
	public NewLagSeriesOperator(OperatorDescription description) {
		super(description);
		this.selector = new TimeSeriesAttributeSubsetSelector(this, getInputPort(), false);
	}

	@Override
	protected List<String> getSubsetSelectedAttributes(ExampleSetMetaData metaData) {
		// With the flag off, an empty list means no attribute receives the default lag.
		if (getParameterAsBoolean(PARAMETER_ADD_DEFAULT_LAG)) {
			// Uses the same two boolean arguments as the ExampleSet overload so that the metadata
			// prediction and execution select the same attributes.
			return selector.getMetaDataSubset(metaData, false, true).getAllAttributes().stream().map
					(AttributeMetaData::getName).collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	@Override
	protected List<String> getSubsetSelectedAttributes(ExampleSet input) throws UserError {
		// Can throw UserError from the selector, while the metadata overload cannot.
		if (getParameterAsBoolean(PARAMETER_ADD_DEFAULT_LAG)) {
			return selector.getAttributeSubset(input, false, true).stream().map(Attribute::getName)
					.collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	@Override
	protected String getDefaultLag() throws UndefinedParameterError {
		// Returned as a string although it is declared as an integer parameter, for example "1"
		// when the default is kept.
		return getParameter(PARAMETER_DEFAULT_LAG);
	}

	@Override
	protected List<ParameterType> addAdditionalParameters() {
		List<ParameterType> types = new ArrayList<>();
		// Off by default, so a new operator applies only the individual lags.
		ParameterType type = new ParameterTypeBoolean(PARAMETER_ADD_DEFAULT_LAG, "", false, false);
		types.add(type);
		for (ParameterType selectorType : selector.getParameterTypes()) {
			// Each selector parameter becomes relevant only when add_default_lag is true.
			selectorType.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_ADD_DEFAULT_LAG,
					false, true));
			types.add(selectorType);
		}
		// The range covers all int values, so zero and negative lags pass this check; the default
		// is 1.
		type = new ParameterTypeInt(PARAMETER_DEFAULT_LAG, "", Integer.MIN_VALUE, Integer.MAX_VALUE, 1, false);
		type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_ADD_DEFAULT_LAG, false, true));
		types.add(type);
		return types;
	}

	@Override
	protected String getParameterAttributeValue() {
		// Gives the parent class the key under which it reads the individual lag list.
		return PARAMETER_ATTRIBUTES;
	}

	@Override
	protected String getParameterSingleAttributeValue() {
		return PARAMETER_SINGLE_ATTRIBUTE;
	}
}
