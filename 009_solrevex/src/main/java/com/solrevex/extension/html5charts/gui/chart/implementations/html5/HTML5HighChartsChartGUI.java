package com.solrevex.extension.html5charts.gui.chart.implementations.html5;

import com.solrevex.charts.html5.HTML5PageCreator;
import com.solrevex.charts.html5.PageCreator;
import com.solrevex.charts.html5.util.HTML5ChartGenerationUtilities;
import com.solrevex.charts.util.HTML5AdditionalScripts;
import com.solrevex.charts.util.HTML5ChartDescriptionContainer;
import com.solrevex.extension.browser.BrowserFactory;
import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.browser.gui.HTML5ComponentFactory;
import com.solrevex.extension.browser.util.BrowserUtilities;
import com.solrevex.extension.html5charts.gui.chart.ChartEventCallbackHandler;
import com.solrevex.extension.html5charts.gui.chart.ChartGUI;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.AlertCallback;
import com.teamdev.jxbrowser.browser.callback.BeforeUnloadCallback;
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback;
import com.teamdev.jxbrowser.browser.callback.PromptCallback;
import com.teamdev.jxbrowser.browser.callback.SelectClientCertificateCallback;
import com.teamdev.jxbrowser.browser.callback.SelectColorCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.browser.event.RenderProcessTerminated;
import com.teamdev.jxbrowser.browser.event.TerminationStatus;
import com.teamdev.jxbrowser.download.DownloadTarget;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.KeyModifiers;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * HighCharts implementation of the {@link ChartGUI} interface.
 */
public class HTML5HighChartsChartGUI implements ChartGUI {

	/**
	 * Console message markers. A message containing either of the next two makes the listener
	 * reload the chart page.
	 */
	private static final String UNCAUGHT_REFERENCE_ERROR_HIGHCHARTS = "Uncaught ReferenceError: Highcharts";
	private static final String WEB_GL_CRASH = "CONTEXT_LOST_WEBGL";
	/**
	 * A console message containing this is a Highcharts error whose code is mapped to an I18N
	 * message by handleHighChartsError.
	 */
	private static final String UNCAUGHT_CHART_ERROR_HIGHCHARTS = "Highcharts error #";
	private static final String CHART_ERROR_HIGHCHARTS_I18N_PREFIX = "chart.error.highcharts.";

	// only logged, not treated as a chart error
	private static final String HS_ERROR_15 = "#15";

	/**
	 * Only logged as a PDF export warning, not treated as a chart error.
	 */
	private static final String HS_ERROR_28 = "#28";

	private JPanel displayComponent;
	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile Browser browser;
	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile BrowserComponent browserComponent;
	/**
	 * Allows at most one browser re-creation per failing load. It is reset to 0 once a page has
	 * been handed to the frame.
	 */
	private int retryBrowserRessurectCount = 0;

	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile Subscription terminationSub;

	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile Subscription engineCrashSubscription;

	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile Subscription messageReceivedSub;

	private volatile Subscription frameLoadFinishedSub;
	private final boolean lightweightDisplay;

	/**
	 * Set by disposeGUI. Every entry point checks it, and so does the worker's done(), so a
	 * dispose that arrives before the browser exists is still completed.
	 */
	private AtomicBoolean killed = new AtomicBoolean();
	/**
	 * True only after a frame finished loading while a chart description was set. Every navigation
	 * start resets it to false.
	 */
	private AtomicBoolean htmlChartPageLoaded = new AtomicBoolean();
	private String lastError;
	private HTML5ChartDescriptionContainer lastDescription;

	/**
	 * Page creator: once created and retrieved, never set back to null.
	 */
	private HTML5PageCreator pageCreator;

	/**
	 * volatile to ensure that the instance is fully constructed before it is made visible to other threads
	 */
	private volatile CallbackAdapter callbackAdapter;

	public HTML5HighChartsChartGUI() {
		this(false);
	}

	/**
	 * Creates a new chart GUI component that can either use the lightweight rendering mode of JxBrowser or not.
	 *
	 * @param lightweightDisplay
	 * 		if {@code true}, the lightweight rendering mode of JxBrowser is used
	 */
	public HTML5HighChartsChartGUI(boolean lightweightDisplay) {
		this.lightweightDisplay = lightweightDisplay;
		initGUI();
	}

