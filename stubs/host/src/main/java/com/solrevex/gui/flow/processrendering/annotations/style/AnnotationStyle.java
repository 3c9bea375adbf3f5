/*
 * Stand-in for the absent host program: the colour and alignment of a process annotation.
 */
package com.solrevex.gui.flow.processrendering.annotations.style;

public class AnnotationStyle {

	private final AnnotationColor color;
	private final AnnotationAlignment alignment;

	public AnnotationStyle(AnnotationColor color, AnnotationAlignment alignment) {
		this.color = color;
		this.alignment = alignment;
	}

	public AnnotationAlignment getAnnotationAlignment() {
		return alignment;
	}
}
