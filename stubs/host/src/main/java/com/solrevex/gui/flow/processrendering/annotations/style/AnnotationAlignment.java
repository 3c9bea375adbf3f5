/*
 * Stand-in for the absent host program: the text alignments of process annotations.
 */
package com.solrevex.gui.flow.processrendering.annotations.style;

public enum AnnotationAlignment {
	LEFT, CENTER, RIGHT
}
