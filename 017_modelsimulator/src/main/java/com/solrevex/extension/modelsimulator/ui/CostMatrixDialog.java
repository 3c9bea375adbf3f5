/*
 * Shows a modal dialog with a CostMatrixTable built on a copy of the given cost matrix. An
 * editable dialog has Ok and Cancel buttons, while a read-only one has only Ok. Ok sets a flag
 * that getCostMatrix checks. Cancel or closing the window leaves the flag false, and the matrix
 * passed in is returned instead. Callers read getCostMatrix after the modal setVisible call
 * returns.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.SwingTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * This is a dialog that displays a cost matrix.  If the cost matrix is editable, this will display
 * the Ok and Cancel buttons and allow the cost matrix to be changed.  If it is read only, only
 * the Ok button is shown and the cost matrix cannot be changed.
 *
 */
public class CostMatrixDialog extends JDialog {

	private static final long serialVersionUID = -8930888826084407664L;
	
	private static final String EDITABLE_INTRO_TEXT = "<html>You can define costs for wrong predictions below. Please make sure to enter costs as negative numbers and benefits or gains as positive numbers.</html>";
	private static final String NON_EDITABLE_INTRO_TEXT = "<html>Below are the costs for wrong predictions.  Costs are shown as negative numbers and benefits or gains are shown as positive numbers.</html>";
	
	/**
	 * Set true only by Ok; Cancel or closing the window leaves it false, which makes getCostMatrix
	 * return the original.
	 */
	private boolean finished = false;
	
	private CostMatrix originalCostMatrix;
	private CostMatrix costMatrix;
	
	public CostMatrixDialog (Frame owner, CostMatrix costMatrix) {
		this (owner, costMatrix, true);
	}
	
	
	public CostMatrixDialog (Frame owner, CostMatrix costMatrix, boolean editable) {
		super (owner, editable ? "Define Costs for Wrong Predictions" : "Costs for Wrong Predictions", true);
		this.originalCostMatrix = costMatrix;
		// Cloned so the table works on a separate copy, leaving the caller's matrix as it was
		// passed in.
		this.costMatrix = (CostMatrix)costMatrix.clone ();
		
		initGUI (owner, editable);
	}

	
	private void initGUI (Frame owner, boolean editable) {
		SwingTools.setDialogIcon (this);
		setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		setLayout (new BorderLayout ());
		
		JEditorPane introText = new JEditorPane ("text/html", editable ? EDITABLE_INTRO_TEXT : NON_EDITABLE_INTRO_TEXT);
		introText.setEditable (false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));

		introText.setEditorKit(hed);
		introText.setContentType("text/html");


		// Installing the editor kit replaces the document, so the intro text is set again here to
		// render with the updated stylesheet.
		introText.setText (editable ? EDITABLE_INTRO_TEXT : NON_EDITABLE_INTRO_TEXT);
		introText.setEditable (false);
		introText.setBackground (getBackground ());
		introText.setBorder (BorderFactory.createEmptyBorder (20, 20, 20, 20));
		add (introText, BorderLayout.NORTH);
		
		// The table receives the clone, never originalCostMatrix.
		CostMatrixTable table = new CostMatrixTable (costMatrix, editable, getBackground (), true);
		table.setBorder (BorderFactory.createEmptyBorder (0, 20, 20, 20));
		add (table, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
		buttonPanel.setBorder (BorderFactory.createEmptyBorder (0, 20, 20, 20));
		JButton okButton = new JButton ("Ok");
		okButton.addActionListener (e -> {
			finished = true;
			dispose ();
		});
		buttonPanel.add (okButton);
		if (editable) {
			JButton cancelButton = new JButton ("Cancel");
			cancelButton.addActionListener (e -> {
				finished = false;
				dispose ();
			});
			buttonPanel.add (cancelButton);
		}
		add (buttonPanel, BorderLayout.SOUTH);
		
		pack ();
		
		// The fixed 800 by 600 size replaces the size pack computed; pack still lays out the
		// components first.
		setSize (new Dimension (800, 600));
		setLocationRelativeTo (owner);
	}
	
	
	/**
	 * After Ok this returns the copy, even when read-only, where it is unchanged. Otherwise it
	 * returns the same object given to the constructor.
	 */
	public CostMatrix getCostMatrix () {
		if (finished) {
			return costMatrix;
		}
		else {
			return originalCostMatrix;
		}
	}
}
