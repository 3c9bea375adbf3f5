package com.solrevex.extension.modelsimulator.ui.switches;

/**
 * Generic interface for any objects which want to be notified when a {@link SwitchComponent} changes.
 *
 */
public interface SwitchListener {

	/**
	 * Tells the listeners that the state of the switch component changed.
	 *
	 * @param switchComponent
	 *            the component that sends the notification
	 * @param isSelected
	 *            whether it is selected after the change
	 */
	public void switched(final SwitchComponent switchComponent, final boolean isSelected);
}
