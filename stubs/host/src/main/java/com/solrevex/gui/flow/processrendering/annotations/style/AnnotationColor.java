/*
 * Stand-in for the absent host program: the background colours of process annotations.
 */
package com.solrevex.gui.flow.processrendering.annotations.style;

public enum AnnotationColor {
	YELLOW, TRANSPARENT
}
