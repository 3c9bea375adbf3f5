/*
 * Drives the HighCharts chart GUI through ChartDisplayPanel and checks the page it shows, reload
 * versus in-place update, error pages and click callbacks. The GUI creates its browser and loads
 * its pages asynchronously. The helpers therefore read its private browser and htmlChartPageLoaded
 * fields by reflection and poll with await until a condition holds. tell fires browser events
 * through the private fire method of Listeners, so console messages reach the GUI's observers.
 * Clicks go through the page window's rm_chart object, a CallbackAdapter, to whatever handler is
 * set on the GUI at that moment.
 */
package com.solrevex.extension.html5charts.gui.chart.implementations.html5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.charts.util.HTML5ChartDescriptionContainer;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.html5charts.PluginInitHTML5ChartsTest;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.html5charts.gui.chart.ChartGUI;
import com.solrevex.tools.FileSystemService;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Listeners;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart display on the browser of 003_com and its engine stand-in, which keeps the page it
 * is given but runs no script: the tests tell the browser's events as the engine would.
 */
public class HTML5HighChartsChartGUITest {

	/**
	 * Static, so that the BeforeAll method can use it before any test runs.
	 */
	@TempDir
	static Path userDir;

	@BeforeAll
	static void setUp() {
		// This is set before any panel exists, so FileSystemService resolves the user directory to
		// the temporary one.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		// forObject in every test needs the adapters registered there.
		PluginInitHTML5ChartsTest.registerAsThePluginDoes();
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about 10 s in all, then asserts once more, so
		// a timeout fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The browser of the chart GUI, once it is created. */
	public static Browser browser(ChartGUI gui) throws Exception {
		// The field stays null until the GUI has created its browser.
		Field field = HTML5HighChartsChartGUI.class.getDeclaredField("browser");
		field.setAccessible(true);
		await(() -> {
			try {
				return field.get(gui) != null;
			} catch (IllegalAccessException e) {
				// BooleanSupplier cannot throw checked exceptions, so the reflective failure is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		return (Browser) field.get(gui);
	}

	/** The page the chart GUI shows, once it shows one holding the text. */
	public static String page(ChartGUI gui, String text) throws Exception {
		// mainFrame gives an Optional, and get throws if there is no main frame yet.
		Frame frame = browser(gui).mainFrame().get();
		await(() -> frame.html().contains(text));
		return frame.html();
	}

	/** Waits until the chart GUI knows its chart page is loaded. */
	private static void awaitChartPageLoaded(ChartGUI gui) throws Exception {
		// The GUI sets this flag once its chart page has finished loading.
		Field field = HTML5HighChartsChartGUI.class.getDeclaredField("htmlChartPageLoaded");
		field.setAccessible(true);
		AtomicBoolean loaded = (AtomicBoolean) field.get(gui);
		await(loaded::get);
	}

	/** Tells the event to the browser's observers, as the engine does. */
	private static void tell(Browser browser, Event event) throws Exception {
		// fire is private to Listeners, so invoking it on the browser works only if the browser
		// object is a Listeners.
		Method fire = Listeners.class.getDeclaredMethod("fire", Event.class);
		fire.setAccessible(true);
		fire.invoke(browser, event);
	}

	/** A lightweight display panel of the example set with an empty configuration, as 016 makes its panels. */
	private static ChartDisplayPanel lightweightPanelOfAnEmptyConfiguration() {
		// The final true makes the panel lightweight; the distributor builds a new listener list
		// on each call.
		return new ChartDisplayPanel(new ChartConfigurationProvider() {

			@Override
			public ChartData getData() {
				return ChartDataAdapterFactory.INSTANCE.forObject(PluginInitHTML5ChartsTest.exampleSet());
			}

			@Override
			public ChartConfiguration getConfiguration() {
				return ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
			}
		}, () -> new EventListenerList(), true);
	}

	@Test
	void displayLoadsThePageReloadsOnFullRefreshAndUpdatesInPlaceOtherwise() throws Exception {
		ExampleSet exampleSet = PluginInitHTML5ChartsTest.exampleSet();
		// The list is mutable so that getData returns the replacement set later in the test.
		List<ChartData> data = new ArrayList<>(List.of(ChartDataAdapterFactory.INSTANCE.forObject(exampleSet)));
		ChartConfiguration configuration = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		configuration.getXAxisConfiguration().setColumn("shop");
		ChartPlotConfiguration plot = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration("column");
		plot.setColumns(List.of("sales"));
		configuration.setPlotConfigurations(List.of(plot));
		EventListenerList listeners = new EventListenerList();
		ChartConfigurationEventDistributor distributor = () -> listeners;
		ChartDisplayPanel panel = new ChartDisplayPanel(new ChartConfigurationProvider() {

			@Override
			public ChartData getData() {
				return data.get(0);
			}

			@Override
			public ChartConfiguration getConfiguration() {
				return configuration;
			}
		}, distributor);
		// The first setting-changed event, sent on the event thread, makes the panel show the
		// chart; the categories are north, south and ? in the order the rows first give them.
		SwingUtilities.invokeAndWait(distributor::fireSettingChangedEvent);
		ChartGUI gui = panel.getChartGUI();
		String first = page(gui, "\"categories\":[\"north\",\"south\",\"?\"]");
		// A single chart is placed in the div html5chart0.
		assertTrue(first.contains("<div class=\"item-single\" id=\"html5chart0\"></div>"));
		Browser browser = browser(gui);
		awaitChartPageLoaded(gui);
		AtomicInteger loads = new AtomicInteger();
		// The listener is added after the first load, so it counts only the loads that follow.
		browser.navigation().on(FrameLoadFinished.class, event -> loads.incrementAndGet());
		JsObject window = browser.mainFrame().get().executeJavaScript("window");
		// The page's window carries the Java CallbackAdapter as rm_chart.
		assertInstanceOf(CallbackAdapter.class, window.property("rm_chart").get());

		exampleSet.getExample(0).setValue(exampleSet.getAttributes().get("sales"), 77);
		data.set(0, ChartDataAdapterFactory.INSTANCE.forObject(exampleSet));
		// A setting change with new data must not reload: after 300 ms there is no load and the
		// page text is unchanged.
		distributor.fireSettingChangedEvent();
		Thread.sleep(300);
		assertEquals(0, loads.get());
		assertEquals(first, browser.mainFrame().get().html());

		// A configuration change reloads the page once, and the new sales value 77 shows as the
		// point at category index 0, which is north.
		distributor.fireConfigurationChangedEvent();
		assertTrue(page(gui, "{\"x\":0,\"y\":77}").contains("Highcharts.chart('html5chart0'"));
		assertEquals(1, loads.get());

		// setError replaces the chart with an error label and circle.
		gui.setError("The data is gone");
		assertTrue(page(gui, "<p class=\"error-label\">The data is gone</p>").contains("error-circle"));
		panel.disposeChartPanel();
	}

	@Test
	void highchartsErrorFromTheConsoleShowsItsText() throws Exception {
		ChartDisplayPanel panel = lightweightPanelOfAnEmptyConfiguration();
		ChartGUI gui = panel.getChartGUI();
		// The page of a shown chart holds the marker solrevex_chart_ready.
		gui.setChartDescription(new HTML5ChartDescriptionContainer("chart"), true);
		page(gui, "solrevex_chart_ready");
		// Error #17 shows its own text; a later #99 replaces it with the general message.
		tell(browser(gui), new ConsoleMessageReceived(new ConsoleMessage("Highcharts error #17: www.highcharts.com/errors/17/")));
		page(gui, "<p class=\"error-label\">The chart type is not known.</p>");
		tell(browser(gui), new ConsoleMessageReceived(new ConsoleMessage("Highcharts error #99: www.highcharts.com/errors/99/")));
		page(gui, "<p class=\"error-label\">The chart cannot be shown.</p>");
		panel.disposeChartPanel();
	}

	@Test
	void handlerSetOnceTheBrowserIsMadeGetsTheClicks() throws Exception {
		ChartDisplayPanel panel = lightweightPanelOfAnEmptyConfiguration();
		ChartGUI gui = panel.getChartGUI();
		// Waits for the browser before the handler is set, unlike the next test.
		browser(gui);
		List<String> clicks = new ArrayList<>();
		gui.setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, properties) -> clicks.add(chartIndex + " " + x));
		clickThroughThePage(gui, "2", "west");
		assertEquals(List.of("2 west"), clicks);
		panel.disposeChartPanel();
	}

	@Test
	void handlerSetRightAfterThePanelIsMadeGetsTheClicks() throws Exception {
		// The handler is set right after the panel is built, possibly before its browser exists;
		// ten panels repeat that timing.
		for (int i = 0; i < 10; i++) {
			ChartDisplayPanel panel = lightweightPanelOfAnEmptyConfiguration();
			ChartGUI gui = panel.getChartGUI();
			List<String> clicks = new ArrayList<>();
			gui.setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, properties) -> clicks.add(chartIndex + " " + x));
			clickThroughThePage(gui, "1", "plan");
			assertEquals(List.of("1 plan"), clicks, "panel " + i);
			panel.disposeChartPanel();
		}
	}

