/*
 * Stand-in for the absent host program: the view that draws the process. The stand-in lists (and
 * places) the operators of the shown process in order, with the model's selection, highlights its
 * border while an operator source is hovered, inserts operators dropped on it, and offers the
 * operators' context menu (see Actions.register).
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class ProcessRendererView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient ProcessRendererModel model = new ProcessRendererModel();
	private final DefaultListModel<String> operators = new DefaultListModel<>();
	private final JList<String> operatorList = new JList<>(operators);
	private transient Process process;
	private boolean updating;

	public ProcessRendererView() {
		super(new BorderLayout());
		add(operatorList, BorderLayout.CENTER);
		setName("process_renderer");
		model.addMiscChangeListener(() -> {
			setBorder(model.isOperatorSourceHovered() ? BorderFactory.createLineBorder(Color.GRAY, 2) : null);
			if (process != null && !updating) {
				showProcess(process);
			}
			repaint();
		});
		operatorList.addListSelectionListener(e -> {
			if (!updating && process != null) {
				List<Operator> shown = process.getRootOperator().getSubprocess(0).getOperators();
				updating = true;
				model.clearOperatorSelection();
				for (int index : operatorList.getSelectedIndices()) {
					model.addOperatorToSelection(shown.get(index));
				}
				updating = false;
			}
		});
		operatorList.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showContextMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showContextMenu(e);
			}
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

	private void showContextMenu(MouseEvent e) {
		if (e.isPopupTrigger()) {
			JPopupMenu menu = new JPopupMenu();
			SolreVexGUI.getMainFrame().getActions().createOperatorMenuItems().forEach(menu::add);
			menu.show(operatorList, e.getX(), e.getY());
		}
	}

	/** Shows the operators of the process's top level, those selected in the model selected. */
	public void showProcess(Process process) {
		this.process = process;
		updating = true;
		operators.clear();
		List<Operator> shown = process.getRootOperator().getSubprocess(0).getOperators();
		for (Operator operator : shown) {
			operators.addElement(operator.getName());
			// places the operator, as drawing it would
			model.getOperatorRect(operator);
		}
		operatorList.setSelectedIndices(model.getSelectedOperators().stream().mapToInt(shown::indexOf).filter(index -> index >= 0).toArray());
		updating = false;
	}
}
