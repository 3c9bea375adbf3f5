/*
 * Builds a panel of three controls that edit the provider's configuration in place: a plot type
 * box, an x axis column box and a multi-select list of columns for the first plot. Each control
 * starts from the current configuration and data and then gets a listener that writes the choice
 * back. Each listener fires a configuration change through the distributor, which a chart display
 * rebuilds on. Edits that need a plot when the configuration has none add one of the first
 * available type first.
 */
package com.solrevex.extension.html5charts.gui.chart.configuration;

import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose the type of the chart's first plot, the x axis column and the columns the
 * plot draws. Each choice changes the configuration and fires a configuration change.
 */
public class PlotControlPanel extends AbstractConfigPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * This entry heads the x axis choices and stands for no x column; it is stored as null in the
	 * configuration.
	 */
	private static final String NO_COLUMN = "";

	public PlotControlPanel(ChartConfigurationProvider provider, ChartConfigurationEventDistributor eventDistributor,
			List<String> availablePlotTypes) {
		super(provider, eventDistributor, availablePlotTypes);
		setLayout(new GridBagLayout());
		ChartConfiguration configuration = provider.getConfiguration();
		ChartData data = provider.getData();
		// Without a configuration or data, the panel keeps its layout but shows no controls.
		if (configuration == null || data == null) {
			return;
		}
		List<String> columnNames = data.getAllColumns().stream().map(ChartDataColumn::getName).collect(Collectors.toList());
		// If there are no plot configurations this is null, so the type box starts with nothing
		// selected and no columns are preselected.
		ChartPlotConfiguration plot = configuration.getPlotConfigurations().isEmpty() ? null
				: configuration.getPlotConfigurations().get(0);

		JComboBox<String> plotType = new JComboBox<>(availablePlotTypes.toArray(new String[0]));
		plotType.setSelectedItem(plot == null ? null : plot.getPlotType());
		List<String> xColumns = new ArrayList<>(columnNames);
		xColumns.add(0, NO_COLUMN);
		JComboBox<String> xColumn = new JComboBox<>(xColumns.toArray(new String[0]));
		xColumn.setSelectedItem(configuration.getXAxisConfiguration().getColumn() == null ? NO_COLUMN
				: configuration.getXAxisConfiguration().getColumn());
		JList<String> columns = new JList<>(columnNames.toArray(new String[0]));
		columns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		if (plot != null) {
			// Plot columns the data lacks map to -1 and are dropped. With names [shop, sales,
			// costs] and plot columns [costs, profit], only index 2 is selected.
			columns.setSelectedIndices(plot.getColumns().stream().mapToInt(columnNames::indexOf).filter(i -> i >= 0).toArray());
		}

		// Listeners are added only after the initial selections are set, so filling the controls
		// fires no configuration change.
		plotType.addActionListener(e -> {
			firstPlot(configuration).setPlotType((String) plotType.getSelectedItem());
			eventDistributor.fireConfigurationChangedEvent();
		});
		xColumn.addActionListener(e -> {
			configuration.getXAxisConfiguration()
					.setColumn(NO_COLUMN.equals(xColumn.getSelectedItem()) ? null : (String) xColumn.getSelectedItem());
			eventDistributor.fireConfigurationChangedEvent();
		});
		columns.addListSelectionListener(e -> {
			// While a mouse drag is still changing the selection, nothing fires; one change is
			// sent when the selection settles.
			if (!e.getValueIsAdjusting()) {
				firstPlot(configuration).setColumns(columns.getSelectedValuesList());
				eventDistributor.fireConfigurationChangedEvent();
			}
		});

		// Every component goes in column 0, so each is placed below the one before and fills the
		// width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1;
		c.insets = new Insets(4, 8, 4, 8);
		add(new JLabel("Plot type"), c);
		add(plotType, c);
		add(new JLabel("X axis"), c);
		add(xColumn, c);
		add(new JLabel("Columns"), c);
		// Only the column list stretches in both directions, so it takes all remaining height.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		add(new JScrollPane(columns), c);
	}

	/**
	 * @return the first plot of the configuration, added as a plot of the first available type if
	 *         there is none
	 */
	private ChartPlotConfiguration firstPlot(ChartConfiguration configuration) {
		List<ChartPlotConfiguration> plots = configuration.getPlotConfigurations();
		if (plots.isEmpty()) {
			// A new list is built and set instead of adding to the configuration's list in place.
			plots = new ArrayList<>(plots);
			// This needs at least one available plot type; the new plot takes the first one.
			plots.add(ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration(availablePlotTypes.get(0)));
			configuration.setPlotConfigurations(plots);
		}
		return configuration.getPlotConfigurations().get(0);
	}
}