	@Test
	void handlerSetAfterNoneGetsTheClicksAndTheOldOneNone() throws Exception {
		ChartDisplayPanel panel = lightweightPanelOfAnEmptyConfiguration();
		ChartGUI gui = panel.getChartGUI();
		browser(gui);
		List<String> clicks = new ArrayList<>();
		gui.setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, properties) -> clicks.add("old " + x));
		// Clearing the handler drops the old one, so the click on east reaches nobody and only the
		// new handler sees west.
		gui.setChartEventCallbackHandler(null);
		clickThroughThePage(gui, "1", "east");
		gui.setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, properties) -> clicks.add("new " + x));
		clickThroughThePage(gui, "1", "west");
		assertEquals(List.of("new west"), clicks);
		panel.disposeChartPanel();
	}

	/** Shows a chart and clicks the point x of the chart index through the page's rm_chart. */
	private static void clickThroughThePage(ChartGUI gui, String chartIndex, String x) throws Exception {
		gui.setChartDescription(new HTML5ChartDescriptionContainer("chart"), true);
		// Each click first shows a chart and waits for its marker, so rm_chart belongs to the
		// current page.
		page(gui, "solrevex_chart_ready");
		// The click calls chartClicked directly on the Java object behind rm_chart, with y "1", an
		// empty z and no properties.
		JsObject window = browser(gui).mainFrame().get().executeJavaScript("window");
		((CallbackAdapter) window.property("rm_chart").get()).chartClicked(chartIndex, "s", x, "1", "", new JsObject());
	}

	@Test
	void pointClickReachesTheHandlerWithChartIndexAndProperties() {
		List<Object[]> clicks = new ArrayList<>();
		// The adapter is built without a browser, straight around a handler.
		CallbackAdapter adapter = new CallbackAdapter(
				(chartIndex, seriesName, x, y, z, properties) -> clicks.add(new Object[] { chartIndex, seriesName, x, y, z, properties }));
		JsObject properties = new JsObject();
		properties.putProperty("name", "north");
		properties.putProperty("colorValue", 40.0);
		// The index "1" arrives as the int 1, and property values arrive as strings, so 40.0
		// becomes "40.0".
		adapter.chartClicked("1", "sales", "north", "40", "", properties);
		// "chart" is not a number, so the index passed on is -1.
		adapter.chartClicked("chart", "sales", "south", "20", "", new JsObject());
		// List.of with the Object[] spreads its elements, so the six arguments are compared in
		// order.
		assertEquals(List.of(1, "sales", "north", "40", "", Map.of("name", "north", "colorValue", "40.0")), List.of(clicks.get(0)));
		assertEquals(-1, clicks.get(1)[0]);
	}
}
