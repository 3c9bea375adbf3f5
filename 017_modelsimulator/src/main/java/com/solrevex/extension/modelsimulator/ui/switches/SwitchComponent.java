package com.solrevex.extension.modelsimulator.ui.switches;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Any switch component that can be selected/deselected and notifies its listeners upon changes.
 *
 */
public abstract class SwitchComponent extends JPanel {

	private static final long serialVersionUID = 7211891633631081867L;
	private List<SwitchListener> listeners = new LinkedList<SwitchListener>();

	/**
	 * <p>
	 * Adds a listener which is notified when the switch changes.
	 * </p>
	 *
	 * @param listener
	 *            the listener to add
	 */
	public void addListener(final SwitchListener listener) {
		// Duplicates are not filtered, so a listener added twice is notified twice. A remove call
		// drops only one occurrence.
		listeners.add(listener);
	}

	/**
	 * <p>
	 * Removes a listener which is notified when the switch changes.
	 * </p>
	 *
	 * @param listener
	 *            the listener to remove
	 */
	public void removeListener(final SwitchListener listener) {
		listeners.remove(listener);
	}

	/**
	 * <p>
	 * Notifies all listeners that the switch was changed. Must be called whenever the selection of the switch changed.
	 * </p>
	 */
	public void notifyListeners() {
		// Listeners must not add or remove listeners from within switched(). Doing so changes the
		// list during this iteration and causes a ConcurrentModificationException.
		for (SwitchListener listener : listeners) {
			// This passes the subclass's isSelected(), which means enabled and selected, so a
			// disabled switch reports false.
			listener.switched(this, isSelected());
		}
	}

	/**
	 * <p>
	 * Gets the ID of this switch.
	 * </p>
	 *
	 * @return an identifier of this switch
	 */
	public abstract Object getSwitchID();

	/**
	 * Gets the parameters needed to restore the switch state as a map of Strings to Strings.
	 *
	 * @return the map of parameters
	 */
	public abstract Map<String, String> getParameters();

	/**
	 * @return If this switch is enabled and selected.
	 */
	public abstract boolean isSelected();

	/**
	 * Initializes the selection of the switch, including making it visible and enabling or making editable according to
	 * what the process model wants.
	 *
	 * @param processModel
	 *            a model that contains the recipe for generating the training data set, as well as previous selections
	 */
	public abstract void initializeSelectionState(ModelWizardProcessModel processModel);

	/**
	 * Removes any error labels from the switch.
	 */
	public abstract void clearErrorLabel();
}
