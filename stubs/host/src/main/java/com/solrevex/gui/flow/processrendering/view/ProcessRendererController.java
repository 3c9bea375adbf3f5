/*
 * Stand-in for the absent host program: arranges the operators of a process view.
 */
package com.solrevex.gui.flow.processrendering.view;

import java.awt.geom.Rectangle2D;
import java.util.List;

import com.solrevex.gui.flow.processrendering.model.ProcessRendererModel;
import com.solrevex.io.process.ProcessLayoutXMLFilter;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;

public class ProcessRendererController {

	private final ProcessRendererView view;
	private final ProcessRendererModel model;

	public ProcessRendererController(ProcessRendererView view, ProcessRendererModel model) {
		this.view = view;
		this.model = model;
	}

	/** Moves the view so that the operators start at its top left; the stand-in draws them there. */
	public void autoFit() {
		view.repaint();
	}

	/** Places the operators of each subprocess in a row, in their order. */
	public void autoArrange(List<ExecutionUnit> units) {
		for (ExecutionUnit unit : units) {
			for (Operator operator : unit.getOperators()) {
				Rectangle2D rectangle = ProcessLayoutXMLFilter.getRowRectangle(operator);
				model.setOperatorRect(operator, rectangle);
				ProcessLayoutXMLFilter.setOperatorRectangle(operator, rectangle);
			}
		}
		view.repaint();
	}
}
