/*
 * Stand-in for the absent host program: the view that draws the process. The stand-in lists the
 * operators of the shown process in order, highlights its border while an operator source is
 * hovered, and inserts operators dropped on it.
 */
package com.solrevex.gui.flow.processrendering.view;

import com.solrevex.Process;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.dnd.TransferableOperator;
import com.solrevex.gui.flow.processrendering.model.ProcessRendererModel;
import com.solrevex.operator.Operator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class ProcessRendererView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient ProcessRendererModel model = new ProcessRendererModel();
	private final DefaultListModel<String> operators = new DefaultListModel<>();

	public ProcessRendererView() {
		super(new BorderLayout());
		add(new JList<>(operators), BorderLayout.CENTER);
		setName("process_renderer");
		model.addMiscChangeListener(() -> {
			setBorder(model.isOperatorSourceHovered() ? BorderFactory.createLineBorder(Color.GRAY, 2) : null);
			repaint();
		});
		setTransferHandler(new TransferHandler() {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(TransferableOperator.LOCAL_TRANSFERRED_OPERATORS_FLAVOR);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					Operator[] dropped = (Operator[]) support.getTransferable().getTransferData(TransferableOperator.LOCAL_TRANSFERRED_OPERATORS_FLAVOR);
					SolreVexGUI.getMainFrame().getActions().insert(Arrays.asList(dropped));
					return true;
				} catch (UnsupportedFlavorException | IOException e) {
					return false;
				}
			}
		});
	}

	public ProcessRendererModel getModel() {
		return model;
	}

	/** Shows the operators of the process's top level. */
	public void showProcess(Process process) {
		operators.clear();
		for (Operator operator : process.getRootOperator().getSubprocess(0).getOperators()) {
			operators.addElement(operator.getName());
		}
	}
}
