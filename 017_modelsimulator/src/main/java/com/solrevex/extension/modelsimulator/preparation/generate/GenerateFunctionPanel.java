/*
 * Builds the Generate view's list of parser functions: a bold title above a scroll pane whose
 * column updateExpressionParser empties and refills from the parser's function descriptions. Each
 * group from the filtered model gets a bold label followed by one clickable, draggable row per
 * function, all sharing the viewer and transfer handler given to the constructor.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.properties.FunctionDescriptionModel;
import com.solrevex.tools.expression.ExpressionParser;
import com.solrevex.tools.expression.FunctionDescription;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The functions of the Generate view's expression parser, by group. A click on one inserts it into
 * the expression of the viewer.
 */
class GenerateFunctionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final GenerateViewer viewer;
	private final ColumnNameTransferHandler transferHandler;
	/**
	 * Created once inside the scroll pane; each updateExpressionParser call replaces only its
	 * children.
	 */
	private final JPanel listPanel = new JPanel();

	GenerateFunctionPanel(GenerateViewer viewer, ColumnNameTransferHandler transferHandler) {
		super(new BorderLayout());
		this.viewer = viewer;
		this.transferHandler = transferHandler;
		setBackground(Color.WHITE);
		JLabel title = new JLabel("Functions");
		title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
		title.setForeground(ChartTools.NEUTRAL3_COLOR);
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		add(title, BorderLayout.NORTH);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(listPanel);
		scrollPane.getViewport().setBackground(Color.WHITE);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Lists the functions of the parser instead of those of the one before.
	 */
	void updateExpressionParser(ExpressionParser parser) {
		// Without clearing first, a second parser's functions would be appended below the first
		// parser's.
		listPanel.removeAll();
		FunctionDescriptionModel model = new FunctionDescriptionModel();
		model.addContent(parser.getExpressionContext().getFunctionDescriptions());
		for (Map.Entry<String, List<FunctionDescription>> group : model.getFilteredModel().entrySet()) {
			// Unlike the constants list, no group is skipped: every key of the filtered model gets
			// a label, with 6 pixels above it and 2 below.
			JLabel groupLabel = new JLabel(group.getKey());
			groupLabel.setFont(groupLabel.getFont().deriveFont(Font.BOLD));
			groupLabel.setBorder(BorderFactory.createEmptyBorder(6, 4, 2, 4));
			listPanel.add(groupLabel);
			for (FunctionDescription function : group.getValue()) {
				// The row keeps the function description, so a click hands both its display name
				// and the description to the viewer.
				listPanel.add(new GenerateFunctionDescriptionPanel(function, viewer, transferHandler));
			}
		}
		// Added after the loop so the glue always ends up below the last row.
		listPanel.add(Box.createVerticalGlue());
		// Rows are swapped while the panel may already be shown, so layout and repaint are
		// requested explicitly.
		listPanel.revalidate();
		listPanel.repaint();
	}
}
