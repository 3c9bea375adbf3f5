/*
 * Stand-in for the absent host program: a text field with an action button at its right end.
 */
package com.solrevex.gui.tools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldWithAction extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField field;

	public TextFieldWithAction(JTextField field, Action action, Icon hoverIcon) {
		super(new BorderLayout());
		this.field = field;
		JButton button = new JButton(action);
		button.setText(null);
		button.setRolloverIcon(hoverIcon);
		button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		button.setContentAreaFilled(false);
		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	public JTextField getField() {
		return field;
	}
}
