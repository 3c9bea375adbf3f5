/*
 * Stand-in for the absent host program: the entries of a folder as the repository service lists them.
 */
package com.solrevex.repository.internal.remote.model;

import java.util.ArrayList;
import java.util.List;

public class FolderContentsResponse extends Response {

	private String location;
	private List<EntryResponse> entries = new ArrayList<>();

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<EntryResponse> getEntries() {
		return entries;
	}

	public void setEntries(List<EntryResponse> entries) {
		this.entries = entries;
	}
}
