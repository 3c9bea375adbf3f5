package com.solrevex.extension.modelsimulator.ui.recent;

import com.solrevex.repository.RepositoryLocation;

/**
 * Listener to communicate with the UI when a recent entry was selected.
 *
 */
public interface DataOpeningListener {

    /**
     * Sets the given location as selected and opens the appropriate tabs.
     *
     * @param location
     *            the location to set
     */
    void setRepositoryLocation(RepositoryLocation location);

    /**
     * Opens the given location in the main UI.
     *
     * @param location
     *            the location to set
     */
    void openLocation(RepositoryLocation location);

}
