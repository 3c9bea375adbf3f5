package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.html5.PageCreator;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.report.Reportable;

/**
 * A chart in a report: the page showing the chart of the provider's configuration and data.
 */
public class VisualizationReportable implements Reportable {

	private final ChartConfigurationProvider provider;

	public VisualizationReportable(ChartConfigurationProvider provider) {
		this.provider = provider;
	}

	/**
	 * @return the HTML page of the chart, its scripts inlined
	 */
	public String getChartPage() {
		return PageCreator.INSTANCE.getPageCreator().createChartPageHTML5(
				HTML5ChartRegistry.INSTANCE.getChartProvider().createChartDescription(provider.getConfiguration(), provider.getData()));
	}
}
