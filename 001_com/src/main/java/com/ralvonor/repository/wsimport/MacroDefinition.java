/*
 * One macro of a process context as a key and value pair, the element type of
 * ProcessContextWrapper's macros list; neither string is checked.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "macroDefinition", propOrder = {"key", "value"})
public class MacroDefinition {

    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
