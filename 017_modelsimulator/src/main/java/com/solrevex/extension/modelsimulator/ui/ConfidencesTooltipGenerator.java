/*
 * Turns one category chart cell into a tooltip showing its column key and its value formatted as a
 * percent.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.tools.Tools;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * This generates the tool tips.
 *
 */
public class ConfidencesTooltipGenerator implements CategoryToolTipGenerator {
	
    @Override
    public String generateToolTip(CategoryDataset dataset, int row, int column) {
    	// The row only selects which value is read; the label always shows the column key, never
    	// the row key.
    	return dataset.getColumnKey(column) + ": " + Tools.formatPercent(dataset.getValue(row, column).doubleValue());
    }
}
