/*
 * Stand-in for the absent host program: an entry that holds a stored object (data, a model, ...).
 */
package com.solrevex.repository;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.tools.ProgressListener;

public interface IOObjectEntry extends DataEntry {

	String TYPE_NAME = "data";

	@Override
	default String getType() {
		return TYPE_NAME;
	}

	IOObject retrieveData(ProgressListener listener) throws RepositoryException;

	MetaData retrieveMetaData() throws RepositoryException;

	void storeData(IOObject data, Operator callingOperator, ProgressListener listener) throws RepositoryException;

	/** The class of the stored object, or null if it is not known. */
	Class<? extends IOObject> getObjectClass();
}
