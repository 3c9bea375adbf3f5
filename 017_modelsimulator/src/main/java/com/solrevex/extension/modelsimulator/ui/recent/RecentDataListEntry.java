/*
 * Holds a display name and an absolute repository path; each entry is stored in the recent list
 * and written to the history file as two consecutive lines.
 */
package com.solrevex.extension.modelsimulator.ui.recent;

/**
 * Class representing an entry in the location list.
 */
class RecentDataListEntry {

    private String entryName;
    private String absoluteRepositoryPath;

    RecentDataListEntry(String entryName, String absoluteRepositoryPath) {
        this.entryName = entryName;
        this.absoluteRepositoryPath = absoluteRepositoryPath;
    }

    String getEntryName() {
        return entryName;
    }

    String getAbsoluteRepositoryPath() {
        return absoluteRepositoryPath;
    }
}
