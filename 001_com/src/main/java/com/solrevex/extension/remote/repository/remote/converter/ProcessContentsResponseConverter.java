/*
 * Converts the response that carries a process's contents between the internal and external
 * models, copying contents, location, error message and status unchanged in both directions. Each
 * method builds a new target object. Nothing is validated, so empty or null field values pass
 * straight through. The private constructor throws to prevent instantiation.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.ProcessContentsResponse;

/**
 * Converts {@link ProcessContentsResponse} between internal and external model.
 *
 */
public final class ProcessContentsResponseConverter {

	private ProcessContentsResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	/**
	 * A null argument throws NullPointerException at the getContents call.
	 */
	public static ProcessContentsResponse toInternal(com.ralvonor.repository.wsimport.ProcessContentsResponse externalProcessContentsResponse) {
		ProcessContentsResponse internalProcessContentsResponse = new ProcessContentsResponse();
		internalProcessContentsResponse.setContents(externalProcessContentsResponse.getContents());
		internalProcessContentsResponse.setLocation(externalProcessContentsResponse.getLocation());
		internalProcessContentsResponse.setErrorMessage(externalProcessContentsResponse.getErrorMessage());
		internalProcessContentsResponse.setStatus(externalProcessContentsResponse.getStatus());
		return internalProcessContentsResponse;
	}

	/**
	 * Fields are set in the same order as in toInternal, so the two methods are easy to compare
	 * when a field is added.
	 */
	public static com.ralvonor.repository.wsimport.ProcessContentsResponse toExternal(ProcessContentsResponse internalProcessContentsResponse) {
		com.ralvonor.repository.wsimport.ProcessContentsResponse externalProcesContentsResponse = new com.ralvonor.repository.wsimport.ProcessContentsResponse();
		externalProcesContentsResponse.setContents(internalProcessContentsResponse.getContents());
		externalProcesContentsResponse.setLocation(internalProcessContentsResponse.getLocation());
		externalProcesContentsResponse.setErrorMessage(internalProcessContentsResponse.getErrorMessage());
		externalProcesContentsResponse.setStatus(internalProcessContentsResponse.getStatus());
		return externalProcesContentsResponse;
	}
}
