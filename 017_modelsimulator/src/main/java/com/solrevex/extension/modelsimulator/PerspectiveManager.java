package com.solrevex.extension.modelsimulator;

import com.solrevex.tools.LogService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Manages {@link PerspectiveChanger} for all SolreVex modes. Use this instead of
 * {@link com.solrevex.gui.MainFrame#getPerspectiveController()}
 *
 */
public class PerspectiveManager {

    /**
     * One changer per mode. Registering a mode again replaces its earlier changer.
     */
    private static Map<SolreVexMode, PerspectiveChanger> perspectiveChangers = new HashMap<>();

    static {
        // FULL mode works without an explicit registration. Any other mode needs registerChanger
        // first.
        registerChanger(SolreVexMode.FULL, new PerspectiveChangerMainframe());
    }

    /**
     * Registers the given {@link PerspectiveChanger} for the given {@link SolreVexMode}. Call this once on startup.
     *
     * @param mode, must not be {@code null}
     * @param changer, must not be {@code null}
     */
    public static void registerChanger(SolreVexMode mode, PerspectiveChanger changer) {
        perspectiveChangers.put(mode, changer);
    }

    /**
     * Calls {@link PerspectiveChanger#show(String)} with the given perspective name.
     *
     * @param perspectiveName
     *            the name of the perspective
     */
    public static void showPerspective(String perspectiveName) {
        SolreVexMode currentMode = SolreVexMode.getCurrentMode();
        PerspectiveChanger changer = perspectiveChangers.get(currentMode);
        if (changer != null) {
            changer.show(perspectiveName);
        } else {
            // A missing changer is only logged. No exception is thrown and the perspective stays
            // unchanged.
            LogService.getRoot().log(Level.SEVERE, "Cannot change perspective to " + perspectiveName
                    + " since no changer was registered for mode " + currentMode);
        }
    }
}
