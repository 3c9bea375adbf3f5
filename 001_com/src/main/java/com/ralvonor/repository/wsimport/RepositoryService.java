/*
 * Declares the JAX-WS repository operations that the proxy from RepositoryService_Service exposes.
 * Each call takes server paths as strings and answers with Response or a subclass that carries
 * entry, folder or process data. Group names and access rights come back as lists. The Java
 * parameter names differ from the names sent over the wire: for example, parentLocation is sent as
 * "location" in createBlob but as "parentLocation" in makeFolder.
 */
package com.ralvonor.repository.wsimport;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The repository service of the server: folders, entries, processes with their revisions, and
 * access rights. Locations are server paths such as "/home/data".
 */
@WebService(name = "RepositoryService", targetNamespace = "http://service.web.rapidanalytics.de/")
@XmlSeeAlso({ObjectFactory.class})
public interface RepositoryService {

    @WebMethod
    @WebResult(name = "return")
    List<String> getAllGroupNames();

    @WebMethod
    @WebResult(name = "return")
    EntryResponse createBlob(@WebParam(name = "location") String parentLocation, @WebParam(name = "name") String blobName);

    // Takes the process location and answers with only the base Response.
    @WebMethod
    @WebResult(name = "return")
    Response startNewRevision(@WebParam(name = "location") String processLocation);

    @WebMethod
    @WebResult(name = "return")
    FolderContentsResponse getFolderContents(@WebParam(name = "location") String folderLocation);

    @WebMethod
    @WebResult(name = "return")
    Response deleteEntry(@WebParam(name = "location") String entryLocation);

    @WebMethod
    @WebResult(name = "return")
    EntryResponse makeFolder(@WebParam(name = "parentLocation") String parentLocation,
            @WebParam(name = "subfolderName") String subfolderName);

    // revisionNumber picks the stored revision whose text is returned; as an int it is always
    // sent.
    @WebMethod
    @WebResult(name = "return")
    ProcessContentsResponse getProcessContents(@WebParam(name = "location") String entryLocation,
            @WebParam(name = "revisionNumber") int revisionNumber);

    @WebMethod
    @WebResult(name = "return")
    Response storeProcess(@WebParam(name = "location") String entryLocation, @WebParam(name = "processXML") String processXML,
            @WebParam(name = "lastTimestamp") XMLGregorianCalendar lastTimestamp);

    // Moves the entry at location under newParentFolder, sent as "newParent", and answers with an
    // EntryResponse.
    @WebMethod
    @WebResult(name = "return")
    EntryResponse move(@WebParam(name = "location") String location, @WebParam(name = "newParent") String newParentFolder);

    @WebMethod
    @WebResult(name = "return")
    List<AccessRights> getAccessRights(@WebParam(name = "location") String entryLocation);

    // Sends the whole list for the entry; each AccessRights names a group and its three flags.
    @WebMethod
    @WebResult(name = "return")
    Response setAccessRights(@WebParam(name = "location") String entryLocation,
            @WebParam(name = "accessRights") List<AccessRights> accessRights);

    @WebMethod
    @WebResult(name = "return")
    EntryResponse rename(@WebParam(name = "location") String location, @WebParam(name = "newName") String newName);

    @WebMethod
    @WebResult(name = "return")
    EntryResponse getEntry(@WebParam(name = "location") String entryLocation);
}
