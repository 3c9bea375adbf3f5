/*
 * Shows one deployment type as a clickable card with a rounded border, a bold name and a short
 * description. Releasing the mouse anywhere on the card passes the card's type and the event to
 * the listener given at construction. The card never selects itself; setSelected restyles its
 * border and name, and the caller decides which card is marked as chosen.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DeploymentTypePanel extends JPanel {
	private static final long serialVersionUID = 623272149143853022L;

	/**
	 * The two choices a card can show: name is the card's header and the toString result, and
	 * description is the line under it.
	 */
	enum DeploymentTypes {
		SIMPLE("Simple", "Only data and (grouped) model needed."),
		FULL("Full", "Deploy full set of model artifacts.");

		private String name;
		private String description;


		DeploymentTypes(String name, String description) {
			this.name = name;
			this.description = description;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private DeploymentTypes deploymentType;
	private JLabel headerLabel;
	/**
	 * Kept so that setSelected can change the color and thickness of the border that is already
	 * installed.
	 */
	private RoundedCornerBorder roundedCornerBorder;
	private DeploymentTypeListener typeListener;

	DeploymentTypePanel(DeploymentTypeListener listener, DeploymentTypes callbackValue) {
		deploymentType = callbackValue;
		typeListener = listener;

		initGUI();
	}

	private void initGUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		roundedCornerBorder = new RoundedCornerBorder(ChartTools.NEUTRAL_LIGHT_COLOR, ChartTools.HIGHLIGHTED_BACKGROUND_LIGHT_COLOR, 1, 30);
		setBorder(roundedCornerBorder);

		// add label
		add(Box.createVerticalGlue());

		headerLabel = new JLabel(deploymentType.name);
		headerLabel.setVerticalTextPosition(JLabel.BOTTOM);
		headerLabel.setHorizontalTextPosition(JLabel.CENTER);
		headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		headerLabel.setFont(getFont().deriveFont(Font.BOLD, 18));
		headerLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
		add(headerLabel);

		JLabel introLabel = new JLabel(deploymentType.description);
		introLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
		introLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		introLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		add(introLabel);

		// Glue above the header and here below the description keeps both labels centered
		// vertically in the card.
		add(Box.createVerticalGlue());

		// Fires for any mouse button, and always reports the type the card was built with.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				typeListener.handleSelection(deploymentType, e);
			}
		});
	}

	DeploymentTypes getType() {
		return deploymentType;
	}

	/**
	 * A selected card gets the highlight color and thickness 2 on both border and header; an
	 * unselected card goes back to the neutral colors and thickness 1. repaint is needed because
	 * the border object is changed in place.
	 */
	void setSelected(boolean selected) {
		if (selected) {
			roundedCornerBorder.setStrokeColor(ChartTools.HIGHLIGHT_COLOR);
			roundedCornerBorder.setThickness(2);
			headerLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
			repaint();
		} else {
			roundedCornerBorder.setStrokeColor(ChartTools.NEUTRAL_LIGHT_COLOR);
			roundedCornerBorder.setThickness(1);
			headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
			repaint();
		}
	}

}
