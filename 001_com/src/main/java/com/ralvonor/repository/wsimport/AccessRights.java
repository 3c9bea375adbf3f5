/*
 * Carries one group's read, write and execute permissions as a JAXB bean, bound to the
 * accessRights schema type and exchanged as a list by the repository service's access-rights
 * calls.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly, so the getters and setters play no
 * part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "accessRights", propOrder = {"group", "read", "write", "execute"})
public class AccessRights {

    protected String group;
    protected boolean read;
    protected boolean write;
    protected boolean execute;

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean value) {
        this.read = value;
    }

    public boolean getWrite() {
        return write;
    }

    public void setWrite(boolean value) {
        this.write = value;
    }

    public boolean getExecute() {
        return execute;
    }

    public void setExecute(boolean value) {
        this.execute = value;
    }

}
