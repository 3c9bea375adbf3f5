/*
 * Stand-in for the absent host program: a group's rights on an entry.
 */
package com.solrevex.repository.internal.remote.model;

public class AccessRights {

	private String group;
	private boolean read;
	private boolean write;
	private boolean execute;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean getWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	public boolean getExecute() {
		return execute;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}
}
