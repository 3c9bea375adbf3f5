package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.expression.FunctionInput;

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
 * One constant of the Generate view's constant list. A click inserts it into the expression, a drag
 * carries its name to a drop target.
 */
public class GenerateFunctionInputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final FunctionInput input;

	GenerateFunctionInputPanel(FunctionInput input, GenerateViewer viewer, ColumnNameTransferHandler transferHandler) {
		super(new BorderLayout());
		this.input = input;
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
		// left-aligned like the group names above it in the list
		setAlignmentX(LEFT_ALIGNMENT);
		JLabel label = new JLabel(input.getName());
		label.setForeground(ChartTools.NEUTRAL_COLOR);
		add(label, BorderLayout.CENTER);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setTransferHandler(transferHandler);
		MouseAdapter mouse = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				viewer.addToExpression(getInputName());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				getTransferHandler().exportAsDrag(GenerateFunctionInputPanel.this, e, TransferHandler.COPY);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public String getInputName() {
		return input.getName();
	}
}
