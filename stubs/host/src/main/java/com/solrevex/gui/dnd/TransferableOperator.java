/*
 * Stand-in for the absent host program: the data flavours of what is dragged inside the program,
 * and operators dragged into the process.
 */
package com.solrevex.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import com.solrevex.operator.Operator;
import com.solrevex.repository.RepositoryLocation;

public class TransferableOperator implements Transferable {

	/** Operators dragged inside the program. */
	public static final DataFlavor LOCAL_TRANSFERRED_OPERATORS_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + Operator[].class.getName() + "\"", "operators");

	/** A repository location dragged from the repository tree. */
	public static final DataFlavor LOCAL_TRANSFERRED_REPOSITORY_LOCATION_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + RepositoryLocation.class.getName(), "repository location");

	private final Operator[] operators;

	public TransferableOperator(Operator[] operators) {
		this.operators = operators;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { LOCAL_TRANSFERRED_OPERATORS_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return LOCAL_TRANSFERRED_OPERATORS_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return operators;
	}
}
