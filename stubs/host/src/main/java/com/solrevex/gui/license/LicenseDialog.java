/*
 * Stand-in for the absent host program: the licence dialog. It shows the active licence; the
 * licence server of the stand-in refuses every activation, so none can be entered.
 */
package com.solrevex.gui.license;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.gui.SolreVexGUI;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LicenseDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public LicenseDialog() {
		super(SolreVexGUI.getMainFrame(), "License", ModalityType.APPLICATION_MODAL);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("<html>Active license: " + ProductConstraintManager.INSTANCE.getActiveLicense().getProductEdition()
				+ "<br>The license server refuses every activation.</html>"), BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		panel.add(close, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
