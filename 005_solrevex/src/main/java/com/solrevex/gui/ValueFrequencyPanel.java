package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.tools.I18N;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ValueFrequencyPanel extends JPanel{

	private static final long serialVersionUID = -8491580168766952850L;

	/** The background color used while the mouse hovers over this panel. */
	private static final Color COLOR_BACKGROUND_HOVERED = new Color(225, 225, 225);
	
	/** Show "...", when cutting parameter name in {@link ValueFrequencyPanel}. */
	public static final String ELLIPSIS = "...";
	
	/** 
	 * If this is set to true, then the bars in each row of the parameter value tree will visualize the relative 
	 * strength of the parameter inside that row. If false, they will visualize the confidence for the parameter value.
	 */
	private static boolean useRelativeVisualization = false;
	
	/** Whether mouse is hovering over panel. */
	private boolean hovered;
	
	/** The label showing the 'name' of the parameter value in the tree. */
	private JLabel labelValueName;
	
	/** The relative frequency of this parameter in this cluster. */
	private double frequency;
	
	/** The actual parameter value. */
	private String parameterValue;
	
	/** The parameter type. Needed for Booleans. */
	private ParameterType type;
	
	/** The maximum frequency found in this parameter value's row. */
	private double maximum;
	
	/** Whether this parameter value is the default value of the parameter. */
	private boolean defaultValue;
	
	/** The label of this parameter value displayed in the panel. */
	private String labelText;
	
	public ValueFrequencyPanel(String parameterValue, double frequency, ParameterType type, double maximum, boolean defaultValue) {
		this.parameterValue = parameterValue;
		this.frequency = frequency;
		this.type = type;
		this.maximum = maximum;
		this.defaultValue = defaultValue;
		setupGUI();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		
		// repaint region of name / parameter value label.
		String shortenedLabelText = labelText;
		FontMetrics fontMetrics = g.getFontMetrics(labelValueName.getFont());
		boolean cut = false;
		// Removes one character at a time until the text fits in half the parent width minus 25
		// px; for example, a 300 px parent leaves 125 px. At least one character is always kept.
		while (fontMetrics.stringWidth(shortenedLabelText) > (this.getParent().getSize().width / 2) - 25 && shortenedLabelText.length() > 1) {
			shortenedLabelText = shortenedLabelText.substring(0, shortenedLabelText.length() - 1);
			cut = true;
		}
		if (cut) {
			// The ellipsis is added after the width check, so the shown text can exceed the limit
			// by the ellipsis width.
			shortenedLabelText += ELLIPSIS; // show that text has been cut.
		}
		labelValueName.setText(shortenedLabelText);
		
		// repaint region of bars 
		Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
		int width = (int) this.getSize().getWidth();
        int height = (int) this.getSize().getHeight();
		
        // fill hovered color over the whole panel
        if (hovered) {
            g2.setColor(COLOR_BACKGROUND_HOVERED);
            g2.fillRect(0, 0, width, height);
        }
        
		int inset = 5;
		int barHeight = height - 2 * inset;
		// The bar fills the right half. For a width of 400: barX = 201 and barWidth = 162, leaving
		// 37 px at the right edge.
		int barX = width / 2 + 1;
		int barY = 0 + inset;
		int barWidth = width / 2 - 37 - 1; // 1 = empty width --> offset of 37 from the right border
		int partialWidth;
		
		if (useRelativeVisualization) { // bars visualize the relative frequency for this parameter in that parameter value panel
			// The row maximum gets a full bar. For example, frequency 0.3 with maximum 0.6 fills
			// half.
			partialWidth = (int) (barWidth * (frequency / maximum));
		} else { // bars visualize the absolute frequency / confidence for this parameter in that parameter value panel
			// This assumes frequency is in 0..1; 0.25 fills a quarter of the bar.
			partialWidth = (int) (barWidth * frequency);
		}

		// Exact comparison, so every value tied with the maximum is drawn green.
		if (frequency == maximum) {
			if (hovered) {
				g2.setColor(PluginInitRecommender.BAR_GREEN_HOVERED);
			} else {
				g2.setColor(PluginInitRecommender.BAR_GREEN);
			}
		} else {
			if (hovered) {
				g2.setColor(PluginInitRecommender.BAR_GRAY_HOVERED);
			} else {
				g2.setColor(PluginInitRecommender.BAR_GRAY);
			}
		}
		g2.fillRect(barX, barY, partialWidth, barHeight);
		g2.setColor(Color.LIGHT_GRAY);
		g2.setStroke(new BasicStroke(0.5f));
		g2.drawRect(barX, barY, barWidth, barHeight);
        
		if (hovered) {
			g2.setColor(Color.LIGHT_GRAY);
            g2.setStroke(new BasicStroke(1.0F));
            g2.drawRect(0, 0, width - 1, height - 1);
		}
		
		super.paintComponent(g2);
	}
	
	private void setupGUI() {
		setBackground(Color.WHITE);
		// Non-opaque, so super.paintComponent does not fill the background and the hover fill and
		// bars painted above stay visible.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// if parameter is boolean, display yes / no instead of true / false.
		if (type instanceof ParameterTypeBoolean) {
			labelText = boolToAnswer(parameterValue);
		} else {
			labelText = parameterValue;
		}
		
		// The suffix is added after the yes/no mapping and becomes part of the text that
		// paintComponent may cut.
		if (defaultValue) {
			labelText += I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.parameter.default.suffix");
		}
		
		labelValueName = new JLabel(labelText);
		labelValueName.setForeground(Color.GRAY.darker());
		labelValueName.setHorizontalTextPosition(SwingConstants.TRAILING);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(3, 10, 3, 5);
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(labelValueName, gbc);

		gbc.gridx++;
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		add(Box.createHorizontalBox(), gbc);

		String frequencyString = I18N.getMessage(I18N.getGUIBundle(), 
				"gui.recommendation.confidence.label", Math.round(frequency * 100.0));
		JLabel labelConfidence = new JLabel(frequencyString);

		float fontSize = labelConfidence.getFont().getSize();
		labelConfidence.setFont(labelConfidence.getFont().deriveFont(fontSize - 1.5f));
		labelConfidence.setForeground(Color.GRAY);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		add(labelConfidence, gbc);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Sets whether this parameter panel is currently hovered over.
	 * @param hovered, Set true, if mouse is hovering, else false.
	 */
	public void setHovered(boolean hovered) {
		// This does not repaint; the new hover state appears on the next paint.
		this.hovered = hovered;
	}
	
	/**
	 * Transforms the parameter String showing 'true' or 'false' to 'yes' or 'no', respectively. 
	 * @param booleanString, What has been passed by the user (either 'true' or 'false').
	 * @return 'yes' or 'no'
	 */
	static String boolToAnswer(String booleanString) {
		// Anything other than exactly "true", including null or "TRUE", gives "no".
		if ("true".equals(booleanString)) {
			return "yes";
		} else {
			return "no";
		}
	}

	/**
	 * Defines, whether the bars in each row shall visualize the relative frequency of this 
	 * parameter in this parameter value panel, or the absolute frequency (i.e. confidence).
	 * @param relativeVisualization, true or false.
	 */
	public static void setRelativeVisualization(boolean relativeVisualization) {
		// This is static, so it affects every panel. It is read only while painting, so existing
		// panels change on their next repaint.
		ValueFrequencyPanel.useRelativeVisualization = relativeVisualization;
	}
	
}
