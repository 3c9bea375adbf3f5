/*
 * Accepts drops of repository locations onto the data editor and opens them through
 * LoadAction.load. canImport reads the transfer data, locates the repository entry, and accepts it
 * only when it is an IOObjectEntry whose metadata is ExampleSetMetaData. importData first repeats
 * that check, then reads the data again, requires an actual drop rather than a paste, and loads
 * the location. Any exception leads to false; importData also logs it.
 */
package com.solrevex.extension.dataeditor.gui.dnd;

import com.solrevex.gui.dnd.OperatorTransferHandler;
import com.solrevex.gui.dnd.TransferableOperator;
import com.solrevex.extension.dataeditor.gui.actions.LoadAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;

import java.awt.datatransfer.DataFlavor;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.TransferHandler;

/**
 * <p>
 * TransferHandler für den Tabelleneditor, sobald eine Transferabgabe eine {@link RepositoryLocation} unterstütz sind
 * die Daten angebunden.
 * </p>
 * 
 */
public class RecievingExampleSetTransferHandler extends OperatorTransferHandler {

	private static final long    serialVersionUID = -3790203462341797276L;
	/**
	 * Holds only the local repository location flavor. Both methods check the list in insertion
	 * order.
	 */
	private final List<DataFlavor> acceptableFlavors;

	public RecievingExampleSetTransferHandler() {
		super();
		this.acceptableFlavors = new LinkedList<>();
		acceptableFlavors.add(TransferableOperator.LOCAL_TRANSFERRED_REPOSITORY_LOCATION_FLAVOR);
	}

	@Override
	public boolean canImport(TransferSupport ts) {
		for (DataFlavor flavor : acceptableFlavors) {
			if (ts.isDataFlavorSupported(flavor)) {
				Object transferData;
				try {
					transferData = ts.getTransferable().getTransferData(flavor);
				} catch (Exception e1) {
					return false;
				}
				if (transferData instanceof RepositoryLocation) {
					RepositoryLocation repositoryLocation = (RepositoryLocation) transferData;
					try {
						Entry entry = repositoryLocation.locateEntry();
						if (!(entry instanceof IOObjectEntry)) {
							return false;
						}
						IOObjectEntry ioEntry = (IOObjectEntry) entry;
						if (!(ioEntry.retrieveMetaData() instanceof ExampleSetMetaData)) {
							return false;
						}
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport ts) {
		// The metadata check happens only in canImport, so this call is what restricts loading to
		// example sets.
		if (!canImport(ts)) {
			return false;
		}
		// Chooses the first supported flavor, in the same order canImport used.
		DataFlavor acceptedFlavor = null;
		for (DataFlavor flavor : acceptableFlavors) {
			if (ts.isDataFlavorSupported(flavor)) {
				acceptedFlavor = flavor;
				break;
			}
		}
		if (acceptedFlavor == null) {
			return false;
		}
		Object transferData;
		try {
			transferData = ts.getTransferable().getTransferData(acceptedFlavor);
		} catch (Exception e1) {
			LogService.getRoot().log(Level.SEVERE, "While accepting drop: ", e1);
			return false;
		}
		if (acceptedFlavor.equals(TransferableOperator.LOCAL_TRANSFERRED_REPOSITORY_LOCATION_FLAVOR)) {
			if (transferData instanceof RepositoryLocation) {
				RepositoryLocation repositoryLocation = (RepositoryLocation) transferData;
				try {
					Entry entry = repositoryLocation.locateEntry();
					if (!(entry instanceof IOObjectEntry)) {
						return false;
					}
					// isDrop is false for a clipboard paste, so only drag-and-drop triggers
					// loading.
					if (!ts.isDrop()) {
						return false;
					}
					LoadAction.load(repositoryLocation);
					return true;
				} catch (Exception e) {
					LogService.getRoot().log(Level.SEVERE, "While accepting drop: ", e);
					return false;
				}
			} else {
				LogService.getRoot().warning("Expected RepositoryLocation for data flavor " + acceptedFlavor);
				return false;
			}
		} else {
			return false;
		}
	}

	protected List<Operator> getDraggedOperators() {
		return null;
	}
}
