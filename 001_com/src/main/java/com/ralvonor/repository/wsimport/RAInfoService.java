/*
 * Declares the JAX-WS operations a client proxy calls to read the server's status; none takes an
 * argument, and each answers under the element name "return".
 */
package com.ralvonor.repository.wsimport;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The information service of the server: its version, memory, load and installed extensions.
 */
@WebService(name = "RAInfoService", targetNamespace = "http://service.web.rapidanalytics.de/")
@XmlSeeAlso({ObjectFactory.class})
public interface RAInfoService {

    @WebMethod
    @WebResult(name = "return")
    String getVersionNumber();

    // The memory figures come back as strings, not numbers, so callers must parse them.
    @WebMethod
    @WebResult(name = "return")
    String getFreeMemory();

    @WebMethod
    @WebResult(name = "return")
    double getSystemLoadAverage();

    @WebMethod
    @WebResult(name = "return")
    String getTotalMemory();

    @WebMethod
    @WebResult(name = "return")
    String getMaxMemory();

    // The server's start time, as an xsd:dateTime calendar.
    @WebMethod
    @WebResult(name = "return")
    XMLGregorianCalendar getUpSince();

    @WebMethod
    @WebResult(name = "return")
    List<PluginInfo> getInstalledPlugins();
}
