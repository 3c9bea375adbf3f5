package com.solrevex.gui.monitoring;

/**
 * Defines the different possible status a {@link ExecuteEntry} can have.
 * 
 */
public enum FilterType {
	/**
	 * Declaration order fixes ordinal() and the order of values(). Reordering changes both.
	 */
	RUNNING, COMPLETED, ERROR
}
