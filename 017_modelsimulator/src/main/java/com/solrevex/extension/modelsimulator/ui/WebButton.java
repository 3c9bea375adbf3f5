package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that can be highlighted with different colors.
 *
 */
public class WebButton extends JButton {

	/** serial version UID */
	private static final long serialVersionUID = -2458982615084193775L;

	/** the width offset from the minimal size to the preferred size if there is text given */
	private static final int TEXT_OFFSET = 10;

	/** the offset for painting a gradient shadow below this button */
	private static final int SHADOW_OFFSET = 3;

	/** the size increment */
	private static final int SIZE_INCREMENT = 2;

	/** the arc with and height for the rounded rectangle shape */
	public static final int ARC = 16;

	/** the color used by highlighted buttons */
	public static final Color HIGHLIGHTED_BACKGROUND_COLOR = ChartTools.HIGHLIGHTED_BACKGROUND_COLOR;

	/** the color used by highlighted buttons (header version) */
	public static final Color HIGHLIGHTED_HEADER_BACKGROUND_COLOR = ChartTools.TABLE_HEADER_COLOR;

	/** the color used by highlighted buttons when hovering */
	public static final Color HIGHLIGHTED_HOVERING_BACKGROUND_COLOR = ChartTools.HIGHLIGHT_COLOR;

	/** the color used by highlighted buttons when disabled */
	public static final Color HIGHLIGHTED_DISABLED_BACKGROUND_COLOR = ChartTools.NEUTRAL_LIGHTEST2_COLOR;

	/** the font color used by highlighted buttons */
	public static final Color HIGHLIGHTED_FONT_COLOR = Color.WHITE;

	/** the font color used by normal buttons */
	public static final Color NORMAL_FONT_COLOR = ChartTools.NEUTRAL3_COLOR;

	/** the font color when the button is disabled */
	public static final Color DISABLED_FONT_COLOR = ChartTools.NEUTRAL_LIGHTEST_COLOR;

	/** the font color when the cursor is hovering above the button */
	public static final Color HOVERING_FONT_COLOR = ChartTools.HIGHLIGHT_COLOR;

	/** the stroke used for painting the border */
	private static final Stroke BORDER_STROKE = new BasicStroke(1.0f);

	/** different highlight styles */
	public enum HighlightStyle {
		BUTTON, HEADER, SELECTED
	}

	/** flag indicating whether the button is highlighted, false by default */
	private boolean highlighted = false;

	/** flag indicating whether a border is shown, false by default */
	private boolean showBorder = false;

	/** flag indicating whether the mouse is hovering above the button */
	private boolean hovering = false;

	/** the normal, normal icon */
	private Icon normalIcon;

	/** the highlighted icon */
	private Icon highlightIcon;

	/** the disabled icon */
	private Icon disabledIcon;

	/** the white, normal icon */
	private Icon whiteIcon;

	/** flag indicating whether the shadow is used */
	private boolean useShadow = false;

	/** the current highlight style */
	private HighlightStyle highlightStyle = HighlightStyle.BUTTON;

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
	 * Creates a new {@link WebButton}
	 *
	 * @param action
	 * 		the action that handles the button press
	 */
	public WebButton(Action action) {
		// Text defaults to upper case.
		this(action, true);
	}

	/**
	 * Creates a new {@link WebButton}
	 *
	 * @param action
	 * 		the action that handles the button press
	 * @param upperCase
	 * 		whether the name text should be in upper case letters
	 */
	public WebButton(Action action, boolean upperCase) {
		super(action);
		initGUI(action, upperCase);
	}

	/**
	 * Initializes the GUI
	 *
	 * @param upperCase
	 * 		whether the name text should be in upper case letters
	 */
	private void initGUI(Action action, boolean upperCase) {
		setFont(getFont().deriveFont(Font.BOLD, 14.0f));
		// The action name is cast to String; if it is null, no text is set and the text-less size
		// rules apply.
		String actionName = (String) action.getValue(Action.NAME);
		if (actionName != null) {
			if (upperCase) {
				actionName = actionName.toUpperCase();
			}
			setText(actionName);
		}
		// Only an IconAction supplies icons. Otherwise all four icon fields stay null and
		// paintComponent paints no icon in any state.
		if (action instanceof IconAction) {
			IconAction iconAction = (IconAction) action;
			this.normalIcon = iconAction.getNormalIcon();
			this.highlightIcon = iconAction.getHighlightIcon();
			this.disabledIcon = iconAction.getDisabledIcon();
			this.whiteIcon = iconAction.getWhiteIcon();
			setIcon(normalIcon);
		}
		// paintComponent draws background, border and content itself, so Swing's own border, focus
		// ring and fill are switched off.
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		// Starts with the shadow off, so the first size query matches the unhighlighted look.
		setHighlighted(false);
		addMouseListener(mouseAdapter);
		addActionListener(actionListener);
	}

