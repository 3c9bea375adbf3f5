/*
 * Entry points for the blending extension. Loading the class first runs a jar verification over
 * four classes. initPlugin registers a supplier that creates SetRoleQuickFix instances. The GUI,
 * final-check and plugin-manager hooks do nothing, and both flag methods answer false.
 */
package com.solrevex.extension.blending;

import com.solrevex.SolreVex;
import com.solrevex.extension.blending.attributes.SetRoleQuickFix;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.ports.quickfix.QuickFixSupplier;

import java.security.GeneralSecurityException;

public final class PluginInitBlending {
    static {
        // Any GeneralSecurityException is rethrown unchecked, so loading the class fails and none
        // of these hooks can be called.
        try {
            JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitProfessional.class,
                PluginInitBlending.class);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private PluginInitBlending() {
    }

    public static void initPlugin() {
        // register quick fix
        QuickFixSupplier.registerQuickFixSupplier(SetRoleQuickFix::new);
    }

    public static void initGui(final MainFrame mainframe) {
    }

    public static void initFinalChecks() {
    }

    public static void initPluginManager() {
    }

    public static Boolean showAboutBox() {
        return false;
    }

    public static Boolean useExtensionTreeRoot() {
        return false;
    }
}
