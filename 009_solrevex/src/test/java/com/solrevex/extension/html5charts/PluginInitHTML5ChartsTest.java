/*
 * Turns each registered input type into chart data and checks the resulting column names, data
 * types, roles, string renderings, statistics and hashes. The static setup makes the plug-in's
 * registrations by hand: a chart provider, maps, five adapters keyed by input class, a hash
 * generator for ChartData and a GUI provider. Every test, and the GUI test in the other file,
 * calls ChartDataAdapterFactory.forObject, so that setup has to run first. The other file calls it
 * itself, so it can run more than once in one JVM. The shared exampleSet fixture is used by the
 * tests in both files.
 */
package com.solrevex.extension.html5charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.HTML5MapRegistry;
import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ChartDataRow;
import com.solrevex.charts.data.DataType;
import com.solrevex.charts.html5.HTML5HighChartsProvider;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.html5charts.charts.adapter.impl.aw.ChartDataForAttributeWeights;
import com.solrevex.extension.html5charts.charts.adapter.impl.bt.ChartDataForBeltTable;
import com.solrevex.extension.html5charts.charts.adapter.impl.es.ChartDataForExampleSet;
import com.solrevex.extension.html5charts.charts.adapter.impl.km.ChartDataForKernelModel;
import com.solrevex.extension.html5charts.charts.adapter.impl.nm.ChartDataForNumericalMatrix;
import com.solrevex.extension.html5charts.gui.chart.ChartGUI;
import com.solrevex.extension.html5charts.gui.chart.ChartGUIRegistry;
import com.solrevex.extension.html5charts.gui.chart.HTML5ChartGUIProvider;
import com.solrevex.extension.html5charts.gui.chart.implementations.html5.HTML5HighChartsChartGUI;
import com.solrevex.operator.learner.functions.kernel.KernelModel;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.repository.PersistentContentMapperStore;
import com.solrevex.tools.Ontology;

import java.time.Instant;
import java.time.LocalTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in is refused by its integrity check; its registrations are made here as its init makes
 * them, and each registered type becomes chart data.
 */
public class PluginInitHTML5ChartsTest {

	/**
	 * What {@link PluginInitHTML5Charts#initPlugin()} and {@link PluginInitHTML5Charts#initGui} register,
	 * behind the plug-in's integrity check.
	 */
	@BeforeAll
	public static void registerAsThePluginDoes() {
		HTML5ChartRegistry.INSTANCE.registerChartProvider(new HTML5HighChartsProvider());
		HTML5MapRegistry.init();
		// forObject chooses the adapter by the object's class, which is why the tests can assert
		// the concrete ChartData type they get back.
		ChartDataAdapterFactory.INSTANCE.registerAdapter(ExampleSet.class, ChartDataForExampleSet::new);
		ChartDataAdapterFactory.INSTANCE.registerAdapter(IOTable.class, ChartDataForBeltTable::new);
		ChartDataAdapterFactory.INSTANCE.registerAdapter(AttributeWeights.class, ChartDataForAttributeWeights::new);
		ChartDataAdapterFactory.INSTANCE.registerAdapter(NumericalMatrix.class, ChartDataForNumericalMatrix::new);
		ChartDataAdapterFactory.INSTANCE.registerAdapter(KernelModel.class, ChartDataForKernelModel::new);
		// The hash is built only from each column's data type and name, so two ChartData with the
		// same columns but different values hash alike, as chartDataIsHashedByItsColumnsOnly
		// expects.
		PersistentContentMapperStore.INSTANCE.registerHashGenerator(ChartData.class, data -> {
			// Each column contributes two targets, its type name and then its name; the five
			// columns of exampleSet give ten.
			int hashCount = data.getAllColumns().size() * 2;
			Object[] hashTargets = new Object[hashCount];
			int i = 0;
			for (ChartDataColumn column : data.getAllColumns()) {
				hashTargets[i++] = column.getDataType().name();
				hashTargets[i++] = column.getName();
			}
			// Objects.hash hashes the array in order, so the same columns in another order can
			// give a different hash.
			return String.valueOf(Objects.hash(hashTargets));
		});
		// Both factory methods build a HighCharts GUI; the overload passes the lightweight-display
		// flag through.
		ChartGUIRegistry.INSTANCE.registerChartGUIProvider(new HTML5ChartGUIProvider() {

			@Override
			public ChartGUI createGuiInstance() {
				return new HTML5HighChartsChartGUI();
			}

			@Override
			public ChartGUI createGuiInstance(boolean lightweightDisplay) {
				return new HTML5HighChartsChartGUI(lightweightDisplay);
			}
		});
	}