	@Override
	public Dimension getMinimumSize() {
		// Adds 2px, plus 3px when the shadow is on, and removes 10px when there is no text. For
		// example, 80x30 with text and shadow gives 85x35; without text or shadow it gives 72x32.
		Dimension size = super.getMinimumSize();
		int sizeOffset = SIZE_INCREMENT + (useShadow ? SHADOW_OFFSET : 0);
		return new Dimension(size.width + sizeOffset - (getText() == null ? TEXT_OFFSET : 0), size.height + sizeOffset);
	}

	@Override
	public Dimension getMaximumSize() {
		// Same offsets as getMinimumSize.
		Dimension size = super.getMaximumSize();
		int sizeOffset = SIZE_INCREMENT + (useShadow ? SHADOW_OFFSET : 0);
		return new Dimension(size.width + sizeOffset - (getText() == null ? TEXT_OFFSET : 0), size.height + sizeOffset);
	}

	@Override
	public Dimension getPreferredSize() {
		// Same offsets as getMinimumSize.
		Dimension size = super.getPreferredSize();
		int sizeOffset = SIZE_INCREMENT + (useShadow ? SHADOW_OFFSET : 0);
		return new Dimension(size.width + sizeOffset - (getText() == null ? TEXT_OFFSET : 0), size.height + sizeOffset);
	}

	/**
	 * Whether or not the button should be highlighted
	 *
	 * @param highlighted
	 * 		flag to set
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;

		// whenever we have a select, we do not want to have the shadowed painted
		if (this.highlighted) {
			// Only the BUTTON style gets a shadow. The style is read here, so set the style before
			// calling this.
			useShadow = HighlightStyle.BUTTON.equals(highlightStyle);
		} else {
			useShadow = false;
		}

		repaint();
	}

	/**
	 * States whether the button is highlighted
	 *
	 * @return true if the button is highlighted
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Sets the {@link HighlightStyle}
	 *
	 * @param style
	 * 		the style to set
	 */
	public void setHighlightStyle(HighlightStyle style) {
		// Does not recompute useShadow or repaint; call setHighlighted afterwards for the style to
		// take full effect.
		this.highlightStyle = style;
	}

	/**
	 * Whether a border should be shown
	 *
	 * @param showBorder
	 * 		flag to set
	 */
	public void setShowBorder(boolean showBorder) {
		// No repaint here; the change shows on the next paint.
		this.showBorder = showBorder;

	}

	/**
	 * Sets whether the shadow is used
	 *
	 * @param useShadow
	 * 		flag to set
	 */
	public void setUseShadow(boolean useShadow) {
		// The next setHighlighted call overwrites this flag. The size getters read it, but no
		// revalidation happens here.
		this.useShadow = useShadow;
		repaint();
	}

	/**
	 * Whether the mouse is hovering above the button
	 *
	 * @param hovering
	 * 		flag to set
	 */
	public void setHovering(boolean hovering) {
		this.hovering = hovering;
		repaint();
	}

