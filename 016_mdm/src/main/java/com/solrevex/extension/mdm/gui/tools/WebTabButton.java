package com.solrevex.extension.mdm.gui.tools;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button for use in a {@link WebTabs}.
 */
public class WebTabButton extends JButton {

	/**
	 * The icon fields stay null when the action is not an IconAction. In that case paintComponent
	 * draws text only, with no icon offset.
	 */
	private static final long serialVersionUID = -2458982615084193775L;


	/**
	 * Background color when a tab is selected.
	 */
	public static final Color SELECTED_BACKGROUND_COLOR = ChartTools.TABLE_HEADER_COLOR;

	/**
	 * Font color when a tab is selected.
	 */
	public static final Color SELECTED_FONT_COLOR = Color.WHITE;

	/**
	 * Font color when a tab is not selected.
	 */
	public static final Color NORMAL_FONT_COLOR = ChartTools.NEUTRAL3_COLOR;

	/**
	 * Font color when hovering on a non-selected tab.
	 */
	public static final Color HOVERING_FONT_COLOR = ChartTools.HIGHLIGHT_COLOR;

	private boolean hovering = false;

	private Icon normalIcon;
	private Icon highlightIcon;
	private Icon whiteIcon;
	private WebTabs webTabs;
	private String key;

	// on mouse over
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


	/**
	 * A click clears the hover flag. Otherwise the highlight color and icon could persist until
	 * the mouse leaves and re-enters.
	 */
	private ActionListener actionListener = e -> {
		hovering = false;
		repaint();
	};


	/**
	 * Constructs a new button.
	 *
	 * @param key
	 *            the key associated with this button
	 * @param action
	 *            the {@link Action} of this button
	 * @param webTabs
	 *            the {@link WebTabs} element this tab belongs to (used for selection state and background color)
	 */
	public WebTabButton(String key, Action action, WebTabs webTabs) {
		this(key, action, true, webTabs);
	}

	/**
	 * Constructs a new button.
	 *
	 * @param key
	 *            the key associated with this button
	 * @param action
	 *            the {@link Action} of this button
	 * @param upperCase
	 *            if {@code true} use upper case letters for the name
	 * @param webTabs
	 *            the {@link WebTabs} element this tab belongs to (used for selection state and background color)
	 */
	public WebTabButton(String key, Action action, boolean upperCase, WebTabs webTabs) {
		super(action);
		this.key = key;
		this.webTabs = webTabs;
		initGUI(action, upperCase);
	}

	private void initGUI(Action action, boolean upperCase) {
		setFont(getFont().deriveFont(Font.BOLD, 14));
		String actionName = (String) action.getValue(Action.NAME);
		if (actionName != null) {
			if (upperCase) {
				actionName = actionName.toUpperCase();
			}
			setText(actionName);
		}
		if (action instanceof IconAction) {
			IconAction iconAction = (IconAction) action;
			normalIcon = iconAction.getNormalIcon();
			highlightIcon = iconAction.getHighlightIcon();
			whiteIcon = iconAction.getWhiteIcon();
			setIcon(normalIcon);
		}
		setBorderPainted(false);
		setFocusPainted(false);
		// The default fill is turned off because paintComponent paints the whole background
		// itself.
		setContentAreaFilled(false);

		setBorder(null);

		addMouseListener(mouseAdapter);
		addActionListener(actionListener);
	}

	/**
	 * Minimum, maximum and preferred sizes are all 220x50, so no layout can stretch or shrink a
	 * tab.
	 */
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(220, 50);
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(220, 50);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(220, 50);
	}

	/**
	 * Sets the hovering status of this button and repaints it.
	 *
	 * @param hovering
	 *            {@code true} if used as hovering
	 */
	public void setHovering(boolean hovering) {
		this.hovering = hovering;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		Icon icon = normalIcon;
		// Selection is read from the owning WebTabs on every paint, so the button keeps no
		// selection state of its own.
		if (webTabs.isSelected(key)) {
			icon = whiteIcon;
			g2.setPaint(SELECTED_BACKGROUND_COLOR);
			Shape backgroundShape = new java.awt.geom.Rectangle2D.Double(0, 0, getWidth(), getHeight());
			g2.fill(backgroundShape);
			g2.setColor(SELECTED_FONT_COLOR);
		}
		else {
			// The white fill is inset one pixel at top and bottom. Lines in the panel background
			// color go on rows 0 and height-1. With height 50, the fill covers rows 1 to 48.
			Shape backgroundShape = new java.awt.geom.Rectangle2D.Double(0, 1, getWidth(), getHeight() - 2);
			g2.setColor(Color.WHITE);
			g2.fill(backgroundShape);
			g2.setColor(webTabs.getBackground());
			g2.drawLine(0, 0, getWidth(), 0);
			g2.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
			if (hovering) {
				g2.setColor(HOVERING_FONT_COLOR);
				icon = highlightIcon;
			}
			else {
				g2.setColor(NORMAL_FONT_COLOR);
			}
		}
		// The icon, a 10 px gap and the text are centered as one block. With width 220, text 100
		// and icon 16, the total is 126, so the icon sits at x=47 and the text at x=73.
		float offset = 0.0f;
		if (icon != null) {
			offset = icon.getIconWidth() + 10.0f;
		}
		String text = getText();
		// This stays 0 when there is no text, so the icon is then drawn at the left edge.
		float textXPos = 0.0f;
		if (text != null) {
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			java.awt.geom.Rectangle2D bounds = fm.getStringBounds(text, g2);

			float totalWidth = (float) (bounds.getWidth() + offset);

			textXPos = ((float) getWidth() - totalWidth) / 2;
			// The top of the string bounds is centered vertically, and the ascent is added to
			// reach the baseline. The result is nudged up one pixel.
			float textYPos = (float) ((getHeight() - bounds.getHeight()) / 2.0) + fm.getAscent() - 1.0f;
			g2.drawString(text, textXPos + offset, textYPos);
		}

		if (icon != null) {
			icon.paintIcon(this, g2, Math.round(textXPos), Math.round(((float) getHeight() - icon.getIconHeight()) / 2));
		}
	}
}
