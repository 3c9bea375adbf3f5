/*
 * Carries the context a process runs with on the server: input and output repository locations and
 * macro definitions, each as a list. It is passed to executeProcessSimple and executeProcessCron.
 * The three lists start as null and each getter creates its list on first access and returns it
 * live. There are no setters, so callers fill the context by adding to those lists.
 */
package com.ralvonor.repository.wsimport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processContextWrapper", propOrder = {"inputRepositoryLocations", "outputRepositoryLocations", "macros"})
public class ProcessContextWrapper {

    // nillable: null items travel as xsi:nil elements.
    @XmlElement(nillable = true)
    protected List<String> inputRepositoryLocations;
    @XmlElement(nillable = true)
    protected List<String> outputRepositoryLocations;
    @XmlElement(nillable = true)
    protected List<MacroDefinition> macros;

    /** The live list: changes to it change this object. */
    public List<String> getInputRepositoryLocations() {
        if (inputRepositoryLocations == null) {
            inputRepositoryLocations = new ArrayList<>();
        }
        return inputRepositoryLocations;
    }

    /** The live list: changes to it change this object. */
    public List<String> getOutputRepositoryLocations() {
        if (outputRepositoryLocations == null) {
            outputRepositoryLocations = new ArrayList<>();
        }
        return outputRepositoryLocations;
    }

    /** The live list: changes to it change this object. */
    public List<MacroDefinition> getMacros() {
        if (macros == null) {
            macros = new ArrayList<>();
        }
        return macros;
    }

}
