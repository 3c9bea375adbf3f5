/*
 * Deprecated lag operator that keeps the shorter "attributes" and "attribute" parameter keys. It
 * turns off the default-lag feature by returning empty attribute subsets from both overloads, no
 * default lag and no extra parameters. Only the individually configured lags remain.
 */
package com.solrevex.extension.timeseries.operator.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link AbstractLagSeriesOperator}.
 *
 */
@Deprecated
public class OldLagSeriesOperator extends AbstractLagSeriesOperator {

	/**
	 * These keys differ from NewLagSeriesOperator's, so each operator reads its own stored
	 * settings.
	 */
	public static final String PARAMETER_ATTRIBUTES = "attributes";
	public static final String PARAMETER_SINGLE_ATTRIBUTE = "attribute";

	/**
	 * Constructor for the operator.
	 *
	 */
	public OldLagSeriesOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	protected List<String> getSubsetSelectedAttributes(ExampleSetMetaData metaData) {
		return new ArrayList<>();
	}

	@Override
	protected List<String> getSubsetSelectedAttributes(ExampleSet input) {
		return new ArrayList<>();
	}

	@Override
	protected String getDefaultLag() {
		// Null is returned because no attribute is ever selected for a default lag.
		return null;
	}

	@Override
	protected List<ParameterType> addAdditionalParameters() {
		return new ArrayList<>();
	}

	@Override
	protected String getParameterAttributeValue() {
		return PARAMETER_ATTRIBUTES;
	}

	@Override
	protected String getParameterSingleAttributeValue() {
		return PARAMETER_SINGLE_ATTRIBUTE;
	}
}
