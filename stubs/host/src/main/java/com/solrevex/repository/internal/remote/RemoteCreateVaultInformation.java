/*
 * Stand-in for the absent host program: a secret value to keep in a team server's vault.
 */
package com.solrevex.repository.internal.remote;

public class RemoteCreateVaultInformation {

	private String group;
	private String name;
	private String value;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