	/**
	 * Column names in the order getAllColumns returns them.
	 */
	private static List<String> names(ChartData data) {
		return data.getAllColumns().stream().map(ChartDataColumn::getName).collect(Collectors.toList());
	}

	/**
	 * Renders the named column for rows 0 to size minus one through getValueAsString; the tests
	 * expect missing values to come out as "?".
	 */
	private static List<String> texts(ChartData data, String column) {
		ChartDataColumn chartColumn = data.getColumn(column);
		return java.util.stream.IntStream.range(0, data.size()).mapToObj(i -> data.getRow(i).getValueAsString(chartColumn))
				.collect(Collectors.toList());
	}

	/** Shops by id, their sales on a day, and a label; with missing values. */
	public static ExampleSet exampleSet() {
		Attribute id = AttributeFactory.createAttribute("id", Ontology.INTEGER);
		Attribute shop = AttributeFactory.createAttribute("shop", Ontology.NOMINAL);
		Attribute sales = AttributeFactory.createAttribute("sales", Ontology.REAL);
		Attribute when = AttributeFactory.createAttribute("when", Ontology.DATE_TIME);
		Attribute label = AttributeFactory.createAttribute("label", Ontology.NOMINAL);
		// Nominal cells hold the index that mapString returns, so the rows below store these
		// indices, not the strings.
		int north = shop.getMapping().mapString("north");
		int south = shop.getMapping().mapString("south");
		int yes = label.getMapping().mapString("yes");
		int no = label.getMapping().mapString("no");
		// Row layout is id, shop, sales, when, label, and NaN marks a missing cell: row 2 lacks
		// sales and when, and row 3 lacks shop.
		return ExampleSets.from(id, shop, sales, when, label).withRole(id, "id").withRole(label, "label")
				.addRow(new double[] { 1, north, 10.5, 86_400_000, yes }).addRow(new double[] { 2, south, Double.NaN, Double.NaN, no })
				.addRow(new double[] { 3, Double.NaN, 30, 0, yes }).addRow(new double[] { 4, north, 40, 1000, no }).build();
	}

	@Test
	void integrityCheckRefusesThePlugin() {
		// Loading the class runs its static initializer, which fails; the GeneralSecurityException
		// sits two causes below the ExceptionInInitializerError.
		ExceptionInInitializerError error = assertThrows(ExceptionInInitializerError.class,
				() -> Class.forName("com.solrevex.extension.html5charts.PluginInitHTML5Charts"));
		assertInstanceOf(java.security.GeneralSecurityException.class, error.getCause().getCause());
	}

