package com.solrevex.extension.modelsimulator.columninfo;

/**
 * Interface that provides an I/O Object column's number of attributes and the attribute names for indices.
 *
 */
public interface ColumnAttributeNameProvider {

    /**
     * Returns the number of attributes.
     *
     * @return the number of attributes
     */
    int getNumberOfAttributes();

    /**
     * Returns the name of the attribute at the given {@code index}.
     *
     * @param index
     *            the attribute index
     * @return the attribute name
     */
    String getAttributeName(int index);

}
