/*
 * Stand-in for the absent host program: keeps the annotations of operators with them, so that they
 * are written with the process.
 */
package com.solrevex.io.process;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.gui.flow.processrendering.annotations.model.OperatorAnnotation;

public final class AnnotationProcessXMLFilter {

	private static final String ANNOTATIONS_KEY = "operator_annotations";

	private AnnotationProcessXMLFilter() {}

	@SuppressWarnings("unchecked")
	public static void addOperatorAnnotation(OperatorAnnotation annotation) {
		List<OperatorAnnotation> annotations = (List<OperatorAnnotation>) annotation.getAttachedTo().getUserData(ANNOTATIONS_KEY);
		if (annotations == null) {
			annotations = new ArrayList<>();
			annotation.getAttachedTo().setUserData(ANNOTATIONS_KEY, annotations);
		}
		annotations.add(annotation);
	}
}
