package com.solrevex.gui;

import com.solrevex.job.entity.Hardware;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Icon to be used in the {@link JMenuItem}s before the Hardware text shown in
 * {@link ExecuteInCloudDropDownButton}.
 *
 */
public class ExecuteInCloudMenuItemIcon implements Icon {

	private static final Color DEFAULT_CIRCLE_BACKGROUND_COLOR = new Color(215, 233, 205);

	/**
	 * The icon reserves 80x80 px. The circle is inset by MARGIN, which gives a 70 px circle.
	 */
	private static final int ICON_HEIGHT = 80;
	private static final int ICON_WIDTH = 80;
	private static final int MARGIN = 10;
	private static final int TEXT_START_HEIGHT = ICON_HEIGHT - 50;
	private static final int TEXT_MARGIN = MARGIN / 2;

	private static final String ICON_FONT_NAME = UIManager.getFont("MenuItem.font").getFamily();
	private static final Font BIG_ICON_FONT = new Font(ICON_FONT_NAME, Font.BOLD, 15);
	private static final Font MEDIUM_ICON_FONT = new Font(ICON_FONT_NAME, Font.BOLD, 12);
	private static final Font SMALL_ICON_FONT = new Font(ICON_FONT_NAME, Font.PLAIN, 10);

	private static final String CREDITS = I18N.getGUIMessage("gui.label.hardware.credits.label");
	private static final String CREDIT = I18N.getGUIMessage("gui.label.hardware.credit.label");
	private static final String TO_START = I18N.getGUIMessage("gui.label.hardware.tostart.label");

	private final Hardware hw;
	private final Color backgroundColor;
	private final Color circleColor;
	private final Color fontColor;
	private JMenuItem menuItem;

	/**
	 * Creates an instance for the given {@link Hardware} and {@link JMenuItem}
	 *
	 * @param menuItem
	 * 			that uses this icon representation
	 * @param hw
	 * 			{@link Hardware} that should be displayed as an icon
	 */
	protected ExecuteInCloudMenuItemIcon(JMenuItem menuItem, Hardware hw) {
		this(menuItem, hw, DEFAULT_CIRCLE_BACKGROUND_COLOR, Color.BLACK, null);
	}

	/**
	 * Creates an instance for the given {@link Hardware} and {@link JMenuItem} with the given icon
	 * coloring.
	 *
	 * @param menuItem
	 * 			that uses this icon representation
	 * @param hw
	 * 			{@link Hardware} that should be displayed as an icon
	 */
	protected ExecuteInCloudMenuItemIcon(JMenuItem menuItem, Hardware hw, Color circleColor, Color fontColor,
			Color backgroundColor) {
		this.menuItem = menuItem;
		this.hw = hw;
		this.circleColor = circleColor;
		this.fontColor = fontColor;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy so the antialiasing hint, colors and fonts do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (backgroundColor != null) {
			g2.setColor(backgroundColor);
			// Fills the whole component, not just the icon area.
			g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		}

		g2.setColor(circleColor);
		// Ignores x and y; the position comes from the menu item width. For a 300 px wide item,
		// getStartX() is 210 and the circle spans x 220 to 290 and y 10 to 80.
		g2.fillOval(getStartX() + MARGIN, MARGIN, getIconWidth() - MARGIN, getIconHeight() - MARGIN);

		g2.setColor(fontColor);
		// Three lines, with the first baseline at 30. Each following baseline is the previous one
		// plus the font ascent plus 5.
		int tY = drawCenteredText(String.valueOf(hw.getCreditsPerMinute()), BIG_ICON_FONT, g2, TEXT_START_HEIGHT);
		// Only exactly 1 uses the singular label; 0 uses the plural.
		tY = drawCenteredText(hw.getCreditsPerMinute() == 1 ? CREDIT : CREDITS, MEDIUM_ICON_FONT, g2, tY
				+ TEXT_MARGIN);
		drawCenteredText(TO_START, SMALL_ICON_FONT, g2, tY + TEXT_MARGIN);
		g2.dispose();
	}

	/**
	 * Draws a {@link String} horizontally centered in the icon with its baseline at the given y
	 * value.
	 *
	 * @param text
	 * @param font
	 * @param g
	 * @param y
	 * @return the given y value plus the font ascent
	 */
	private int drawCenteredText(String text, Font font, Graphics2D g, int y) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, calculateTextStart(fm.stringWidth(text)), y);
		return y + fm.getAscent();
	}

	/**
	 * Calculates the x start for text of the given width so that it is centered in the icon.
	 * @param w the width of the string in pixels
	 * @return the x location where to start drawing the string at
	 */
	private int calculateTextStart(int w) {
		int halfTextWidth = w / 2;
		int halfIconWidth = getIconWidth() / 2;
		// TEXT_MARGIN shifts the center from startX + 40 to the circle center at startX + 45. With
		// startX 210 and a 20 px wide text, the result is 210 + 40 - 10 + 5 = 245.
		return getStartX() + halfIconWidth - halfTextWidth + TEXT_MARGIN;
	}
	
	private int getStartX() {
		return menuItem.getWidth() - ICON_WIDTH - MARGIN;
	}

	@Override
	public int getIconWidth() {
		return ICON_WIDTH;
	}

	@Override
	public int getIconHeight() {
		return ICON_HEIGHT;
	}

}
