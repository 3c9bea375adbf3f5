package com.solrevex.extension.html5charts.gui;

import java.util.EventListener;

/**
 * Listens to the events of a {@link ChartConfigurationEventDistributor}.
 */
@FunctionalInterface
public interface ChartConfigurationEventListener extends EventListener {

	void chartConfigurationChanged(ChartConfigurationEvent event);

}
