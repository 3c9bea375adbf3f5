package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JTextField;

/**
 * To be used in conjuction with a TextFieldWithAction.  Clears the field.
 *
 */
public class ClearFieldAction extends ResourceAction {

	private static final long serialVersionUID = 4956197910785631979L;
	
	private static final ImageIcon CLEAR_FILTER_HOVERED_ICON = SwingTools.createIcon("16/x-mark_orange.png");
	
	private JTextField sourceField;
	private ClearFieldListener listener;
	
	/**
	 * Private; instances are created only through generateClearActionField, which binds the action
	 * to its field.
	 */
	private ClearFieldAction (JTextField sourceField, ClearFieldListener listener) {
		// "clear_filter" is the resource key for the action's label and icon.
		super (true, "clear_filter", new Object[0]);
		
		this.sourceField = sourceField;
		this.listener = listener;
	}
	
	
    /**
     * Clear the field.
     */
	@Override
	public void loggedActionPerformed (ActionEvent e) {
		sourceField.setText(null);
		// Focus goes back to the field so the user can type right away.
		sourceField.requestFocusInWindow();
		
		// The listener is optional and is notified only after the text is cleared.
		if (listener != null) {
			listener.clearField ();
		}
	}
	
	
	/**
	 * Generate a TextFieldWithAction that has a ClearFieldAction associated with it.
	 * @return the TextFieldWithAction
	 */
	public static TextFieldWithAction generateClearActionField (JTextField field) {
		return generateClearActionField (field, null);
	}
	
	
	/**
	 * Generate a TextFieldWithAction that has a ClearFieldAction associated with it.
	 * @return the TextFieldWithAction
	 */
	public static TextFieldWithAction generateClearActionField (JTextField field, ClearFieldListener listener) {
		return new TextFieldWithAction (field, new ClearFieldAction (field, listener), CLEAR_FILTER_HOVERED_ICON) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// Adds 6 pixels to the preferred height; the width is unchanged.
				return new Dimension (super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
	}
}
