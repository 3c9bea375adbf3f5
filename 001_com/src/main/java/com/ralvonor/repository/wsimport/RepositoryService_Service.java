/*
 * Builds a JAX-WS client from a WSDL at a given URL. The constructor binds the service's QName,
 * and getRepositoryServicePort returns a proxy that implements RepositoryService for the port of
 * that name.
 */
package com.ralvonor.repository.wsimport;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The client of the repository service, made from the service's WSDL.
 */
@WebServiceClient(name = "RepositoryService", targetNamespace = "http://service.web.rapidanalytics.de/")
public class RepositoryService_Service extends Service {

    private static final QName REPOSITORYSERVICE_QNAME = new QName("http://service.web.rapidanalytics.de/", "RepositoryService");

    public RepositoryService_Service(URL wsdlLocation) {
        super(wsdlLocation, REPOSITORYSERVICE_QNAME);
    }

    @WebEndpoint(name = "RepositoryServicePort")
    public RepositoryService getRepositoryServicePort() {
        // The namespace and port name must match the WSDL, or getPort cannot find the port.
        return super.getPort(new QName("http://service.web.rapidanalytics.de/", "RepositoryServicePort"), RepositoryService.class);
    }
}
