/*
 * Serves as the registry JAXB consults to create each bound type of this package. Each method
 * returns a new, empty object for JAXB to fill while unmarshalling. The services name this class
 * in @XmlSeeAlso, which is how JAXB learns about all the types listed here.
 */
package com.ralvonor.repository.wsimport;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Makes the objects of the SOAP services' types.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Response itself can be created, for calls such as deleteEntry whose answer is only the base
     * type.
     */
    public Response createResponse() {
        return new Response();
    }

    public EntryResponse createEntryResponse() {
        return new EntryResponse();
    }

    public FolderContentsResponse createFolderContentsResponse() {
        return new FolderContentsResponse();
    }

    public ProcessContentsResponse createProcessContentsResponse() {
        return new ProcessContentsResponse();
    }

    public AccessRights createAccessRights() {
        return new AccessRights();
    }

    public ExecutionResponse createExecutionResponse() {
        return new ExecutionResponse();
    }

    public MacroDefinition createMacroDefinition() {
        return new MacroDefinition();
    }

    public PluginInfo createPluginInfo() {
        return new PluginInfo();
    }

    public ProcessContextWrapper createProcessContextWrapper() {
        return new ProcessContextWrapper();
    }

    public ProcessResponse createProcessResponse() {
        return new ProcessResponse();
    }

    public ProcessStackTrace createProcessStackTrace() {
        return new ProcessStackTrace();
    }

    public ProcessStackTraceElement createProcessStackTraceElement() {
        return new ProcessStackTraceElement();
    }
}
