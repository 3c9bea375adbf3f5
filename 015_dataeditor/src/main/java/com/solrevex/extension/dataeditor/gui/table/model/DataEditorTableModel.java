/*
 * Keeps an editable, string-backed copy of an ExampleSet for a Swing table and can write it back
 * to a repository as a new ExampleSet. The constructor copies the attributes, their special roles,
 * the set's annotations and every cell as a String. All later reads and edits work on these lists.
 * Model column 0 is a generated row number, so model column c maps to attribute index c - 1. The
 * editing methods change the lists, usually push an Undoable that holds the old values plus a
 * reflective Method and parameter list for redo, may clear the redo stack, and fire a table event;
 * undo() and redo() move entries between the two stacks.
 */
package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.example.AttributeTypeException;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.flags.DateFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.DateTimeFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.TextFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.TimeFlag;
import com.solrevex.extension.dataeditor.gui.table.util.AttributeConversionHelper;
import com.solrevex.operator.Annotations;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.container.Pair;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Swing's AbstractTableModel supplies the listener bookkeeping and the fire methods; this class
 * supplies the data access and the edit, undo and save operations on top of it.
 */
public class DataEditorTableModel extends AbstractTableModel {

	// The SolreVex class for an attribute is com.solrevex.example.Attribute
	// The SolreVex class for a data row is com.solrevex.example.Example
	private List<com.solrevex.example.Attribute> listOfAttributes;
	/**
	 * Each inner list holds one String per attribute, in listOfAttributes order, and null marks a
	 * missing value. Any change to the attributes must insert or remove the matching entry in
	 * every row to keep the two aligned.
	 */
	private List<List<String>> listOfDataRows;
	/**
	 * Maps an attribute name to its special role name. Regular attributes have no entry, and
	 * because the map is keyed by name, replacing an attribute moves its entry.
	 */
	private Map<String, String> mapOfAttributeSpecialRoles;
	/**
	 * Kept only so that save() can copy these annotations onto the ExampleSet it builds.
	 */
	private Annotations exampleSetAnnotions;
	// for undo/redo:
	private Stack<Undoable> undoStack;
	/**
	 * Unbounded. New edits that pass clearRedoStack = true empty it, so a fresh change discards
	 * any undone history.
	 */
	private Stack<Undoable> redoStack;

	/**
	 * Model index of the row-number column; attribute columns start at model index 1.
	 */
	private static final int INDEX_ROW_COLUMN = 0;

	private static final long serialVersionUID = -7232559218925964729L;