	/**
	 * Paints the {@link WebButton}
	 *
	 * @param g
	 * 		the {@link Graphics} object
	 */
	@Override
	protected void paintComponent(final Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		Icon icon = normalIcon;
		float textXPos;
		// Text or icon starts 2px from the left edge; later steps add to this.
		int xOffset = SIZE_INCREMENT;
		int shadowOffset = useShadow ? SHADOW_OFFSET : 0;

		if (highlighted) {
			// paint shadow first if the button is enabled
			icon = whiteIcon;
			if (icon != null) {
				// The white icon pushes content 7px further right.
				xOffset += 7;
			}

			if (isEnabled()) {
				// paint the shadow (only enabled and not selected)
				if (useShadow && !HighlightStyle.SELECTED.equals(highlightStyle)) {
					// paint a >>'cheap and cheerful'<< shadow effect
					int shadowGradientFactor = 40;
					Shape shadowShape;
					Color shadowColor;
					// Goes from the outermost offset inward, so the darkest layer is painted last.
					// Each layer is the size minus 3, shifted by i, so the i=3 layer ends exactly
					// at the bottom-right edge.
					for (int i = SHADOW_OFFSET; i > 0; i--) {
						// Gray levels are 230, 190 and 150 for i = 3, 2, 1.
						int gradientValue = i * shadowGradientFactor + 110;
						shadowColor = new Color(gradientValue, gradientValue, gradientValue);
						g2.setPaint(shadowColor);
						shadowShape = new RoundRectangle2D.Double(i, i, getWidth() - SHADOW_OFFSET,
								getHeight() - SHADOW_OFFSET, ARC, ARC);
						g2.fill(shadowShape);
					}
				}

				// colors have different effects (only enabled)
				if (!HighlightStyle.SELECTED.equals(highlightStyle)) {
					// Hover color takes precedence over the style color.
					if (hovering) {
						g2.setPaint(HIGHLIGHTED_HOVERING_BACKGROUND_COLOR);
					} else if (HighlightStyle.BUTTON.equals(highlightStyle)) {
						g2.setPaint(HIGHLIGHTED_BACKGROUND_COLOR);
					} else {
						g2.setPaint(HIGHLIGHTED_HEADER_BACKGROUND_COLOR);
					}
				}
			} else {
				// disabled
				g2.setPaint(HIGHLIGHTED_DISABLED_BACKGROUND_COLOR);
			}

			// paint the actual "normal" background
			if (!HighlightStyle.SELECTED.equals(highlightStyle)) {
				// Shrunk by the shadow offset so the shadow layers stay visible at the bottom and
				// right.
				Shape backgroundShape = new RoundRectangle2D.Double(0.0f, 0.0f, getWidth() - shadowOffset,
						getHeight() - shadowOffset, ARC, ARC);
				g2.fill(backgroundShape);
				g2.setColor(HIGHLIGHTED_FONT_COLOR);
			}

			// always hover for selected
			else {
				// SELECTED gets no background fill; only the text turns the hover color.
				g2.setColor(HOVERING_FONT_COLOR);
			}
		} else {
			// Hovering swaps in the highlight icon only when not highlighted.
			if (hovering) {
				g2.setColor(HOVERING_FONT_COLOR);
				icon = highlightIcon;
			} else {
				g2.setColor(NORMAL_FONT_COLOR);
			}

			if (showBorder) {
				if (icon != null) {
					// A bordered button with an icon moves content 5px further right.
					xOffset += 5;
				}
				if (!isEnabled()) {
					g2.setColor(DISABLED_FONT_COLOR);
				}
				// border
				g2.setStroke(BORDER_STROKE);
				// Minus 1 keeps the 1px stroke inside the component bounds.
				Shape backgroundShape = new RoundRectangle2D.Double(0.0f, 0.0f, getWidth() - 1 - shadowOffset,
						getHeight() - 1 - shadowOffset, ARC, ARC);
				g2.draw(backgroundShape);
			}
		}
		// Disabled overrides font color and icon in every state; a null disabledIcon means no
		// icon.
		if (!isEnabled()) {
			g2.setColor(DISABLED_FONT_COLOR);
			icon = disabledIcon;
		}

		// Paint the label text
		textXPos = xOffset;
		String text = getText();
		if (text != null) {
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			Rectangle2D bounds = fm.getStringBounds(text, g2);

			// no centering horizontally, just vertically
			if (getHorizontalAlignment() == JButton.LEFT) {
				if (icon != null) {
					// Text follows the icon with a 5px gap.
					textXPos += icon.getIconWidth() + 5;
				}
				// Baseline centers the text height in the area above the shadow. For example,
				// height 32, bounds 19 and ascent 15 give (32-19)/2+15-1 = 20.5.
				g2.drawString(text, textXPos, (float) ((getHeight() - shadowOffset - bounds.getHeight()) / 2.0) + fm
						.getAscent() - 1.0f);
			} else {
				// centered in both directions
				textXPos = (float) ((getWidth() - shadowOffset - bounds.getWidth()) / 2.0) + xOffset;
				g2.drawString(text, textXPos, (float) ((getHeight() - shadowOffset - bounds.getHeight()) / 2.0) + fm
						.getAscent() - 1.0f);
			}
		}

		// Paint the icon
		if (icon != null) {

			// Icon sits at xOffset when left-aligned or without visible text; otherwise it goes
			// 5px left of the centered text.
			if (getHorizontalAlignment() == JButton.LEFT || text == null || text.trim().length() == 0) {
				icon.paintIcon(this, g2, xOffset, (getHeight() - shadowOffset - icon.getIconHeight()) / 2);
			} else {
				// Example: textXPos 22 and icon width 16 give 1.
				int iconXPos = Math.round(textXPos - icon.getIconWidth() - 5);
				icon.paintIcon(this, g2, iconXPos, (getHeight() - shadowOffset - icon.getIconHeight()) / 2);
			}
		}
	}
}
