/*
 * Draws each cell of a ModelsTable by column index, reusing two labels for every cell. One is a
 * bold, underlined link-style label for the model name; the other is a plain label for all other
 * columns. Because the plain label is shared, its border, colour and font are reset on every call
 * before a column can change them. Columns that need more than the cell value fetch the row's
 * ModelInfo, using the row converted to a model index. Highlighted rows get a slightly darker
 * background and are recorded on the table.
 */
package com.solrevex.extension.mdm.gui.deployment.models;

import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.gui.overview.OverviewTableRenderer;
import com.solrevex.extension.modelsimulator.modelwizard.results.ModelComparisonPanel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Custom rendering for the model meta information in a
 * {@link ModelsTable}.
 *
 */
public class ModelsTableRenderer implements TableCellRenderer {
	
	/**
	 * DateFormat is not thread-safe, so each thread gets its own clone of the default date-time
	 * format.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(() ->(DateFormat) DateFormat.getDateTimeInstance().clone());

	// labels that are 'recycled' for every cell of this table
	private JLabel nameLinkLabel;
	/**
	 * Shared by every column except 0, so any change one column makes must be undone at the start
	 * of the next call.
	 */
	private JLabel normalLabel;
	
	private ModelsTable modelsTable;
	
	ModelsTableRenderer(ModelsTable modelsTable) {
		this.modelsTable = modelsTable;
		
		nameLinkLabel = new JLabel();
		nameLinkLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nameLinkLabel.setFont(nameLinkLabel.getFont().deriveFont(Font.BOLD, 14f));
		// The 1-pixel left line on column 0, together with the right line added in column 7, draws
		// the outer edges of the table.
		nameLinkLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, ChartTools.NEUTRAL_LIGHTEST_COLOR), BorderFactory.createEmptyBorder(0,6,0,0)));
		nameLinkLabel.setForeground(OverviewTableRenderer.LINK_COLOR);
		Font font = nameLinkLabel.getFont();
		// The font is built in two steps: bold at 14 points, then its attribute map gets underline
		// and extra-bold weight added.
		Map<TextAttribute, Object> textAttributes = new HashMap<>(font.getAttributes());
		textAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		textAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRABOLD);
		nameLinkLabel.setFont(font.deriveFont(textAttributes));
		
		normalLabel = new JLabel();
		normalLabel.setHorizontalAlignment(SwingConstants.LEFT);
		normalLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		normalLabel.setBorder(BorderFactory.createEmptyBorder(0,6,0,0));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		
		JComponent component = null;
		// Resets what columns 6 and 7 change; without it, a red bold value or a right border from
		// one cell would carry over into the next cell drawn.
		normalLabel.setBorder(BorderFactory.createEmptyBorder(0,6,0,0));
		normalLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		normalLabel.setFont(normalLabel.getFont().deriveFont(Font.PLAIN));
		
		switch(column) {
			// model names are links
			case 0: 
				nameLinkLabel.setText((String) value);
				// The view row differs from the model row once the table is sorted or filtered, so
				// it is converted before the lookup.
				ModelInfo modelInfo = modelsTable.getModelInfo(table.convertRowIndexToModel(row));
				// Without a description, the tooltip shows only the bold name.
				if(modelInfo.getDescription() != null) {
					nameLinkLabel.setToolTipText("<html><b>"+nameLinkLabel.getText()+"</b><br />" + modelInfo.getDescription() + "</html>");
				} else {
					nameLinkLabel.setToolTipText("<html><b>" + nameLinkLabel.getText()+"</b></html>");
				}
				component = nameLinkLabel;
				break;
				
			// plain string value
			case 1:  
				normalLabel.setText(value.toString());
				normalLabel.setToolTipText(normalLabel.getText());
				component = normalLabel;
				
				break;
				
			// date of creation
			case 2:  
				Date date = (Date) value;
				// A missing creation date is shown as "Unknown".
				if(date == null) {
					normalLabel.setText("Unknown");
				} else {
					normalLabel.setText(DATE_FORMAT.get().format(date));
				}
				normalLabel.setToolTipText(normalLabel.getText());
				
				component = normalLabel;
				break;
			// plain value just as toString
			case 3:  
				normalLabel.setText(value.toString());
				normalLabel.setToolTipText(normalLabel.getText());
				component = normalLabel;
				
				break;
			// model status as a string
			case 4: 
				normalLabel.setText(((Model.Status) value).getStatusText());
				normalLabel.setToolTipText(normalLabel.getText());
				component = normalLabel;
				break;
			// predeployment error display with mean and standard deviation
			case 5: 
				modelInfo = modelsTable.getModelInfo(table.convertRowIndexToModel(row));
				// A NaN mean is shown as "?". Otherwise the mean and deviation are joined by a
				// space, and the deviation's last formatting flag is true only when the deviation
				// is not zero.
				if(!Double.isNaN(modelInfo.getPredeploymentError())) {
					String errorString = ModelComparisonPanel.formatPerformanceNumber(modelInfo.getPredeploymentError(), true, false) + ' ' 
							+ ModelComparisonPanel.formatPerformanceNumber(modelInfo.getPredeploymentStdDev(), true, !Tools.isZero(modelInfo.getPredeploymentStdDev()));
					normalLabel.setText(errorString);
					normalLabel.setToolTipText(errorString);
				} else {
					normalLabel.setText("?");
					normalLabel.setToolTipText("Error is unknown.");
				}
				component = normalLabel;
				
				break;
				
			// post-deployment error with color indicating if it is a bad (red), slightly worse (yellow) or good (green) model
			case 6: 
				modelInfo = modelsTable.getModelInfo(table.convertRowIndexToModel(row));
				String errorString = ModelComparisonPanel.formatPerformanceNumber(modelInfo.getRecentError(), true, false);
				normalLabel.setText(errorString);
				normalLabel.setToolTipText(errorString);
				// If any of the three values is NaN, the text uses the neutral colour instead of a
				// rating colour.
				if(!Double.isNaN(modelInfo.getRecentError()) && !Double.isNaN(modelInfo.getPredeploymentError()) && !Double.isNaN(modelInfo.getPredeploymentStdDev())) {
					// With a pre-deployment error of 0.20 and a deviation of 0.05, a recent error
					// of 0.27 is above 0.25 and shows red, 0.22 shows yellow, and 0.20 itself is
					// not greater and shows green.
					if(modelInfo.getRecentError() > modelInfo.getPredeploymentError() + modelInfo.getPredeploymentStdDev()) {
						normalLabel.setForeground(ChartTools.RED_COLOR);
					} else if(modelInfo.getRecentError() > modelInfo.getPredeploymentError()){
						normalLabel.setForeground(ChartTools.YELLOW_COLOR);
					} else {
						normalLabel.setForeground(ChartTools.GREEN_COLOR);
					}
				} else {
					normalLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
				}
				// Recent error is the only column drawn bold; the reset above clears it for the
				// next cell.
				normalLabel.setFont(normalLabel.getFont().deriveFont(Font.BOLD));
				component = normalLabel;
				
				break;
				
			// scoring time
			case 7: 
				modelInfo = modelsTable.getModelInfo(table.convertRowIndexToModel(row));
				String timeString = ModelComparisonPanel.getTimeString(modelInfo.getScoringTime(), false);
				normalLabel.setText(timeString);
				normalLabel.setToolTipText(timeString);
				// Adds the right-hand edge line of the last column while keeping the same 6-pixel
				// left padding.
				normalLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ChartTools.NEUTRAL_LIGHTEST_COLOR), BorderFactory.createEmptyBorder(0,6,0,0)));
				component = normalLabel;
				break;
			// Any other column index just shows the value's text.
			default:
				normalLabel.setText(value.toString());
				normalLabel.setToolTipText(normalLabel.getText());
				component = normalLabel;
				break;
		}
		
		// render separately if the row is highlighted or not
		if(component != null) {
			// Highlighting is checked with the view row index, unconverted, and that row is
			// recorded on the table as the last one highlighted.
			if(modelsTable.isRowHighlighted(row)) {
				modelsTable.setLastHighlightedRow(row);
				component.setBackground(SwingTools.darkenColor(Color.WHITE, 0.95f));
				// JLabel paints no background unless opaque, so both branches set it for the
				// colour to show.
				component.setOpaque(true);
			} else {
				component.setBackground(Color.WHITE);
				component.setOpaque(true);
			}
		}
		return component;
	}

}
