/*
 * Describes one repository entry as the server returns it: its location, type, user, a date held
 * as a long, the stored object's class name, its latest revision and its size. It extends
 * Response, so it also carries whatever that base type holds. It is the element type of
 * FolderContentsResponse and the answer of entry calls such as getEntry, move and rename.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entryResponse", propOrder = {"location", "type", "user", "date", "ioObjectClassName", "latestRevision", "size", "sizeLong"})
public class EntryResponse extends Response {

    protected String location;
    protected String type;
    protected String user;
    // The date is a plain long, not an XML dateTime, so it reads as 0 when the element is missing.
    protected long date;
    protected String ioObjectClassName;
    protected int latestRevision;
    protected int size;
    // sizeLong is a boxed Long, so unlike size it can be null after unmarshalling; size defaults
    // to 0 when absent.
    protected Long sizeLong;

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long value) {
        this.date = value;
    }

    public String getIoObjectClassName() {
        return ioObjectClassName;
    }

    public void setIoObjectClassName(String value) {
        this.ioObjectClassName = value;
    }

    public int getLatestRevision() {
        return latestRevision;
    }

    public void setLatestRevision(int value) {
        this.latestRevision = value;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int value) {
        this.size = value;
    }

    public Long getSizeLong() {
        return sizeLong;
    }

    public void setSizeLong(Long value) {
        this.sizeLong = value;
    }

}
