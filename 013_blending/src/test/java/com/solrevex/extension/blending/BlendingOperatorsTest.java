/*
 * Builds small tables in memory, creates each blending operator through OperatorService, sets its
 * parameters, hands it the table on input port 0, executes it and reads the table on output port
 * 0. The tests cover role setting, renaming by list and by dictionary, attribute selection,
 * multi-column sorting, pivoting with and without column grouping, and a quick fix that inserts a
 * role-setting operator. Helpers pair labels with columns and keys with values, and they read
 * missing numbers back as null so that results compare as plain lists.
 */
package com.solrevex.extension.blending;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.Process;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.blending.attributes.SetRole;
import com.solrevex.extension.blending.attributes.SetRoleQuickFix;
import com.solrevex.extension.blending.attributes.rename.Rename;
import com.solrevex.extension.blending.operator.attributes.SelectAttributes;
import com.solrevex.extension.blending.operator.examples.sort.MultiSorting;
import com.solrevex.extension.blending.operator.pivot.PivotOperator;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.UserSetupError;
import com.solrevex.operator.error.AttributeNotFoundError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.quickfix.QuickFixSupplier;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The blending operators, created as the host creates them and run on tables made here. */
class BlendingOperatorsTest {

	private static Column real(double... values) {
		return new Column(ColumnType.REAL, values);
	}

	private static Column nominal(String... values) {
		return new Column(ColumnType.NOMINAL, values);
	}

	/** A table of the labels and columns given in turn. */
	private static TableBuilder builder(Object... labelsAndColumns) {
		// The table height comes from the first column, so at least one label and column pair must
		// be given.
		TableBuilder builder = Builders.newTableBuilder(((Column) labelsAndColumns[1]).size());
		for (int i = 0; i < labelsAndColumns.length; i += 2) {
			builder.add((String) labelsAndColumns[i], (Column) labelsAndColumns[i + 1]);
		}
		return builder;
	}

	private static Table table(Object... labelsAndColumns) {
		return builder(labelsAndColumns).build(null);
	}

