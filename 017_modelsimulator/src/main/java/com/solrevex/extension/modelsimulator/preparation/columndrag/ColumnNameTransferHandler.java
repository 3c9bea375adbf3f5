/*
 * Handles Swing drag-and-drop and paste for column lists, function and input panels, and text
 * fields. createTransferable records in transferableType what kind of source started the drag. For
 * panels and column lists it also highlights each registered drop target that accepts the
 * resulting flavor. canImport and importData read that shared field to decide where a drop is
 * allowed and what to insert, and a drag listener clears all highlighting when the drag ends. For
 * text moves, the selection is pinned with document positions at export time, so exportDone can
 * remove the moved range even after the drop has shifted the text.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.generate.GenerateFunctionDescriptionPanel;
import com.solrevex.extension.modelsimulator.preparation.generate.GenerateFunctionInputPanel;
import com.solrevex.gui.dnd.AbstractPatchedTransferHandler;
import com.solrevex.gui.dnd.DragListener;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class ColumnNameTransferHandler extends AbstractPatchedTransferHandler {

	/**
	 * Kind of the current drag's source, set by createTransferable and read by canImport and
	 * importData; UNKNOWN when no transferable could be made.
	 */
	private enum TransferableType {
		COLUMN, FUNCTION, CONSTANT, TEXT, UNKNOWN
	}

	/**
	 * Carries one selected column under a single flavor chosen from the column's value type;
	 * getTransferData returns the column whatever flavor is requested.
	 */
	private class ColumnNameTransferable implements Transferable {

		private SelectedColumn selectedColumn;
		private DataFlavor dataFlavor;

		private ColumnNameTransferable(SelectedColumn selectedColumn, DataFlavor dataFlavor) {
			this.selectedColumn = selectedColumn;
			this.dataFlavor = dataFlavor;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { dataFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return dataFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) {
			return selectedColumn;
		}
	}

	private static final long serialVersionUID = 8542570417472727539L;

	/**
	 * Targets registered via addDropTarget; createTransferable switches their highlighting on or
	 * off per drag, and the drag-end listener turns it off for all.
	 */
	private List<ColumnNameDropTarget> dropTargets = new LinkedList<>();

	/**
	 * Bounds of the text selection at export time; Swing positions move with later edits, so the
	 * range still marks the dragged text after a drop earlier in the same document.
	 */
	private Position startPosition = null;
	private Position endPosition = null;

	/**
	 * List a column drag came from; importData clears its selection after an import and then
	 * forgets it.
	 */
	private JList source;

	private TransferableType transferableType;

	public ColumnNameTransferHandler() {
		addDragListener(new DragListener() {

			@Override
			public void dragStarted(Transferable t) {
				// Nothing to do
			}

			@Override
			public void dragEnded() {
				removeAllHighlighting();
			}
		});
	}

	@Override
	public Icon getVisualRepresentation(Transferable t) {
		// No drag image is supplied.
		return null;
	}

	public void addDropTarget(ColumnNameDropTarget dropTarget) {
		dropTargets.add(dropTarget);
	}

	/**
	 * Text components allow moving, which removes the text from the source in exportDone; every
	 * other component only copies.
	 */
	@Override
	public int getSourceActions(JComponent c) {
		if (c instanceof JTextComponent) {
			return COPY_OR_MOVE;
		}
		return COPY;
	}

	@Override
	public Transferable createTransferable(JComponent c) {
		// Reset first so a list from an earlier drag is not deselected by importData for a
		// non-list drag.
		source = null;

		if (c instanceof GenerateFunctionDescriptionPanel) {
			GenerateFunctionDescriptionPanel functionPanel = (GenerateFunctionDescriptionPanel) c;
			String functionName = functionPanel.getFunctionDisplayName();
			// Function names travel as plain strings, so only targets accepting stringFlavor light
			// up and all others are explicitly switched off.
			for (ColumnNameDropTarget dropTarget : dropTargets) {
				dropTarget.setHighlighting(dropTarget.isAcceptingDataFlavors(new DataFlavor[] { DataFlavor.stringFlavor }));
			}
			transferableType = TransferableType.FUNCTION;
			return new StringSelection(functionName);
		} else if (c instanceof GenerateFunctionInputPanel) {
			GenerateFunctionInputPanel inputPanel = (GenerateFunctionInputPanel) c;
			String inputName = inputPanel.getInputName();
			for (ColumnNameDropTarget dropTarget : dropTargets) {
				dropTarget.setHighlighting(dropTarget.isAcceptingDataFlavors(new DataFlavor[] { DataFlavor.stringFlavor }));
			}
			transferableType = TransferableType.CONSTANT;
			return new StringSelection(inputName);
		} else if (c instanceof JList) {
			source = (JList) c;

			// The cast assumes the list holds SelectedColumn values; with nothing selected no drag
			// starts.
			SelectedColumn selectedColumn = (SelectedColumn) source.getSelectedValue();
			if (selectedColumn == null) {
				transferableType = TransferableType.UNKNOWN;
				return null;
			}
			DataFlavor flavor;
			// Nominal is checked before date-time, and any other value type falls back to the
			// numerical flavor; targets use the flavor to accept or refuse the column.
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NOMINAL)) {
				flavor = ColumnNameDropTarget.NOMINAL_COLUMN_FLAVOR;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.DATE_TIME)) {
				flavor = ColumnNameDropTarget.DATE_COLUMN_FLAVOR;
			} else {
				flavor = ColumnNameDropTarget.NUMERICAL_COLUMN_FLAVOR;
			}

			for (ColumnNameDropTarget dropTarget : dropTargets) {
				dropTarget.setHighlighting(dropTarget.isAcceptingDataFlavors(new DataFlavor[] { flavor }));
			}

			transferableType = TransferableType.COLUMN;
			return new ColumnNameTransferable(selectedColumn, flavor);
		} else if (c instanceof JTextComponent) {
			JTextComponent textComponent = (JTextComponent) c;
			int start = textComponent.getSelectionStart();
			int end = textComponent.getSelectionEnd();

			Document doc = textComponent.getDocument();
			// An empty selection starts no drag, and transferableType keeps whatever value it had.
			if (start == end) {
				return null;
			}
			// If positions cannot be created the error is logged and the selected text is still
			// exported.
			try {
				startPosition = doc.createPosition(start);
				endPosition = doc.createPosition(end);

			} catch (BadLocationException e) {
				LogService.getRoot().log(Level.SEVERE, "Cannot cut text.", e);
			}
			transferableType = TransferableType.TEXT;
			return new StringSelection(((JTextComponent)c).getSelectedText());
		}

		transferableType = TransferableType.UNKNOWN;
		return null;
	}

	@Override
	public void exportDone(JComponent c, Transferable t, int action) {
		if (c instanceof JTextComponent) {
			JTextComponent textComponent = (JTextComponent) c;
			// Only a MOVE with a non-empty range deletes text. Offsets are read now, after the
			// drop: a selection 4..9 moved to offset 0 of the same field becomes 9..14, and that
			// range is removed.
			if ((action == MOVE) && (startPosition != null) && (endPosition != null)
					&& (startPosition.getOffset() != endPosition.getOffset())) {
				try {
					textComponent.getDocument().remove(startPosition.getOffset(),
							endPosition.getOffset() - startPosition.getOffset());
				} catch (BadLocationException e) {
					LogService.getRoot().log(Level.SEVERE, "Can't remove text from source.", e);
				}
			}
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {

		// Paste is accepted only on expression targets; drops are decided by the kind of drag in
		// progress.
		if (!support.isDrop()) {
			return support.getComponent() instanceof ExpressionColumnNameDropTarget;
		}

		// No drag has yet been started through this handler.
		if (transferableType == null) {
			return false;
		}

		// Columns go to expression targets always and to other targets only if the flavor matches;
		// function and input names go only to expression targets; text goes only to components
		// that are both text fields and drop targets; UNKNOWN falls through to false.
		switch (transferableType) {
			case COLUMN:
				if (support.getComponent() instanceof ExpressionColumnNameDropTarget) {
					return true;
				} else if (support.getComponent() instanceof ColumnNameDropTarget) {
					ColumnNameDropTarget dropTarget = (ColumnNameDropTarget) support.getComponent();
					return dropTarget.isAcceptingDataFlavors(support.getDataFlavors());
				}
				return false;
			case FUNCTION:
			case CONSTANT:
				return support.getComponent() instanceof ExpressionColumnNameDropTarget;
			case TEXT:
				return support.getComponent() instanceof JTextComponent
						&& support.getComponent() instanceof ColumnNameDropTarget;
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			Transferable transferable = support.getTransferable();
			if (!support.isDrop()) {
				// For paste the system clipboard contents are preferred; the transfer's own data
				// is used only when the clipboard is empty.
				if (support.getComponent() instanceof JTextComponent) {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable clipboardTransferable = clipboard.getContents(this);
					String str;
					if (clipboardTransferable == null) {
						str = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
					} else {
						str = (String) clipboardTransferable.getTransferData(DataFlavor.stringFlavor);
					}
					JTextComponent textComponent = (JTextComponent) support.getComponent();
					textComponent.replaceSelection(str);
				}
			} else {
				if (support.getComponent() instanceof ColumnNameDropTarget) {
					ColumnNameDropTarget dropTarget = (ColumnNameDropTarget) support.getComponent();
					if (transferableType != null) {
						switch (transferableType) {
							case COLUMN:
								// The flavor passed does not matter, because
								// ColumnNameTransferable returns its column for any flavor.
								SelectedColumn dropObject = (SelectedColumn) transferable
										.getTransferData(ColumnNameDropTarget.NOMINAL_COLUMN_FLAVOR);
								dropTarget.acceptColumn(dropObject, support.getDropLocation());
								break;
							case FUNCTION:
							case CONSTANT:
								break;
							case TEXT:
								// Expression targets are excluded here and served by the block
								// after the switch, so text is inserted only once.
								if (dropTarget instanceof JTextComponent && !(dropTarget instanceof ExpressionColumnNameDropTarget)) {
									JTextComponent textComponent = (JTextComponent) dropTarget;
									String str = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
									textComponent.replaceSelection(str);
								}
								break;
							default:
								break;
						}
						// functions, constants and text are also inserted into expression targets
						if ((transferableType == TransferableType.FUNCTION || transferableType == TransferableType.CONSTANT
								|| transferableType == TransferableType.TEXT)
								&& dropTarget instanceof ExpressionColumnNameDropTarget) {
							ExpressionColumnNameDropTarget textComponent = (ExpressionColumnNameDropTarget) dropTarget;
							String str = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
							textComponent.replaceSelection(str);
						}
					}
				}
			}
			// After a successful import the source list loses its selection, and the reference is
			// dropped so a later drag from elsewhere does not clear it.
			if (source != null) {
				source.setSelectedIndices(new int[0]);
				source = null;
			}
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}

	/**
	 * Called when a drag ends; turns highlighting off on every registered target.
	 */
	private void removeAllHighlighting() {
		for (ColumnNameDropTarget dropTarget : dropTargets) {
			dropTarget.setHighlighting(false);
		}
	}
}
