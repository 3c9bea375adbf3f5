package com.solrevex.extension.mdm;

/**
 * Listener for any changes of the list of {@link DeploymentLocation}s
 *
 */
public interface DeploymentLocationListener {

    /**
     * Called when a new {@link DeploymentLocation} is added.
     * @param manager the manager
     * @param location the deployment location
     */
    void deploymentLocationAdded(DeploymentLocationManager manager, DeploymentLocation location);

    /**
     * Called when a {@link DeploymentLocation} is removed.
     * @param manager the manager
     * @param location the deployment location
     */
    void deploymentLocationRemoved(DeploymentLocationManager manager, DeploymentLocation location);

    /**
     * Called when a new default {@link DeploymentLocation} is selected.
     * @param manager the manager
     * @param location the deployment location
     */
    void deploymentLocationNewDefault(DeploymentLocationManager manager, DeploymentLocation location);



}
