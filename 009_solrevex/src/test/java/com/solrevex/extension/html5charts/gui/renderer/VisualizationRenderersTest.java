/*
 * Checks that RendererService returns the HTML5 charts plug-in's renderers for example sets,
 * tables, attribute weights, kernel models and numerical matrices, and that each renderer draws
 * the expected chart. The class setup points the user directory at a temporary folder and
 * registers the plug-in once for all tests. Each test builds its object, asks the service for its
 * renderers, and reads the chart page through page, which then disposes the chart. Two tests go
 * further: one writes a chart configuration file for the report path, and one changes the plot
 * type in the viewer's controls and checks that a later viewer for data of the same shape keeps
 * it.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.table.Builders;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.html5charts.PluginInitHTML5ChartsTest;
import com.solrevex.extension.html5charts.gui.ChartViewer;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.html5charts.gui.chart.configuration.PlotControlPanel;
import com.solrevex.extension.html5charts.gui.chart.implementations.html5.HTML5HighChartsChartGUITest;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.operator.learner.functions.kernel.KernelModel;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.tools.FileSystemService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The renderers of the plug-in's descriptor, asked by the host's renderer service for objects made here. */
class VisualizationRenderersTest {

	/**
	 * Static, so the one folder made for the class already exists when the static setup runs.
	 */
	@TempDir
	static Path userDir;

	@BeforeAll
	static void setUp() {
		// The property is set before the plug-in is registered on the next line, so the
		// registration sees the temporary folder as the user directory.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		PluginInitHTML5ChartsTest.registerAsThePluginDoes();
	}

	/**
	 * Builds an identity matrix that uses the names as both row and column names; for example,
	 * names a and b give {{1,0},{0,1}}.
	 */
	private static NumericalMatrix matrix(String... names) {
		double[][] values = new double[names.length][names.length];
		for (int i = 0; i < names.length; i++) {
			values[i][i] = 1;
		}
		// The fourth argument is -1 for two or more names and NaN for one. The heatmap test
		// expects -1 as the colour axis minimum in the first case and no minimum at all in the
		// second, with a maximum of 1 in both.
		return new NumericalMatrix(names, names, values, names.length > 1 ? -1 : Double.NaN, 1);
	}

	/** The chart page shown by the viewer, once it holds the text; the viewer's chart is disposed. */
	private static String page(Component viewer, String text) throws Exception {
		// The casts hold only for a ChartViewer whose first child is its ChartDisplayPanel, so for
		// a one-name matrix the test passes in the warning panel's centre component instead.
		ChartDisplayPanel display = (ChartDisplayPanel) ((ChartViewer) viewer).getComponent(0);
		String page = HTML5HighChartsChartGUITest.page(display.getChartGUI(), text);
		// The chart is disposed only after its page text has been read, so each call leaves no
		// chart panel open.
		display.disposeChartPanel();
		return page;
	}

	@Test
	void eachRendererGivesTheChartOfItsObject() throws Exception {
		ExampleSet exampleSet = PluginInitHTML5ChartsTest.exampleSet();
		IOTable table = new IOTable(Builders.newTableBuilder(2).add("city", new Column(ColumnType.NOMINAL, new Object[] { "Rome", "Oslo" }))
				.add("people", new Column(ColumnType.REAL, new double[] { 2.8, 0.7 })).build(null));
		AttributeWeights weights = new AttributeWeights();
		weights.setWeight("age", 0.75);
		KernelModel kernelModel = new KernelModel(new String[] { "x1" }, new double[][] { { 2 } }, new double[] { 1 },
				new double[] { 0.5 }, 0);

		// An example set must get exactly one renderer, the example set one, so the whole list of
		// classes is compared.
		List<Renderer> renderers = RendererService.getRenderers(exampleSet);
		assertEquals(List.of(ExampleSetVisualizationRenderer.class), renderers.stream().map(Object::getClass).collect(Collectors.toList()));
		// dates and numbers: a line over time is suggested
		assertTrue(page(renderers.get(0).getVisualizationComponent(exampleSet, null), "\"type\":\"line\"")
				.contains("{\"x\":86400000,\"y\":10.5}"));
		// A category chart puts the nominal values on the x axis in row order, so Rome is x 0 with
		// its 2.8.
		assertTrue(page(RendererService.getRenderers(table).get(0).getVisualizationComponent(table, null), "\"categories\":[\"Rome\",\"Oslo\"]")
				.contains("{\"x\":0,\"y\":2.8}"));
		// The weights renderer is checked by the name it reports; "age" becomes the only category,
		// and the page carries its weight 0.75.
		Renderer weightsRenderer = RendererService.getRenderers(weights).get(0);
		assertEquals("Weight Visualization", weightsRenderer.getName());
		assertTrue(page(weightsRenderer.getVisualizationComponent(weights, null), "\"categories\":[\"age\"]").contains("0.75"));

		renderers = RendererService.getRenderers(kernelModel);
		// A kernel model gets two renderers in this order: the function chart first, then the
		// weights chart.
		assertEquals(List.of(KernelModelVisualizationRenderer.class, KernelModelWeightsVisualizationRenderer.class),
				renderers.stream().map(Object::getClass).collect(Collectors.toList()));
		// the support vector's function value: 0.5 * 1 * 2 * 2
		assertTrue(page(renderers.get(0).getVisualizationComponent(kernelModel, null), "\"type\":\"scatter\"").contains("{\"x\":1,\"y\":2}"));
		// The weights chart shows the single attribute x1 as category 0.
		assertTrue(page(renderers.get(1).getVisualizationComponent(kernelModel, null), "\"categories\":[\"x1\"]").contains("{\"x\":0,\"y\":1}"));
	}

