/*
 * Stand-in for the absent host program: the columns that an operator's parameters name must be in
 * the table meta data at an input port.
 */
package com.solrevex.operator.ports.metadata.table;

import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.CompatibilityLevel;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.Precondition;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class ColumnSetPrecondition implements Precondition {

	private final InputPort inputPort;
	private final Supplier<String[]> columnNames;
	private final String[] additionalColumns;

	public ColumnSetPrecondition(InputPort inputPort, Supplier<String[]> columnNames, String... additionalColumns) {
		this.inputPort = inputPort;
		this.columnNames = columnNames;
		this.additionalColumns = additionalColumns;
	}

	/** The values at the index of the entries of the list parameter; none while it is undefined. */
	public static Supplier<String[]> getColumnsByParameterListEntry(Operator operator, String key, int index) {
		return () -> {
			try {
				return operator.getParameterList(key).stream().map(entry -> entry[index]).toArray(String[]::new);
			} catch (UndefinedParameterError e) {
				return new String[0];
			}
		};
	}

	/** The values of the parameters that have one. */
	public static Supplier<String[]> getColumnsByParameter(Operator operator, String... keys) {
		return () -> Arrays.stream(keys).map(key -> {
			try {
				return operator.getParameter(key);
			} catch (UndefinedParameterError e) {
				return null;
			}
		}).filter(Objects::nonNull).toArray(String[]::new);
	}

	/** Adds an error for each required column that the table meta data lacks. */
	@Override
	public void check(MetaData metaData) {
		if (!(metaData instanceof TableMetaData)) {
			return;
		}
		List<String> required = new ArrayList<>(Arrays.asList(columnNames.get()));
		required.addAll(Arrays.asList(additionalColumns));
		for (String name : required) {
			if (((TableMetaData) metaData).column(name) == null) {
				inputPort.addError(new SimpleMetaDataError(Severity.ERROR, inputPort, "missing_attribute", name));
			}
		}
	}

	@Override
	public String getDescription() {
		return "expects columns: " + Arrays.toString(columnNames.get());
	}

	@Override
	public boolean isCompatible(MetaData input, CompatibilityLevel level) {
		return input instanceof TableMetaData;
	}

	@Override
	public void assumeSatisfied() {}

	@Override
	public MetaData getExpectedMetaData() {
		return null;
	}
}
