package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle button that behaves like the {@link WebButton}
 *
 */
public class WebIconToggleButton extends JToggleButton {

	/** serial version UID */
	private static final long serialVersionUID = 4788655458461302719L;

	/** the color used by toggled buttons */
	private static final Color TOGGLED_BACKGROUND_COLOR = ChartTools.NEUTRAL3_COLOR;

	/** flag indicating whether the mouse is hovering above the button */
	private boolean hovering = false;

	/** the normal icon */
	private Icon normalIcon;

	/** the highlighted icon */
	private Icon highlightIcon;

	/** the disabled icon */
	private Icon disabledIcon;

	/** the white icon */
	private Icon whiteIcon;

	/** the mouse adapter that handles hovering */
	private MouseAdapter mouseAdapter = new MouseAdapter() {

		@Override
		public void mouseEntered(MouseEvent e) {
			hovering = true;
			repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			hovering = false;
			repaint();
		}
	};

	/** the listener that resets the painting after the button has been pressed */
	private ActionListener actionListener = e -> {
		// reset
		hovering = false;
		repaint();
	};


	/**
	 * Creates a new {@link WebIconToggleButton}
	 *
	 * @param iconAction
	 * 		the action that handles button presses
	 */
	public WebIconToggleButton(IconAction iconAction) {
		// iconAction must not be null; initGUI reads its icons.
		super(iconAction);
		initGUI(iconAction);
	}

	/**
	 * Initializes the GUI
	 *
	 * @param iconAction
	 * 		the action that handles button presses
	 */
	private void initGUI(IconAction iconAction) {
		setFont(getFont().deriveFont(Font.BOLD, 14.0f));
		normalIcon = iconAction.getNormalIcon();
		highlightIcon = iconAction.getHighlightIcon();
		disabledIcon = iconAction.getDisabledIcon();
		whiteIcon = iconAction.getWhiteIcon();
		setIcon(normalIcon);
		// All drawing is done in paintComponent, so Swing's own border, focus ring and fill are
		// off.
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		addMouseListener(mouseAdapter);
		addActionListener(actionListener);
	}

	/**
	 * Paints the {@link WebIconToggleButton}
	 *
	 * @param g
	 * 		the {@link Graphics} object
	 */
	@Override
	protected void paintComponent(final Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		Icon icon = normalIcon;

		// Selected fill is inset 4px left and right, 1px top and 2px bottom. For example, 40x30
		// gives a 32x27 shape at (4,1).
		if (isSelected()) {
			icon = whiteIcon;

			if (isEnabled()) {
				g2.setPaint(TOGGLED_BACKGROUND_COLOR);
			} else {
				g2.setPaint(Color.WHITE);
			}
			Shape backgroundShape = new RoundRectangle2D.Double(4.0f, 1.0f, getWidth() - 8, getHeight() - 3,
					WebButton.ARC, WebButton.ARC);
			g2.fill(backgroundShape);
			g2.setColor(Color.WHITE);
		} else {
			// Hovering changes the look only while unselected.
			if (hovering) {
				g2.setColor(WebButton.HOVERING_FONT_COLOR);
				icon = highlightIcon;
			} else {
				g2.setColor(WebButton.NORMAL_FONT_COLOR);
			}
		}

		// Disabled overrides color and icon, selected or not.
		if (!isEnabled()) {
			g2.setColor(WebButton.DISABLED_FONT_COLOR);
			icon = disabledIcon;
		}

		// Paint the icon
		if (icon != null) {
			// Only the icon is painted, centered in the full bounds; the action's text is never
			// drawn here.
			icon.paintIcon(this, g2, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
		}
	}
}
