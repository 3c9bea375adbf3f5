package com.solrevex.extension.mdm.gui.tools;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel for Stat displays.
 *
 */
public class StatsBox extends JPanel {

	private static final long serialVersionUID = -4375200124217673181L;

	/** gap between two Stats Boxes */
	private static final int GAP = 20;

	/** size of this box */
	private static final Dimension SIZE = new Dimension(240, 100);

	/** top and bottom margin of text */
	private static final float TEXT_MARGIN = 10f;

	/** font to use for the text */
	private static final Font TEXT_FONT = new Font("SansSerif", Font.BOLD, 18);

	/** font to use for the value */
	private static final Font VALUE_FONT = new Font("SansSerif", Font.BOLD, 30);

	/** font to use for differential data */
	private static final Font CHANGE_FONT = new Font("SansSerif", Font.PLAIN, 14);

	/** number formatter for percentages in the Stats Box in the GUI */
	private static final NumberFormat PERCENT_FORMAT;

	/** number formatter for integers in the Stats Box in the GUI */
	private static final NumberFormat INTEGER_FORMAT;

	/** number formatter for doubles in the Stats Box in the GUI */
	private static final NumberFormat DOUBLE_FORMAT;

	static {
		// These formats use the default locale. Percent expects a fraction, e.g. 0.125 gives
		// "12.5%".
		PERCENT_FORMAT = NumberFormat.getPercentInstance();
		PERCENT_FORMAT.setMinimumFractionDigits(0);
		PERCENT_FORMAT.setMaximumFractionDigits(1);
		INTEGER_FORMAT = NumberFormat.getIntegerInstance();
		INTEGER_FORMAT.setGroupingUsed(true);
		DOUBLE_FORMAT = NumberFormat.getNumberInstance();
		DOUBLE_FORMAT.setGroupingUsed(true);
		DOUBLE_FORMAT.setMinimumFractionDigits(0);
		DOUBLE_FORMAT.setMaximumFractionDigits(3);
	}

	/**
	 * The Type specifies in which format the underlying numerical value should be 
	 * formatted for the GUI.
	 */
	public static enum Type {
		INTEGER,
		DOUBLE,
		PERCENT,
		TEXT
	}

	/** text to display */
	private String text;

	/** the type of value */
	private Type type;

	/** color for the value */
	private Color color = ChartTools.HIGHLIGHT_COLOR;

	/** stroke for the border rect */
	private Stroke stroke;

	/** the actual value to display */
	private double value = 0d;

	/** alternative String to display instead of the value */
	private String valueText = "?";

	/** differential to last change */
	private double changeToPrevious = Double.NaN;

	/** explanation shown in the tooltip */
	private String tooltipExplanation;

	/** background color */
	private Color bgColor = Color.WHITE;

	/** list of registered ActionListeners */
	private List<ActionListener> listeners = new LinkedList<>();

