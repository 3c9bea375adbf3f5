/*
 * Renders every cell of the overview table by picking one of four reused components according to
 * the column index. Column 0 is an underlined link-style label, columns 1 and 2 are a coloured dot
 * for a nullable boolean, columns 3 to 5 are plain labels, and column 6 is a bar chart of recent
 * daily scores. Each call configures the shared component and returns it, so Swing paints it
 * before the next cell overwrites its state. The owning table supplies the row highlight state and
 * a common maximum score, so all activity charts share one vertical scale.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer for the Overview table.
 *
 */
public class OverviewTableRenderer implements TableCellRenderer {

	/** The color to use for link-style labels. */
	public static final Color LINK_COLOR = ChartTools.TABLE_ALTERNATIVE1_COLOR;
	
	/**
	 * Chosen per cell in columns 1 and 2 and mapped to a fill colour in
	 * TrafficIcon.paintComponent, where GRAY also serves as the default.
	 */
	public enum TrafficColor {
		GREEN,
		RED,
		GRAY
	}
	
	/**
	 * Label that draws only a filled circle, centred in whatever size the table cell gives it.
	 */
	private class TrafficIcon extends JLabel {
		
		private static final long serialVersionUID = -5690538597777157046L;
		
		private static final int ICON_SIZE = 16;
		
		private TrafficColor trafficColor;
		
		/**
		 * Sets the color of the Traffic Icon.
		 * 
		 * @param trafficColor the color
		 */
		void setColor(TrafficColor trafficColor) {
			this.trafficColor = trafficColor;
		}
		
		@Override
		public Dimension getPreferredSize() {
			return TRAFFIC_ICON_PREFERRED_SIZE;
		}
		
		@Override
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			// set rendering hints
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);

			// fill background with default background color
			g2.setColor(getBackground());
			// The background is filled by hand because super.paintComponent is not called, so the
			// highlight colour set by the renderer only shows through this fill.
			g2.fillRect(0, 0, getWidth(), getHeight());

			// set color
			switch (this.trafficColor) {
				case GREEN:
					g2.setColor(ChartTools.GREEN_COLOR);
					break;
				case RED:
					g2.setColor(ChartTools.RED_COLOR);
					break;
				case GRAY:	
				default:
					g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			}

			// compute offsets
			int xPos = (getWidth() - ICON_SIZE) / 2;
			// The extra pixel moves the circle slightly down. For a cell 24 pixels high, (24 - 16)
			// / 2 + 1 = 5.
			int yPos = (getHeight() - ICON_SIZE) / 2 + 1;
			
