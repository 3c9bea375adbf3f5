/*
 * Runs real processes of two test operators to check the data row limit of the active license as
 * the registered process flow filter applies it. A Source operator delivers a prepared object and
 * a Sink takes it in; the Sink's operator key decides whether the check treats it as a sampling
 * operator. The limit is read once from the license, and the check's state is reset before each
 * test, because it reports an exceeded limit with an error only the first time. A third test calls
 * the downsampling helper directly on a detached input port, for example sets and for tables.
 */
package com.solrevex.extension.professional.operator.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.Process;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.gui.processeditor.results.DisplayContext;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.PortUserError;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.studio.internal.ProcessFlowFilterRegistry;
import com.solrevex.tools.Ontology;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The data row limit check as the professional plug-in registers it: a process flow filter that
 * sees the input of every operator of a running process.
 */
class DataRowLimitCheckTest {

	/** Delivers the data it was given. */
	public static class Source extends Operator {

		/**
		 * The one port a process connects to a Sink's input; receivedBy wires it before running.
		 */
		private final OutputPort output = getOutputPorts().createPort("output");
		/**
		 * Set by receivedBy before the process runs and delivered unchanged, so tests can compare
		 * the Sink's result by identity.
		 */
		private IOObject data;

		public Source(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() {
			output.deliver(data);
		}
	}

	/** Takes in the data it is connected to. */
	public static class Sink extends Operator {

		private final InputPort input = getInputPorts().createPort("input");
		/**
		 * Stays null until doWork runs; receivedBy returns it after the process has finished.
		 */
		private IOObject received;

		public Sink(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			received = input.getData(IOObject.class);
		}
	}

	/**
	 * The license's row limit, shared by all tests; tests build inputs of exactly limit rows or
	 * limit + 1 rows around it.
	 */
	private static int limit;

	@BeforeAll
	static void registerAsTheInitDoes() throws Exception {
		// Without this registration no operator input would be checked, and none of the tests
		// below could see an error or a stop.
		ProcessFlowFilterRegistry.INSTANCE.register(DataRowLimitCheck.INSTANCE);
		// No ConstraintNotRestrictedException is caught here, so the tests need a license that
		// really sets a row limit.
		limit = LicenseManagerRegistry.INSTANCE.get().getConstraintValue(ProductConstraintManager.INSTANCE.getProduct(),
				LicenseConstants.DATA_ROW_CONSTRAINT);
	}

	@AfterAll
	static void unregister() {
		ProcessFlowFilterRegistry.INSTANCE.unregister(DataRowLimitCheck.INSTANCE);
	}

	@BeforeEach
	void reset() {
		// The check remembers that it already reported the limit; without this reset the first
		// test would see a silent stop instead of the error whenever another test had exceeded the
		// limit first.
		DataRowLimitCheck.INSTANCE.reset();
	}

	/**
	 * Row i holds the value i in the one numeric attribute x, so a downsampled result can be
	 * checked for which rows it kept.
	 */
	private static ExampleSet exampleSet(int rows) {
		Attribute x = AttributeFactory.createAttribute("x", Ontology.NUMERICAL);
		ExampleSetBuilder builder = ExampleSets.from(x);
		for (int i = 0; i < rows; i++) {
			builder.addRow(new double[] { i });
		}
		return builder.build();
	}

	private static IOTable table(int rows) {
		NumericBuffer buffer = Buffers.realBuffer(rows);
		for (int i = 0; i < rows; i++) {
			buffer.set(i, i);
		}
		// Same layout as exampleSet, column x holding 0 to rows - 1, but as a table so both input
		// kinds go through the check.
		return new IOTable(Builders.newTableBuilder(rows).add("x", buffer.toColumn()).build(new DisplayContext()));
	}

	/** Runs a process in which a source hands the data to an operator of the given key. */
	private static IOObject receivedBy(String operatorKey, IOObject data) throws OperatorException {
		// The operator key given to the Sink's description is what the check sees; the Sink's
		// behaviour is the same for every key.
		Process process = new Process();
		Source source = new Source(new OperatorDescription("source", Source.class));
		source.data = data;
		Sink sink = new Sink(new OperatorDescription(operatorKey, Sink.class));
		process.getRootOperator().getSubprocess(0).addOperator(source);
		process.getRootOperator().getSubprocess(0).addOperator(sink);
		source.output.connectTo(sink.input);
		// Runs source then sink; an exception raised by the check while the sink takes its input
		// leaves run without reaching the return.
		process.run();
		return sink.received;
	}

	@Test
	void stopsAnOperatorWhoseInputExceedsTheLimitWithTheErrorOnceThenSilently() {
		PortUserError error = assertThrows(PortUserError.class, () -> receivedBy("aggregate", exampleSet(limit + 1)));
		assertEquals("license_data_row_limit", error.getErrorIdentifier());
		// The arguments are the limit and the actual row count; with a limit of 100 they would be
		// {100, 101}.
		assertArrayEquals(new Object[] { limit, limit + 1 }, error.getArguments());
		// The second breach after the same reset is not reported again: the process is stopped,
		// here with a table, so the silent path covers the other input kind too.
		assertThrows(ProcessStoppedException.class, () -> receivedBy("aggregate", table(limit + 1)));
	}

	@Test
	void letsDataWithinTheLimitAndTheSamplingOperatorsThrough() throws OperatorException {
		IOObject withinLimit = table(limit);
		// Exactly limit rows is still allowed, and the very same object must arrive, not a copy.
		assertSame(withinLimit, receivedBy("aggregate", withinLimit));
		// These operator keys receive limit + 1 rows unchanged; the check lets sampling operators
		// through so that data can be cut down.
		for (String sampling : new String[] { "sample", "sample_stratified", "sample_kennard_stone", "filter_example_range" }) {
			IOObject tooMuch = exampleSet(limit + 1);
			assertSame(tooMuch, receivedBy(sampling, tooMuch));
		}
	}

	@Test
	void downsamplingKeepsTheFirstRowsUpToTheLimit() throws OperatorException {
		// The port belongs to a Sink that is in no process, so receive and downsample act on it
		// alone without any run.
		InputPort port = new Sink(new OperatorDescription("aggregate", Sink.class)).input;
		ExampleSet data = exampleSet(5);
		port.receive(data);
		// Keeps 3 of 5 rows; the loop below expects values 0, 1 and 2, so the first rows are kept
		// in order.
		DataRowLimitCheck.downsample(port, 3);
		ExampleSet sampled = port.getData(ExampleSet.class);
		assertEquals(3, sampled.size());
		Attribute x = sampled.getAttributes().get("x");
		for (int i = 0; i < 3; i++) {
			assertEquals(i, sampled.getExample(i).getValue(x));
		}

		// Receiving again replaces the example set on the same port, so the second downsample
		// works on the table.
		port.receive(table(5));
		DataRowLimitCheck.downsample(port, 3);
		Table table = port.getData(IOTable.class).getTable();
		assertEquals(3, table.height());
		NumericReader reader = Readers.numericReader(table.column("x"));
		for (int i = 0; i < 3; i++) {
			// The reader advances one row per call, so the reads return rows 0, 1 and 2 in turn.
			assertEquals(i, reader.read());
		}
	}
}
