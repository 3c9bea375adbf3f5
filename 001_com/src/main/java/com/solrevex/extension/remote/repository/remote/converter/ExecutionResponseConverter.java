/*
 * Converts the result of starting an execution between the internal and external models, copying
 * the first-execution value, job id, error message and status in both directions. Only single
 * objects are handled; there are no list overloads. Each method creates a new target object and
 * returns it without changing the source, and the private constructor throws so the class stays
 * static-only.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.ExecutionResponse;

/**
 * Converts {@link ExecutionResponse} between internal and external model.
 *
 */
public final class ExecutionResponseConverter {

	private ExecutionResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	/**
	 * A null argument throws NullPointerException at the first getter call.
	 */
	public static ExecutionResponse toInternal(com.ralvonor.repository.wsimport.ExecutionResponse externalExecutionResponse) {
		ExecutionResponse internalExecutionResponse = new ExecutionResponse();
		internalExecutionResponse.setFirstExecution(externalExecutionResponse.getFirstExecution());
		internalExecutionResponse.setJobId(externalExecutionResponse.getJobId());
		internalExecutionResponse.setErrorMessage(externalExecutionResponse.getErrorMessage());
		internalExecutionResponse.setStatus(externalExecutionResponse.getStatus());
		return internalExecutionResponse;
	}

	public static com.ralvonor.repository.wsimport.ExecutionResponse toExternal(ExecutionResponse internalExecutionResponse) {
		com.ralvonor.repository.wsimport.ExecutionResponse externalExecutionResponse = new com.ralvonor.repository.wsimport.ExecutionResponse();
		externalExecutionResponse.setFirstExecution(internalExecutionResponse.getFirstExecution());
		externalExecutionResponse.setJobId(internalExecutionResponse.getJobId());
		externalExecutionResponse.setErrorMessage(internalExecutionResponse.getErrorMessage());
		externalExecutionResponse.setStatus(internalExecutionResponse.getStatus());
		return externalExecutionResponse;
	}
}
