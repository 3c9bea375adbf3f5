package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.gui.flow.processrendering.annotations.AnnotationDrawUtils;
import com.solrevex.gui.flow.processrendering.annotations.model.OperatorAnnotation;
import com.solrevex.gui.flow.processrendering.annotations.style.AnnotationAlignment;
import com.solrevex.gui.flow.processrendering.annotations.style.AnnotationColor;
import com.solrevex.gui.flow.processrendering.annotations.style.AnnotationStyle;
import com.solrevex.io.process.AnnotationProcessXMLFilter;
import com.solrevex.io.process.ProcessLayoutXMLFilter;
import com.solrevex.operator.Operator;

import java.util.Map;

/**
 * Data object that contains the results from converting a {@link DataPath} into a {@link com.solrevex.Process}.
 * 
 */
public class ProcessResult {

	private static final AnnotationStyle ANNOTATION_STYLE = new AnnotationStyle(AnnotationColor.TRANSPARENT, AnnotationAlignment.CENTER);

	private com.solrevex.Process process;
	private Operator entryForAutoArrangement;
	private Map<Operator, String> annotations;

	/**
	 * Creates an object to store the process result.
	 * 
	 * @param process
	 *            The process.
	 * @param annotations
	 *            The annotations.
	 * @param entryForAutoArrangement
	 *            The process entry point for automatic arrangement.
	 */
	ProcessResult(com.solrevex.Process process, Map<Operator, String> annotations, Operator entryForAutoArrangement) {
		this.process = process;
		this.annotations = annotations;
		this.entryForAutoArrangement = entryForAutoArrangement;
	}

	/**
	 * Returns the process.
	 * 
	 * @return The process to return.
	 */
	public com.solrevex.Process getProcess() {
		return process;
	}

	/**
	 * Returns the process entry point for automatic arrangement.
	 * 
	 * @return The process entry point for automatic arrangement.
	 */
	public Operator getEntryForAutoArrangement() {
		return entryForAutoArrangement;
	}

	/**
	 * Adds all annotations of the result to the process using the utility class {@link AnnotationProcessXMLFilter}.
	 */
	public void addAllAnnotations() {
		// Entries with a null comment are skipped, so those operators get no annotation.
		for (Operator operator : annotations.keySet()) {
			String comment = annotations.get(operator);
			if (comment == null) {
				continue;
			}

			// The annotation is 126 px wide, so subtracting 63 centres it under the operator, and
			// it starts 7 px below the operator's bottom edge. For example, a centre x of 200
			// gives a span of 137 to 263.
			int x = (int) ProcessLayoutXMLFilter.lookupOperatorRectangle(operator).getCenterX() - 63;
			int y = (int) ProcessLayoutXMLFilter.lookupOperatorRectangle(operator).getMaxY() + 7;

			// Height is measured at the same 126 px width so that the text wraps as it will be
			// drawn.
			int height = AnnotationDrawUtils.getContentHeight(AnnotationDrawUtils.createStyledCommentString(comment, ANNOTATION_STYLE), 126, AnnotationDrawUtils.ANNOTATION_FONT);
			boolean overflowing = false;
			// The height is capped at 2000 and flagged as overflowing, and it is raised to at
			// least 30. A measured 12 becomes 30, and 2500 becomes 2000 with overflow set.
			if (height > 2000) {
				height = 2000;
				overflowing = true;
			}

			OperatorAnnotation annotation = new OperatorAnnotation(comment, ANNOTATION_STYLE, operator, false, false, x, y, 126, Math.max(30, height));
			annotation.setOverflowing(overflowing);
			AnnotationProcessXMLFilter.addOperatorAnnotation(annotation);
		}

	}

}
