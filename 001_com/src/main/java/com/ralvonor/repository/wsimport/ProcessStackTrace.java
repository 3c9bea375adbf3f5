/*
 * Holds the operators of a process run as a list of ProcessStackTraceElement, kept in the order of
 * the XML and reached through ProcessResponse.getTrace.
 */
package com.ralvonor.repository.wsimport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processStackTrace", propOrder = {"elements"})
public class ProcessStackTrace {

    @XmlElement(nillable = true)
    protected List<ProcessStackTraceElement> elements;

    /** The live list: changes to it change this object. */
    public List<ProcessStackTraceElement> getElements() {
        // Created on first access, so an empty trace reads as an empty list, never null.
        if (elements == null) {
            elements = new ArrayList<>();
        }
        return elements;
    }

}
