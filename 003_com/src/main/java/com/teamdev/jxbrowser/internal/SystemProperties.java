package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.internal.string.StringPreconditions;

/**
 * JxBrowser system properties.
 */
public final class SystemProperties {

    public static final String LOGGING_LEVEL = "jxbrowser.logging.level";
    public static final String LOGGING_FILE = "jxbrowser.logging.file";
    public static final String CHROMIUM_DIR = "jxbrowser.chromium.dir";
    public static final String LICENSE_KEY = "jxbrowser.license.key";
    public static final String JS_ACCESSIBLE_OFF = "jxbrowser.jsaccessible.off";
    public static final String FORCE_DEVICE_SCALE_FACTOR = "jxbrowser.force.device.scale.factor";
    public static final String DISPLAY_WATCHER_OFF = "jxbrowser.display.watcher.off";
    public static final String CHROMIUM_VERIFICATION_OFF = "jxbrowser.chromium.verification.off";
    public static final String DISABLE_FORK_EXTRACTION_PROPERTY = "jxbrowser.disable.fork.extraction";
    public static final String CRASH_DUMP_DIR = "jxbrowser.crash.dump.dir";
    public static final String NAVIGATION_TIMEOUT_IN_SECONDS = "jxbrowser.navigation.timeout.seconds";
    public static final String DESKTOP_HEADLESS_ON = "jxbrowser.desktop.headless.on";
    public static final String FORCE_DPI_AWARENESS = "jxbrowser.force.dpi.awareness";
    public static final String NESTED_UI_MESSAGE_LOOP_OFF = "jxbrowser.nested.ui.message.loop.off";
    public static final String ENABLE_CUSTOM_DROPDOWNS = "jxbrowser.enable.custom.dropdowns";

    /**
     * Turns off the default certificate verification.
     */
    static final String SKIP_DEFAULT_CERT_VERIFICATION = "jxbrowser.default.cert.verification.off";

    /**
     * Checks whether the system has the property with the passed name.
     */
    public static boolean hasProperty(String propertyName) {
        StringPreconditions.checkNotNullEmptyOrBlank(propertyName);
        // Only the key is checked, so a property set to an empty value still counts as present.
        return System.getProperties().containsKey(propertyName);
    }

    /**
     * Returns the property value or the default value if the property is not set.
     */
    public static String get(String propertyName, String defaultValue) {
        // The default is returned only when the property is absent. An empty value is returned as
        // is.
        return System.getProperty(propertyName, defaultValue);
    }

    /**
     * Returns the property value, or the default value if the property is not set, parsed as an int.
     */
    public static int getAsInt(String propertyName, String defaultValue) {
        String strValue = get(propertyName, defaultValue);
        // Throws NumberFormatException when the value, or the default itself, is not a plain
        // decimal int. For example, "30" gives 30, while " 30", "30s" or a null default fails.
        return Integer.parseInt(strValue);
    }

    private SystemProperties() {}
}
