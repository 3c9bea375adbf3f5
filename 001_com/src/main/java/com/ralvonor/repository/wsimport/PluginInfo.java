/*
 * Names one installed extension and its version as two strings, the element type of the list that
 * RAInfoService.getInstalledPlugins returns.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pluginInfo", propOrder = {"name", "version"})
public class PluginInfo {

    protected String name;
    protected String version;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
