/*
 * Builds the Generate view's list of parser constants: a bold title above a scroll pane whose
 * column updateExpressionParser empties and refills from the parser's function inputs. Each
 * category gets a bold label followed by one clickable, draggable row per constant. The category
 * under ExampleResolver.KEY_ATTRIBUTES is skipped. All rows share the viewer and transfer handler
 * given to the constructor, so clicks go to that viewer and drags go through that handler.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.properties.FunctionInputsModel;
import com.solrevex.tools.expression.ExampleResolver;
import com.solrevex.tools.expression.ExpressionParser;
import com.solrevex.tools.expression.FunctionInput;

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
 * The constants of the Generate view's expression parser, by category; the columns are left out, as
 * the control panel lists them. A click on one inserts it into the expression of the viewer.
 */
class GenerateConstantsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final GenerateViewer viewer;
	private final ColumnNameTransferHandler transferHandler;
	/**
	 * Created once and placed in the scroll pane by the constructor; later parsers only change its
	 * children, never the panel itself.
	 */
	private final JPanel listPanel = new JPanel();

	GenerateConstantsPanel(GenerateViewer viewer, ColumnNameTransferHandler transferHandler) {
		super(new BorderLayout());
		this.viewer = viewer;
		this.transferHandler = transferHandler;
		setBackground(Color.WHITE);
		JLabel title = new JLabel("Constants");
		title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
		title.setForeground(ChartTools.NEUTRAL3_COLOR);
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		add(title, BorderLayout.NORTH);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(listPanel);
		// The viewport is painted white too, so the area below a short list matches the rows.
		scrollPane.getViewport().setBackground(Color.WHITE);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Lists the constants of the parser instead of those of the one before.
	 */
	void updateExpressionParser(ExpressionParser parser) {
		// Drops the rows of the previous parser first; without this each call would append a
		// second copy of the list.
		listPanel.removeAll();
		FunctionInputsModel model = new FunctionInputsModel();
		model.addContent(parser.getExpressionContext().getFunctionInputs());
		for (Map.Entry<String, List<FunctionInput>> category : model.getFilteredModel().entrySet()) {
			// Skipped by key alone, so neither a label nor any row appears for that category.
			if (ExampleResolver.KEY_ATTRIBUTES.equals(category.getKey())) {
				continue;
			}
			JLabel categoryLabel = new JLabel(category.getKey());
			categoryLabel.setFont(categoryLabel.getFont().deriveFont(Font.BOLD));
			categoryLabel.setBorder(BorderFactory.createEmptyBorder(6, 4, 2, 4));
			listPanel.add(categoryLabel);
			for (FunctionInput input : category.getValue()) {
				// The row keeps the input, and its click passes the input's name to the viewer.
				listPanel.add(new GenerateFunctionInputPanel(input, viewer, transferHandler));
			}
		}
		// Added after the loop, so the glue is always the last component and sits below every row.
		listPanel.add(Box.createVerticalGlue());
		// Children change after the panel may already be on screen, so layout and painting have to
		// be triggered explicitly.
		listPanel.revalidate();
		listPanel.repaint();
	}
}
