/*
 * Adapts a Swing TableColumnModel so that attributes are its columns, counted and indexed in the
 * model's current column order.
 */
package com.solrevex.extension.modelsimulator.columninfo;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implementation of {@link ColumnAttributeNameProvider} which wraps a given {@link TableColumnModel}.
 */
public class TableColumnModelAttributeNameProvider implements ColumnAttributeNameProvider {

	private TableColumnModel columnModel;

	/**
	 * Constructor
	 */
	public TableColumnModelAttributeNameProvider(TableColumnModel columnModel) {
		this.columnModel = columnModel;
	}


	@Override
	public int getNumberOfAttributes() {
		return columnModel.getColumnCount();
	}

	@Override
	public String getAttributeName(int index) {
		TableColumn column = columnModel.getColumn(index);
		// The header value is cast to String, so a non-String header throws ClassCastException and
		// a null header yields null.
		return (String) column.getHeaderValue();
	}

}
