package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.provider.PlotProvider;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.ChartModel;
import com.solrevex.extension.html5charts.gui.ChartViewer;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeFile;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.report.Reportable;
import com.solrevex.tools.LogService;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

/**
 * A class which contains the methods to render plots and map using HTML5
 * Charts.
 * <p>
 * It is used to renderer most most data structures of SolreVex for
 * visualization directly and gained plots in a process.
 */
public abstract class AbstractVisualizationRenderer extends AbstractRenderer {

	/** State key and parameter prefix */
	protected static final String PERSISTENT_CHARTS_PREFIX = "pc";

	/** The parameter key for the chart configuration file */
	private static final String PARAMETER_CHART_CONFIG = "chart_configuration";

	/**
	 * Subclasses override this to give a more specific title.
	 */
	@Override
	public String getName() {
		return "Visualizations";
	}

	/**
	 * Returns the initial visualisation component showing the plot with a possible
	 * available plot configuration.
	 *
	 * @param renderable
	 * @param ioContainer
	 * @return the visualisation component.
	 */
	@Override
	public Component getVisualizationComponent(final Object renderable, final IOContainer ioContainer) {
		final ChartData data = getChartData(renderable, ioContainer);
		// Missing chart data is only logged here; the model and viewer are still built with null
		// data.
		if (data == null) {
			LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.html5charts.gui.renderer.AbstractVisualizationRenderer.no_adapter",
					renderable.getClass().getName());
		}
		ChartConfiguration initialChartConfig = createInitialChartConfiguration(renderable, ioContainer);
		ChartModel model = new ChartModel(data, isUserConfigurationAllowed(), getAvailablePlotTypes(),
				getContentKeyPrefix(), initialChartConfig);
		// Without user configuration the initial configuration is the only source of a chart, so
		// its absence is worth a warning.
		if (!isUserConfigurationAllowed() && initialChartConfig == null) {
			LogService.getRoot().log(Level.WARNING,
					"com.solrevex.extension.html5charts.gui.renderer.AbstractVisualizationRenderer.no_initial_config");
		}
		return new ChartViewer(model);
	}

	/**
	 * Returns the {@link ChartData} of renderable which can be used by a
	 * {@link ChartRenderer}
	 * 
	 * @param renderable
	 * @param ioContainer
	 * @return the chart data
	 */
	public abstract ChartData getChartData(Object renderable, IOContainer ioContainer);

	/**
	 * This method returns if a user adjusted chart configuration should be used
	 * 
	 * @return a boolean value whether a chart configuration is allowed
	 */
	public abstract boolean isUserConfigurationAllowed();

	/**
	 * This method returns an initial chart configuration to be used
	 * 
	 * @param renderable
	 * @param ioContainer
	 * @return the initial chart configuration or null of no configuration is
	 *         available
	 */
	public ChartConfiguration createInitialChartConfiguration(final Object renderable, final IOContainer ioContainer) {
		// Default is no initial configuration; subclasses that need a fixed chart override this.
		return null;
	}

	/**
	 * This method returns the list of available plot types for the renderable
	 * object (return null to not show the plot dialog)
	 * 
	 * @return the list of plot types
	 */
	public abstract List<String> getAvailablePlotTypes();

	/**
	 * @return The key prefix to use for persisting chart configuration. This
	 *         should be unique per renderer if multiple renderers can be used
	 *         together in a process.
	 */
	public abstract String getContentKeyPrefix();

	@Override
	public List<ParameterType> getParameterTypes(InputPort inputPort) {
		List<ParameterType> parameterTypes = new ArrayList<>();
		// The file parameter exists only when user configuration is allowed, and createReportable
		// reads it only in that same case.
		if (isUserConfigurationAllowed()) {
			parameterTypes.add(new ParameterTypeFile(PARAMETER_CHART_CONFIG,
					"Select the chart configuration which should be used to create the chart", "json", false));
		}
		return parameterTypes;
	}

	@Override
	public Reportable createReportable(final Object renderable, final IOContainer ioContainer, final int desiredWidth,
			final int desiredHeight) {
		final ChartData data = getChartData(renderable, ioContainer);
		if (data == null) {
			LogService.getRoot().log(Level.SEVERE,
					"com.solrevex.extension.html5charts.gui.renderer.AbstractVisualizationRenderer.no_adapter",
					renderable.getClass().getName());
			// Unlike the interactive view, reporting gives up and returns null when there is no
			// chart data.
			return null;
		}
		ChartConfiguration chartConfig = createInitialChartConfiguration(renderable, ioContainer);
		// Start from an empty configuration so the default-filling branches below always have an
		// object to fill.
		if (chartConfig == null) {
			chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		}
		if (isUserConfigurationAllowed()) {
			try {
				final String configFileLocation = getParameterAsString(PARAMETER_CHART_CONFIG);
				final File configFile = new File(configFileLocation);
				// An existing file replaces the initial configuration entirely rather than merging
				// with it.
				if (configFile.exists()) {
					chartConfig = ChartConfigUtilities.INSTANCE
							.createConfigurationFromJson(FileUtils.readFileToString(configFile, StandardCharsets.UTF_8));
				} else {
					// no config chosen -> apply defaults, otherwise warn about the missing file
					if (configFileLocation.trim().isEmpty()) {
						// A blank location means nothing was chosen, so the first suggested plot
						// provider for the allowed plot types fills defaults; get(0) throws if
						// none is suggested.
						final List<PlotProvider> providers = PlotConfigUtilities.INSTANCE
								.getSuggestedDefaultPlotProvider(data, 1, false, null, getAvailablePlotTypes());
						providers.get(0).fillChartConfigurationWithSuggestedDefaults(chartConfig, data);
					} else {
						// The doubled quotes render as literal quotes around the path, e.g. config
						// file 'a.json' not found.
						LogService.getRoot().log(Level.WARNING,
								"Cannot apply chart config during reporting, config file ''{0}'' not found.",
								configFileLocation);
					}
				}
			} catch (final UndefinedParameterError e) {
				// no config -> fill defaults
				final List<PlotProvider> providers = PlotConfigUtilities.INSTANCE.getSuggestedDefaultPlotProvider(data,
						1, false, null, getAvailablePlotTypes());
				// An unset parameter is treated exactly like a blank location.
				providers.get(0).fillChartConfigurationWithSuggestedDefaults(chartConfig, data);
			} catch (final IOException e) {
				// An unreadable file leaves the initial or empty configuration as it is, without
				// suggested defaults.
				LogService.getRoot().log(Level.WARNING,
						"Cannot apply chart config during reporting, config file cannot be read.", e);
			}
		}

		// reset the chart config parameter for cleanup
		final ChartConfiguration finalConfig = chartConfig;
		// Cleared after reading so the chosen file does not carry over into the next report.
		setParameter(PARAMETER_CHART_CONFIG, null);

		// The provider captures finalConfig, since chartConfig is reassigned above and cannot be
		// captured itself.
		final ChartConfigurationProvider provider = new ChartConfigurationProvider() {

			@Override
			public ChartData getData() {
				return data;
			}

			@Override
			public ChartConfiguration getConfiguration() {
				return finalConfig;
			}
		};

		return new VisualizationReportable(provider);
	}

}