			// draw circle
			g2.fillOval(xPos, yPos, ICON_SIZE, ICON_SIZE);
		}
		
	}
	
	/**
	 * Bar chart with one bar per DateValue, drawn left to right in array order above a baseline.
	 */
	private class ActivityChart extends JPanel {
		
		private static final long serialVersionUID = -8561485745796065705L;
		
		private static final int BASELINE_Y = 0;
		private static final int BORDER = 15;	
		private static final int BAR_GAP = 5;
		
		private DateValue[] scores;
		private int maxScore;
		
		/**
		 * Sets the scores array.
		 * 
		 * @param scores the array of scores
		 */
		void setScores(DateValue[] scores) {
			this.scores = scores;
			// The maximum computed here only feeds the tooltip; the renderer replaces it right
			// after via setMaxScore, so calling the two in the other order would lose the shared
			// scale.
			this.maxScore = 0;
			int minScore = Integer.MAX_VALUE;
			if (this.scores != null) {
				for (DateValue dv : this.scores) {
					this.maxScore = Math.max(maxScore, (int) dv.getValue());
					minScore = Math.min(minScore, (int) dv.getValue());
				}
				// An empty array leaves minScore untouched, so it takes maxScore (0) and the
				// tooltip reads "between 0 and 0".
				if (minScore == Integer.MAX_VALUE) {
					minScore = maxScore;
				}
				this.setToolTipText("Recent activity in past "+Tools.formatIntegerIfPossible(scores.length, 0, true)+" days between " 
						+ Tools.formatIntegerIfPossible(minScore, 0, true) + " and " 
						+ Tools.formatIntegerIfPossible(maxScore, 0, true) + ".");
			} else {
				this.setToolTipText("No recent activity.");
			}
		}
		
		/**
		 * Sets the overall maximum score across all deployments,
		 * which is used for scaling with equal scales across the charts.
		 * 
		 * @param maxScore the maximum score across all deployments
		 */
		void setMaxScore(int maxScore) {
			this.maxScore = maxScore;
		}
		
		@Override
		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			// set rendering hints
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);

			// fill background with default background color
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());

			if (scores != null) {
			
				// draw horizontal baseline
				g2.setColor(ChartTools.NEUTRAL2_COLOR);
				// Baseline sits BORDER pixels above the bottom. A 40-pixel cell gives y = 25.
				int yPos = getHeight() - BORDER - BASELINE_Y;
				// The line extends BAR_GAP pixels past the bar area on each side.
				g2.drawLine(BORDER - BAR_GAP, yPos, getWidth() - BORDER + BAR_GAP, yPos);
				
				// draw bars
				g2.setColor(ChartTools.NORMAL_COLOR);
				// Width is shared equally after removing the gaps and both borders. For a width of
				// 200 and 7 scores: (200 - 6*5 - 30) / 7 = 20.
				double barWidth = (double)(getWidth() - ((scores.length - 1) * BAR_GAP) - 2 * BORDER) / (double)(scores.length);
				double xPos = BORDER;
				// The tallest bar fills the space between the borders minus one pixel. A 40-pixel
				// cell gives 9.
				double maxHeight = getHeight() - 2 * BORDER - BASELINE_Y - 1;
				for (DateValue dv : this.scores) {
					// Heights are scaled against maxScore and rounded to whole pixels. A score
					// equal to maxScore gets the full maxHeight.
					double height = (int) Math.round((dv.getValue() / maxScore) * maxHeight);
					// Bars end one pixel above the baseline, so they don't overdraw it.
					Rectangle2D bar = new Rectangle2D.Double(xPos, yPos - 1 - height, barWidth, height);
					g2.fill(bar);
					xPos += barWidth + BAR_GAP;
				}
				
			}
			
			// draw right border
			g2.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			// One-pixel vertical line on the right edge separates the chart from the neighbouring
			// cell.
			g2.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
			
		}
		
	}

	private static final Dimension TRAFFIC_ICON_PREFERRED_SIZE = new Dimension(16, 16);
	
	/**
	 * One instance of each component serves every cell. Columns 1 and 2 share the same icon, and
	 * columns 3 to 5 share one label.
	 */
	private TrafficIcon trafficIcon = new TrafficIcon();
	private ActivityChart activityChart = new ActivityChart();
	private JLabel deploymentNameLabel = new JLabel();
	private JLabel generalLabel = new JLabel();

	private OverviewTable overviewTable;

	/**
	 * Creates a new renderer for the provided {@link OverviewTable}.
	 * 
	 * @param overviewTable the {@link OverviewTable} that this renderer will belong to
	 */
	OverviewTableRenderer(OverviewTable overviewTable) {
		this.overviewTable = overviewTable;
		
		this.trafficIcon.setHorizontalAlignment(SwingConstants.CENTER);
		
		this.deploymentNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// The bold 14-point font is the base that the underline and extra-bold attributes are
		// added to below.
		this.deploymentNameLabel.setFont(this.deploymentNameLabel.getFont().deriveFont(Font.BOLD, 14));
		// The left line separates the name from the icon column, and the empty border adds 6
		// pixels of text padding.
		this.deploymentNameLabel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 1, 0, 0, ChartTools.NEUTRAL_LIGHTEST_COLOR),
				BorderFactory.createEmptyBorder(0, 6, 0, 0)
				));
		this.deploymentNameLabel.setForeground(LINK_COLOR);
		Font font = deploymentNameLabel.getFont();
		Map<TextAttribute, Object> textAttributes = new HashMap<>(font.getAttributes());
		textAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		textAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRABOLD);
		this.deploymentNameLabel.setFont(font.deriveFont(textAttributes));
		
		this.generalLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.generalLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		this.generalLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {

		JComponent component = null;
		// Cells are chosen by column index c, so any other index leaves component null and the
		// method returns null.
		switch (c) {
			case 0:
				this.deploymentNameLabel.setText((String)value);
				this.deploymentNameLabel.setToolTipText((String)value);
				component = this.deploymentNameLabel;
				break;
			case 1:
				// A null value stands for a local deployment, which cannot be activated, so it
				// gets the gray dot.
				if (value == null) {
					this.trafficIcon.setColor(TrafficColor.GRAY);
					this.trafficIcon.setToolTipText("Activation of deployments not possible for local deployments.");
				} else if ((boolean)value) {
					this.trafficIcon.setColor(TrafficColor.GREEN);
					this.trafficIcon.setToolTipText("Active");
				} else {
					this.trafficIcon.setColor(TrafficColor.RED);
					this.trafficIcon.setToolTipText("Inactive");
				}
				component = this.trafficIcon;
				break;
			case 2:
				if (value == null) {
					this.trafficIcon.setColor(TrafficColor.GRAY);
					this.trafficIcon.setToolTipText("State for explanation of predictions is unknown - see log for details.");
				} else if ((boolean)value) {
					this.trafficIcon.setColor(TrafficColor.GREEN);
					this.trafficIcon.setToolTipText("Predictions are explained (longer scoring times).");
				} else {
					this.trafficIcon.setColor(TrafficColor.RED);
					this.trafficIcon.setToolTipText("Predictions are not explained (faster scoring times).");
				}
				component = this.trafficIcon;
				break;
			case 3:
				// Unboxing the cast value means the column must hold a non-null Integer.
				this.generalLabel.setText(Tools.formatIntegerIfPossible((int)value, 0, true));
				this.generalLabel.setToolTipText("The number of models in this deployment.");
				component = this.generalLabel;
				break;
			case 4:
				this.generalLabel.setText((String)value);
				this.generalLabel.setToolTipText("The type of the models in this deployment.");
				component = this.generalLabel;
				break;
			case 5:
				this.generalLabel.setText(Tools.formatIntegerIfPossible((int)value, 0, true));
				this.generalLabel.setToolTipText("The number of current alerts in this deployment.");
				component = this.generalLabel;
				break;
			case 6:
				DateValue[] scores = (DateValue[]) value;
				this.activityChart.setScores(scores);
				// Overrides the per-row maximum set by setScores with the table-wide one, so bars
				// in different rows can be compared.
				this.activityChart.setMaxScore(this.overviewTable.getMaxScoresPerDay());
				component = this.activityChart;
				break;
		}
		
		if (component != null) {
			
			// Highlighted rows get a slightly darker white, and the row index is reported back to
			// the table.
			if (overviewTable.isRowHighlighted(r)) {
				overviewTable.setLastHighlightedRow(r);
				component.setBackground(SwingTools.darkenColor(Color.WHITE, 0.95f));
				// Making the component opaque lets Swing paint the background of the labels. The
				// icon and chart fill it themselves from getBackground.
				component.setOpaque(true);
			} else {
				component.setBackground(Color.WHITE);
				component.setOpaque(true);
			}
			
		}
		
		return component;
	}

}
