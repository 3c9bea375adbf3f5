/*
 * Stand-in for the absent host program: the state the process view draws: the selected operators,
 * where each operator is drawn, and whether an operator source (such as a recommended operator) is
 * hovered, so the view can hint where it would go.
 */
package com.solrevex.gui.flow.processrendering.model;

import com.solrevex.gui.flow.processrendering.draw.ProcessDrawUtils;
import com.solrevex.gui.flow.processrendering.draw.ProcessDrawer;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessRendererModel {

	private final List<Runnable> miscListeners = new CopyOnWriteArrayList<>();
	private volatile boolean operatorSourceHovered;
	private final List<Operator> selectedOperators = new CopyOnWriteArrayList<>();
	private final Map<Operator, Rectangle2D> operatorRects = new WeakHashMap<>();

	/** The selected operators, in the order they were selected. */
	public List<Operator> getSelectedOperators() {
		return new ArrayList<>(selectedOperators);
	}

	public void clearOperatorSelection() {
		selectedOperators.clear();
		fireMiscChanged();
	}

	public void addOperatorToSelection(Operator operator) {
		if (!selectedOperators.contains(operator)) {
			selectedOperators.add(operator);
		}
		fireMiscChanged();
	}

	/**
	 * Where the operator is drawn, to be changed in place. An operator not placed yet is placed in a
	 * row after the operators before it in its subprocess.
	 */
	public Rectangle2D getOperatorRect(Operator operator) {
		return operatorRects.computeIfAbsent(operator, op -> {
			ExecutionUnit unit = op.getExecutionUnit();
			int index = unit == null ? 0 : unit.getIndexOfOperator(op);
			return new Rectangle2D.Double(45 + index * 135, ProcessDrawer.GRID_Y_OFFSET, 90, ProcessDrawUtils.calcHeighForOperator(op));
		});
	}

	public void setOperatorRect(Operator operator, Rectangle2D rect) {
		operatorRects.put(operator, rect);
	}

	public boolean isOperatorSourceHovered() {
		return operatorSourceHovered;
	}

	public void setOperatorSourceHovered(boolean operatorSourceHovered) {
		this.operatorSourceHovered = operatorSourceHovered;
	}

	/** Called by the view to be told of fireMiscChanged. */
	public void addMiscChangeListener(Runnable listener) {
		miscListeners.add(listener);
	}

	/** Tells the view that the model changed, so it draws again. */
	public void fireMiscChanged() {
		for (Runnable listener : miscListeners) {
			listener.run();
		}
	}
}
