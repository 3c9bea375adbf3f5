/*
 * Clickable card that shows one LocationTypes value inside a rounded border: its name as a bold
 * header with its description below. When the mouse is released over the panel, it passes its type
 * and the mouse event to the listener given at construction. The owner calls setSelected to
 * highlight a card, which restyles the stored border and the header. The panel does not coordinate
 * selection with other panels itself.
 */
package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Display the type of location
 */
class LocationTypePanel extends JPanel {
	private static final long serialVersionUID = 623272149143853022L;
	private LocationTypes locationType;
	private JLabel headerLabel;
	private RoundedCornerBorder roundedCornerBorder;
	private LocationTypeListener typeListener;

	/**
	 * The two location kinds, each with a display name and a description for its card; toString
	 * returns the display name.
	 */
	enum LocationTypes {
		LOCAL("Local", "Only local deployments - no web service integrations are possible."),
		REMOTE("Remote", "Stores all deployments on an AI Hub with full integration possibilities.");

		private String name;
		private String description;

		LocationTypes(String name, String description) {
			this.name = name;
			this.description = description;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * callbackValue is both what the card displays and what it reports back to the listener.
	 */
	LocationTypePanel(LocationTypeListener listener, LocationTypes callbackValue) {
		this.locationType = callbackValue;
		initGUI(listener);
	}

	private void initGUI(LocationTypeListener listener) {
		this.typeListener = listener;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Kept in a field so that setSelected can change the stroke colour and thickness of this
		// same border.
		this.roundedCornerBorder = new RoundedCornerBorder(ChartTools.NEUTRAL_LIGHT_COLOR, ChartTools.HIGHLIGHTED_BACKGROUND_LIGHT_COLOR, 1, 30);
		setBorder(this.roundedCornerBorder);

		// Glue above and below the labels centres them vertically in the card.
		add(Box.createVerticalGlue());

		this.headerLabel = new JLabel(this.locationType.name);
		this.headerLabel.setVerticalTextPosition(JLabel.BOTTOM);
		this.headerLabel.setHorizontalTextPosition(JLabel.CENTER);
		this.headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		// Both fonts are derived from the panel's own font, changing only the style and size.
		this.headerLabel.setFont(getFont().deriveFont(Font.BOLD, 18.0f));
		this.headerLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		this.headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
		add(this.headerLabel);

		JLabel introLabel = new JLabel(this.locationType.description);
		introLabel.setFont(getFont().deriveFont(Font.PLAIN, 12.0f));
		introLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		introLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		add(introLabel);

		add(Box.createVerticalGlue());

		// listener
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				typeListener.handleSelection(locationType, e);
			}
		});
	}

	LocationTypes getType() {
		return locationType;
	}

	/**
	 * Changes the shared border object in place and repaints so the change shows: a thickness of 2
	 * and the highlight colour when selected, 1 and neutral colours otherwise.
	 */
	void setSelected(boolean selected) {
		if (selected) {
			this.roundedCornerBorder.setStrokeColor(ChartTools.HIGHLIGHT_COLOR);
			this.roundedCornerBorder.setThickness(2);
			this.headerLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
			repaint();
		} else {
			this.roundedCornerBorder.setStrokeColor(ChartTools.NEUTRAL_LIGHT_COLOR);
			this.roundedCornerBorder.setThickness(1);
			this.headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
			repaint();
		}
	}
}
