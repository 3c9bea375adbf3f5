/*
 * Stand-in for the absent host program: keeps where operators are drawn in their subprocess, so
 * that it is written with the process. An operator not placed yet lies in a row after the ones
 * before it.
 */
package com.solrevex.io.process;

import java.awt.geom.Rectangle2D;

import com.solrevex.gui.flow.processrendering.draw.ProcessDrawer;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;

public final class ProcessLayoutXMLFilter {

	private static final String LAYOUT_KEY = "process_layout";

	private ProcessLayoutXMLFilter() {}

	public static Rectangle2D lookupOperatorRectangle(Operator operator) {
		Rectangle2D rectangle = (Rectangle2D) operator.getUserData(LAYOUT_KEY);
		return rectangle != null ? rectangle : getRowRectangle(operator);
	}

	/** Where the operator lies in a row after the ones before it in its subprocess. */
	public static Rectangle2D getRowRectangle(Operator operator) {
		ExecutionUnit unit = operator.getExecutionUnit();
		int index = unit == null ? 0 : unit.getIndexOfOperator(operator);
		return new Rectangle2D.Double(45 + index * 135, ProcessDrawer.GRID_Y_OFFSET, 90, 68);
	}

	public static void setOperatorRectangle(Operator operator, Rectangle2D rectangle) {
		operator.setUserData(LAYOUT_KEY, rectangle);
	}
}
