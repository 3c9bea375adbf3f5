/*
 * Returns a stored process at a location as text, the answer of getProcessContents for one
 * revision; storeProcess sends such text back as processXML.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processContentsResponse", propOrder = {"location", "contents"})
public class ProcessContentsResponse extends Response {

    protected String location;
    protected String contents;

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String value) {
        this.contents = value;
    }

}
