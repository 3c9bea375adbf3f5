/*
 * Converts a plain status response between the internal and external models by copying its error
 * message and status in each direction. Each method returns a new object, and a null argument
 * throws NullPointerException at its first getter.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.Response;

/**
 * Converts {@link Response} between internal and external model.
 *
 */
public final class ResponseConverter {

	private ResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static Response toInternal(com.ralvonor.repository.wsimport.Response externalResponse) {
		Response internalResponse = new Response();
		internalResponse.setErrorMessage(externalResponse.getErrorMessage());
		internalResponse.setStatus(externalResponse.getStatus());
		return internalResponse;
	}

	/**
	 * Mirrors toInternal. Field values are copied as they are, with no mapping of status values.
	 */
	public static com.ralvonor.repository.wsimport.Response toExternal(Response internalResponse) {
		com.ralvonor.repository.wsimport.Response externalResponse = new com.ralvonor.repository.wsimport.Response();
		externalResponse.setErrorMessage(internalResponse.getErrorMessage());
		externalResponse.setStatus(internalResponse.getStatus());
		return externalResponse;
	}
}
