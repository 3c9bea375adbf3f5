package com.solrevex.extension.modelsimulator.ui.switches;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToggleButton;

/**
 * This switch button is a JToggleButton which can act as a boolean switch. The appearance and the position of the
 * switch button can be redefined by overriding and replacing the paintComponent method.
 *
 */
public class SwitchButton extends JToggleButton {

	private static final long serialVersionUID = -7137277511612601850L;
	private BasicStroke stroke = new BasicStroke(2);
	private Color activatedColor;
	private Color inactivatedColor;
	private Color background;

	/**
	 * Creates a new switch button instance. By default the inactivated color is {@link ChartTools#NEUTRAL2_COLOR}.
	 *
	 * @param activatedColor
	 *            The color to show in case switch is activated.
	 * @param background
	 *            The background color of the component.
	 */
	public SwitchButton(Color activatedColor, Color background) {
		this(activatedColor, ChartTools.NEUTRAL2_COLOR, background);
	}

	/**
	 * Creates a new switch button instance.
	 *
	 * @param activatedColor
	 *            The color to show in case switch is activated.
	 * @param inactivatedColor
	 *            The color to show in case switch is deactivated.
	 * @param background
	 *            The background color of the component.
	 */
	public SwitchButton(Color activatedColor, Color inactivatedColor, Color background) {
		super();
		this.activatedColor = activatedColor;
		this.inactivatedColor = inactivatedColor;
		this.background = background;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(40, 20);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		// Apply the shared chart rendering hints.
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);

		g2.setColor(background);
		// This fills the whole component, so the corners outside the rounded track show the
		// background colour.
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (isEnabled()) {
			if (isSelected()) {
				g2.setColor(activatedColor);
			} else {
				g2.setColor(inactivatedColor);
			}
		} else {
			g2.setColor(ChartTools.NEUTRAL_LIGHTEST2_COLOR);
		}
		g2.setStroke(stroke);
		// The track is always drawn 40x20 at the top-left, matching the preferred size. An arc of
		// 20 equals the height, so both ends are full half-circles.
		g2.fillRoundRect(0, 0, 40, 20, 20, 20);

		int xPos;
		if (isSelected()) {
			g2.setColor(Color.WHITE);
			// The 16px knob at x=22 ends at 38, leaving a 2px gap inside the 40px track on the
			// right.
			xPos = 22;
		} else {
			// This mirrors the selected position, leaving a 2px gap on the left.
			xPos = 2;
			g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
		}

		// A disabled switch always gets a white knob, whatever its selection.
		if (!isEnabled()) {
			g2.setColor(Color.WHITE);
		}
		g2.fillOval(xPos, 2, 16, 16);
	}

}
