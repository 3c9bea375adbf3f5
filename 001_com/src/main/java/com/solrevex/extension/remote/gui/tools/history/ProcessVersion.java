package com.solrevex.extension.remote.gui.tools.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One revision of a process stored on a server, as the server's history lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessVersion {

    private String revision;
    private String date;
    private String author;

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