	/**
	 * A matrix over two or more names is drawn as a heatmap; a matrix over a single name gets a
	 * warning label above the chart.
	 */
	@Test
	void numericalMatrixIsAHeatmapOnItsRangeWithAWarningWhenUseless() throws Exception {
		NumericalMatrix matrix = matrix("a", "b");
		Renderer renderer = RendererService.getRenderers(matrix).get(0);
		String page = page(renderer.getVisualizationComponent(matrix, null), "\"type\":\"heatmap\"");
		// The colour axis runs from the matrix's -1 up to 1.
		assertTrue(page.contains("\"colorAxis\":{\"min\":-1.0,\"max\":1.0}"));
		// Heatmap points are written as [x, y, value]; for the identity of a and b, the cells
		// (1,0) and (1,1) follow each other with the values 0 and 1.
		assertTrue(page.contains("[1,0,0],[1,1,1]"));

		NumericalMatrix useless = matrix("a");
		Component component = renderer.getVisualizationComponent(useless, null);
		// A one-name matrix yields a BorderLayout panel rather than a bare ChartViewer.
		assertFalse(component instanceof ChartViewer);
		BorderLayout layout = (BorderLayout) ((JPanel) component).getLayout();
		assertEquals("The matrix has too few attributes to show their dependencies.",
				((JLabel) layout.getLayoutComponent(BorderLayout.NORTH)).getText());
		// With a NaN lower bound, the page sets only the maximum of the colour axis.
		assertTrue(page(layout.getLayoutComponent(BorderLayout.CENTER), "\"type\":\"heatmap\"").contains("\"colorAxis\":{\"max\":1.0}"));
	}

	/**
	 * Writes a pie chart of sales over label as JSON and points the renderer's chart_configuration
	 * parameter at that file.
	 */
	@Test
	void reportUsesTheConfigurationFileElseTheFirstSuggestedPlot(@TempDir Path folder) throws Exception {
		ExampleSet exampleSet = PluginInitHTML5ChartsTest.exampleSet();
		ChartConfiguration configuration = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		configuration.getXAxisConfiguration().setColumn("label");
		ChartPlotConfiguration plot = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration("pie");
		plot.setColumns(List.of("sales"));
		configuration.setPlotConfigurations(List.of(plot));
		Path file = Files.writeString(folder.resolve("chart.json"), ChartConfigUtilities.INSTANCE.createJsonFromConfiguration(configuration));

		ExampleSetVisualizationRenderer renderer = new ExampleSetVisualizationRenderer();
		renderer.setParameter("chart_configuration", file.toString());
		// assertInstanceOf both checks the reportable's type and returns it cast, so its chart
		// page can be read directly.
		String page = assertInstanceOf(VisualizationReportable.class, renderer.createReportable(exampleSet, null, 800, 600)).getChartPage();
		assertTrue(page.contains("\"type\":\"pie\""));
		// The pie slice named yes carries 10.5 from the shared example set.
		assertTrue(page.contains("{\"name\":\"yes\",\"y\":10.5}"));

		// A second reportable from the same renderer, with the parameter still set, no longer
		// shows the pie; the page shows the suggested line chart instead.
		page = ((VisualizationReportable) renderer.createReportable(exampleSet, null, 800, 600)).getChartPage();
		assertFalse(page.contains("\"type\":\"pie\""));
		assertTrue(page.contains("\"type\":\"line\""));
	}

	/**
	 * Changing the plot type in the viewer redraws the chart, and a later viewer for a table with
	 * the same column names and types starts with that type.
	 */
	@Test
	void plotChosenInTheViewerRedrawsTheChartAndIsKeptForLikeData() throws Exception {
		IOTable table = new IOTable(Builders.newTableBuilder(2).add("fruit", new Column(ColumnType.NOMINAL, new Object[] { "fig", "kiwi" }))
				.add("grams", new Column(ColumnType.REAL, new double[] { 50, 75 })).build(null));
		Renderer renderer = RendererService.getRenderers(table).get(0);
		ChartViewer viewer = (ChartViewer) renderer.getVisualizationComponent(table, null);
		// The plot controls sit east of the chart in the viewer's BorderLayout; their second child
		// is the plot type box.
		PlotControlPanel controls = (PlotControlPanel) ((BorderLayout) viewer.getLayout()).getLayoutComponent(BorderLayout.EAST);
		JComboBox<?> plotType = (JComboBox<?>) controls.getComponent(1);
		// A nominal column with one real column is first shown as a column chart.
		assertEquals("column", plotType.getSelectedItem());
		// The selection is made on the event thread, as a user's would be, and invokeAndWait
		// returns only after its listeners have run.
		SwingUtilities.invokeAndWait(() -> plotType.setSelectedItem("bar"));
		// kiwi is category 1, so its 75 grams is the point at x 1.
		assertTrue(page(viewer, "\"type\":\"bar\"").contains("{\"x\":1,\"y\":75}"));

		IOTable other = new IOTable(Builders.newTableBuilder(1).add("fruit", new Column(ColumnType.NOMINAL, new Object[] { "lime" }))
				.add("grams", new Column(ColumnType.REAL, new double[] { 30 })).build(null));
		// The new viewer comes from the same renderer and opens as a bar chart of its only fruit.
		assertTrue(page(renderer.getVisualizationComponent(other, null), "\"type\":\"bar\"").contains("\"categories\":[\"lime\"]"));
	}
}
