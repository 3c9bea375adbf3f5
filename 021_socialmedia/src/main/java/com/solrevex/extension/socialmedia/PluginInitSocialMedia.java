/*
 * Registers the Twitter connection handler and its GUI provider with the host's registries, and
 * checks the installed jars when the class is first loaded. The host calls the static hooks.
 * initPlugin must run before initGui, because initGui reads the handler's type from the field that
 * initPlugin sets. The remaining hooks do nothing or return false.
 */
package com.solrevex.extension.socialmedia;

import com.solrevex.SolreVex;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.gui.ConnectionGUIRegistry;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.gui.TwitterConnectionGUIProvider;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterConfigurator;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;

import java.security.GeneralSecurityException;

/**
 * Initialization methods for all class loading operations.
 *
 */
@SuppressWarnings("all")
public class PluginInitSocialMedia {

    public static final String SOCIAL_MEDIA_PREFIX = "social_media";
    /**
     * Stays null until initPlugin runs. Calling initGui before that would throw a
     * NullPointerException.
     */
    private static TwitterConfigurator twitterHandler;

    static {
        // Runs once, when the class is initialized. A failed check ends class initialization with
        // an error, so no hook can be called afterwards.
        verifyInstallation();
    }

    public static void initPlugin() {
        twitterHandler = new TwitterConfigurator();
        ConnectionHandlerRegistry.getInstance().registerHandler(twitterHandler);
    }

    public static void initGui(MainFrame mainframe) {
        // The GUI provider is keyed by the handler's own type, so both registries refer to the
        // same connection kind.
        ConnectionGUIRegistry.INSTANCE.registerGUIProvider(new TwitterConnectionGUIProvider(), twitterHandler.getType());
    }

    public static void initFinalChecks() {
    }

    public static void initPluginManager() {
    }

    public static Boolean showAboutBox() {
        return false;
    }

    public static void verifyInstallation() {
        try {
            JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitSocialMedia.class, PluginInitProfessional.class);
        } catch (GeneralSecurityException e) {
            // The checked GeneralSecurityException is wrapped so that it can escape the static
            // initializer and the hooks.
            throw new RuntimeException(e);
        }
    }

    public static Boolean useExtensionTreeRoot() {
        return false;
    }

}
