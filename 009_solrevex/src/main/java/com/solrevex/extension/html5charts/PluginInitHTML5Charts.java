/*
 * Hooks HTML5 charting into the host application through static entry points that the host calls.
 * initPlugin registers the chart provider, initializes the map registry and maps five source types
 * to ChartData adapter constructors so those objects can be charted. It also installs a hash
 * generator that identifies ChartData by its column layout. initGui registers a GUI provider that
 * builds HTML5HighChartsChartGUI instances. A static verification step runs before any hook can
 * run, and initFinalChecks and initPluginManager have empty bodies.
 */
package com.solrevex.extension.html5charts;

import com.solrevex.SolreVex;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.HTML5MapRegistry;
import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.html5.HTML5HighChartsProvider;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.html5charts.charts.adapter.impl.aw.ChartDataForAttributeWeights;
import com.solrevex.extension.html5charts.charts.adapter.impl.bt.ChartDataForBeltTable;
import com.solrevex.extension.html5charts.charts.adapter.impl.es.ChartDataForExampleSet;
import com.solrevex.extension.html5charts.charts.adapter.impl.km.ChartDataForKernelModel;
import com.solrevex.extension.html5charts.charts.adapter.impl.nm.ChartDataForNumericalMatrix;
import com.solrevex.extension.html5charts.gui.chart.ChartGUI;
import com.solrevex.extension.html5charts.gui.chart.ChartGUIRegistry;
import com.solrevex.extension.html5charts.gui.chart.HTML5ChartGUIProvider;
import com.solrevex.extension.html5charts.gui.chart.implementations.html5.HTML5HighChartsChartGUI;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.learner.functions.kernel.KernelModel;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.repository.PersistentContentMapperStore;

import java.security.GeneralSecurityException;
import java.util.Objects;

/**
 * Init-Hook for the module SolreVex Charts HTML5.
 * 
 */
public final class PluginInitHTML5Charts {

	static {
		try {
			// This runs once, when the class is initialized; a GeneralSecurityException is
			// rethrown unchecked, so initialization fails and none of the static hooks can be
			// called.
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitProfessional.class, PluginInitHTML5Charts.class);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Not instantiable; all behaviour is in static hooks.
     */
    private PluginInitHTML5Charts() {
    }
    
    public static void initPlugin() {
        // Registering the HTML5 Chart Provider
        HTML5ChartRegistry.INSTANCE.registerChartProvider(new HTML5HighChartsProvider());
        
        // Register the HTML5 Map Registry and initialize the map providers, managers and beans
 		HTML5MapRegistry.init();

        // Each registration pairs a source class with a constructor reference taking that object,
        // e.g. an ExampleSet is wrapped by new ChartDataForExampleSet(exampleSet).
        ChartDataAdapterFactory.INSTANCE.registerAdapter(ExampleSet.class, ChartDataForExampleSet::new);
        ChartDataAdapterFactory.INSTANCE.registerAdapter(IOTable.class, ChartDataForBeltTable::new);
        ChartDataAdapterFactory.INSTANCE.registerAdapter(AttributeWeights.class, ChartDataForAttributeWeights::new);
        ChartDataAdapterFactory.INSTANCE.registerAdapter(NumericalMatrix.class, ChartDataForNumericalMatrix::new);
        ChartDataAdapterFactory.INSTANCE.registerAdapter(KernelModel.class, ChartDataForKernelModel::new);

        // The hash depends only on column types and names in column order, never on row values, so
        // two data sets with the same layout share a hash.
        PersistentContentMapperStore.INSTANCE.registerHashGenerator(ChartData.class, data -> {
            // Two slots per column, one for the type name and one for the name; the array is sized
            // from one getAllColumns call and filled from another.
            int hashCount = data.getAllColumns().size() * 2;
            Object[] hashTargets = new Object[hashCount];
            int i = 0;
            for (ChartDataColumn column : data.getAllColumns()) {
                hashTargets[i++] = column.getDataType().name();
                hashTargets[i++] = column.getName();
            }
            // Example: columns age (NUMERICAL) and city (NOMINAL) give targets NUMERICAL, age,
            // NOMINAL, city, hashed by Objects.hash; swapping the column order changes the result,
            // and the decimal string may be negative.
            return String.valueOf(Objects.hash(hashTargets));
        });
    }

	public static void initGui(final MainFrame mainframe) {
		// The anonymous provider's two factories differ only in whether the lightweightDisplay
		// flag is passed to the GUI constructor.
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

	public static void initFinalChecks() {
	}

	public static void initPluginManager() {
	}
    
    /**
	 * Indicates whether an about box should be shown for this plugin.
	 * 
	 * @return
	 * 		{@link Boolean#FALSE}, no about box is shown
	 */
	public static Boolean showAboutBox() {
		return false;
	}

}