	@Test
	void exampleSetBecomesChartData() {
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(exampleSet());
		assertInstanceOf(ChartDataForExampleSet.class, data);
		assertEquals(List.of("id", "shop", "sales", "when", "label"), names(data));
		// Both INTEGER and REAL attributes become NUMERICAL, while DATE_TIME keeps its own chart
		// type.
		assertEquals(List.of(DataType.NUMERICAL, DataType.NOMINAL, DataType.NUMERICAL, DataType.DATE_TIME, DataType.NOMINAL),
				data.getAllColumns().stream().map(ChartDataColumn::getDataType).collect(Collectors.toList()));
		assertEquals("id", data.getIDColumn().getName());
		assertEquals("label", data.getLabelColumn().getName());
		// Only columns with a role such as label count as special; a regular attribute like shop
		// does not.
		assertTrue(data.getColumn("label").isSpecial());
		assertFalse(data.getColumn("shop").isSpecial());
		assertEquals(List.of("north", "south", "?", "north"), texts(data, "shop"));
		// A whole number such as 30.0 renders as "30", and the NaN of row 2 renders as "?".
		assertEquals(List.of("10.5", "?", "30", "40"), texts(data, "sales"));
		assertEquals(86_400_000, data.getRow(0).getValue(data.getColumn("when")));
		assertEquals("?", texts(data, "when").get(1));
		// north and south are the two distinct values; the NaN of row 3 counts as missing, not as
		// a value.
		assertEquals(2, data.getColumn("shop").getStatistics().getDistinctNominalValueCount());
		assertEquals(1, data.getColumn("shop").getStatistics().getMissingCount());
		// The mean skips the missing row: (10.5 + 30 + 40) / 3 = 80.5 / 3.
		assertEquals(80.5 / 3, data.getColumn("sales").getStatistics().getMeanValue(), 1e-9);
	}

	@Test
	void beltTableBecomesChartData() {
		// A three-row belt table with an ID role on id, a null in shop, when and at, and a String
		// object column.
		IOTable table = new IOTable(Builders.newTableBuilder(3)
				.add("id", new Column(ColumnType.INTEGER_53_BIT, new double[] { 1, 2, 3 })).addMetaData("id", ColumnRole.ID)
				.add("shop", new Column(ColumnType.NOMINAL, new Object[] { "north", null, "north" }))
				.add("when", new Column(ColumnType.DATETIME, new Object[] { Instant.ofEpochSecond(1, 500_000), null, Instant.EPOCH }))
				.add("at", new Column(ColumnType.TIME, new Object[] { LocalTime.NOON, null, LocalTime.MIDNIGHT }))
				.add("tags", new Column(ColumnType.objectType(String.class), new Object[] { "a", "b", "a" })).build(null));
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(table);
		assertInstanceOf(ChartDataForBeltTable.class, data);
		assertEquals(List.of("id", "shop", "when", "at", "tags"), names(data));
		// A TIME column also becomes DATE_TIME, and a String object column becomes NOMINAL.
		assertEquals(List.of(DataType.NUMERICAL, DataType.NOMINAL, DataType.DATE_TIME, DataType.DATE_TIME, DataType.NOMINAL),
				data.getAllColumns().stream().map(ChartDataColumn::getDataType).collect(Collectors.toList()));
		assertEquals("id", data.getIDColumn().getName());
		assertTrue(data.getColumn("id").isSpecial());
		// Nothing carries a label role, so there is no label column.
		assertNull(data.getLabelColumn());
		assertEquals(List.of("north", "?", "north"), texts(data, "shop"));
		assertEquals(List.of("1", "2", "3"), texts(data, "id"));

		// The row is taken before System.gc() and read after it, and it must still give its value.
		ChartDataRow first = data.getRow(0);
		System.gc();
		// One second plus 500,000 ns gives 1000 ms plus 0.5 ms, so date-times come out as
		// milliseconds with a fraction.
		assertEquals(1000.5, first.getValue(data.getColumn("when")));
		// A null time reads as NaN, and JUnit counts NaN equal to NaN.
		assertEquals(Double.NaN, data.getRow(1).getValue(data.getColumn("at")));
		assertEquals("?", data.getRow(1).getValueAsString(data.getColumn("when")));
		// The two north cells give one distinct value, and the null adds none.
		assertEquals(1, data.getColumn("shop").getStatistics().getDistinctNominalValueCount());
		assertEquals(2, data.getColumn("tags").getStatistics().getDistinctNominalValueCount());
		// The values "a", "b", "a" give two distinct values, which is above 1.
		assertFalse(data.getColumn("tags").getStatistics().distinctNominalCountNotAbove(1));
		// A numerical column has no distinct nominal count, and asking for one throws.
		assertThrows(UnsupportedOperationException.class, () -> data.getColumn("id").getStatistics().getDistinctNominalValueCount());
	}

