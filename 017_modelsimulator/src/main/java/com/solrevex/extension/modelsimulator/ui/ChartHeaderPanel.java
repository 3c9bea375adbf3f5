package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Creates a panel that has a chart with a header.
 *
 */
public class ChartHeaderPanel extends JPanel {

	private static final long serialVersionUID = 40937222645368291L;
	
	private JLabel headerLabel;
	
	/**
	 * Creates a panel that has a chart with the designated header and an empty border on the bottom
	 * of the header (of size 12) to provide some separation.
	 * @param header: the header
	 * @param chartComponent: the chart component
	 */
	public ChartHeaderPanel (String header, JComponent chartComponent) {
		// Defaults to a 12-pixel gap under the header.
		this (header, chartComponent, 12);
	}
	
	
	/**
	 * Creates a panel that has a chart with the designated header.  Allows for an empty border on the bottom
	 * of the header to provide some separation.
	 * @param header: the header
	 * @param chartComponent: the chart component
	 * @param headerBottomBorder: the width of the bottom border to be added to the header
	 */
	public ChartHeaderPanel (String header, JComponent chartComponent, int headerBottomBorder) {
		
		setLayout (new BorderLayout ());
		setBackground (Color.white);
		
		JPanel headerPanel = new JPanel ();
		headerPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
		headerLabel = new JLabel ();
		headerLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		// Must come after headerLabel is created, since setHeaderText writes to it.
		setHeaderText(header);
		// Only the bottom edge gets a border, giving the gap between header and chart.
		headerLabel.setBorder (BorderFactory.createEmptyBorder (0, 0, headerBottomBorder, 0));
		add (headerLabel, BorderLayout.NORTH);
		
		add (chartComponent, BorderLayout.CENTER);
	}
	
	
	/**
	 * Set the text of the header.
	 * @param headerText: new text of the header
	 */
	public void setHeaderText (String headerText) {
		// The text is inserted into HTML unescaped, so markup characters in it are interpreted; it
		// is shown as an h2 heading.
		headerLabel.setText ("<html><h2>" + headerText + "</h2></html>");
	}
	
	
	/**
	 * Set the color of the header
	 * @param color: new color of the header
	 */
	public void setHeaderColor (Color color) {
		headerLabel.setForeground (color);
	}
}
