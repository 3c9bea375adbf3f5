/*
 * Answers a request to run a process with the time of its first run, as an XML dateTime, and a job
 * id; it extends Response and is returned by both executeProcess calls.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executionResponse", propOrder = {"firstExecution", "jobId"})
public class ExecutionResponse extends Response {

    // Mapped to xsd:dateTime, so it is written with date and time, not as a plain date.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar firstExecution;
    protected int jobId;

    public XMLGregorianCalendar getFirstExecution() {
        return firstExecution;
    }

    public void setFirstExecution(XMLGregorianCalendar value) {
        this.firstExecution = value;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int value) {
        this.jobId = value;
    }

}