	/**
	 * Keys and values alternate; an odd count fails with an index error on the last key.
	 */
	private static <T extends Operator> T create(Class<T> operatorClass, String... keysAndValues) throws Exception {
		T operator = OperatorService.createOperator(operatorClass);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			operator.setParameter(keysAndValues[i], keysAndValues[i + 1]);
		}
		return operator;
	}

	/**
	 * list("a", "regular", "b", "id") gives the entries [a, regular] and [b, id], the form list
	 * parameters take.
	 */
	private static List<String[]> list(String... keysAndValues) {
		List<String[]> list = new ArrayList<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			list.add(new String[] { keysAndValues[i], keysAndValues[i + 1] });
		}
		return list;
	}

	private static Table run(Operator operator, Table input) throws OperatorException {
		// The port receives the table directly, so no upstream operator or connection is needed.
		operator.getInputPorts().getPortByIndex(0).receive(new IOTable(input));
		operator.execute();
		return operator.getOutputPorts().getPortByIndex(0).getData(IOTable.class).getTable();
	}

	/** The column's values, missing ones as null. */
	private static List<Object> values(Table table, String label) {
		Column column = table.column(label);
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < column.size(); row++) {
			// NaN is turned into null in the same way as in PivotOperator, so a missing value
			// shows up as null in the assertions.
			values.add(column.type().category() == Column.Category.NUMERIC
					? (Double.isNaN(column.getNumeric(row)) ? null : column.getNumeric(row)) : column.getObject(row));
		}
		return values;
	}

	@Test
	void setRoleSetsAndClearsRoles() throws Exception {
		// Column a starts with the label role, so setting it to regular must remove the role.
		Table input = builder("a", real(1, 2), "b", real(3, 4)).addMetaData("a", ColumnRole.LABEL).build(null);
		SetRole setRole = create(SetRole.class);
		setRole.setListParameter(SetRole.PARAMETER_SET_ROLES, list("a", "regular", "b", "id"));
		Table result = run(setRole, input);
		assertNull(result.getFirstMetaData("a", ColumnRole.class));
		assertEquals(ColumnRole.ID, result.getFirstMetaData("b", ColumnRole.class));
		// assertSame checks that the original port hands back the very input table, not a copy.
		assertSame(input, setRole.getOutputPorts().getPortByName("original").getData(IOTable.class).getTable());
	}

	@Test
	void setRoleRejectsInvalidRolesAndMissingColumns() throws Exception {
		Table input = table("a", real(1));
		SetRole invalid = create(SetRole.class);
		invalid.setListParameter(SetRole.PARAMETER_SET_ROLES, list("a", "boss"));
		// An unknown role name fails as a setup error, while an unknown column fails as
		// AttributeNotFoundError.
		assertThrows(UserSetupError.class, () -> run(invalid, input));
		SetRole missing = create(SetRole.class);
		missing.setListParameter(SetRole.PARAMETER_SET_ROLES, list("x", "label"));
		assertThrows(AttributeNotFoundError.class, () -> run(missing, input));
	}

	@Test
	void renameByListSwapsThroughTemporaryNames() throws Exception {
		Rename rename = create(Rename.class);
		// The pairs apply in order, a to tmp, b to a, tmp to b and c to d, so a and b swap and the
		// column now named a holds b's value 2.0.
		rename.setListParameter(Rename.PARAMETER_RENAME_ATTRIBUTES, list("a", "tmp", "b", "a", "tmp", "b", "c", "d"));
		Table result = run(rename, table("a", real(1), "b", real(2), "c", real(3)));
		assertEquals(List.of("b", "a", "d"), result.labels());
		assertEquals(List.of(2.0), values(result, "a"));
	}

	@Test
	void renameByDictionaryTable() throws Exception {
		Rename rename = create(Rename.class, Rename.PARAMETER_FROM_ATTRIBUTE, "old", Rename.PARAMETER_TO_ATTRIBUTE, "new");
		// The dictionary source is a port inside a fresh process; it is connected and delivered
		// before the run so that the operator finds the table there.
		OutputPort source = new Process().getRootOperator().getSubprocess(0).getInnerSources().createPort("dictionary");
		source.connectTo(rename.getInputPorts().getPortByName("dictionary input"));
		source.deliver(new IOTable(table("old", nominal("a", "b"), "new", nominal("x", "a"))));
		// The dictionary maps a to x and b to a, and renaming b to a does not clash because a has
		// already been renamed away.
		assertEquals(List.of("x", "a"), run(rename, table("a", real(1), "b", real(2))).labels());
	}

	@Test
	void renameRejectsDuplicateAndMissingNames() throws Exception {
		Table input = table("a", real(1), "b", real(2));
		// The three cases are two columns renamed to x, an unknown source z, and a renamed to the
		// existing b; each is paired by index with its error identifier.
		String[][] lists = { { "a", "x", "b", "x" }, { "z", "x" }, { "a", "b" } };
		String[] errors = { "rename.duplicate_new_name", "attribute_not_found", "duplicate_attribute" };
		for (int i = 0; i < lists.length; i++) {
			Rename rename = create(Rename.class);
			rename.setListParameter(Rename.PARAMETER_RENAME_ATTRIBUTES, list(lists[i]));
			assertEquals(errors[i], assertThrows(UserError.class, () -> run(rename, input)).getErrorIdentifier());
		}
	}

	@Test
	void selectAttributesByEachFilterType() throws Exception {
		// id has the ID role, x1 has one missing value, and name is the only nominal column.
		Table input = builder("id", real(1, 2), "x1", real(1, Double.NaN), "x2", real(3, 4), "name", nominal("p", "q"))
				.addMetaData("id", ColumnRole.ID).build(null);
		String[][] settings = { {}, { "attribute_filter_type", "single", "attribute", "x2" },
				{ "attribute_filter_type", "subset", "attributes", "name|x1" },
				{ "attribute_filter_type", "regular_expression", "regular_expression", "x.*", "invert_selection", "true" },
				{ "attribute_filter_type", "value_type", "value_type", "numeric", "include_special_attributes", "true" },
				{ "attribute_filter_type", "no_missing_values" } };
		// id appears in every result, even with invert_selection; subset output follows table
		// order (id|x1|name), not parameter order; and no_missing_values drops only x1.
		String[] expected = { "id|x1|x2|name", "id|x2", "id|x1|name", "id|name", "id|x1|x2", "id|x2|name" };
		for (int i = 0; i < settings.length; i++) {
			Table result = run(create(SelectAttributes.class, settings[i]), input);
			// The settings are used as the failure message so that a failing case can be told
			// apart.
			assertEquals(expected[i], String.join("|", result.labels()), Arrays.toString(settings[i]));
		}
	}

	@Test
	void sortByColumnsWithMixedOrders() throws Exception {
		MultiSorting sort = create(MultiSorting.class);
		// Rows sort by g ascending, and ties sort by v descending: the a rows have v 2 and 4,
		// giving 4, 2, and the b rows have 1 and 3, giving 3, 1.
		sort.setListParameter(MultiSorting.PARAMETER_SORT_BY, list("g", "ascending", "v", "descending"));
		Table result = run(sort, table("g", nominal("b", "a", "b", "a"), "v", real(1, 2, 3, 4)));
		assertEquals(List.of("a", "a", "b", "b"), values(result, "g"));
		assertEquals(List.of(4.0, 2.0, 3.0, 1.0), values(result, "v"));
	}

	@Test
	void sortRejectsMissingAndUnsortableColumns() throws Exception {
		// An object-typed column holding a plain Object gives sorting a column it cannot order.
		Table input = table("v", real(1), "set", new Column(ColumnType.objectType(Object.class), new Object[] { new Object() }));
		MultiSorting missing = create(MultiSorting.class);
		missing.setListParameter(MultiSorting.PARAMETER_SORT_BY, list("x", "ascending"));
		assertThrows(AttributeNotFoundError.class, () -> run(missing, input));
		MultiSorting unsortable = create(MultiSorting.class);
		unsortable.setListParameter(MultiSorting.PARAMETER_SORT_BY, list("v", "ascending", "set", "ascending"));
		assertEquals("sorting.column.not_sortable",
				assertThrows(UserError.class, () -> run(unsortable, input)).getErrorIdentifier());
	}

	/**
	 * Region n,s,n,n, product p,p,q,q and amount 1,2,3,5, shared by the pivot tests.
	 */
	private static final Table SALES = table("region", nominal("n", "s", "n", "n"), "product", nominal("p", "p", "q", "q"),
			"amount", real(1, 2, 3, 5));

	@Test
	void pivotAggregatesByGroup() throws Exception {
		PivotOperator pivot = create(PivotOperator.class, "group_by_attributes", "region");
		pivot.setListParameter("aggregation_attributes", list("amount", "sum", "amount", "count", "product", "mode"));
		Table result = run(pivot, SALES);
		// The group-by column comes first, then one column per list entry in list order.
		assertEquals(List.of("region", "sum(amount)", "count(amount)", "mode(product)"), result.labels());
		assertEquals(List.of("n", "s"), values(result, "region"));
		// Group n holds rows 0, 2 and 3, so its sum is 1+3+5=9 and its count 3, and its products
		// p,q,q give mode q; group s is row 1 alone.
		assertEquals(List.of(9.0, 2.0), values(result, "sum(amount)"));
		assertEquals(List.of(3.0, 1.0), values(result, "count(amount)"));
		assertEquals(List.of("q", "p"), values(result, "mode(product)"));
	}

	@Test
	void pivotSpreadsAggregatesOverColumnGroupingValues() throws Exception {
		PivotOperator pivot = create(PivotOperator.class, "group_by_attributes", "region", "column_grouping_attribute", "product");
		pivot.setListParameter("aggregation_attributes", list("amount", "sum"));
		Table result = run(pivot, SALES);
		assertEquals(List.of("region", "sum(amount)_p", "sum(amount)_q"), result.labels());
		// Arrays.asList is used because List.of rejects the null expected in the next assertion.
		assertEquals(Arrays.asList(1.0, 2.0), values(result, "sum(amount)_p"));
		// Group n has q rows 2 and 3 (3+5=8), while s has no q row, so its cell is missing.
		assertEquals(Arrays.asList(8.0, null), values(result, "sum(amount)_q"));
	}

	@Test
	void pivotModeTieBreakFollowsCompatibilityLevel() throws Exception {
		// b and a each appear once, so the mode is a tie and the result shows how the tie is
		// broken.
		Table input = table("v", nominal("b", "a"));
		String[] expected = { "b", "a" };
		for (int legacy = 0; legacy < 2; legacy++) {
			PivotOperator pivot = create(PivotOperator.class);
			if (legacy == 0) {
				// Only the first pass sets the older compatibility level, and that pass expects b;
				// the current level expects a.
				pivot.setCompatibilityLevel(PivotOperator.MODE_LEAST_IMPROVEMENT);
			}
			pivot.setListParameter("aggregation_attributes", list("v", "mode"));
			assertEquals(List.of(expected[legacy]), values(run(pivot, input), "mode(v)"));
		}
	}

	@Test
	void setRoleQuickFixInsertsSetRoleWithChosenAttributeAndRole() throws Exception {
		// The supplier is registered so that getSetRoleQuickFix returns a SetRoleQuickFix.
		QuickFixSupplier.registerQuickFixSupplier(SetRoleQuickFix::new);
		ExecutionUnit unit = new Process().getRootOperator().getSubprocess(0);
		MultiSorting learner = create(MultiSorting.class);
		unit.addOperator(learner);
		OutputPort source = unit.getInnerSources().createPort("in");
		InputPort port = learner.getInputPorts().getPortByIndex(0);
		source.connectTo(port);
		// The delivered metadata offers the nominal outcome and the real x, and the fix must pick
		// outcome for the label role.
		ExampleSetMetaData metaData = new ExampleSetMetaData();
		metaData.addAttribute(new AttributeMetaData("outcome", Ontology.NOMINAL));
		metaData.addAttribute(new AttributeMetaData("x", Ontology.REAL));
		source.deliverMD(metaData);

		// Applying the fix places a SetRole operator in front of the port's operator in the same
		// unit.
		QuickFixSupplier.getSetRoleQuickFix(port, "label", "missing_label").apply();

		// SetRole is now at index 0 and the original operator has moved to index 1.
		SetRole setRole = (SetRole) unit.getOperators().get(0);
		assertSame(learner, unit.getOperators().get(1));
		assertArrayEquals(new String[] { "outcome", "label" }, setRole.getParameterList(SetRole.PARAMETER_SET_ROLES).get(0));
		// The source is now wired into SetRole, and SetRole's output feeds the original port.
		assertSame(setRole.getInputPorts().getPortByIndex(0), source.getDestination());
		assertSame(port, setRole.getOutputPorts().getPortByIndex(0).getDestination());
	}
}
