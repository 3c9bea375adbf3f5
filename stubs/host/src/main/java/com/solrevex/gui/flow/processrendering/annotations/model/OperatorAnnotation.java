/*
 * Stand-in for the absent host program: a comment shown below an operator of a process, at a place
 * and size.
 */
package com.solrevex.gui.flow.processrendering.annotations.model;

import java.awt.geom.Rectangle2D;

import com.solrevex.gui.flow.processrendering.annotations.style.AnnotationStyle;
import com.solrevex.operator.Operator;

public class OperatorAnnotation {

	private final String comment;
	private final AnnotationStyle style;
	private final Operator attachedTo;
	private final Rectangle2D location;
	private boolean overflowing;

	/** Colored and resized are the user's choices the host remembers; the stand-in keeps none. */
	public OperatorAnnotation(String comment, AnnotationStyle style, Operator attachedTo, boolean colored, boolean resized, int x, int y,
			int width, int height) {
		this.comment = comment;
		this.style = style;
		this.attachedTo = attachedTo;
		this.location = new Rectangle2D.Double(x, y, width, height);
	}

	public Operator getAttachedTo() {
		return attachedTo;
	}

	/** Whether the text is longer than the annotation shows. */
	public void setOverflowing(boolean overflowing) {
		this.overflowing = overflowing;
	}
}