	/**
	 * Shows a loading label at once and creates the browser in a background worker, so the caller
	 * is not blocked.
	 */
	private void initGUI() {
		pageCreator = PageCreator.INSTANCE.getPageCreator();
		displayComponent = new JPanel();
		displayComponent.setOpaque(true);
		displayComponent.setBackground(Colors.WHITE);
		displayComponent.setLayout(new BorderLayout());

		// create loading text
		JLabel loadingLabel = new JLabel(I18N.getGUIMessage("gui.label.persistent_charts.browser_init_loading.label"));
		loadingLabel.setIcon(SwingTools.createIcon(
				"24/" + I18N.getGUIMessage("gui.label.persistent_charts.browser_init_loading.icon")));
		loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// put loading text in EDT
		SwingTools.invokeAndWait(() -> displayComponent.add(loadingLabel, BorderLayout.CENTER));

		// start loading JxBrowser in background thread
		MultiSwingWorker<Browser, Void> swingWorker = new MultiSwingWorker<Browser, Void>() {

			@Override
			protected Browser doInBackground() {

				return createChartSceneJxBrowser(lightweightDisplay);
			}

			@Override
			protected void done() {
				try {
					// Removes the loading label whether or not creation succeeded.
					displayComponent.removeAll();
					Browser createdBrowser = get();
					browserComponent = HTML5ComponentFactory.createBrowserComponent(createdBrowser);
					displayComponent.add(browserComponent.getComponent(), BorderLayout.CENTER);
					browser = createdBrowser;

					// forward Ctrl+W key presses to the Swing component
					browser.set(PressKeyCallback.class, params -> {
						KeyCode keyCode = params.event().keyCode();
						KeyModifiers keyMods = params.event().keyModifiers();
						// Compares the browser key code number with the AWT VK_W constant, so both
						// must use the same numbering.
						if (keyMods.isControlDown() && keyCode.getNumber() == KeyEvent.VK_W) {
							// Re-dispatched later on the EDT as an AWT event, so Swing key
							// bindings for Ctrl+W still fire while the browser has focus.
							SwingUtilities.invokeLater(() -> displayComponent.dispatchEvent(
									new KeyEvent(browserComponent.getComponent(), KeyEvent.KEY_PRESSED,
											System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, 'w')));
						}
						return PressKeyCallback.Response.proceed();
					});

				} catch (Exception e) {
					// get() wraps a failure of doInBackground in an ExecutionException, so its
					// cause is the one logged. Other exceptions are logged as they are.
					LogService.getRoot().log(Level.SEVERE, "Failed to create HTML5 browser!", e.getCause() != null ? e.getCause() : e);
					ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e.getCause() != null ? e.getCause() : e);
					JLabel errorLabel = new JLabel(
							I18N.getGUIMessage("gui.label.persistent_charts.browser_init_error.label"));
					errorLabel.setIcon(SwingTools.createIcon(
							"24/" + I18N.getGUIMessage("gui.label.persistent_charts.browser_init_error.icon")));
					errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
					displayComponent.add(errorLabel, BorderLayout.CENTER);
				}
				// Runs after both branches. A description or error set while the browser was still
				// loading is shown now. If there is no browser, nothing is loaded.
				displayComponent.revalidate();
				//construct and load chart html page with the description
				updateChartJxBrowser(true);
				displayComponent.repaint();
				// disposeGUI may have been called while the browser was being created. Dispose
				// again now that the browser fields are set.
				if (killed.get()) {
					disposeGUI();
				}
			}
		};
		swingWorker.start();
	}

	@Override
	public void setChartDescription(HTML5ChartDescriptionContainer chartDescription, boolean fullRefresh) {
		if (killed.get()) {
			return;
		}
		// An in-place update is used only if the chart count and every chart's additional scripts
		// are unchanged. For example, going from 2 charts to 3 forces a full reload.
		if (!fullRefresh && lastDescription != null) {
			fullRefresh = lastDescription.getNumberOfCharts() != chartDescription.getNumberOfCharts();
			if (!fullRefresh) {
				for (int i = 0; i < lastDescription.getNumberOfCharts(); i++) {
					fullRefresh |= !lastDescription.getAdditionalScripts(i)
							.equals(chartDescription.getAdditionalScripts(i));
				}
			}
		}
		lastDescription = chartDescription;
		lastError = null;
		updateChartJxBrowser(fullRefresh);
	}

	@Override
	public void setError(String error) {
		if (killed.get()) {
			return;
		}
		// Clearing the description makes FrameLoadFinished mark the error page as not a loaded
		// chart page.
		lastDescription = null;
		lastError = error;
		updateChartJxBrowser(true);
	}

	@Override
	public JComponent getComponent() {
		return displayComponent;
	}

	@Override
	public void disposeGUI() {
		// Set first so that pending callbacks and the worker stop updating.
		killed.set(true);
		if (terminationSub != null) {
			terminationSub.unsubscribe();
		}
		if (engineCrashSubscription != null) {
			engineCrashSubscription.unsubscribe();
		}
		if (frameLoadFinishedSub != null) {
			frameLoadFinishedSub.unsubscribe();
		}
		if (messageReceivedSub != null) {
			messageReceivedSub.unsubscribe();
		}
		if (browserComponent != null) {
			browserComponent.close();
		}
		// The key callback is removed before the reference is dropped.
		removeCallback(browser);
		browser = null;
		lastDescription = null;
		lastError = null;
	}

	private void removeCallback(Browser browserInstance) {
		if (browserInstance != null) {
			browserInstance.remove(PressKeyCallback.class);
		}
	}

	@Override
	public synchronized void setChartEventCallbackHandler(ChartEventCallbackHandler handler) {
		// A null handler makes an existing adapter use an empty handler. Without an adapter, the
		// next browser creation installs an empty handler. The adapter a browser already holds as
		// rm_chart takes the new handler.
		if (handler == null) {
			if (callbackAdapter != null) {
				callbackAdapter.setCallbackHandler((chartIndex, seriesName, x, y, z, additionalProperties) -> {
				});
			}
		} else if (callbackAdapter != null) {
			callbackAdapter.setCallbackHandler(handler);
		} else {
			callbackAdapter = new CallbackAdapter(handler);
		}
	}

	/**
	 * Updates the chart in the JxBrowser.
	 */
	private void updateChartJxBrowser(boolean forceHTMLReload) {
		if (killed.get()) {
			return;
		}
		// An error takes precedence over a description. If neither is set, nothing happens.
		if (lastError == null) {
			if (lastDescription != null) {
				// The script-only update needs a chart page that is already loaded. Otherwise the
				// whole page is rebuilt.
				if (forceHTMLReload || !htmlChartPageLoaded.get()) {
					constructAndLoadChartHTMLPage();
				} else {
					updateChart();
				}
			}
		} else {
			// Without a browser the error stays in lastError and is shown when the worker
			// finishes.
			if (browser != null) {
				//reset html content with error message
				browser.mainFrame().ifPresent(frame -> frame.loadHtml(createErrorPage(lastError)));
			}
		}
	}

	/**
	 * Modifies the current chart without loading a new chart page
	 */
	private void updateChart() {
		if (browser != null) {
			// Map charts need the mapChart constructor instead of chart.
			boolean isMap = "map".equals(lastDescription.getChartType());
			// iterate over all charts of this description
			for (int i = 0; i < lastDescription.getNumberOfCharts(); i++) {
				StringBuilder sb = new StringBuilder();
				if (isMap) {
					sb.append("Highcharts.mapChart('");
				} else {
					sb.append("Highcharts.chart('");
				}
				// get the right chart div id
				sb.append("html5chart").append(i).append("', ")
						.append(lastDescription.getChartDescription(i)).append(", function(chart) {");
				// count the chart as ready
				sb.append("solrevex_chart_ready++;");

				// These scripts run inside the chart's ready callback.
				HTML5ChartGenerationUtilities.INSTANCE.addAdditionalScripts(sb, lastDescription.getAdditionalScripts(i),
						HTML5AdditionalScripts.Position.DURING_CALLBACK);
				// Closes the callback and then the call, giving e.g.
				// Highcharts.chart('html5chart0', {...}, function(chart)
				// {solrevex_chart_ready++;...}).
				sb.append("}");
				sb.append(")");
				// run the javascript
				browser.mainFrame().ifPresent(frame -> frame.executeJavaScript(sb.toString()));
			}
		}
	}

	/**
	 * Creates the chart html page and loads it into the embedded browser.
	 */
	private void constructAndLoadChartHTMLPage() {
		// An IllegalStateException is taken as a broken browser state and gets one recovery
		// attempt. Any other exception shows an error page.
		try {
			String html = createHTML5Page(lastDescription);
			if (browser != null) {
				browser.mainFrame().ifPresent(frame -> frame.loadHtml(html));
				retryBrowserRessurectCount = 0;
			}
		} catch (IllegalStateException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to load HTML5 chart!", e);
			ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e);
			if (browser != null) {
				// Bounds the recursion below. A second IllegalStateException in a row is only
				// logged.
				if (retryBrowserRessurectCount < 1) {
					LogService.getRoot().log(Level.WARNING, "Bad browser state, trying to recover.", e);
					retryBrowserRessurectCount++;
					removeCallback(browser);
					browser = null;
					// Re-creation unsubscribes the old browser's listeners before subscribing on
					// the new one.
					browser = createChartSceneJxBrowser(lightweightDisplay);
					Browser recreatedBrowser = browser;
					SwingUtilities.invokeLater(() -> {
						BrowserComponent oldComponent = browserComponent;
						browserComponent = HTML5ComponentFactory.createBrowserComponent(recreatedBrowser);
						displayComponent.removeAll();
						displayComponent.add(browserComponent.getComponent(), BorderLayout.CENTER);
						displayComponent.revalidate();
						displayComponent.repaint();
						if (oldComponent != null) {
							oldComponent.close();
						}
					});
					// retry
					constructAndLoadChartHTMLPage();
				}
			}
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Failed to load HTML5 chart!", e);
			ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e);
			if (browser != null) {
				browser.mainFrame().ifPresent(frame -> frame.loadHtml(createErrorPage(e.getMessage())));
			}
		}
	}

	/**
	 * Uses the given {@link HTML5ChartDescriptionContainer} to create the html page for the chart.
	 *
	 * @param chartDescription
	 * 		the chart description
	 * @return the html page
	 */
	private String createHTML5Page(HTML5ChartDescriptionContainer chartDescription) {
		return pageCreator.createChartPageHTML5(chartDescription);
	}

	/**
	 * Uses the given error message to create the html error page.
	 *
	 * @param error
	 * 		the error message
	 * @return the error html page
	 */
	private String createErrorPage(String error) {
		return pageCreator.createErrorPageHTML5(error);
	}

	private String handleHighChartsError(String highchartsErrorMessage) {
		// Takes the text between the last '#' and the last ':', e.g. "Highcharts error #13: ..."
		// gives "13". The message must contain a ':' after the last '#', otherwise substring
		// throws.
		String errorCode = highchartsErrorMessage
				.substring(highchartsErrorMessage.lastIndexOf("#") + 1, highchartsErrorMessage.lastIndexOf(":"));
		String newError = I18N.getErrorMessage(CHART_ERROR_HIGHCHARTS_I18N_PREFIX + errorCode);
		// A result still containing the key prefix is taken as having no translation for this
		// code. The generic message is used instead, and the code is reported.
		if (newError.contains(CHART_ERROR_HIGHCHARTS_I18N_PREFIX)) {
			newError = I18N.getErrorMessage(CHART_ERROR_HIGHCHARTS_I18N_PREFIX + "unexpected");
			ActionStatisticsCollector.getInstance().logHTML5VisualizationFailure(Collections.emptyList(),
					new RuntimeException("HighCharts Error " + errorCode));
			LogService.getRoot().log(Level.WARNING, "Cannot display chart due to unexpected HighCharts error code: " + errorCode);
		}
		return newError;
	}

	/**
	 * Creates a {@link Browser} instance for displaying the chart. The created browser can be put into off-screen
	 * rendering mode if {@code lightweightDisplay} is set to {@code true}.
	 *
	 * @param lightweightDisplay
	 * 		if {@code true}, the browser is put into lightweight off-screen rendering mode
	 * @return the created browser instance
	 */
	private Browser createChartSceneJxBrowser(boolean lightweightDisplay) {
		// Ensures a non-null object is registered as rm_chart below. Synchronized with
		// setChartEventCallbackHandler, so a handler set meanwhile is not replaced by the empty one.
		synchronized (this) {
			if (callbackAdapter == null) {
				// use an empty handler
				setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, additionalProperties) -> {
				});
			}
		}

		// create browser
		Browser newBrowser =
				lightweightDisplay ? BrowserFactory.createBrowser(RenderingMode.OFF_SCREEN) : BrowserFactory.createBrowser();

		// Drops the previous browser's listener so its console messages no longer trigger reloads
		// here.
		if (messageReceivedSub != null) {
			messageReceivedSub.unsubscribe();
		}

		messageReceivedSub = newBrowser.on(ConsoleMessageReceived.class, event -> {
			// some errors must be handled by reinitializing the chart by reloading the html page
			String message = event.consoleMessage().message();
			// Highcharts not defined, or a lost WebGL context, is handled by reloading the whole
			// page.
			if (message != null && (message.contains(UNCAUGHT_REFERENCE_ERROR_HIGHCHARTS) || message
					.contains(WEB_GL_CRASH))) {
				updateChartJxBrowser(true);
			} else if (message != null && message.contains(UNCAUGHT_CHART_ERROR_HIGHCHARTS)) {
				// Checked with contains, so codes beginning with 28 or 15 (e.g. "#150") also land
				// in these branches.
				if (message.contains(HS_ERROR_28)) {
					LogService.getRoot().log(Level.WARNING,
							"Cannot export current chart as PDF, too many data points. Try exporting as an image instead.");
				} else if (message.contains(HS_ERROR_15)) {
					LogService.getRoot().log(Level.INFO, "Visualizations log: " + message);
				} else {
					// Sets the error so the forced reload shows the error page. The next
					// setChartDescription clears it.
					lastError = handleHighChartsError(message);
					updateChartJxBrowser(true);
				}
			} else {
				LogService.getRoot().log(Level.INFO, "Visualizations log: " + message);
			}
		});
		// block navigation to any page other than about:blank
		newBrowser.navigation().set(StartNavigationCallback.class, params -> {
			// Only about:blank navigations proceed. All other URLs are ignored and logged.
			if (!"about:blank".equals(params.url())) {
				LogService.getRoot().log(Level.WARNING, "Charts tried to unexpectedly load web page at '"
						+ params.url() + "'. Blocked.");
				return StartNavigationCallback.Response.ignore();
			}
			return StartNavigationCallback.Response.start();
		});

		// Same object as the field, which is never reassigned in this class.
		AtomicBoolean htmlChartPageLoadedWoRef = htmlChartPageLoaded;
		/* when a new navigation starts, update htmlChartPageLoaded: when the navigation loading the
		 * chart page finishes, htmlChartPageLoaded will be set to true. For error message or initial
		 * html_load, htmlChartPageLoaded will always be set to false.
		 */
		newBrowser.navigation().on(NavigationStarted.class, event -> htmlChartPageLoadedWoRef.set(false));

		newBrowser.navigation().on(FrameLoadFailed.class, event -> {
			// Failures of about:blank are not logged.
			if (!"about:blank".equals(event.url())) {
				LogService.getRoot().log(Level.INFO, "HTML5 chart browser load error: " + event.url()
						+ " : " + event.error());
			}
		});

		if (frameLoadFinishedSub != null) {
			frameLoadFinishedSub.unsubscribe();
		}

		frameLoadFinishedSub = newBrowser.navigation().on(FrameLoadFinished.class, event -> {
			// Decided when the load finishes, so a page that finishes after setError counts as not
			// loaded.
			if (lastDescription != null) {
				// if a chart page has been loaded
				htmlChartPageLoaded.set(true);
			} else {
				// otherwise, any page should be treated as not loaded (error message)
				htmlChartPageLoaded.set(false);
			}
		});

		//adding callbacks
		BrowserUtilities.registerJavaCallbackObject(newBrowser, "rm_chart", callbackAdapter);

		//we also add some listeners to the browser to ignore everything we do not want to allow
		newBrowser.set(AlertCallback.class, (params, tell) -> {
			// Alerts are logged and acknowledged without showing a dialog.
			LogService.getRoot().log(Level.WARNING, String.format("HTML5 chart browser tried to show alert: %s", params.message()));
			tell.ok();
		});
		newBrowser.set(ConfirmCallback.class, (params, tell) -> {
			LogService.getRoot().log(Level.WARNING, "HTML5 chart browser tried to open confirmation.");
			tell.cancel();
		});
		newBrowser.set(PromptCallback.class, (params, tell) -> {
			LogService.getRoot().log(Level.WARNING, "HTML5 chart browser tried to open prompt.");
			tell.cancel();
		});

		// keep the current page when it tries to unload
		newBrowser.set(BeforeUnloadCallback.class, (params, tell) -> {
			LogService.getRoot().log(Level.WARNING, "HTML5 chart browser tried to unload page.");
			tell.stay();
		});

		newBrowser.set(SelectColorCallback.class, (params, tell) -> {
			LogService.getRoot().log(Level.WARNING, "HTML5 chart browser tried to open color chooser.");
			tell.cancel();
		});
		newBrowser.set(SelectClientCertificateCallback.class, (params, tell) -> {
			LogService.getRoot().log(Level.WARNING, "HTML5 chart browser tried to open certificate selector.");
			tell.cancel();
		});
		newBrowser.set(StartDownloadCallback.class, (params, tell) -> {
			// The suffix comes from the suggested name: "chart.png" gives "png", while ".png" and
			// "chart." give no suffix.
			DownloadTarget downloadTarget = params.download().target();

			String fileName = downloadTarget.suggestedFileName();
			Path destinationPath = Paths.get(fileName);

			String fileSuffix = null;
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
				fileSuffix = fileName.substring(dotIndex + 1);
			}
			String finalSuffix = fileSuffix;
			AtomicReference<File> selectedFile = new AtomicReference<>(null);
			try {
				// The file chooser runs on the EDT. The download callback waits until the user has
				// chosen.
				SwingUtilities.invokeAndWait(() -> selectedFile.set(SwingTools
						.chooseFile(ApplicationFrame.getApplicationFrame(), "persistent_charts.browser_fc.save",
								destinationPath.toFile(), false, finalSuffix, "")));
				if (selectedFile.get() != null && selectedFile.get().exists()) {
					// ask if overwriting is okay
					int returnVal = SwingTools.showConfirmDialog("export_image", ConfirmDialog.YES_NO_OPTION,
							selectedFile.get().getName());
					// Declining to overwrite cancels the download.
					if (returnVal != ConfirmDialog.YES_OPTION) {
						selectedFile.set(null);
					}
				}
			} catch (InterruptedException ex) {
				// Restores the interrupt flag. selectedFile stays null, so the download is
				// cancelled.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LogService.getRoot().log(Level.WARNING, "Failed to download image.", e);
			}

			if (selectedFile.get() != null) {
				tell.download(selectedFile.get().toPath());
				ActionStatisticsCollector.getInstance().logHTML5VisualizationExport(Collections.emptyList(), finalSuffix);
			} else {
				tell.cancel();
			}
		});

		if (terminationSub != null) {
			terminationSub.unsubscribe();
		}
		terminationSub = newBrowser.on(RenderProcessTerminated.class, event -> {
			// Any status other than normal termination is reported and the page is reloaded.
			if (event.status() == TerminationStatus.NORMAL_TERMINATION) {
				return;
			}

			int exitCode = event.exitCode();
			String cause = String.valueOf(event.status());
			IllegalStateException e = new IllegalStateException("Renderer crashed: " + cause + " (" + exitCode + ")");
			ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e);
			e.printStackTrace();

			updateChartJxBrowser(true);
		});

		if (engineCrashSubscription != null) {
			engineCrashSubscription.unsubscribe();
		}
		// listen to crashes of JxBrowser's engine
		engineCrashSubscription = newBrowser.engine().on(EngineCrashed.class, event -> {
			// reload the chart page
			updateChartJxBrowser(true);
		});

		// disposeGUI may have run during creation. The subscriptions just made are released so
		// this browser triggers no reloads.
		if (killed.get()) {
			if (terminationSub != null) {
				terminationSub.unsubscribe();
			}
			if (engineCrashSubscription != null) {
				engineCrashSubscription.unsubscribe();
			}
			if (frameLoadFinishedSub != null) {
				frameLoadFinishedSub.unsubscribe();
			}
			if (messageReceivedSub != null) {
				messageReceivedSub.unsubscribe();
			}
			removeCallback(newBrowser);
		}
		return newBrowser;
	}
}
