package com.solrevex;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.properties.PropertyPanel;
import com.solrevex.gui.properties.celleditors.value.ProcessExecutionQueueCellEditor;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.parameter.ParameterTypeProcessExecutionQueue;

import java.security.GeneralSecurityException;

/**
 * Plugin initialization hooks of this extension. Loading this class verifies that nobody has
 * manipulated this extension's core classes.
 */
public class PluginInitProcessScheduling {

    static {
        // Runs once, when the class is loaded; a failed check throws here, so class initialization
        // fails and none of the hooks below can run.
        verifyInstallation();
    }

    /** Does nothing. */
    public static void initPlugin() {
    }

    /** Registers the cell editor for process execution queue parameters. */
    public static void initGui(final MainFrame mainFrame) {
        PropertyPanel.registerPropertyValueCellEditor(ParameterTypeProcessExecutionQueue.class, ProcessExecutionQueueCellEditor.class);
    }


    /** Does nothing. */
    public static void initFinalChecks() {
    }

    public static void initPluginManager() {
    }

    /**
     * Verifies the plugin files against tampering by malicious forces in the installation directory.
     */
    public static void verifyInstallation() {
        try {
            // Covers the jars holding the registered license manager's class, the core and this
            // extension.
            JarVerifier.verify(new Class[]{LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitProcessScheduling.class});
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so the static initializer can propagate it.
            throw new RuntimeException(e);
        }
    }

    public static Boolean useExtensionTreeRoot() {
        return Boolean.FALSE;
    }
}
