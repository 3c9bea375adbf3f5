package com.solrevex.extension.dataeditor.gui.table.generator;

import java.util.List;

import javax.swing.JPanel;

/**
 * Classes which implements this interface are responsible to generates new data for the data
 * editor.
 * 
 */
public interface ColumnDataGenerator {

    /**
     * Produces size values as strings, one per row of the new column.
     */
    public List<String> generateColumnData(int size);

    public JPanel getPanel();

    public String toString();

    public void refresh();

}
