/*
 * Holds a column picked for an operation: its attribute name, an int value type and an optional
 * annotation. Ordering, equality and hashing use only the name, so two selections of one attribute
 * with different types or annotations count as equal, and a sorted or hashed collection keeps one
 * of them.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.dataviewer.ColumnAnnotation;
import com.solrevex.extension.modelsimulator.tools.OntologyDisplayNames;

import java.io.Serializable;

/**
 * The model for a selected column.
 *
 */
public class SelectedColumn implements Comparable<SelectedColumn>, Serializable {

    private static final long serialVersionUID = 8315353314692182011L;
    private String attributeName;
    private int valueType;
    /**
     * Stays null until setColumnAnnotation is called, and plays no part in equals or hashCode.
     */
    private ColumnAnnotation columnAnnotation = null;

    public SelectedColumn(String attributeName, int valueType) {
        this.attributeName = attributeName;
        this.valueType = valueType;
    }

    /**
     * Return the name of the attribute.
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Returns the value type.
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * Set the annotation
     */
    public void setColumnAnnotation(ColumnAnnotation columnAnnotation) {
        this.columnAnnotation = columnAnnotation;
    }

    /**
     * Returns the column annotation.
     */
    public ColumnAnnotation getColumnAnnotation() {
        return columnAnnotation;
    }

    @Override
    public String toString() {
        // A value type of 0 shows the bare name; any other value appends the display name for that
        // type in parentheses after the name.
        if (0 == valueType) {
            return attributeName;
        } else {
            return attributeName + " (" + OntologyDisplayNames.getDisplayName(valueType) + ")";
        }
    }

    @Override
    public int compareTo(SelectedColumn o) {
        // Case-sensitive string order, which agrees with equals since both look only at the name.
        return attributeName.compareTo(o.attributeName);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SelectedColumn)) {
            return false;
        } else {
            SelectedColumn o = (SelectedColumn) other;
            return attributeName.equals(o.attributeName);
        }
    }

    @Override
    public int hashCode() {
        return attributeName.hashCode();
    }

}
