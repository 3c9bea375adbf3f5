package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.expression.FunctionDescription;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

/**
 * One function of the Generate view's function list: its name with parameters. A click inserts it
 * into the expression, a drag carries its name to a drop target.
 */
public class GenerateFunctionDescriptionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final FunctionDescription function;

	GenerateFunctionDescriptionPanel(FunctionDescription function, GenerateViewer viewer, ColumnNameTransferHandler transferHandler) {
		super(new BorderLayout());
		this.function = function;
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
		// left-aligned like the group names above it in the list
		setAlignmentX(LEFT_ALIGNMENT);
		JLabel label = new JLabel(function.getFunctionNameWithParameters());
		label.setForeground(ChartTools.NEUTRAL_COLOR);
		add(label, BorderLayout.CENTER);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setTransferHandler(transferHandler);
		MouseAdapter mouse = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				viewer.addToExpression(getFunctionDisplayName(), function);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				getTransferHandler().exportAsDrag(GenerateFunctionDescriptionPanel.this, e, TransferHandler.COPY);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * The text an expression uses for the function, such as "abs()".
	 */
	public String getFunctionDisplayName() {
		return function.getDisplayName();
	}
}
