package com.solrevex.extension.remote.repository.remote;

/**
 * The content types sent as {@code Content-Type} when entries are stored on a server.
 */
public enum RMContentType {

    PROCESS("application/vnd.solrevex.process+xml"),
    IOOBJECT("application/vnd.solrevex.ioo"),
    METADATA("application/vnd.solrevex.metadata"),
    CONNECTION_INFORMATION("application/vnd.solrevex.connection+zip"),
    CONNECTION_METADATA("application/vnd.solrevex.connection-metadata+json");

    private final String contentTypeString;

    RMContentType(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }
}
