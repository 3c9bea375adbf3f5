/*
 * Stand-in for the absent host program: what a team server tells of itself (api/rest/instance).
 */
package com.solrevex.repository.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrevex.gui.tools.VersionNumber;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceData {

	@JsonIgnore
	private int responseCode;
	private String serverVersion;
	private String coreVersion;
	private boolean fullyInitialized;
	private String productEdition;
	private String userOrigin;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/** The server's version, or null if it did not tell it. */
	@JsonIgnore
	public VersionNumber getServerVersion() {
		return serverVersion == null ? null : new VersionNumber(serverVersion);
	}

	/** The version of the server's core; where it is not told, that of the server. */
	@JsonIgnore
	public VersionNumber getServerCoreVersion() {
		return coreVersion == null ? getServerVersion() : new VersionNumber(coreVersion);
	}

	@JsonProperty("serverVersion")
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	@JsonProperty("coreVersion")
	public void setCoreVersion(String coreVersion) {
		this.coreVersion = coreVersion;
	}

	public boolean isFullyInitialized() {
		return fullyInitialized;
	}

	public void setFullyInitialized(boolean fullyInitialized) {
		this.fullyInitialized = fullyInitialized;
	}

	/** The server's licence edition, e.g. "free" or "unlimited". */
	public String getProductEdition() {
		return productEdition;
	}

	public void setProductEdition(String productEdition) {
		this.productEdition = productEdition;
	}

	/** Where the server's user accounts come from, e.g. "internal" or "saml". */
	public String getUserOrigin() {
		return userOrigin;
	}

	public void setUserOrigin(String userOrigin) {
		this.userOrigin = userOrigin;
	}
}
