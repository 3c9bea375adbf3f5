package com.solrevex.gui.license.altair;

import com.solrevex.altair.license.AltairLicenseConfig;
import com.solrevex.altair.license.AltairLicenseSettings;
import com.solrevex.altair.license.LicenseFramework;
import com.solrevex.altair.license.StudioAltairLicenseSettings;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Private implementation of {@link AltairLicenseConfig}
 *
 */
class AltairLicenseConfigImpl implements AltairLicenseConfig {

    /**
     * All fields are stored exactly as given in the constructor; nothing is checked for null.
     */
    private final AltairLicenseSettings settings;
    private final Consumer<BooleanSupplier> altairLicenseLostAction;
    private final BiConsumer<Integer, Integer> limitedAltairUnitsAction;
    private final StudioAltairLicenseSettings solreVexSettings;

    /**
     * Creates a SolreVex Studio specific AltairLicenseConfig.
     *
     * @param solreVexSettings
     * 		settings for number of threads and framework
     * @param settings the settings for the server usage
     * @param licenseLostAction
     * 		this action handles the consequences of a runtime license loss, potentially waiting for user decision
     * @param limitedAltairUnitsAction
     *        this action handles the consequences if the number of units was limited by the license server due
     * 		to license availability.
     */
    public AltairLicenseConfigImpl(StudioAltairLicenseSettings solreVexSettings, AltairLicenseSettings settings, Consumer<BooleanSupplier> licenseLostAction, BiConsumer<Integer, Integer> limitedAltairUnitsAction) {
        this.settings = settings;
        this.solreVexSettings = solreVexSettings;
        this.altairLicenseLostAction = licenseLostAction;
        this.limitedAltairUnitsAction = limitedAltairUnitsAction;
    }

    public AltairLicenseSettings getSettings() {
        return settings;
    }

    /**
     * Callers receive a BooleanSupplier through this consumer. The action may wait for a user
     * decision.
     */
    public Consumer<BooleanSupplier> getAltairLicenseLostAction() {
        return altairLicenseLostAction;
    }

    /**
     * Returns the limited-units action passed to the constructor.
     */
    public BiConsumer<Integer, Integer> getAltairLicenseCoresLimited() {
        return limitedAltairUnitsAction;
    }

    /**
     * The framework, thread and background thread getters delegate to solreVexSettings. A null
     * solreVexSettings fails here, not at construction.
     */
    @Override
    public LicenseFramework getPreferedLicenseFramework() {
        return solreVexSettings.getPreferedLicenseFramework();
    }

    public int getThreads() {
        return solreVexSettings.getThreads();
    }

    public int getReservedBackgroundThreads() {
        return solreVexSettings.getReservedBackgroundThreads();
    }
}
