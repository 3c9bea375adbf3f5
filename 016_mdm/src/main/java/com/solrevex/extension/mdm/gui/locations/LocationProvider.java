package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.mdm.DeploymentLocation;

/**
 * Provides access to the location without further callbacks.
 */
public interface LocationProvider {

	/**
	 * Returns the location the implementor currently holds, without registering any callback.
	 */
	DeploymentLocation getCurrentLocation();
}
