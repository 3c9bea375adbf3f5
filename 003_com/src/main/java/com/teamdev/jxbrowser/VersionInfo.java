/*
 * Loads the version.info properties resource next to this class once, caches its entries as an
 * immutable map, and answers product and Chromium version lookups from that map. A missing
 * resource, a failed read, or an absent or empty value all make a lookup return "unknown" instead
 * of failing.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.deps.com.google.common.collect.ImmutableMap;
import com.teamdev.jxbrowser.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Provides version information about JxBrowser artifacts.
 */
public final class VersionInfo {

    private static final String UNKNOWN = "unknown";

    private static final String PRODUCT_VERSION = "product.version";
    private static final String CHROMIUM_VERSION = "chromium.version";

    private static final String PRODUCT_INFO_FILE_NAME = "version.info";

    public static String version() {
        return property(PRODUCT_VERSION);
    }

    public static String chromiumVersion() {
        return property(CHROMIUM_VERSION);
    }

    /**
     * Stays null until the first call to properties(). It is then replaced once and never rebuilt,
     * so a failed first read is not retried.
     */
    private static Map<String, String> propertyMap = null;

    private VersionInfo() {
    }

    /**
     * Synchronized so that concurrent first callers don't both read the resource or replace each
     * other's map.
     */
    private static synchronized Map<String, String> properties() {
        if (propertyMap == null) {
            ImmutableMap.Builder<String, String> propertyMapBuilder = ImmutableMap.builder();
            Properties properties = new Properties();
            // The relative name resolves against this class's package. A null stream means the
            // resource is absent, and the map is then left empty.
            try (InputStream stream = VersionInfo.class.getResourceAsStream(PRODUCT_INFO_FILE_NAME)) {
                if (stream != null) {
                    properties.load(stream);
                    for (Enumeration<?> enumeration = properties.propertyNames(); enumeration.hasMoreElements(); ) {
                        String propertyName = (String) enumeration.nextElement();
                        propertyMapBuilder.put(propertyName, properties.getProperty(propertyName));
                    }
                }
            } catch (IOException e) {
                // If load throws, the loop never runs, so an empty map is cached.
                Logger.error("Failed to read product info from the {0} file.", e, PRODUCT_INFO_FILE_NAME);
            }
            propertyMap = propertyMapBuilder.build();
        }
        return propertyMap;
    }

    private static String property(String key) {
        String value = properties().get(key);
        // For example, a line "product.version=" yields "unknown", the same as a missing key.
        if (value == null || value.isEmpty()) {
            return UNKNOWN;
        }
        return value;
    }
}
