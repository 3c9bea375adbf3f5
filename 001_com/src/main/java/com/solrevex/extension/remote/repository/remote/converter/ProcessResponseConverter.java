/*
 * Converts a process execution result from the external web-service model into the internal one;
 * there is no internal-to-external direction. Scalar fields such as times, id, state and exception
 * are copied directly. The output locations are copied into a new ArrayList, and the stack trace
 * is converted by ProcessStackTraceConverter.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.ProcessResponse;

import java.util.ArrayList;

/**
 * Converts {@link ProcessResponse} between internal and external model.
 *
 */
public final class ProcessResponseConverter {

	private ProcessResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static ProcessResponse toInternal(com.ralvonor.repository.wsimport.ProcessResponse externalProcessResponse) {
		ProcessResponse internalProcessResponse = new ProcessResponse();
		internalProcessResponse.setCompletionTime(externalProcessResponse.getCompletionTime());
		internalProcessResponse.setException(externalProcessResponse.getException());
		internalProcessResponse.setId(externalProcessResponse.getId());
		// The ArrayList constructor throws NullPointerException if the external output locations
		// are null.
		internalProcessResponse.setOutputLocations(new ArrayList<>(externalProcessResponse.getOutputLocations()));
		internalProcessResponse.setProcessLocation(externalProcessResponse.getProcessLocation());
		internalProcessResponse.setStartTime(externalProcessResponse.getStartTime());
		internalProcessResponse.setState(externalProcessResponse.getState());
		internalProcessResponse.setTrace(ProcessStackTraceConverter.toInternal(externalProcessResponse.getTrace()));
		return internalProcessResponse;
	}

}
