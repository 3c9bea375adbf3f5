/*
 * Stand-in for the absent host program: the state of a process execution.
 */
package com.solrevex.repository.internal.remote.model;

import java.util.ArrayList;
import java.util.List;

public class ProcessResponse {

	private int id;
	private String processLocation;
	private String state;
	private javax.xml.datatype.XMLGregorianCalendar startTime;
	private javax.xml.datatype.XMLGregorianCalendar completionTime;
	private String exception;
	private List<String> outputLocations = new ArrayList<>();
	private ProcessStackTrace trace;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProcessLocation() {
		return processLocation;
	}

	public void setProcessLocation(String processLocation) {
		this.processLocation = processLocation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public javax.xml.datatype.XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(javax.xml.datatype.XMLGregorianCalendar startTime) {
		this.startTime = startTime;
	}

	public javax.xml.datatype.XMLGregorianCalendar getCompletionTime() {
		return completionTime;
	}

	public void setCompletionTime(javax.xml.datatype.XMLGregorianCalendar completionTime) {
		this.completionTime = completionTime;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public List<String> getOutputLocations() {
		return outputLocations;
	}

	public void setOutputLocations(List<String> outputLocations) {
		this.outputLocations = outputLocations;
	}

	public ProcessStackTrace getTrace() {
		return trace;
	}

	public void setTrace(ProcessStackTrace trace) {
		this.trace = trace;
	}
}
