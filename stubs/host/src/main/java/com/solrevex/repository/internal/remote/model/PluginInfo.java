/*
 * Stand-in for the absent host program: an extension installed on a team server.
 */
package com.solrevex.repository.internal.remote.model;

public class PluginInfo {

	private String name;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
