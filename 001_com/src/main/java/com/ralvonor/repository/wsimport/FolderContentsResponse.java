/*
 * Lists the entries of one folder on the server, with the folder's location, as the answer of
 * getFolderContents; each item is an EntryResponse.
 */
package com.ralvonor.repository.wsimport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folderContentsResponse", propOrder = {"location", "entries"})
public class FolderContentsResponse extends Response {

    protected String location;
    // nillable lets a list item travel as an xsi:nil element, which arrives as a null item.
    @XmlElement(nillable = true)
    protected List<EntryResponse> entries;

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    /** The live list: changes to it change this object. */
    public List<EntryResponse> getEntries() {
        // Created on first access, so callers never get null even when the XML had no entries;
        // there is no setter, so entries are added through this list.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

}
