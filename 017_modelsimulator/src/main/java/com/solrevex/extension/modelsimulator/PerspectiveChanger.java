package com.solrevex.extension.modelsimulator;

/**
 * Interface for changing perspectives in different SolreVex modes. Can be ignored if no change is necessary.
 *
 */
public interface PerspectiveChanger {

    /**
     * Open the perspective with the given name.
     *
     * @param perspectiveName
     * 		the name
     */
    void show(String perspectiveName);
}
