/*
 * Mutable holder pairing a location string with a list of remote vault creation records, with
 * plain getters and setters and no validation.
 */
package com.solrevex.extension.remote.repository.remote.model;

import com.solrevex.repository.internal.remote.RemoteCreateVaultInformation;

import java.util.List;

public class VaultEntry {
    private String location;
    /**
     * The setter stores the given list reference as is, and it stays null until setEntries is
     * called.
     */
    private List<RemoteCreateVaultInformation> entries;


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<RemoteCreateVaultInformation> getEntries() {
        return entries;
    }

    public void setEntries(List<RemoteCreateVaultInformation> entries) {
        this.entries = entries;
    }
}
