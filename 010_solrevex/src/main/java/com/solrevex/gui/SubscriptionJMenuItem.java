/*
 * A menu item that switches between two texts on hover. While hovered, it also paints three
 * centered lines over the normal rendering: the unavailable-hardware label, the subscription name
 * and the upgrade label. HoverListener sets the showHint flag, and paintComponent reads it.
 */
package com.solrevex.gui;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * Special menu item that shows a hint about unavailable hardware and the required subscription.
 * The text will be replaced if the user hovers over the item.
 *
 */
public class SubscriptionJMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private static final Color FONT_COLOR = new Color(124, 124, 124);

	private static final int OFFSET = 40;

	private static final String UNAVAILABLE_HARDWARE = I18N.getGUIMessage("gui.label.hardware.unavailable.label");

	private static final String UPGRADE_HARDWARE = I18N.getGUIMessage("gui.label.hardware.upgrade.label");

	/**
	 * Starts empty and is filled with antialiasing hints in the static block below.
	 */
	private static final RenderingHints HI_QUALITY_HINTS = new RenderingHints(null);

	static {
		HI_QUALITY_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		HI_QUALITY_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	private boolean showHint = false;

	private final String subscriptionName;

	private final String normalText;

	private final String hoverText;

	private class HoverListener extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			// Only the flag changes here and no repaint is requested, so the switch takes effect
			// on the next paint.
			showHint = true;
		}

		@Override
		public void mouseExited(MouseEvent e) {
			showHint = false;
		}
	}

	public SubscriptionJMenuItem(String text, String hoverText, String subscriptionName) {
		super(text);
		this.normalText = text;
		this.hoverText = hoverText;
		this.subscriptionName = subscriptionName;

		addMouseListener(new HoverListener());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(HI_QUALITY_HINTS);
		g2d.setFont(getFont().deriveFont(Font.BOLD).deriveFont(22f));
		if (showHint) {
			// The text is swapped inside paintComponent, so which text shows follows showHint as
			// of the latest paint.
			setText(hoverText);

			g2d.setColor(FONT_COLOR);
			// Each line is drawn at x = midWidth - labelWidth / 2 - OFFSET. Example: a width of
			// 300 and a label width of 100 give 150 - 50 - 40 = 60. The baselines are fixed at 33,
			// 53 and 70.
			int midWidth = getWidth() / 2;

			String label = UNAVAILABLE_HARDWARE;
			int labelWidth = SwingTools.getStringWidth(this, label, g2d.getFont());
			g2d.drawString(label, midWidth - labelWidth / 2 - OFFSET, 33);

			label = subscriptionName;
			labelWidth = SwingTools.getStringWidth(this, label, g2d.getFont());
			g2d.drawString(label, midWidth - labelWidth / 2 - OFFSET, 53);

			// The third line uses a smaller 14-point bold font, so its width is measured again
			// with that font.
			g2d.setFont(getFont().deriveFont(Font.BOLD).deriveFont(14f));
			label = UPGRADE_HARDWARE;
			labelWidth = SwingTools.getStringWidth(this, label, g2d.getFont());
			g2d.drawString(label, midWidth - labelWidth / 2 - OFFSET, 70);
		} else {
			setText(normalText);
		}
	}

}
