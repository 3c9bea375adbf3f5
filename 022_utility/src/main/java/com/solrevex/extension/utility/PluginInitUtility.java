/*
 * When the class is first used, a static block passes four classes to JarVerifier.verify and turns
 * any GeneralSecurityException into a RuntimeException, so class initialization fails; the four
 * init hooks do nothing, and both flag methods return false.
 */
package com.solrevex.extension.utility;

import com.solrevex.SolreVex;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;

import java.security.GeneralSecurityException;

public final class PluginInitUtility {

	// verifies the jars the given classes were loaded from
	static {
		try {
			JarVerifier.verify(new Class[]{LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class,
					PluginInitProfessional.class, PluginInitUtility.class});
		} catch (GeneralSecurityException e) {

			// A static initializer cannot throw a checked exception, so the exception is wrapped;
			// after this, later uses of the class also fail.
			throw new RuntimeException(e);
		}
	}

	private PluginInitUtility() {}

    public static void initPlugin() {}

    public static void initGui(MainFrame mainframe) {}

    public static void initFinalChecks() {}

	public static void initPluginManager() {}
	
    public static Boolean showAboutBox() {
        return false;
    }

    public static Boolean useExtensionTreeRoot() {
        return false;
    }

}
