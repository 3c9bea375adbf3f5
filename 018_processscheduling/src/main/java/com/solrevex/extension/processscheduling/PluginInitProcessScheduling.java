/*
 * Plugin entry points for the process scheduling extension. Loading the class runs a jar
 * verification over four classes: the registered license manager implementation, the core
 * `SolreVex` class, this class and the professional plugin's init class. Any
 * `GeneralSecurityException` is rethrown as a `RuntimeException`, so the class fails to
 * initialise. `initGui` attaches the queue cell editor to the queue parameter type. The other
 * hooks do nothing, and `useExtensionTreeRoot` always answers false.
 */
package com.solrevex.extension.processscheduling;

import com.solrevex.SolreVex;
import com.solrevex.extension.processscheduling.gui.properties.celleditors.value.ProcessExecutionQueueCellEditor;
import com.solrevex.extension.processscheduling.parameter.ParameterTypeProcessExecutionQueue;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.properties.PropertyPanel;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;

import java.security.GeneralSecurityException;

/**
 * Initialisation for SolreVex Process Scheduling extension.
 */
public class PluginInitProcessScheduling {

    /**
     * Verifies the installation
     */
    static {
        verifyInstallation();
    }

    /**
     * Performs initialisation of the plugin
     */
    public static void initPlugin() {
    }

    /**
     * Initializes the Gui for this extension.
     */
    public static void initGui(MainFrame mainframe) {

        // Maps the parameter type class to its editor class, so property panels build a
        // `ProcessExecutionQueueCellEditor` for every `execution_queue` parameter.
        PropertyPanel.registerPropertyValueCellEditor(ParameterTypeProcessExecutionQueue.class,
                ProcessExecutionQueueCellEditor.class);

    }

    public static void initFinalChecks() {
    }

    public static void initPluginManager() {
    }

    /**
     * Verifies the installation of this extension
     */
    public static void verifyInstallation() {
        try {
            JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(),
                    SolreVex.class,
                    PluginInitProcessScheduling.class,
                    PluginInitProfessional.class);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }


    public static Boolean useExtensionTreeRoot() {
        return false;
    }
}