	// intended for undo/redo - every operation that affects the model is saved in an object of a inner class of Undoable
	public DataEditorTableModel(ExampleSet exampleSet) {
		super();

		// Rejects null at once, before any field is set.
		if (exampleSet == null) {
			throw new IllegalArgumentException("exampleSet must not be null!");
		}

		// meta data structures
		this.listOfAttributes = new ArrayList<com.solrevex.example.Attribute>(exampleSet.getAttributes().allSize());
		// Filled only for attributes whose role is special, so a missing key means "regular".
		this.mapOfAttributeSpecialRoles = new HashMap<String, String>();
		this.exampleSetAnnotions = exampleSet.getAnnotations();

		// Walks all attributes, special ones included. The row loop below walks the same iterator
		// order, so cell j of every row belongs to listOfAttributes.get(j).
		Iterator<com.solrevex.example.Attribute> allAttributes = exampleSet.getAttributes().allAttributes();
		while (allAttributes.hasNext()) {
			com.solrevex.example.Attribute a = allAttributes.next();
			this.listOfAttributes.add(a);
			if (exampleSet.getAttributes().getRole(a).isSpecial()) {
				this.mapOfAttributeSpecialRoles.put(a.getName(), exampleSet.getAttributes().getRole(a).getSpecialName());
			}
		}

		// data rows
		this.listOfDataRows = new ArrayList<List<String>>(exampleSet.size());

		// Builds one String list per example, using the same attribute order as the metadata loop.
		for (Example example : exampleSet) {
			List<String> innerList = new ArrayList<String>(exampleSet.getAttributes().allSize());
			Iterator<com.solrevex.example.Attribute> allAtts = exampleSet.getAttributes().allAttributes();
			while (allAtts.hasNext()) {
				com.solrevex.example.Attribute a = allAtts.next();

				// NaN becomes null, the model's only marker for a missing value; save() turns null
				// back into NaN.
				if (Double.isNaN(example.getValue(a))) {
					innerList.add(null);
				} else {
					// For example, 1500000000000 ms is stored as String.valueOf(1.5E12), which is
					// "1.5E12". Double.parseDouble reads that back to the same number in
					// getValueAt and save().
					if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.DATE) 
							|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.DATE_TIME) 
							|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.TIME)) {
						// date/time values keep their internal double representation (milliseconds)
						innerList.add(String.valueOf(example.getValue(a)));												
					} else {
						// Nominal and numeric values are kept in the text form the ExampleSet
						// reports for them.
						innerList.add(example.getValueAsString(a));
					}										
				}
			}
			this.listOfDataRows.add(innerList);
		}

		// the undo stack drops its oldest entries once the configured maximum size is exceeded
		this.undoStack = new Stack<Undoable>() {
			private static final long serialVersionUID = -1412400882875774360L;

			@Override
			public Undoable push(Undoable item) {
				// Drops entries from index 0, which is the bottom and oldest end of the Stack,
				// until the size is at most the maximum. The push then adds one, so with a maximum
				// of 50 and 51 entries, one is removed and the push brings the count back to 51.
				while (this.size() > DataEditorSettings.getMaxUndoStackSize()) {
					this.remove(0);
				}

				return super.push(item);
			}
		};
		// The redo stack is a plain Stack with no size limit.
		this.redoStack = new Stack<Undoable>();
	}

	/**
	 * The range check accepts column == number of attributes, which is the last attribute column.
	 * The row-number column is never special.
	 */
	public boolean isColumnSpecial(int column) {
		if (column < 0 || column > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("column must not be < 0 or > number of attributes!");
		}

		if (column == INDEX_ROW_COLUMN) {
			return false;
		}

		return this.mapOfAttributeSpecialRoles.containsKey(this.listOfAttributes.get(column - 1).getName());
	}

	/**
	 * Checks the role values, not the names, and is used to keep each special role name held by at
	 * most one attribute.
	 */
	public boolean doesSpecialAttributeNameAlreadyExist(String specialName) {
		return this.mapOfAttributeSpecialRoles.containsValue(specialName);
	}

	/**
	 * Replaces every cell of one attribute column; listOfValues must hold exactly one value per
	 * row. If the model has any rows, getValueType refuses model column 0 while the values are
	 * being converted.
	 */
	public void fillColumn(int columnIndex, List<String> listOfValues, boolean clearRedoStack) {
		if (columnIndex < 0 || columnIndex > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("columnIndex must not be < 0 or > number of attributes");
		}
		if (listOfValues == null) {
			throw new IllegalArgumentException("listOfValues must not be null");
		}
		if (listOfValues.size() != this.getRowCount()) {
			throw new IllegalArgumentException("listOfValues must contain number of rows values");
		}
		// All values are converted before any cell changes, so one unconvertible value leaves the
		// column untouched.
		List<String> listOfConvertedValues = new ArrayList<String>(listOfValues.size());
		try {
			for (String item : listOfValues) {
				// Each value is converted to the stored form for the column's value type by
				// AttributeConversionHelper before any cell changes.
				listOfConvertedValues.add(AttributeConversionHelper.getConvertedString(item, this.getValueType(columnIndex)));
			}
		} catch (ParseException e) {
			// A parse failure and a number format failure both surface as the same
			// IllegalArgumentException.
			throw new IllegalArgumentException("listOfValues must only contain column appropriate values");
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("listOfValues must only contain column appropriate values");
		}


		// undo
		Map<Pair<Integer, Integer>, String> mapOfOldValues = new HashMap<Pair<Integer,Integer>, String>(this.getRowCount());
		// change
		for (int i = 0; i < this.listOfDataRows.size(); i++) {			
			// The old strings are kept exactly as stored, so undo can put them back without any
			// conversion.
			List<String> rowList = this.listOfDataRows.get(i);
			// The key's second element is the attribute index (columnIndex - 1), not the model
			// column; undoFillColumn writes straight into the row lists with it.
			String oldString = rowList.set(columnIndex - 1, listOfConvertedValues.get(i));
			mapOfOldValues.put(new Pair<Integer, Integer>(i, columnIndex - 1), oldString);
		}

		// The redo parameter list holds only columnIndex and the original, unconverted
		// listOfValues; the trailing boolean is not among them.
		try {
			// redo
			Method redoMethod = this.getClass().getMethod("fillColumn", new Class[]{int.class, List.class, boolean.class});

			List<Object> listOfParams = new ArrayList<Object>(1);
			listOfParams.add(columnIndex);
			listOfParams.add(listOfValues);

			// undo
			this.undoStack.push(new UndoFillColumn(mapOfOldValues, listOfParams, redoMethod, this));		
		} catch (Exception e) {
			// If the undo entry cannot be built, the change stays applied and only a warning is
			// logged.
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		} 

		// Passing false keeps the redo history.
		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// Fires an update for rows 0 to size - 1. With no rows this gives the range 0 to -1.
		this.fireTableChanged(new TableModelEvent(this, 0, this.listOfDataRows.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));;

	}

	/**
	 * Returns "regular" if attribute has no special name.
	 * 
	 * @param attributeName
	 */
	public String getSpecialName(String attributeName) {
		// Never returns null: a name with no entry, including a name that is not an attribute,
		// yields "regular".
		if (attributeName == null) {
			throw new IllegalArgumentException("attributeName must not be null!");
		}
		String specialName = this.mapOfAttributeSpecialRoles.get(attributeName);
		if (specialName == null) {
			return "regular";
		} else {
			return specialName;
		}
	}

	/**
	 * Linear search by exact name; returns null when no attribute matches.
	 */
	public com.solrevex.example.Attribute getAttribute(String name) {
		for (com.solrevex.example.Attribute att : this.listOfAttributes) {
			if (att.getName().equals(name)) {
				return att;
			}
		}
		return null;
	}

	/**
	 * Does not check that attributeName is one of the model's attributes, and any role already
	 * stored under that name is replaced.
	 */
	public void setSpecialAttributeName(String attributeName, String specialName) throws IllegalArgumentException {
		if (attributeName == null || "".equals(attributeName.trim())) {
			throw new IllegalArgumentException("attributeName must not be null or empty!");
		} else if (specialName == null || "".equals(specialName.trim())) {
			throw new IllegalArgumentException("specialName must not be null or empty!");
		} 

		// The check covers every attribute, so giving an attribute the role it already holds also
		// throws.
		if (this.doesSpecialAttributeNameAlreadyExist(specialName)) {
			throw new IllegalArgumentException("Special name already exists: " + specialName);
		}
		this.mapOfAttributeSpecialRoles.put(attributeName, specialName);
	}

	/**
	 * Returns the removed role, or null when the attribute had none.
	 */
	public String removeSpecialAttributeName(String attributeName) {
		if (attributeName == null) {
			throw new IllegalArgumentException("attributeName must not be null!");
		}
		return this.mapOfAttributeSpecialRoles.remove(attributeName);
	}

	@Override
	public int getColumnCount() {
		return this.listOfAttributes.size() + 1; // plus rowIndexColumn 
	}

	@Override
	public int getRowCount() {
		return this.listOfDataRows.size();
	}

	/**
	 * Returns -1 for an empty model. Together with getMinRowIndex, it gives the row range used in
	 * the events fired by undo, redo and the row edits.
	 */
	private int getMaxRowIndex() {
		return (this.getRowCount() > 0 ? this.getRowCount() - 1 : -1);
	}
	private int getMinRowIndex() {
		return (this.getRowCount() > 0 ? 0 : -1);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > this.listOfDataRows.size() - 1) {
			throw new IllegalArgumentException("rowIndex must not be < 0 or > number of rows-1");
		} else if (columnIndex < 0 || columnIndex > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("columnIndex must not be < 0 or > number of attributes");
		}

		if (columnIndex == INDEX_ROW_COLUMN) {
			// Row numbers are 1-based for display; row 0 shows 1.
			return rowIndex + 1;
		} else {

			// A null cell stays null for every column class.
			if (this.listOfDataRows.get(rowIndex).get(columnIndex - 1) == null) {
				return null;
			} else {
				if (this.getColumnClass(columnIndex) == String.class || this.getColumnClass(columnIndex) == TextFlag.class) {
					return this.listOfDataRows.get(rowIndex).get(columnIndex - 1);
				} else if (this.getColumnClass(columnIndex) == Integer.class) {
					// The cast truncates toward zero, so "2.9" is shown as 2 and "-2.9" as -2.
					return (int) Double.parseDouble(this.listOfDataRows.get(rowIndex).get(columnIndex - 1));
				} else if ((this.getColumnClass(columnIndex) == DateFlag.class 
						|| this.getColumnClass(columnIndex) == TimeFlag.class 
						|| this.getColumnClass(columnIndex) == DateTimeFlag.class)) {

					Double val = Double.parseDouble(this.listOfDataRows.get(rowIndex).get(columnIndex - 1));
					return new Date(val.longValue());
				} else {

					// Every other class, which is Double here, is parsed directly.
					return Double.parseDouble(this.listOfDataRows.get(rowIndex).get(columnIndex - 1));
				}
			}

		}
	}

	/**
	 * The plain form returns "Row No." or the attribute name; the HTML form adds the value type
	 * and role on separate lines.
	 */
	public String getColumnName(int col, boolean addTypeAndSpecialName) {
		if (col < 0 || col > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("col must not be < 0 or > number of attributes");
		}

		if (!addTypeAndSpecialName) {
			if (col == INDEX_ROW_COLUMN) {
				return "Row No.";
			} else {
				return this.listOfAttributes.get(col - 1).getName();
			}
		} else {
			if (col == INDEX_ROW_COLUMN) {				
				// Fixed header for the row-number column.
				return "<HTML><DIV ALIGN=CENTER><BR><B>Row<BR>No.</B></DIV<BR></HTML>";
			} else {

				StringBuffer htmlName = new StringBuffer();
				htmlName.append("<HTML>");
				htmlName.append("<DIV ALIGN=CENTER>");
				htmlName.append("<B>");
				htmlName.append(this.listOfAttributes.get(col - 1).getName());
				htmlName.append("</B>");
				htmlName.append("<BR>");
				htmlName.append("(");
				// Appends the text that Ontology maps the attribute's value-type code to.
				htmlName.append(Ontology.ATTRIBUTE_VALUE_TYPE.mapIndex(this.listOfAttributes.get(col - 1).getValueType()));
				htmlName.append(")");

				// add special name and separator only if needed
				if (this.getSpecialName(this.listOfAttributes.get(col - 1).getName()) != null) {
					htmlName.append("<BR>");
					htmlName.append("<I>");
					htmlName.append(this.getSpecialName(this.listOfAttributes.get(col - 1).getName()));
					htmlName.append("</I>");
				}

				htmlName.append("</DIV>");
				htmlName.append("</HTML>");										

				return htmlName.toString();
			}
		}		
	}

	@Override
	public String getColumnName(int col) {
		// JTable headers use the HTML form with type and role.
		return this.getColumnName(col, true);
	}

	/**
	 * Builds a new list on every call, in column order; addColumn uses it for its duplicate-name
	 * check.
	 */
	public List<String> getAllAttributeNames() {
		List<String> list = new LinkedList<String>();
		for (com.solrevex.example.Attribute a : this.listOfAttributes) {
			list.add(a.getName());
		}
		return list;
	}

	/**
	 * Model column 0 is refused here, because the row-number column has no value type.
	 */
	public int getValueType(int columnIndex) {
		if (columnIndex <= 0 || columnIndex > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("columnIndex must not be < 0 or > number of attributes");
		} 
		return this.listOfAttributes.get(columnIndex - 1).getValueType();
	}


	/**
	 * Only column 0 is handled specially; an index past the last attribute makes the list access
	 * throw IndexOutOfBoundsException.
	 */
	public com.solrevex.example.Attribute getAttributeForColumn(int columnIndex) {
		if (columnIndex == INDEX_ROW_COLUMN) {
			return null;
		} else {
			return this.listOfAttributes.get(columnIndex - 1);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (row < 0 || row > this.listOfDataRows.size() - 1) {
			throw new IllegalArgumentException("row must not be < 0 or > number of rows-1");
		} else if (col < 0 || col > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("col must not be < 0 or > number of attributes");
		}

		if (col == INDEX_ROW_COLUMN) { // Row No.
			return false;
		} else {
			return true;
		}
	}

	@Override
	public Class<?> getColumnClass(int c) {
		if (c < 0 || c > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("c must not be < 0 or > number of attributes");
		}

		if (c == INDEX_ROW_COLUMN) {
			return Integer.class;
		} else {

			com.solrevex.example.Attribute att = this.listOfAttributes.get(c - 1);

			// subtypes are checked before their parent types
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.DATE)) {
				return DateFlag.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.TIME)) {
				return TimeFlag.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.DATE_TIME)) {
				return DateTimeFlag.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.BINOMINAL)) {
				return String.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.POLYNOMINAL)) {
				return String.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.STRING)) {
				return TextFlag.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.FILE_PATH)) {
				return String.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.NOMINAL)) {
				return String.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.INTEGER)) {
				// An INTEGER attribute is also NUMERICAL, so it reaches this test first and gets
				// Integer.class rather than Double.class.
				return Integer.class;				
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.NUMERICAL)) {
				return Double.class;
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.REAL)) {
				return Double.class;
			} else {
				// Any value type not matched above is treated as Double.
				return Double.class;
			}
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == INDEX_ROW_COLUMN) {
			return;
		} else {			
			this.setValueAt(value, row, col, true, true);
		}
	}

	/**
	 * Blank input, whether "", spaces or the text "null" from String.valueOf(null), is stored as a
	 * missing value.
	 */
	public void setValueAt(Object value, int row, int col, boolean addToUndo, boolean clearRedoStack) {
		if (String.valueOf(value).trim().equals("")) {
			value = null;
		}
		// Skips the write when the value equals the current typed value. For example, Integer 5
		// entered in an Integer cell holding "5.0" matches getValueAt's 5, so nothing is written
		// and no undo entry is pushed.
		if (!(value == this.getValueAt(row, col) 
				|| ((value != null) && value.equals(this.getValueAt(row, col))))) {
			try {
				if (addToUndo) {
					// redo
					Method redoMethod = this.getClass().getMethod("setValueAt", new Class[]{Object.class, int.class, int.class, boolean.class, boolean.class});
					List<Object> listOfParams = new ArrayList<Object>(1);
					listOfParams.add(value);

					// undo
					this.undoStack.push(new UndoDataChange(row, col, this.getValueAt(row, col), listOfParams, redoMethod, this));

					// The redo stack is only touched when an undo entry is recorded; the undo
					// helpers pass false for both flags.
					if (clearRedoStack) {
						this.redoStack.clear();
					}
				}

				// A missing value is stored as null regardless of the column type.
				if (value == null) {
					this.listOfDataRows.get(row).set(col - 1, null); 
				} else {

					if (this.getColumnClass(col) == String.class || this.getColumnClass(col) == TextFlag.class) {
						this.listOfDataRows.get(row).set(col - 1, String.valueOf(value)); 
					} else if (this.getColumnClass(col) == Integer.class) {
						// Round-trips through Integer, so Integer 7 is stored as "7". Text such as
						// "7.5" throws NumberFormatException, which the catch below logs, and the
						// cell keeps its old value.
						this.listOfDataRows.get(row).set(col - 1, String.valueOf(Integer.parseInt(String.valueOf(value)))); 
					} else if ((this.getColumnClass(col) == DateFlag.class 
							|| this.getColumnClass(col) == TimeFlag.class 
							|| this.getColumnClass(col) == DateTimeFlag.class)) {
						// The value must be a Date here. Its milliseconds are stored as double
						// text, so Date(1500000000000) becomes "1.5E12", the same form the
						// constructor uses.
						this.listOfDataRows.get(row).set(col - 1, String.valueOf(new Long(((Date) value).getTime()).doubleValue())); 
					} else {					
						// Double columns store the parsed form, so "2" becomes "2.0".
						this.listOfDataRows.get(row).set(col - 1, String.valueOf(Double.parseDouble(String.valueOf(value)))); 
					}
				}

				// Fires only after a successful write, and only for this one cell.
				this.fireTableCellUpdated(row, col);


			} catch (Exception e) {
				// Catches failures from both the reflective lookup and the parsing, and only logs
				// them.
				LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
			} 
		}

	}

	/**
	 * Does nothing when the undo stack is empty. Otherwise the popped entry is undone and then
	 * made available to redo().
	 */
	public void undo() {
		if (this.undoStack.isEmpty()) {
			return;
		}

		Undoable undoData = this.undoStack.pop();
		undoData.undo();
		this.redoStack.push(undoData);

		// Row-changing entries get an INSERT event over all current rows, and entries that change
		// columns get a structure change. Entries of other kinds get no event here.
		if (undoData instanceof UndoDeleteRows
				|| undoData instanceof UndoAddRows
				|| undoData instanceof UndoReplaceValues
				|| undoData instanceof UndoFillColumn) {
			fireTableChanged(new TableModelEvent(this, this.getMinRowIndex(), this.getMaxRowIndex(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		} else if (undoData instanceof UndoAddColumn
				|| undoData instanceof UndoDeleteColumns
				|| undoData instanceof UndoModifyAttribute) {
			fireTableStructureChanged();
		}
	}

	/**
	 * Does nothing when the redo stack is empty. An entry whose redo throws is only logged and is
	 * not put back on either stack.
	 */
	public void redo() {
		if (this.redoStack.isEmpty()) {
			return;
		}

		Undoable redoData = this.redoStack.pop();
		try {
			redoData.redo();
		} catch (Exception e) {
			LogService.getRoot().warning("redo failed " + e.getClass() + ": " + e.getMessage());
			e.printStackTrace();
		}

		// Unlike undo(), UndoReplaceValues and UndoFillColumn are not listed here; fillColumn and
		// replaceValues fire their own table events whenever they run.
		if (redoData instanceof UndoDeleteRows
				|| redoData instanceof UndoAddRows) {
			fireTableChanged(new TableModelEvent(this, this.getMinRowIndex(), this.getMaxRowIndex(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		} else if (redoData instanceof UndoAddColumn
				|| redoData instanceof UndoDeleteColumns
				|| redoData instanceof UndoModifyAttribute) {
			fireTableStructureChanged();
		}
	}	

	public boolean isUndoPossible() {
		return !this.undoStack.isEmpty();
	}

	public boolean isRedoPossible() {
		return !this.redoStack.isEmpty();
	}

	/**
	 * Returns true when every cell of the column is null, and also when there are no rows; the
	 * row-number column is never empty.
	 */
	public boolean isColumnEmpty(int columnIndex) {
		if (columnIndex < 0 || columnIndex > this.listOfAttributes.size()) {
			throw new IllegalArgumentException("columnIndex must not be < 0 or > number of attributes");
		}		

		if (columnIndex == INDEX_ROW_COLUMN) { 
			return false;
		}


		boolean isEmpty = true;
		for (List<String> list : this.listOfDataRows) {
			if (list.get(columnIndex - 1) != null) {
				isEmpty = false;
				break;
			}
		}

		return isEmpty;
	}

	/**
	 * Inserts blank rows at a clamped position. For example, rowIndex -3 becomes 0, and rowIndex
	 * 10 in a 4-row model becomes 4, which appends.
	 */
	public void addRows(int number, int rowIndex, boolean clearRedoStack) {
		if (number < 0) {
			throw new IllegalArgumentException("number must be >= 0! (was " + number + ")");
		}
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		if (rowIndex > this.listOfDataRows.size()) {
			rowIndex = this.listOfDataRows.size();
		}
		for (int i = 0; i < number; i++) {
			// One null per attribute keeps the new row as long as every other row.
			List<String> list = new ArrayList<String>(this.listOfAttributes.size());
			for (int j = 0; j < this.listOfAttributes.size(); j++) {
				list.add(null);
			}
			// Each insert uses the same index, so the new rows end up next to each other starting
			// at rowIndex.
			this.listOfDataRows.add(rowIndex, list);
		}

		try {
			// redo
			Method redoMethod = this.getClass().getMethod("addRows", new Class[]{int.class, int.class, boolean.class});
			List<Object> listOfParams = new ArrayList<Object>(1);
			listOfParams.add(number);
			// The clamped index is recorded, so undo and redo act on the position that was
			// actually used.
			listOfParams.add(rowIndex);

			// undo
			this.undoStack.push(new UndoAddRows(number, rowIndex, listOfParams, redoMethod, this));
		} catch (Exception e) {
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// Fires an INSERT event for the whole current row range, not just the new rows.
		this.fireTableChanged(new TableModelEvent(this, this.getMinRowIndex(), this.getMaxRowIndex(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	/**
	 * Sorts the caller's list in place. Removing from the highest index down keeps lower indices
	 * valid; for rows [3, 1], row 3 is removed first, then row 1, and the undo lists end up in
	 * descending order.
	 */
	public void deleteRows(List<Integer> rows, boolean clearRedoStack) {
		if (rows == null) {
			throw new IllegalArgumentException("rows must not be null!");
		}
		// save old values for undo
		List<List<String>> undoDataList = new ArrayList<List<String>>(rows.size());
		List<Integer> undoIndexList = new ArrayList<Integer>(rows.size());

		// remove begins at the greatest index!
		Collections.sort(rows);
		for (int i = rows.size() - 1; i >= 0; i--) {
			// intValue() selects List.remove(int), which removes by position, rather than
			// remove(Object), which would look for an element equal to the Integer.
			undoDataList.add(this.listOfDataRows.remove(rows.get(i).intValue())); 
			undoIndexList.add(rows.get(i));
		}

		try {
			// redo 
			Method redoMethod = this.getClass().getMethod("deleteRows", new Class[]{List.class, boolean.class});
			List<Object> listOfParams = new ArrayList<Object>(1);
			// Stores the caller's list, already sorted, as the redo argument.
			listOfParams.add(rows);

			// undo
			this.undoStack.push(new UndoDeleteRows(undoDataList, undoIndexList, listOfParams, redoMethod, this));
		} catch (Exception e) {
			// This catch also prints the stack trace before logging the warning.
			e.printStackTrace();
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		} 

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// Fires a DELETE event over the rows that remain; with no rows left, the range is -1 to
		// -1.
		this.fireTableChanged(new TableModelEvent(this, this.getMinRowIndex(), this.getMaxRowIndex(), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	/**
	 * modelIndex is clamped to the range 1 to number of attributes + 1. For example, 0 becomes 1,
	 * and 9 in a 3-attribute model becomes 4, which appends at the end.
	 */
	public void addColumn(com.solrevex.example.Attribute att, String specialName, int modelIndex, String initialValue, boolean clearRedoStack) {
		if (att == null) {
			throw new IllegalArgumentException("att must not be null!");
		}
		if (specialName == null) {
			throw new IllegalArgumentException("specialName must not be null!");
		}
		if (modelIndex <= 0) {
			modelIndex = 1;
		}
		if (modelIndex > this.listOfAttributes.size()) {
			modelIndex = this.listOfAttributes.size() + 1;
		}
		// The new attribute's name and role must both be unused; either conflict throws before
		// anything changes.
		if (this.getAllAttributeNames().contains(att.getName())) {
			throw new IllegalArgumentException("Attribute name must be unique!");
		}
		if (this.doesSpecialAttributeNameAlreadyExist(specialName)) {
			throw new IllegalArgumentException("Special name already exists: " + specialName);
		}		

		int valueType = att.getValueType();
		String initValue = null;

		// If initialValue cannot be converted for the value type, every new cell starts as null
		// instead.
		try {
			initValue = AttributeConversionHelper.getConvertedString(initialValue, valueType); 
		} catch (Exception e) {
			// use null as initial value
		}		

		// add special attribute name
		if (!(specialName.trim().equals("") || specialName.equals("regular"))) {
			// A blank role or "regular" leaves the attribute without a map entry.
			this.setSpecialAttributeName(att.getName(), specialName);
		}

		// The attribute and each row's new cell are inserted at the same index, modelIndex - 1,
		// which keeps the rows aligned.
		this.listOfAttributes.add(modelIndex - 1, att);

		for (List<String> list : this.listOfDataRows) {
			list.add(modelIndex - 1, initValue);
		}

		try {
			// redo
			Method redoMethod = this.getClass().getMethod("addColumn", new Class[]{com.solrevex.example.Attribute.class, String.class, int.class, String.class, boolean.class});
			List<Object> listOfParams = new ArrayList<Object>(1);
			listOfParams.add(att);
			listOfParams.add(specialName);
			// The clamped index is recorded for redo.
			listOfParams.add(modelIndex);
			listOfParams.add(initialValue);

			// undo
			this.undoStack.push(new UndoAddColumn(modelIndex - 1, listOfParams, redoMethod, this));
		} catch (Exception e) {
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// A column was added, so the whole structure is reported as changed.
		this.fireTableStructureChanged();
	}

	/**
	 * Replaces oldAttribute in place with newAttribute. It moves the role to the new name, copies
	 * the annotations and converts every cell to the new value type.
	 */
	public void modifyAttribute(com.solrevex.example.Attribute oldAttribute, com.solrevex.example.Attribute newAttribute, String role, boolean clearRedoStack) {
		if (oldAttribute == null) {
			throw new IllegalArgumentException("oldAttribute must not be null!");
		}
		if (newAttribute == null) {
			throw new IllegalArgumentException("newAttribute must not be null!");
		}
		if (role == null) {
			throw new IllegalArgumentException("role must not be null!");
		}

		// for undo
		String undoOldAttributeSpecialName = this.removeSpecialAttributeName(oldAttribute.getName());

		// add special attribute name
		if (!(role.trim().equals("") || role.equals("regular"))) {
			// The old name's role was removed just above, so keeping the same role (for example
			// "label" while only the type changes) passes the uniqueness check.
			this.setSpecialAttributeName(newAttribute.getName(), role);
		}

		// preserve annotations for existing attributes
		if (oldAttribute.getAnnotations() != null 
				&& newAttribute.getAnnotations() != null) {
			// Copies every old annotation into the new attribute; a key present on both takes the
			// old attribute's value.
			for (String key : oldAttribute.getAnnotations().keySet()) {
				newAttribute.getAnnotations().put(key, oldAttribute.getAnnotations().get(key));
			}

		}

		// change value to double or clear value
		int undoIndex = this.listOfAttributes.indexOf(oldAttribute);
		// Receives the original string of every row, in row order, for the undo entry.
		List<String> undoDataList = new ArrayList<String>(this.listOfDataRows.size());
		// Must run before the attribute is swapped: modifyColumnValues reads cells through
		// getValueAt and getColumnClass, which still interpret the strings by the old type.
		// oldAttribute must be in the list, because indexOf returns -1 for an unknown attribute.
		this.modifyColumnValues(newAttribute, undoIndex, undoDataList);

		// change the attribute to the new value
		this.listOfAttributes.set(undoIndex, newAttribute);

		try {
			// redo
			Method redoMethod = this.getClass().getMethod("modifyAttribute", new Class[]{com.solrevex.example.Attribute.class, com.solrevex.example.Attribute.class, String.class, boolean.class});
			// These parameters match modifyAttribute's signature apart from the trailing boolean.
			List<Object> listOfParams = new ArrayList<Object>(2);
			listOfParams.add(oldAttribute);
			listOfParams.add(newAttribute);
			listOfParams.add(role);

			// undo
			this.undoStack.push(new UndoModifyAttribute(undoDataList, undoIndex, oldAttribute, newAttribute, undoOldAttributeSpecialName, role, listOfParams, redoMethod, this));
		} catch (Exception e) {
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// The column's type may have changed, so the whole structure is reported as changed.
		this.fireTableStructureChanged();
	}

	/**
	 * Replaces cells in the given attributes whose displayed text equals searchValue; a null
	 * searchValue matches empty cells. Unless matchEntireValue, each occurrence of searchValue
	 * within the displayed text is replaced instead, and a cell whose new text does not fit its
	 * column stays as it is. Returns the number of replaced cells. Returns -1 when no attribute is
	 * given or when search and replacement are equal (ignoring case unless caseSensitive).
	 */
	public int replaceValues(List<com.solrevex.example.Attribute> listOfSelectedAttributes, String searchValue, String replaceWith, boolean caseSensitive, boolean matchEntireValue, boolean clearRedoStack) throws IllegalArgumentException {
		// Rejects a null list. An empty list, or a search and replacement that are equal
		// (including two nulls), returns -1 and changes nothing.
		if (listOfSelectedAttributes == null) {
			throw new IllegalArgumentException("listOfSelectedAttributes must not be null!");
		} else if (listOfSelectedAttributes.size() <= 0) {
			return -1;
		} else if ((searchValue == null && replaceWith == null)
				|| (searchValue != null && searchValue.equals(replaceWith))
				|| (searchValue != null && replaceWith != null && !caseSensitive && searchValue.toLowerCase(Locale.ENGLISH).equals(replaceWith.toLowerCase(Locale.ENGLISH)))) {
			return -1;
		}

		// is replaceWith a suitable value for all selected columns?
		for (com.solrevex.example.Attribute att : listOfSelectedAttributes) {
			// This pass only validates: a replacement that is unfit for any selected column throws
			// before a single cell is changed.
			try {
				AttributeConversionHelper.getConvertedString(replaceWith, att.getValueType());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("replaceWith not eligible for all given attributes!");
			} catch (ParseException e) {
				throw new IllegalArgumentException("replaceWith not eligible for all given attributes!");
			}
		}

		// Counts cells, not occurrences, so a cell with three substring hits adds one.
		int numberOfReplacements = 0;
		// not yet converted to a suitable date/time format
		String replaceValue = null;		
		// Unlike in fillColumn, the key's second element here is the model column, because
		// undoReplaceValues passes it back to setValueAt.
		Map<Pair<Integer, Integer>, Object> mapOfOldValues = new HashMap<Pair<Integer, Integer>, Object>();
		// occurrences within the displayed text, unless the entire value must match
		Pattern searchPattern = matchEntireValue || searchValue == null ? null
				: Pattern.compile(Pattern.quote(searchValue), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		// Pattern.quote makes the search text literal, and quoteReplacement makes "$" and "\" in
		// the replacement literal too. A null replaceWith removes the occurrences.
		String quotedReplacement = Matcher.quoteReplacement(replaceWith == null ? "" : replaceWith);

		for (com.solrevex.example.Attribute att : listOfSelectedAttributes) {
			// A ParseException while converting for one attribute skips that attribute; cells
			// already changed in earlier attributes stay changed.
			try {
				// use the proper date/time format for the given attribute
				replaceValue = AttributeConversionHelper.getConvertedString(replaceWith, att.getValueType()); 

				// indexOf gives the attribute index, and the increment turns it into the model
				// column that getValueAt and getColumnClass expect.
				int indexAtt = this.listOfAttributes.indexOf(att);

				// correct for row counter
				indexAtt++;			

				for (int indexRow = 0; indexRow < this.listOfDataRows.size(); indexRow++) {
					// The row list is changed directly below, without going through setValueAt.
					List<String> rowList = this.listOfDataRows.get(indexRow);

					// convert the internal representation to its displayed String representation for the comparison
					String oldValue = AttributeConversionHelper.createDisplayValue(this.getValueAt(indexRow, indexAtt), this.getColumnClass(indexAtt));

					// In substring mode a match must both contain the text and produce a value
					// valid for the column.
					boolean matches;
					String newValue = replaceValue;
					// For example, searching "ab" and replacing with "x" turns "abcab" into "xcx".
					// In a Double column, "5" replaced by "7" turns "1.5" into "1.7", which is
					// then converted. If the result cannot be converted, the cell does not match.
					if (searchPattern != null && oldValue != null) {
						Matcher matcher = searchPattern.matcher(oldValue);
						try {
							matches = matcher.find();
							newValue = AttributeConversionHelper.getConvertedString(matcher.replaceAll(quotedReplacement), att.getValueType());
						} catch (ParseException | NumberFormatException e) {
							matches = false;
						}
					} else {
						// Whole-value comparison against the displayed text. A null cell matches
						// only a null searchValue, so in substring mode empty cells never match.
						matches = ((oldValue == null) && (searchValue == null))
								|| ((oldValue != null) && (oldValue.equals(searchValue)))
								|| ((oldValue != null) && (searchValue != null) && !caseSensitive && oldValue.toLowerCase(Locale.ENGLISH).equals(searchValue.toLowerCase(Locale.ENGLISH)));
					}
					// newValue was computed for every cell, but it is written only where the cell
					// matched.
					if (matches) {
						// add old value for undo
						Object oldVal = this.getValueAt(indexRow, indexAtt);

						// Keeps the typed old value (Date, Integer, Double or String), which
						// setValueAt can write back during undo.
						mapOfOldValues.put(new Pair<Integer, Integer>(indexRow, indexAtt), oldVal);						
						// A direct write fires no per-cell event; one event for all rows follows
						// at the end.
						rowList.set(indexAtt - 1, newValue);

						numberOfReplacements++;
					}
				}
			} catch (ParseException e) {
				// attribute is skipped
			}
		}

		// An undo entry is pushed only when at least one cell changed, but the redo clearing and
		// the event below happen in either case.
		if (numberOfReplacements > 0) {
			try {
				// redo
				Method redoMethod = this.getClass().getMethod("replaceValues", new Class[]{List.class, String.class, String.class, boolean.class, boolean.class, boolean.class});

				// The redo parameters leave out clearRedoStack.
				List<Object> listOfParams = new ArrayList<Object>(5);
				listOfParams.add(listOfSelectedAttributes);
				listOfParams.add(searchValue);
				listOfParams.add(replaceWith);
				listOfParams.add(caseSensitive);
				listOfParams.add(matchEntireValue);

				// undo
				this.undoStack.push(new UndoReplaceValues(mapOfOldValues, listOfParams, redoMethod, this));
			} catch (Exception e) {
				LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
			}
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// update table
		this.fireTableChanged(new TableModelEvent(this, this.getMinRowIndex(), this.getMaxRowIndex(), TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));

		// Returns 0 when nothing matched, as opposed to -1, which is returned for rejected input.
		return numberOfReplacements;
	}

	/**
	 * Sorts the caller's list in place and removes from the highest column down. For [0, 2, 4],
	 * attribute index 3 goes first, then index 1, and column 0 is skipped, so the undo lists are
	 * in descending order.
	 */
	public void deleteColumns(List<Integer> columns, boolean clearRedoStack) {
		if (columns == null) {
			throw new IllegalArgumentException("columns must not be null!");
		}

		// for undo
		List<com.solrevex.example.Attribute> undoAttributeList = new ArrayList<com.solrevex.example.Attribute>(columns.size());
		List<List<String>> undoDataList = new ArrayList<List<String>>(columns.size());
		List<Integer> undoIndexList = new ArrayList<Integer>(columns.size());
		List<String> undoSpecialNamelist = new ArrayList<String>(columns.size());

		com.solrevex.example.Attribute att;
		List<String> undoDataSublist;
		// sorting guarantees that a sublist with a smaller index is not affected during removal
		Collections.sort(columns);

		boolean didSomething = false;
		for (int i = columns.size() - 1; i >= 0; i--) {
			// ignore Row No.
			if (columns.get(i) != 0) {
				// Integer minus int yields an int, so this is the positional List.remove(int).
				att = this.listOfAttributes.remove(columns.get(i) - 1);
				undoAttributeList.add(att);
				undoIndexList.add(columns.get(i) - 1);
				undoDataSublist = new ArrayList<String>(this.listOfDataRows.size());
				for (List<String> list : this.listOfDataRows) {
					// Every row gives up the same cell position, and the removed values are
					// collected in row order.
					undoDataSublist.add(list.remove(columns.get(i) - 1));
				}
				undoDataList.add(undoDataSublist);
				// A regular attribute adds null, which keeps this list positionally aligned with
				// the other undo lists.
				undoSpecialNamelist.add(this.mapOfAttributeSpecialRoles.remove(att.getName()));

				didSomething = true;
			}
		}
		// abort, if we did not do anything to avoid problems with x Undos required
		if (!didSomething) {
			// An empty list, or one naming only the row-number column, returns here with no undo
			// entry, no redo clearing and no event.
			return;
		}

		try {
			// redo
			Method redoMethod = this.getClass().getMethod("deleteColumns", new Class[]{List.class, boolean.class});

			List<Object> listOfParams = new ArrayList<Object>(1);
			// The sorted caller list is what redo receives.
			listOfParams.add(columns);

			// undo
			this.undoStack.push(new UndoDeleteColumns(undoDataList, undoIndexList, undoAttributeList, undoSpecialNamelist, listOfParams, redoMethod, this));
		} catch (Exception e) {
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}

		// Columns were removed, so the whole structure is reported as changed.
		this.fireTableStructureChanged();		
	}

	/**
	 * Each pair is (row, model column). Column 0 and cells that are already empty are skipped, so
	 * only real deletions are counted and recorded.
	 */
	public void deleteCells(List<Pair<Integer, Integer>> cells, boolean clearRedoStack) {
		if (cells == null) {
			throw new IllegalArgumentException("cells must not be null!");
		}

		// undo init
		int numberOfDeletedCells = 0;
		Map<Pair<Integer, Integer>, Object> mapOfOldValues = new HashMap<Pair<Integer, Integer>, Object>(cells.size());

		for (Pair<Integer, Integer> p : cells) {
			// delete value if it is not Row No. and if cell is not already empty
			if (p.getSecond() != 0 && this.getValueAt(p.getFirst(), p.getSecond()) != null) {
				// undo data
				mapOfOldValues.put(p, this.getValueAt(p.getFirst(), p.getSecond()));
				// With addToUndo false, setValueAt neither pushes an entry nor touches the redo
				// stack, and the true passed here has no effect. It still fires one cell update
				// per deleted cell.
				this.setValueAt(null, p.getFirst(), p.getSecond(), false, true); 

				numberOfDeletedCells++;
			}
		}

		// If no cell was deleted, there is no undo entry, no redo clearing and no event.
		if (numberOfDeletedCells <= 0) {
			return;
		}

		try {
			// redo
			Method redoMethod = this.getClass().getMethod("deleteCells", new Class[]{List.class, boolean.class});

			List<Object> listOfParams = new ArrayList<Object>(1);
			// Redo receives the caller's original pair list, skipped cells included.
			listOfParams.add(cells);

			// undo
			this.undoStack.push(new UndoMassDeleteCellValues(mapOfOldValues, listOfParams, redoMethod, this));
		} catch (Exception e) {
			LogService.getRoot().warning("could not create undo object " + e.getClass() + ": " + e.getMessage());
		}

		if (clearRedoStack) {
			this.redoStack.clear();
		}


		// A whole-table update follows the per-cell events from setValueAt.
		this.fireTableChanged(new TableModelEvent(this, 0, this.listOfDataRows.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}

	/**
	 * Builds a new ExampleSet from the current lists and stores it at location; the model's lists
	 * and stacks are not changed.
	 */
	public void save(RepositoryLocation location) throws RepositoryException, AttributeTypeException {
		if (location == null) {
			throw new IllegalArgumentException("location must not be null!");
		}

		// create a copy before saving: no change of the data structures due to saving -> Undo/Model reset not necessary
		List<com.solrevex.example.Attribute> copiedListOfAttributes = new LinkedList<com.solrevex.example.Attribute>(this.listOfAttributes);
		// The builder takes its columns from the copied attribute list, so each row array below
		// must follow the same order.
		ExampleSetBuilder builder = ExampleSets.from(copiedListOfAttributes);
		double[] doubleArray = null;

		for (com.solrevex.example.Attribute a : copiedListOfAttributes) {
			if (a.isNominal()) {
				// The nominal mappings are cleared so that the indices mapString assigns below
				// come only from the current cell texts.
				a.getMapping().clear();
			}
		}

		// The row lists are copied, so the loop below reads from lists that are separate from the
		// model's own.
		List<List<String>> copiedListOfDataRows = new ArrayList<List<String>>(this.listOfDataRows.size());
		List<String> copiedRowList;
		List<String> rowList;

		for (int i = 0; i < this.listOfDataRows.size(); i++) {
			rowList = this.listOfDataRows.get(i);
			copiedRowList = new ArrayList<String>(rowList);
			copiedListOfDataRows.add(copiedRowList);
		}

		for (int i = 0; i < copiedListOfDataRows.size(); i++) {
			rowList = copiedListOfDataRows.get(i);
			// Each row is as long as the attribute list, so this array has one slot per attribute.
			doubleArray = new double[rowList.size()];

			for (int j = 0; j < copiedListOfAttributes.size(); j++) {
				com.solrevex.example.Attribute a = copiedListOfAttributes.get(j);
				String value = rowList.get(j);
				// Numeric and date/time cells are parsed the same way: "1.5E12" becomes 1.5E12,
				// and null becomes NaN.
				if (a.isNumerical()) {
					if (value == null) {
						doubleArray[j] = Double.NaN;
					} else {
						doubleArray[j] = Double.parseDouble(value);						
					}
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.DATE)
						|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.DATE_TIME)
						|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(a.getValueType(), Ontology.TIME)) {
					if (value == null) {
						doubleArray[j] = Double.NaN;
					} else {
						doubleArray[j] = Double.parseDouble(value);
					}
				} else { //nominal
					if (value == null) {
						doubleArray[j] = Double.NaN;
					} else {
						// A nominal cell's text is mapped to its index in the attribute's mapping.
						doubleArray[j] = a.getMapping().mapString(rowList.get(j));
					}
				}
			}			
			// Rows are added in model order, so row i of the stored set matches row i of the
			// table.
			builder.addRow(doubleArray);
		}

		// Built before the roles are applied, because the roles are set on the new set's
		// attributes.
		ExampleSet exSet = builder.build();

		Map<String, String> copiedMapOfAttributeSpecialRoles = new HashMap<String, String>(this.mapOfAttributeSpecialRoles);

		for (String attName : copiedMapOfAttributeSpecialRoles.keySet()) {
			// Roles are applied by attribute name, so each name in the map must exist in the built
			// set.
			exSet.getAttributes().setSpecialAttribute(exSet.getAttributes().get(attName), copiedMapOfAttributeSpecialRoles.get(attName));
		}

		// preserve annotations		
		if (this.exampleSetAnnotions != null
				&& exSet.getAnnotations() != null) {
			// Copies the original set's annotations; a key already present on the new set is
			// overwritten.
			for (String key : this.exampleSetAnnotions.keySet()) {
				exSet.getAnnotations().put(key, this.exampleSetAnnotions.get(key));
			}
		}
		// Stores the new ExampleSet in the repository at the given location.
		RepositoryManager.getInstance(null).store(exSet, location, null);
	}

	/**
	 * Keys are (row, model column), as recorded by deleteCells. Each typed value is written back
	 * through setValueAt without undo or redo changes, and each write fires its own cell update.
	 */
	protected void undoMassDeleteCellValues(Map<Pair<Integer, Integer>, Object> mapOfOldValues) {
		for (Pair<Integer, Integer> p : mapOfOldValues.keySet()) {
			this.setValueAt(mapOfOldValues.get(p), p.getFirst(), p.getSecond(), false, false);
		}
	}

	/**
	 * Keys hold the attribute index, as recorded by fillColumn. The old strings are written
	 * directly, and undo() fires the event for this.
	 */
	protected void undoFillColumn(Map<Pair<Integer, Integer>, String> mapOfOldValues) {
		for (Pair<Integer, Integer> p : mapOfOldValues.keySet()) {
			this.listOfDataRows.get(p.getFirst()).set(p.getSecond(), mapOfOldValues.get(p));
		}
	}

	/**
	 * Keys are (row, model column), and the values are typed objects, so setValueAt converts them
	 * back to stored strings.
	 */
	protected void undoReplaceValues(Map<Pair<Integer, Integer>, Object> mapOfOldValues) {
		for (Pair<Integer, Integer> p : mapOfOldValues.keySet()) {
			this.setValueAt(mapOfOldValues.get(p), p.getFirst(), p.getSecond(), false, false);
		}
	}

	/**
	 * undoIndex is an attribute index. Removing the attribute, its cell in every row and its role
	 * reverses addColumn.
	 */
	protected void undoAddColumn(int undoIndex) {
		com.solrevex.example.Attribute a = this.listOfAttributes.remove(undoIndex);
		for (List<String> list : this.listOfDataRows) {
			list.remove(undoIndex);
		}

		this.mapOfAttributeSpecialRoles.remove(a.getName());
	}

	/**
	 * Removing at the same index each time works because every removal shifts the next added row
	 * into that place. For example, 3 rows added at 2 are undone by removing index 2 three times.
	 */
	protected void undoAddRows(int number, int undoIndex) {
		for (int i = 0; i < number; i++) {
			this.listOfDataRows.remove(undoIndex);
		}
	}

	/**
	 * The lists are in descending index order, as deleteColumns recorded them. Looping from the
	 * end reinserts the lowest index first, so for deleted indices [3, 1], index 1 returns before
	 * 3 and each lands where it was.
	 */
	protected void undoDeleteColumns(List<List<String>> undoDataList, List<Integer> undoIndexList, List<com.solrevex.example.Attribute> undoAttributeList, List<String> undoSpecialNamelist) {
		for (int i = undoDataList.size() - 1; i >= 0; i--) {
			this.listOfAttributes.add(undoIndexList.get(i), undoAttributeList.get(i));
			if (undoSpecialNamelist.get(i) != null) {
				this.mapOfAttributeSpecialRoles.put(undoAttributeList.get(i).getName(), undoSpecialNamelist.get(i));
			}

			// counter walks the rows in order, matching the order in which deleteColumns saved the
			// cells.
			int counter = 0;
			for (List<String> list : this.listOfDataRows) {
				list.add(undoIndexList.get(i), undoDataList.get(i).get(counter));
				counter++;
			}
		}
	}

	/**
	 * Reinserts from the lowest index up, for the same reason as undoDeleteColumns; the row lists
	 * put back are the ones that were removed.
	 */
	protected void undoDeleteRows(List<List<String>> undoDataList, List<Integer> undoIndexList) {
		for (int i = undoDataList.size() - 1; i >= 0; i--) {
			this.listOfDataRows.add(undoIndexList.get(i), undoDataList.get(i));
		}		
	}

	/**
	 * undoIndex is an attribute index. The undo lists must still match the current rows, because
	 * cell i is restored into row i.
	 */
	protected void undoModifyAttribute(List<String> undoDataList, Integer undoIndex, com.solrevex.example.Attribute oldAttribute,
			com.solrevex.example.Attribute newAttribute, String undoSpecialNameOld, String undoSpecialNameNew) {
		// special name: remove new one and insert old one
		this.removeSpecialAttributeName(newAttribute.getName());
		// could be null in the case of a regular attribute
		if (undoSpecialNameOld != null && !"".equals(undoSpecialNameOld.trim()) && !undoSpecialNameOld.equals("regular")) {
			// The new attribute's role was removed first, so reassigning a role that old and new
			// shared passes the uniqueness check.
			this.setSpecialAttributeName(oldAttribute.getName(), undoSpecialNameOld);
		}

		// value type and/or values: change back or recreate old data
		this.listOfAttributes.set(undoIndex, oldAttribute);
		// Puts back the exact strings saved by modifyColumnValues, one per row.
		for (int i = 0; i < this.listOfDataRows.size(); i++) {
			this.listOfDataRows.get(i).set(undoIndex, undoDataList.get(i));
		}		

		// Fires a row update of its own; undo() additionally fires a structure change for this
		// entry kind.
		this.fireTableChanged(new TableModelEvent(this, 0, this.listOfDataRows.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}

	/**
	 * undoIndex is an attribute index and undoIndex + 1 is the model column. Old values are read
	 * through the old attribute's type, and each original string is saved in undoDataList before
	 * it is rewritten.
	 */
	private void modifyColumnValues(com.solrevex.example.Attribute newAttribute, int undoIndex, List<String> undoDataList) {
		SimpleDateFormat formatDate = DataEditorSettings.getDateInstance();
		SimpleDateFormat formatTime = DataEditorSettings.getTimeInstance();
		SimpleDateFormat formatDateTime = DataEditorSettings.getDateTimeInstance();

		// Starts at -1 and is incremented first, so inside the loop it equals the current row
		// index.
		int counter = -1;
		for (List<String> list : this.listOfDataRows) {
			counter++;
			// The typed old value, such as a Date, Integer, Double or String, is what the
			// conversions below start from.
			Object oldData = this.getValueAt(counter, undoIndex + 1);
			String oldDataString = list.get(undoIndex);
			undoDataList.add(oldDataString);

			// A missing value stays missing under every type.
			if (oldData == null) {
				list.set(undoIndex, null);
			} else {
				// modify value type and/or value
				if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(newAttribute.getValueType(), Ontology.NOMINAL)) {

					// To nominal: dates are formatted with the configured pattern, and other
					// values use String.valueOf, so Integer 3 becomes "3" and Double 2.5 becomes
					// "2.5".
					if (this.getColumnClass(undoIndex + 1) == DateFlag.class) {
						list.set(undoIndex, formatDate.format((Date) oldData));							
					} else if (this.getColumnClass(undoIndex + 1) == TimeFlag.class) {
						list.set(undoIndex, formatTime.format((Date) oldData));
					} else if (this.getColumnClass(undoIndex + 1) == DateTimeFlag.class) {
						list.set(undoIndex, formatDateTime.format((Date) oldData));
					} else {
						list.set(undoIndex, String.valueOf(oldData)); 
					}
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(newAttribute.getValueType(), Ontology.DATE)) {
					// To DATE: text is parsed with the date format, date/time values keep their
					// milliseconds, and numbers become double text, so Integer 1000 becomes
					// "1000.0". Any failure clears the cell.
					try {
						if ((this.getColumnClass(undoIndex + 1) == String.class || this.getColumnClass(undoIndex + 1) == TextFlag.class)) {
							// parsing may throw an exception -> value is cleared
							double doubleVal = new Long(formatDate.parse(String.valueOf(oldData)).getTime()).doubleValue();
							list.set(undoIndex, String.valueOf(doubleVal));
						} else if ((this.getColumnClass(undoIndex + 1) == DateFlag.class 
								|| this.getColumnClass(undoIndex + 1) == TimeFlag.class 
								|| this.getColumnClass(undoIndex + 1) == DateTimeFlag.class)) {
							list.set(undoIndex, String.valueOf(new Long(((Date) oldData).getTime()).doubleValue())); 
						} else {					
							list.set(undoIndex, String.valueOf(Double.parseDouble(String.valueOf(oldData)))); 
						}
					} catch (Exception e) {
						// parse exception, thrown exception or number format exception
						list.set(undoIndex, null);
					}
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(newAttribute.getValueType(), Ontology.TIME)) {					
					// To TIME: the same steps as for DATE, but text is parsed with the time
					// format.
					try {
						if ((this.getColumnClass(undoIndex + 1) == String.class || this.getColumnClass(undoIndex + 1) == TextFlag.class)) {
							// parsing may throw an exception -> value is cleared
							double doubleVal = new Long(formatTime.parse(String.valueOf(oldData)).getTime()).doubleValue();
							list.set(undoIndex, String.valueOf(doubleVal));
						} else if ((this.getColumnClass(undoIndex + 1) == DateFlag.class 
								|| this.getColumnClass(undoIndex + 1) == TimeFlag.class 
								|| this.getColumnClass(undoIndex + 1) == DateTimeFlag.class)) {
							list.set(undoIndex, String.valueOf(new Long(((Date) oldData).getTime()).doubleValue())); 
						} else {					
							list.set(undoIndex, String.valueOf(Double.parseDouble(String.valueOf(oldData)))); 
						}						
					} catch (Exception e) {
						list.set(undoIndex, null);
					}
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(newAttribute.getValueType(), Ontology.DATE_TIME)) {					
					// To DATE_TIME: the same steps, but text is parsed with the date/time format.
					try {
						if ((this.getColumnClass(undoIndex + 1) == String.class || this.getColumnClass(undoIndex + 1) == TextFlag.class)) {
							// parsing may throw an exception -> value is cleared
							double doubleVal = new Long(formatDateTime.parse(String.valueOf(oldData)).getTime()).doubleValue();
							list.set(undoIndex, String.valueOf(doubleVal));
						} else if ((this.getColumnClass(undoIndex + 1) == DateFlag.class 
								|| this.getColumnClass(undoIndex + 1) == TimeFlag.class 
								|| this.getColumnClass(undoIndex + 1) == DateTimeFlag.class)) {
							list.set(undoIndex, String.valueOf(new Long(((Date) oldData).getTime()).doubleValue())); 
						} else {					
							list.set(undoIndex, String.valueOf(Double.parseDouble(String.valueOf(oldData)))); 
						}
					} catch (Exception e) {
						list.set(undoIndex, null);
					}
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(newAttribute.getValueType(), Ontology.NUMERICAL)) {	
					// To numerical: "12" becomes "12.0", and text that is not a number, such as
					// "abc", becomes null.
					if ((this.getColumnClass(undoIndex + 1) == String.class || this.getColumnClass(undoIndex + 1) == TextFlag.class)) {
						try {
							Double doubleVal = Double.parseDouble(String.valueOf(oldData));
							list.set(undoIndex, String.valueOf(doubleVal));
						} catch (NumberFormatException e) {
							list.set(undoIndex, null);
						}
					} else if ((this.getColumnClass(undoIndex + 1) == DateFlag.class 
							|| this.getColumnClass(undoIndex + 1) == TimeFlag.class 
							|| this.getColumnClass(undoIndex + 1) == DateTimeFlag.class)) {
						list.set(undoIndex, String.valueOf(new Long(((Date) oldData).getTime()).doubleValue()));
					} else {
						// Numeric to numeric keeps the text of the old value, so 2.7 moving to an
						// integer type stays "2.7", and getValueAt later shows 2. A new type that
						// matches none of these branches leaves the stored string unchanged.
						list.set(undoIndex, String.valueOf(oldData));
					}					
				}
			}
		}
	}

}
