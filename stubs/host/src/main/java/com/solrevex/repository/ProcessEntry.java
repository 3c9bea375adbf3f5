/*
 * Stand-in for the absent host program: an entry that holds a process as XML.
 */
package com.solrevex.repository;

public interface ProcessEntry extends DataEntry {

	String TYPE_NAME = "process";

	@Override
	default String getType() {
		return TYPE_NAME;
	}

	String retrieveXML() throws RepositoryException;

	void storeXML(String xml) throws RepositoryException;
}
