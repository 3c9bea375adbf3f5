package com.solrevex.extension.timeseries;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.OperatorService;

import java.time.Instant;

/** Builds the tables of the tests and runs operators on them as the host does. */
final class Tables {

	private Tables() {
	}

	/** A table of the named columns: double[] gives a real column, Instant[] a date-time, String[] a nominal one. */
	static IOTable table(Object... namesAndValues) {
		int height = java.lang.reflect.Array.getLength(namesAndValues[1]);
		TableBuilder builder = Builders.newTableBuilder(height);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			builder.add((String) namesAndValues[i], column(namesAndValues[i + 1]));
		}
		return new IOTable(builder.build(null));
	}

	private static Column column(Object values) {
		if (values instanceof double[]) {
			NumericBuffer buffer = Buffers.realBuffer(((double[]) values).length);
			for (int i = 0; i < ((double[]) values).length; i++) {
				buffer.set(i, ((double[]) values)[i]);
			}
			return buffer.toColumn();
		}
		if (values instanceof Instant[]) {
			ObjectBuffer<Instant> buffer = Buffers.dateTimeBuffer(((Instant[]) values).length);
			for (int i = 0; i < ((Instant[]) values).length; i++) {
				buffer.set(i, ((Instant[]) values)[i]);
			}
			return buffer.toColumn();
		}
		ObjectBuffer<String> buffer = Buffers.nominalBuffer(((String[]) values).length);
		for (int i = 0; i < ((String[]) values).length; i++) {
			buffer.set(i, ((String[]) values)[i]);
		}
		return buffer.toColumn();
	}

	/** The operator of the key, created as the host creates it, with the given parameters. */
	static Operator operator(String key, String... parameters) throws Exception {
		Operator operator = OperatorService.createOperator(key);
		for (int i = 0; i < parameters.length; i += 2) {
			operator.setParameter(parameters[i], parameters[i + 1]);
		}
		return operator;
	}

	/** Runs the operator on the input at its first port and returns the table at the output port. */
	static IOTable run(Operator operator, IOObject input, String outputPort) throws OperatorException {
		operator.getInputPorts().getPortByIndex(0).receive(input);
		operator.execute();
		return operator.getOutputPorts().getPortByName(outputPort).getData(IOTable.class);
	}

	static double[] values(IOTable table, String column) {
		Column values = table.getTable().column(column);
		NumericReader reader = Readers.numericReader(values);
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = reader.read();
		}
		return result;
	}
}
