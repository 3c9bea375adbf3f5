/*
 * Stand-in for the absent host program: writes an example set as CSV: a header line of the names
 * (if wanted), then one line per example; missing values stay empty; nominal values in quotes (if
 * wanted, with quotes inside doubled); dates as "yyyy-MM-dd HH:mm:ss" (if wanted, else as
 * milliseconds).
 */
package com.solrevex.operator.io;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.tools.Tools;

public final class CSVExampleSetWriter {

	private CSVExampleSetWriter() {}

	public static void writeCSV(ExampleSet exampleSet, PrintWriter out, String columnSeparator, boolean quoteNominalValues,
			boolean writeAttribNames, boolean formatDate, OperatorProgress progress) {
		List<Attribute> attributes = new ArrayList<>();
		for (Iterator<Attribute> all = exampleSet.getAttributes().allAttributes(); all.hasNext();) {
			attributes.add(all.next());
		}
		if (writeAttribNames) {
			List<String> names = new ArrayList<>();
			for (Attribute attribute : attributes) {
				names.add(quoteNominalValues ? quote(attribute.getName()) : attribute.getName());
			}
			out.println(String.join(columnSeparator, names));
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		for (Example example : exampleSet) {
			List<String> cells = new ArrayList<>();
			for (Attribute attribute : attributes) {
				double value = example.getValue(attribute);
				if (Double.isNaN(value)) {
					cells.add("");
				} else if (attribute.isNominal()) {
					String text = attribute.getMapping().mapIndex((int) value);
					cells.add(quoteNominalValues ? quote(text) : text);
				} else if (attribute.isDateTime()) {
					cells.add(formatDate ? dateFormat.format(new Date((long) value)) : Long.toString((long) value));
				} else {
					cells.add(Tools.formatIntegerIfPossible(value, -1));
				}
			}
			out.println(String.join(columnSeparator, cells));
		}
		out.flush();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
