package com.solrevex.extension.modelsimulator;

/**
 * Enum for the different SolreVex modes that might be supported by this extension.
 * 
 * <p>
 * For Turbo Prep and Auto Model there might be a {@link PerspectiveChanger} for each mode.
 *
 */
public enum SolreVexMode {
    
    FULL,
    LIGHT;

    /**
     * Fixed at FULL, so getCurrentMode never returns LIGHT.
     */
    private static final SolreVexMode CURRENT = FULL;

    /**
     * @return the SolreVex Mode that we are currently running in.
     */
    public static SolreVexMode getCurrentMode() {
        return CURRENT;
    }

}
