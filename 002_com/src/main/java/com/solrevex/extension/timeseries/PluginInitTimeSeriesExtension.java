/*
 * Registers the time series extension with the surrounding application. When the class is first
 * initialized, a static block passes the listed classes to JarVerifier.verify. initPlugin then
 * registers the extension samples and binds MultiLabelModel to its meta data class. The GUI,
 * final-check and plugin-manager hooks are empty.
 */
package com.solrevex.extension.timeseries;

import com.solrevex.SolreVex;
import com.solrevex.extension.concurrency.PluginInitConcurrency;
import com.solrevex.extension.timeseries.metadata.MultiLabelModelMetaData;
import com.solrevex.extension.timeseries.operator.multi_label_model.MultiLabelModel;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.ports.metadata.MetaDataFactory;
import com.solrevex.repository.RepositoryManager;

import java.security.GeneralSecurityException;

/**
 * The entry point for the time series extension.
 *
 */
@SuppressWarnings("unused")
public final class PluginInitTimeSeriesExtension {

    static {
        try {
            // This runs once, at class initialization, before any of the static init methods below
            // can execute.
            JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class,
                    PluginInitConcurrency.class, PluginInitTimeSeriesExtension.class);
        } catch (GeneralSecurityException e) {
            // A static initializer cannot throw a checked exception, so it is wrapped. Class
            // initialization then fails, and no hook of this class can run.
            throw new RuntimeException(e);
        }
    }

    // disable construction
    private PluginInitTimeSeriesExtension() {
    }

    /**
     * Calls various register methods of the plugin initialization procedure.
     */
    public static void initPlugin() {
        RepositoryManager.registerExtensionSamples("rmx_time_series", "Time Series");

        // Meta data for MultiLabelModel objects is created through MultiLabelModelMetaData from
        // here on.
        MetaDataFactory.registerIOObjectMetaData(MultiLabelModel.class, MultiLabelModelMetaData.class);
    }

    public static void initGui(MainFrame mainframe) {
    }
    public static void initFinalChecks() {
    }
    public static void initPluginManager() {
    }
    /**
     * A constant false, with no other logic.
     */
    public static Boolean useExtensionTreeRoot() {
        return false;
    }
}
