package com.solrevex.extension.modelsimulator.operator.text.gui;

import com.solrevex.extension.modelsimulator.operator.text.WordCounts;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model for the used tokens and their document counts per class.
 */
class WordCountsTableModel implements TableModel {

	private List<String> usedTokens;
	private WordCounts wordCounts;
	private List<String> documentClasses;

	/**
	 * Copies the document classes into a list so each count column maps to one class by index:
	 * column 1 is the first class. Nothing changes after construction; a new model replaces this
	 * one when the attribute selection changes.
	 */
	WordCountsTableModel(List<String> usedTokens, WordCounts wordCounts) {
		this.usedTokens = usedTokens;
		this.wordCounts = wordCounts;
		documentClasses = new ArrayList<>();
		documentClasses.addAll(this.wordCounts.getAllDocumentClasses());
	}

	@Override
	public int getRowCount() {
		return usedTokens.size();
	}

	@Override
	public int getColumnCount() {
		// One token column plus one count column per class; with no classes only the token column
		// remains.
		return documentClasses.size() + 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// first column is the token
		if (columnIndex == 0) {
			return "Token";
		} else {
			// for one class we call it Number of Documents
			if (documentClasses.size() == 1) {
				return "Number of Documents";
			} else { // for multiple we call it Number of Documents for XXX
				return "Number of Documents for " + documentClasses.get(columnIndex - 1);
			}
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// first is token name, the others are counts
		if (columnIndex == 0)
			return String.class;
		return Integer.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// tables of results are read-only
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String token = usedTokens.get(rowIndex);
		if (columnIndex == 0) {
			return token;
		}
		// With a single class the only count column shows the token's total document count instead
		// of a per-class lookup.
		if (documentClasses.size() == 1) {
			return wordCounts.getTotalNumberOfDocumentsForToken(token);
		}
		String documentClass = documentClasses.get(columnIndex - 1);
		return wordCounts.getNumberOfDocumentsForTokenAndClass(token, documentClass);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// ignore
	}

	/**
	 * Listeners are not kept because the data never changes, so there is never an event to send.
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
		// nothing to do
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		// nothing to do
	}
}
