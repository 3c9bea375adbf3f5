/*
 * Stand-in for the absent host program: a process's XML at a revision.
 */
package com.solrevex.repository.internal.remote.model;

public class ProcessContentsResponse extends Response {

	private String location;
	private String contents;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
