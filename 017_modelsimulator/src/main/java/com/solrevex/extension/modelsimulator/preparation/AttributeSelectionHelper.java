/*
 * Points an operator at the given columns through one regular expression and returns a short note
 * naming them. The expression is an alternation of every quoted column name, while the note keeps
 * only the first five names.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.operator.Operator;
import com.solrevex.operator.tools.AttributeSubsetSelector;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Helper class for the removing attributes operation
 */
public class AttributeSelectionHelper {

	private static final int MAX_ATTRIBUTES_FOR_NOTE = 5;

	public static String setAttributeSelectionParameters (Operator operator, List<SelectedColumn> selectedColumns) {
		operator.setParameter("attribute_filter_type", AttributeSubsetSelector.CONDITION_NAMES[3]);
		StringBuilder noteBuilder = new StringBuilder();
		StringBuilder removeExpression = new StringBuilder();
		int noteCounter = 0;
		boolean noteDone = false;
		// we build a regular expression to remove the columns
		boolean first = true;
		for (SelectedColumn column : selectedColumns) {
			if (!first) {
				if (noteCounter < MAX_ATTRIBUTES_FOR_NOTE) {
					noteBuilder.append(", ");
				} else {
					// At the sixth column noteCounter is 5, so the remaining count is appended
					// once and names stop. For example, seven columns give "a, b, c, d, e [2
					// more]", exactly five give no suffix, and an empty list leaves both strings
					// empty.
					if (!noteDone) {
						noteBuilder.append(" [").append(FormatTools.formatInt(selectedColumns.size() - MAX_ATTRIBUTES_FOR_NOTE)).append(" more]");
						noteDone = true;
					}
				}
				removeExpression.append("|");
			}
			if (!noteDone) {
				noteBuilder.append(column.getAttributeName());
			}
			// Quoting makes names with regex characters, such as dots or brackets, match
			// literally.
			removeExpression.append(Pattern.quote(column.getAttributeName()));
			first = false;
			noteCounter++;
		}

		operator.setParameter("regular_expression", removeExpression.toString());

		return noteBuilder.toString();
	}

}