	/**
	 * Creates a new Stats Box with the given text, type and an explanation, which
	 * will be shown in a tooltip.
	 * 
	 * @param text the text, e.g. "Scoring %"
	 * @param type the type of the value
	 * @param tooltipExplanation an explanation displayed as tooltip
	 */
	public StatsBox(String text, Type type, String tooltipExplanation) {
		this.text = text;
		this.type = type;
		this.tooltipExplanation=tooltipExplanation;
		stroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// set listener for switching background color
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Hover highlighting only happens while at least one listener is registered.
				if (listeners.size() > 0) {
					bgColor = ChartTools.NEUTRAL_LIGHTEST2_COLOR;
				} else {
					bgColor = Color.WHITE;
				}
				repaint();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				bgColor = Color.WHITE;
				repaint();
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				ActionEvent event = new ActionEvent(StatsBox.this, ActionEvent.ACTION_PERFORMED, text);
				for (ActionListener l : new LinkedList<>(listeners)) {
					l.actionPerformed(event);
				}
			}
		});
		// The tooltip shows text, value and explanation, so only setters that change these rebuild
		// it. setColor and setChangeToPrevious do not.
		this.updateToolTipText();
	}

	@Override
	public Dimension getPreferredSize() {
		// Same fixed size for preferred, minimum and maximum, so BoxLayout never stretches or
		// shrinks the box.
		return SIZE;
	}

	@Override
	public Dimension getMinimumSize() {
		return SIZE;
	}

	@Override
	public Dimension getMaximumSize() {
		return SIZE;
	}

	/**
	 * Adds an action listener. While listeners are registered, the box
	 * is highlighted when the mouse hovers over it.
	 * 
	 * @param l the ActionListener to add
	 */
	public void addActionListener(ActionListener l) {
		this.listeners.add(l);
	}

	/**
	 * Removes an action listener.
	 * 
	 * @param l the ActionListener to remove
	 */
	public void removeActionListener(ActionListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Sets the type.
	 * 
	 * @param type the type
	 */
	public void setType(Type type) {
		this.type = type;
		this.updateToolTipText();
		repaint();
	}

	/**
	 * Sets the color of the value.
	 * 
	 * @param color the color
	 */
	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	/**
	 * Sets the value to display.
	 * 
	 * @param value the value
	 */
	public void setValue(double value) {
		this.value = value;
		this.updateToolTipText();
		repaint();
	}

	/**
	 * Sets the alternative text, which is displayed for the type TEXT.
	 * 
	 * @param valueText the text to display
	 */
	public void setValueText(String valueText) {
		this.valueText = valueText;
		this.updateToolTipText();
		repaint();
	}

	/**
	 * Sets the differential to the last state.
	 * 
	 * @param changeToPrevious a double value specifying how much the new value is
	 * 		 different to the previous value on a scale from -1 to +1 	(Double.NaN
	 * 		is accepted as "not available")
	 */
	public void setChangeToPrevious(double changeToPrevious) {
		this.changeToPrevious = changeToPrevious;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		// background
		g2.setColor(this.bgColor);
		g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		// borders
		g2.setStroke(stroke);
		// -> leave a gap to the right of the border
		g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
		// Example: width 240 draws the border from x 0 to 219, leaving a 20 px gap to the next
		// box.
		g2.drawRect(0, 0, getWidth() - GAP - 1, getHeight() - 1);
		// text
		g2.setColor(ChartTools.NEUTRAL3_COLOR);
		g2.setFont(TEXT_FONT);
		Rectangle2D textRect = g2.getFontMetrics(TEXT_FONT).getStringBounds(text, g2);
		// Example: width 240 and text 80 px wide give x = (240 - 80) / 2 - 20 = 60.
		float textX = (float)(getWidth() - textRect.getWidth()) / 2f - GAP;
		float textY = TEXT_MARGIN + g2.getFontMetrics(TEXT_FONT).getAscent() - 4;
		g2.drawString(text, textX, textY);
		// value
		g2.setColor(this.color);
		g2.setFont(VALUE_FONT);
		String valueText = getValueStringForPaint();
		Rectangle2D valueRect = g2.getFontMetrics(VALUE_FONT).getStringBounds(valueText, g2);
		float valueX = (float)(getWidth() - valueRect.getWidth()) / 2f - GAP;
		// The value is centered vertically by placing the baseline at the top of the centered text
		// box plus the ascent.
		float valueY = (float)((getHeight() - valueRect.getHeight()) / 2 + g2.getFontMetrics(VALUE_FONT).getAscent()) + 1f;
		g2.drawString(valueText, valueX, valueY);
		// differential
		if (!Double.isNaN(this.changeToPrevious)) {
			g2.setColor(ChartTools.NEUTRAL3_COLOR);
			g2.setFont(CHANGE_FONT);
			String changeText = getChangeStringForPaint();
			Rectangle2D changeRect = g2.getFontMetrics(CHANGE_FONT).getStringBounds(changeText, g2);
			float changeX = (float)(getWidth() - changeRect.getWidth()) / 2f - GAP;
			float changeY = getHeight() - TEXT_MARGIN - 3;
			g2.drawString(changeText, changeX, changeY);
		}
	}

	/**
	 * Returns a String for displaying the differential.
	 * 
	 * @return the String to display
	 */
	private String getChangeStringForPaint() {
		if (Double.isNaN(this.changeToPrevious)) {
			return "unknown";
		}
		// A plus sign is added for zero and positive values. Negative values get their minus from
		// the formatter. Example: 0.05 gives "(+5%)".
		if (this.changeToPrevious >= 0) {
			return "(+"+PERCENT_FORMAT.format(this.changeToPrevious)+")";
		}
		return "("+PERCENT_FORMAT.format(this.changeToPrevious)+")";
	}

	/**
	 * Builds the String for painting the value, which is formatted
	 * according to this.type.
	 * 
	 * @return the String to display for the value
	 */
	private String getValueStringForPaint() {
		String result;
		switch (type) {
		case INTEGER:
			if (Double.isNaN(value)) {
				return "?";
			}
			// Values below 1000, including negatives, are shown unabbreviated. The formatter uses
			// half-even rounding, so 2.5 shows as "2". Larger values are divided and rounded to
			// whole units, e.g. 1500 gives "2K" and 999500 gives "1,000K".
			if (value < 1000) {
				result = INTEGER_FORMAT.format(value);
			} else if (value < 1000 * 1000) {
				result = INTEGER_FORMAT.format((int) Math.round(value / 1000)) + "K";
			} else if (value < 1000 * 1000 * 1000) {
				result = INTEGER_FORMAT.format((int) Math.round(value / (1000 * 1000))) + "M";
			} else if (value < 1000L * 1000 * 1000 * 1000) {
				result = INTEGER_FORMAT.format((int) Math.round(value / (1000 * 1000 * 1000))) + "B";
			} else {
				result = INTEGER_FORMAT.format((int) Math.round(value / (1000L * 1000 * 1000 * 1000))) + "T";
			}
			break;
		case DOUBLE:
			if (Double.isNaN(value)) {
				return "?";
			}
			// Strictly greater than 1000, so exactly 1000 still shows as "1,000" with up to 3
			// decimals.
			if (value > 1000) {
				if (value < 1000 * 1000) {
					result = INTEGER_FORMAT.format((int) Math.round(value / 1000)) + "K";
				} else if (value < 1000 * 1000 * 1000) {
					result = INTEGER_FORMAT.format((int) Math.round(value / (1000 * 1000))) + "M";
				} else if (value < 1000L * 1000 * 1000 * 1000) {
					result = INTEGER_FORMAT.format((int) Math.round(value / (1000 * 1000 * 1000))) + "B";
				} else {
					result = INTEGER_FORMAT.format((int) Math.round(value / (1000L * 1000 * 1000 * 1000))) + "T";
				}
			} else {
				result = DOUBLE_FORMAT.format(value);
			}
			break;
		case PERCENT:
			if (Double.isNaN(value)) {
				return "?";
			}
			result = PERCENT_FORMAT.format(value);
			break;
		case TEXT:
		default:
			// Shows valueText, which is "?" until setValueText is called.
			result = this.valueText;
		}
		return result;
	}

	/**
	 * Updates the tooltip text to reflect the current value and tooltip explanation.
	 */
	private void updateToolTipText() {
		// The tooltip is built as HTML, and text, valueText and explanation are inserted as they
		// are, so markup in them is rendered. Unlike the painted value, numbers here are not
		// abbreviated.
		StringBuilder result = new StringBuilder();
		result.append("<html>");
		result.append("<b>");
		result.append(this.text);
		result.append("</b><br />");
		switch (type) {
		case INTEGER:
			result.append(Tools.formatIntegerIfPossible(this.value, 0, true));
			break;
		case DOUBLE:
			result.append(Tools.formatIntegerIfPossible(this.value, 3, true));
			break;
		case PERCENT:
			result.append(Tools.formatPercent(this.value));
			break;
		case TEXT:
			result.append(valueText);
			break;
		}
		if (this.tooltipExplanation != null) {
			result.append("<br /><br /><i style=\"color: ");
			result.append(ChartTools.toHex(ChartTools.NEUTRAL2_COLOR));
			result.append("\">");
			result.append(this.tooltipExplanation);
			result.append("</i>");
		}
		result.append("</html>");
		this.setToolTipText(result.toString());
	}

}
