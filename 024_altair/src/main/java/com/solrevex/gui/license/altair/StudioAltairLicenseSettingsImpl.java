package com.solrevex.gui.license.altair;

import com.solrevex.altair.license.LicenseFramework;
import com.solrevex.altair.license.StudioAltairLicenseSettings;

/**
 * Helper implementation of {@link StudioAltairLicenseSettings}.
 *
 */
class StudioAltairLicenseSettingsImpl implements StudioAltairLicenseSettings {
    /**
     * Immutable holder. Values are stored without validation, so zero or negative thread counts
     * and a null framework are passed through unchanged.
     */
    private final LicenseFramework licenseFramework;
    private final int threads;
    private final int reservedBackgroundThreads;

    /**
     * Creates a new implementation of {@link StudioAltairLicenseSettings}.
     *
     * @param framework
     *         the software to use for licensing
     * @param threads
     *         the number of threads (Studio)
     * @param reservedBackgroundThreads
     *         the number of background threads (Studio)
     */
    public StudioAltairLicenseSettingsImpl(LicenseFramework framework, int threads, int reservedBackgroundThreads) {
        this.licenseFramework = framework;
        this.threads = threads;
        this.reservedBackgroundThreads = reservedBackgroundThreads;
    }

    @Override
    public LicenseFramework getPreferedLicenseFramework() {
        return licenseFramework;
    }

    @Override
    public int getThreads() {
        return threads;
    }

    @Override
    public int getReservedBackgroundThreads() {
        return reservedBackgroundThreads;
    }
}
