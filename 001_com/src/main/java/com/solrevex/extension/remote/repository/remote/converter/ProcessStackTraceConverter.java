/*
 * Converts a process stack trace from the external model into the internal one through three
 * toInternal overloads, chosen by argument type: the trace, its element list, and a single
 * element. The trace overload calls the list overload, which calls the element overload for each
 * entry in order, so one call on a trace converts the whole tree. Only the external-to-internal
 * direction exists, and the private constructor throws.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.ProcessStackTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@link ProcessStackTrace} between internal and external model.
 *
 */
public final class ProcessStackTraceConverter {

	private ProcessStackTraceConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static ProcessStackTrace toInternal(com.ralvonor.repository.wsimport.ProcessStackTrace externalProcessStackTrace) {
		ProcessStackTrace internalProcessStackTrace = new ProcessStackTrace();
		// A null element list throws NullPointerException from forEach inside the list overload.
		internalProcessStackTrace.setElements(toInternal(externalProcessStackTrace.getElements()));
		return internalProcessStackTrace;
	}

	public static List<com.solrevex.repository.internal.remote.model.ProcessStackTraceElement> toInternal(List<com.ralvonor.repository.wsimport.ProcessStackTraceElement> externalProcessStackTraceElementList) {
		List<com.solrevex.repository.internal.remote.model.ProcessStackTraceElement> internalProcessStackTraceElementList = new ArrayList<>();
		externalProcessStackTraceElementList.forEach((element) -> internalProcessStackTraceElementList.add(toInternal(element)));
		return internalProcessStackTraceElementList;
	}

	/**
	 * Copies the apply count, execution time and operator name; no other part of an element is
	 * carried.
	 */
	public static com.solrevex.repository.internal.remote.model.ProcessStackTraceElement toInternal(com.ralvonor.repository.wsimport.ProcessStackTraceElement externalProcessStackTraceElement) {
		com.solrevex.repository.internal.remote.model.ProcessStackTraceElement internalProcessStackTraceElement = new com.solrevex.repository.internal.remote.model.ProcessStackTraceElement();
		internalProcessStackTraceElement.setApplyCount(externalProcessStackTraceElement.getApplyCount());
		internalProcessStackTraceElement.setExecutionTime(externalProcessStackTraceElement.getExecutionTime());
		internalProcessStackTraceElement.setOperatorName(externalProcessStackTraceElement.getOperatorName());
		return internalProcessStackTraceElement;
	}
}