	@Test
	void attributeWeightsBecomeChartDataByDescendingWeight() {
		AttributeWeights weights = new AttributeWeights();
		weights.setWeight("a", 0.5);
		weights.setWeight("b", 2.12345);
		weights.setWeight("c", -1);
		// Rows come out by descending weight: b (2.12345), a (0.5), c (-1).
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(weights);
		assertEquals(List.of("Attribute", "Weight"), names(data));
		assertEquals(List.of("b", "a", "c"), texts(data, "Attribute"));
		// 2.12345 is shown as "2.123", while 0.5 and -1 keep no trailing zeros.
		assertEquals(List.of("2.123", "0.5", "-1"), texts(data, "Weight"));
	}

	@Test
	void kernelModelBecomesChartDataOfItsSupportVectors() {
		KernelModel model = new KernelModel(new String[] { "x1", "x2" }, new double[][] { { 1, 0 }, { 0, 2 } },
				new double[] { 1, -1 }, new double[] { 0.5, 0.25 }, 0.1);
		// Each support vector becomes a row: (1, 0) gives 0.5*1 - 0.25*0 + 0.1 = 0.6, and (0, 2)
		// gives 0.5*0 - 0.25*4 + 0.1 = -0.9.
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(model);
		assertEquals(List.of("Counter", "Function value", "Label"), names(data));
		// f(x) = 0.5 * <x, (1, 0)> - 0.25 * <x, (0, 2)> + 0.1
		assertEquals(List.of("0.6", "-0.9"), texts(data, "Function value"));
		assertEquals(List.of("1", "-1"), texts(data, "Label"));
		// Labels are given as numbers but become a nominal column, shown as "1" and "-1".
		assertEquals(DataType.NOMINAL, data.getColumn("Label").getDataType());
	}

	@Test
	void numericalMatrixBecomesChartDataOfItsRows() {
		NumericalMatrix matrix = new NumericalMatrix(new String[] { "a", "b" }, new String[] { "a", "b" },
				new double[][] { { 1, 0.3 }, { 0.3, 1 } }, -1, 1);
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(matrix);
		// The first column holds each row's name, followed by one column for each matrix column.
		assertEquals(List.of("Attributes", "a", "b"), names(data));
		assertEquals(List.of("a", "b"), texts(data, "Attributes"));
		// Column b read down the rows: 0.3 from the first row, then 1.
		assertEquals(List.of("0.3", "1"), texts(data, "b"));
	}

	@Test
	void chartDataIsHashedByItsColumnsOnly() {
		ChartData data = ChartDataAdapterFactory.INSTANCE.forObject(exampleSet());
		ExampleSet other = exampleSet();
		// Only one value changes, so the columns and therefore the hash stay the same.
		other.getExample(0).setValue(other.getAttributes().get("sales"), 99);
		assertEquals(PersistentContentMapperStore.INSTANCE.createHash(data),
				PersistentContentMapperStore.INSTANCE.createHash(ChartDataAdapterFactory.INSTANCE.forObject(other)));
		AttributeWeights weights = new AttributeWeights();
		// Attribute weights give the columns Attribute and Weight, which hash differently from the
		// example set's five columns.
		assertNotEquals(PersistentContentMapperStore.INSTANCE.createHash(data),
				PersistentContentMapperStore.INSTANCE.createHash(ChartDataAdapterFactory.INSTANCE.forObject(weights)));
		// No adapter is registered for String.
		assertFalse(ChartDataAdapterFactory.INSTANCE.hasAdapterFor("text"));
	}
}
