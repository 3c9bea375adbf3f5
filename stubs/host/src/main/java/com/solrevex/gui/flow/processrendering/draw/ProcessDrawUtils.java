/*
 * Stand-in for the absent host program: the sizes and the grid of operators in the process view.
 * An operator is as high as its header plus one row for each port of its longer side.
 */
package com.solrevex.gui.flow.processrendering.draw;

import com.solrevex.operator.Operator;

import java.awt.Point;
import java.awt.geom.Point2D;

public final class ProcessDrawUtils {

	private static final int GRID_SIZE = 15;
	private static final int HEADER_HEIGHT = 30;
	private static final int PORT_ROW_HEIGHT = 20;
	private static final int MIN_OPERATOR_HEIGHT = 70;

	private ProcessDrawUtils() {}

	public static double calcHeighForOperator(Operator operator) {
		int ports = Math.max(operator.getInputPorts().getAllPorts().size(), operator.getOutputPorts().getAllPorts().size());
		return Math.max(MIN_OPERATOR_HEIGHT, HEADER_HEIGHT + ports * PORT_ROW_HEIGHT);
	}

	/** The grid point nearest to the point. */
	public static Point snap(Point2D point) {
		return new Point((int) Math.round(point.getX() / GRID_SIZE) * GRID_SIZE, (int) Math.round(point.getY() / GRID_SIZE) * GRID_SIZE);
	}
}
