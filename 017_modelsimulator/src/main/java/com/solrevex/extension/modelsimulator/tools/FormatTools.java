/*
 * Formats numbers for display through two shared formatters set up once in a static block: whole
 * numbers with grouping separators, and fractions as percentages.
 */
package com.solrevex.extension.modelsimulator.tools;

import java.text.NumberFormat;

/**
 * A tool class that offers methods for number formatting (e.g. percentages)
 * 
 */
public class FormatTools {
	
	final private static NumberFormat PERCENT = NumberFormat.getPercentInstance();
	
	final private static NumberFormat FORMAT = NumberFormat.getIntegerInstance();
	
	static {
		// With no fraction digits, 0.456 is shown as 46%.
		PERCENT.setMinimumFractionDigits(0);
		PERCENT.setMaximumFractionDigits(0);
		FORMAT.setGroupingUsed(true);
	}
	
	public static String formatInt (int value) {
		return FORMAT.format(value);
	}
	
	public static String formatPercent (double value) {
		// NaN is shown as a question mark instead of being passed to the formatter.
		if (Double.isNaN(value)) {
			return "?";
		}
		
		return PERCENT.format(value);
	}

}
