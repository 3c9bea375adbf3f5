/*
 * Reports one process run as the server sees it: its id, the process's location, a state string,
 * start and completion times, an exception text, the locations it wrote and a trace of the
 * operators it ran. getProcessInfo returns it, and unlike the answer types above it does not
 * extend Response.
 */
package com.ralvonor.repository.wsimport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processResponse", propOrder = {"id", "processLocation", "state", "startTime", "completionTime", "exception", "outputLocations", "trace"})
public class ProcessResponse {

    // The id is a primitive int, so a missing element reads as 0.
    protected int id;
    protected String processLocation;
    protected String state;
    // Both times are xsd:dateTime calendars and stay null when the server leaves them out.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar completionTime;
    // The exception arrives as text, not as a Java exception, and is null when none is sent.
    protected String exception;
    @XmlElement(nillable = true)
    protected List<String> outputLocations;
    // May be null; its elements list is created only when ProcessStackTrace.getElements is called.
    protected ProcessStackTrace trace;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getProcessLocation() {
        return processLocation;
    }

    public void setProcessLocation(String value) {
        this.processLocation = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

    public XMLGregorianCalendar getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(XMLGregorianCalendar value) {
        this.completionTime = value;
    }

    public String getException() {
        return exception;
    }

    public void setException(String value) {
        this.exception = value;
    }

    /** The live list: changes to it change this object. */
    public List<String> getOutputLocations() {
        // Created on first access, so callers never get null; there is no setter.
        if (outputLocations == null) {
            outputLocations = new ArrayList<>();
        }
        return outputLocations;
    }

    public ProcessStackTrace getTrace() {
        return trace;
    }

    public void setTrace(ProcessStackTrace value) {
        this.trace = value;
    }

}
