package com.solrevex.extension.mdm.gui.tools;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A simple {@link Box}, which simply has its orientation set to X_AXIS.
 *
 */
public class StatsBar extends Box {

	private static final long serialVersionUID = 829153890528124474L;
	
	/**
	 * Creates a new Stats bar with white background.
	 */
	public StatsBar() {
		this(Color.WHITE);
	}

	/**
	 * Creates a new Stats bar.
	 * 
	 * @param bgColor the background color to use
	 */
	public StatsBar(Color bgColor) {
		// Boxes are laid out left to right. Each StatsBox keeps its own right gap, so no struts
		// are needed.
		super(BoxLayout.X_AXIS);
		this.initGUI(bgColor);
	}
	
	/**
	 * Creates the UI.
	 * 
	 * @param bgColor the background color	
	 */
	private void initGUI(Color bgColor) {
		this.setBackground(bgColor);
	}

	/**
	 * Adds a StatsBox to the box.
	 * 
	 * @param statsBox the Stats box
	 */
	public void addStatsBox(StatsBox statsBox) {
		this.add(statsBox);
	}
	
}
