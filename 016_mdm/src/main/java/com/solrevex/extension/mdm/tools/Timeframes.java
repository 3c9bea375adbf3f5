/*
 * Lists preset look-back windows, each with a display label and a length in days. toString returns
 * the label, so lists of these constants show it.
 */
package com.solrevex.extension.mdm.tools;

public enum Timeframes {

	LAST_QUARTER("Last Quarter", 90),
	LAST_MONTH("Last Month", 30),
	LAST_WEEK("Last Week", 7),
	LAST_DAY("Last Day", 1);

	private String text;
	
	private int numberOfDays;
	
	private Timeframes(String text, int numberOfDays) {
		this.text = text;
		this.numberOfDays = numberOfDays;
	}
	
	public String getText() {
		return this.text;
	}
	
	public int getNumberOfDays() {
		return this.numberOfDays;
	}
	
	public String toString() {
		return this.text;
	}
}
