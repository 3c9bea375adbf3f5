/*
 * Key-and-icon pair stored as a result tree node's user object; toString returns the key, so the
 * key becomes the displayed label.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import javax.swing.Icon;

public class ResultTreeEntry {

    private String key;
    private Icon icon;

    ResultTreeEntry(String key, Icon icon) {
        this.key = key;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return key;
    }
}
