/*
 * Stand-in for the absent host program: an execution queue of a team server.
 */
package com.solrevex.repository.internal.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerQueueInformation {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
