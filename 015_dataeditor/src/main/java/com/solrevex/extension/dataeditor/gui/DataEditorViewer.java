/*
 * A Swing panel that hosts a spreadsheet-style editor for an example set. It has a toolbar on top,
 * the table in a scroll pane, and a two-part status bar below. The constructor must build the
 * table before the rest of the GUI, because every toolbar and popup action receives that table
 * instance. initTable installs a model and wires the undo, redo and save state to that model's
 * change events. The actions call back into the public setters to update the status bar, the
 * repository location, the filter field colour and the button states. Right-clicks on the header
 * record the clicked model column in lastClickedColumnIndex, which header actions can read back.
 */
package com.solrevex.extension.dataeditor.gui;

import com.solrevex.example.Attribute;
import com.solrevex.extension.dataeditor.gui.actions.AddColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.AddRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.AppendColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.AppendRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteCellValuesAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteColumnsAction;
import com.solrevex.extension.dataeditor.gui.actions.DeleteRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.FillColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.FilterAction;
import com.solrevex.extension.dataeditor.gui.actions.FilterCaseSensitiveAction;
import com.solrevex.extension.dataeditor.gui.actions.LoadAction;
import com.solrevex.extension.dataeditor.gui.actions.ModifyColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.NewAction;
import com.solrevex.extension.dataeditor.gui.actions.RedoAction;
import com.solrevex.extension.dataeditor.gui.actions.SaveAction;
import com.solrevex.extension.dataeditor.gui.actions.SaveAsAction;
import com.solrevex.extension.dataeditor.gui.actions.SearchReplaceAction;
import com.solrevex.extension.dataeditor.gui.actions.SelectColumnAction;
import com.solrevex.extension.dataeditor.gui.actions.SelectColumnsAction;
import com.solrevex.extension.dataeditor.gui.actions.SelectRowsAction;
import com.solrevex.extension.dataeditor.gui.actions.SettingsAction;
import com.solrevex.extension.dataeditor.gui.actions.UndoAction;
import com.solrevex.extension.dataeditor.gui.dnd.RecievingExampleSetTransferHandler;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableDateEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableDateTimeEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableDoubleEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableIntegerEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableStringEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableTextEditor;
import com.solrevex.extension.dataeditor.gui.table.editor.DataEditorTableTimeEditor;
import com.solrevex.extension.dataeditor.gui.table.flags.DateFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.DateTimeFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.TextFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.TimeFlag;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.extension.dataeditor.gui.table.renderer.DataEditorTableDefaultCellRenderer;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.AttributeGuiTools;
import com.solrevex.gui.tools.CellColorProvider;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ExtendedJToolBar;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class DataEditorViewer extends JPanel {

	private JScrollPane scrollPane;

	/************************************************************
	 *  data editor components
	 ************************************************************/
	
	private JPanel quickbarPanel;

	private JButton newExampleSet;

	private JButton loadExampleSet;

	private JButton saveExampleSet;

	private JButton saveAsExampleSet;

	private JButton undoChange;

	private JButton redoChange;

	private JButton addRow;

	private JButton addColumn;

	private JButton searchReplace;

	private JButton settingsButton;

	private JButton filterRowButton;

	private JCheckBox filterCaseSensitive;
	
	private JTextField filterRows;

	private ExtendedJTable table;
	
	/**
	 * Displays information about the location the opened example set was loaded from (inside repository). <br>
	 * Displays empty if currently no example set is opened and imported from the repository.
	 */
	private JLabel repositoryLocationLabel;
	
	/**
	 * Displays information in general. <br> 
	 * For example number of rows and columns, time spent for undo/redo or loading data.
	 */
	private JLabel statusBarLabel;
	
	/**
	 * associated with {@link JTable table}
	 */
	private TableRowSorter<DataEditorTableModel> tableRowSorter;
	
	/**
	 * appears on right-click on column header
	 */
	private JPopupMenu popupMenuTableHeader;
	
	/**
	 * appears on right-click on table cells
	 */
	private JPopupMenu popupMenuTableCells;

	private JMenuItem modifyAttributeItem;

	private JMenuItem selectColumnItem;

	private JMenuItem fillColumnItem;

	private JMenuItem deleteColumnItem;

	private JMenuItem addColumnItem;

	private JMenuItem addRowsItem;
	
	private JMenuItem deleteCellValuesItem;

	private JMenuItem deleteRowsItem;

	private JMenuItem deleteColumnsItem;

	private JMenuItem selectColumnsItem;

	private JMenuItem selectRowsItem;
	
	/**
	 * Model index of the last header column that opened the popup. It is -1 until then, and
	 * initTable resets it to -1 for each new model.
	 */
	private int lastClickedColumnIndex = -1;
	
	/**
	 * Starts true, and setSaved keeps it in step with the Save button. Save is enabled exactly
	 * when this is false.
	 */
	private boolean saved = true;
	
	private RepositoryLocation repLoc;
		
	public static final int ROW_HEIGHT = 20;
	
	/**
	 * Static and not final, so it switches header-fitting on or off for every viewer at once.
	 */
	private static boolean ENABLE_COLUMN_FIT_TO_HEADER_ON_LOAD = true;

	private static final long serialVersionUID = 7208990793923476542L;

	
	/**
	 * setupTable must run first: setupGUI passes the table to each action constructor, so swapping
	 * the calls would hand those actions a null table.
	 */
	public DataEditorViewer() {
		setupTable();
		setupGUI();
	}
	
	private void setupGUI() {
		// A single constraints object is reused for the three rows (toolbar, table, status bar),
		// so each later block overwrites only the fields it needs and inherits the rest.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		quickbarPanel = new JPanel();
		quickbarPanel.setLayout(new GridBagLayout());
		
		JToolBar toolBar = new ExtendedJToolBar();
		toolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		newExampleSet = new JButton(new NewAction(this, table));
		// Clearing the text the action supplied leaves the button without a label. The same
		// pattern repeats for each toolbar button.
		newExampleSet.setText(null);
		toolBar.add(newExampleSet);
		loadExampleSet = new JButton(new LoadAction(this, table));
		loadExampleSet.setText(null);
		toolBar.add(loadExampleSet);
		saveExampleSet = new JButton(new SaveAction(this, table));
		saveExampleSet.setText(null);
		// Save, Save As, undo, redo, add and search start disabled, because there is no table
		// model yet. initTable enables most of them once data is loaded.
		saveExampleSet.setEnabled(false);
		toolBar.add(saveExampleSet);
		saveAsExampleSet = new JButton(new SaveAsAction(this, table));
		saveAsExampleSet.setText(null);
		saveAsExampleSet.setEnabled(false);
		toolBar.add(saveAsExampleSet);
		toolBar.addSeparator(new Dimension(10, 20));
		undoChange = new JButton(new UndoAction(this, table));
		undoChange.setText(null);
		undoChange.setEnabled(false);
		toolBar.add(undoChange);
		redoChange = new JButton(new RedoAction(this, table));
		redoChange.setText(null);
		redoChange.setEnabled(false);
		toolBar.add(redoChange);
		toolBar.addSeparator(new Dimension(10, 20));
		addRow = new JButton(new AppendRowsAction(this, table));
		addRow.setText(null);
		addRow.setEnabled(false);
		toolBar.add(addRow);
		addColumn = new JButton(new AppendColumnAction(this, table));
		addColumn.setText(null);
		addColumn.setEnabled(false);
		toolBar.add(addColumn);
		toolBar.addSeparator(new Dimension(10, 20));
		searchReplace = new JButton(new SearchReplaceAction(this, table));
		searchReplace.setText(null);
		searchReplace.setEnabled(false);
		toolBar.add(searchReplace);
		// The glue pushes the filter field, the case-sensitivity box and the settings button to
		// the right edge of the toolbar.
		toolBar.add(Box.createHorizontalGlue());
		filterRows = new JTextField(10);
		filterRows.setText("");
		filterRows.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.action.enterprise_data_editor_viewer_textfield_filter.tip"));
		// Caps the width at 150 px while keeping the field's natural height, so the glue cannot
		// stretch it.
		filterRows.setMaximumSize(new Dimension(150, filterRows.getPreferredSize().height));
		filterRows.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                // The filter is re-applied on every key release, so the rows follow the typed text
                // without pressing a button.
                FilterAction.filter();
            }
        });
		toolBar.add(filterRows);
		filterRowButton = new JButton(new FilterAction(this, table));
		filterRowButton.setText(null);
		filterRowButton.setEnabled(true);
		
		filterCaseSensitive = new JCheckBox(new FilterCaseSensitiveAction());
		filterCaseSensitive.setSelected(false);
		
		toolBar.add(filterCaseSensitive);
		toolBar.addSeparator(new Dimension(10, 20));
		settingsButton = new JButton(new SettingsAction(this, table));
		settingsButton.setText(null);
		toolBar.add(settingsButton);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		quickbarPanel.add(toolBar, gbc);
		// The same gbc puts the quickbar at row 0 with horizontal fill only, so it keeps its
		// preferred height.
		add(quickbarPanel, gbc);
		
		scrollPane = new ExtendedJScrollPane(table);
		scrollPane.setBorder(null);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		// Only the scroll pane has a vertical weight, so it takes all extra height while the
		// toolbar and status bar stay fixed.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(scrollPane, gbc);

		JPanel statusBarPanel = new JPanel();
		statusBarPanel.setLayout(new GridBagLayout());
		statusBarPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		GridBagConstraints statusBarConstraints = new GridBagConstraints();
		
		repositoryLocationLabel = new JLabel(" "
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.label.enterprise_data_editor_viewer_repository_location_init.label"));
		statusBarConstraints.gridx = 0;
		statusBarConstraints.gridy = 0;
		statusBarConstraints.weightx = 1.0;
		statusBarConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The location label gets all the spare horizontal width and sits on the left. The status
		// label in column 1 has weight 0 and is pushed to the right edge.
		statusBarConstraints.anchor = GridBagConstraints.WEST;
		statusBarPanel.add(repositoryLocationLabel, statusBarConstraints);
		
		statusBarLabel = new JLabel();
		statusBarConstraints.gridx = 1;
		statusBarConstraints.weightx = 0.0;
		statusBarConstraints.anchor = GridBagConstraints.EAST;
		statusBarPanel.add(statusBarLabel, statusBarConstraints);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		// The 1 px top inset is set only here, so it separates the status bar from the table and
		// affects no earlier row.
		gbc.insets = new Insets(1, 0, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(statusBarPanel, gbc);

		
		/*
		 * setup table header popup menu, appears on right-click on table header
		 */
		popupMenuTableHeader = new JPopupMenu();

		modifyAttributeItem = new JMenuItem(new ModifyColumnAction(this, table));
		selectColumnItem = new JMenuItem(new SelectColumnAction(this, table));
		fillColumnItem = new JMenuItem(new FillColumnAction(this, table));
		deleteColumnItem = new JMenuItem(new DeleteColumnAction(this, table));
		
		popupMenuTableHeader.add(modifyAttributeItem);
		popupMenuTableHeader.add(selectColumnItem);
		popupMenuTableHeader.addSeparator();
		popupMenuTableHeader.add(fillColumnItem);
		popupMenuTableHeader.addSeparator();
		popupMenuTableHeader.add(deleteColumnItem);
		
		
		/*
		 * setup table body popup menu, appears on right-click on table cells
		 */
		popupMenuTableCells = new JPopupMenu();

		addColumnItem = new JMenuItem(new AddColumnAction(this, table));
		addRowsItem = new JMenuItem(new AddRowsAction(this, table));
		selectColumnsItem = new JMenuItem(new SelectColumnsAction(this, table));
		selectRowsItem = new JMenuItem(new SelectRowsAction(this, table));
		deleteCellValuesItem = new JMenuItem(new DeleteCellValuesAction(this, table));
		// The Delete accelerator is only displayed in the menu; the key itself is bound separately
		// in setupTable through the table's input map.
		deleteCellValuesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		deleteRowsItem = new JMenuItem(new DeleteRowsAction(this, table));
		deleteColumnsItem = new JMenuItem(new DeleteColumnsAction(this, table));
		
		popupMenuTableCells.add(addColumnItem);
		popupMenuTableCells.add(addRowsItem);
		popupMenuTableCells.addSeparator();
		popupMenuTableCells.add(selectColumnsItem);
		popupMenuTableCells.add(selectRowsItem);
		popupMenuTableCells.addSeparator();
		popupMenuTableCells.add(deleteCellValuesItem);
		popupMenuTableCells.addSeparator();
		popupMenuTableCells.add(deleteColumnsItem);
		popupMenuTableCells.add(deleteRowsItem);
		
		
		/*
		 * setup drop handler
		 */
		RecievingExampleSetTransferHandler transferHandler = new RecievingExampleSetTransferHandler();
		// The handler is set on the panel, so data dropped anywhere in the viewer is passed to it.
		setTransferHandler(transferHandler);
	}
	
	
	/*******************
	 *  public methods
	 ******************/
	
	/**
	 * @return {@code true}, iff {@link #saved saved} is {@code false}.
	 */
	public boolean hasUnsavedChanges() {
		return !saved;
	}

	
	/**
	 * Initializes the table with the given table model.
	 * <p>
	 * Executed on GUI-thread.
	 * </p>
	 * @param model the table model
	 */
	public void initTable(final DataEditorTableModel model) {
		
		// The previous repository location is cleared through SaveAction before the new model is
		// installed.
		SaveAction.clearRepositoryLocation();
		lastClickedColumnIndex = -1;
		
		// The selection is cleared before swapping the model, so no selected indices from the old
		// data are carried into a model that may be smaller.
		table.clearSelection();
		table.setModel(model);
		// Editors are chosen by the column class reported by the model. The flag classes mark
		// nominal columns that hold dates, times, date-times or long text, so each gets its own
		// editor instead of the String one.
		table.setDefaultEditor(String.class, 	new DataEditorTableStringEditor());  // nominal or unknown
		table.setDefaultEditor(Double.class, 	new DataEditorTableDoubleEditor());  // numerical
		table.setDefaultEditor(Integer.class, 	new DataEditorTableIntegerEditor()); // integer
		table.setDefaultEditor(DateFlag.class, 	new DataEditorTableDateEditor()); 	 // nominal dates
		table.setDefaultEditor(TimeFlag.class, 	new DataEditorTableTimeEditor()); 	 // nominal time
		table.setDefaultEditor(DateTimeFlag.class, new DataEditorTableDateTimeEditor());  // nominal date-time
		table.setDefaultEditor(TextFlag.class, 	new DataEditorTableTextEditor());    // nominal text
		
		// A listener is attached to each model passed in. After every change event, the undo and
		// redo buttons are recomputed from that model and the viewer is marked unsaved.
		table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
            	// Reads the model back from the table rather than using the parameter, so the
            	// check follows whatever model the table currently holds.
            	if(((DataEditorTableModel)table.getModel()).isUndoPossible()) {
            		undoChange.setEnabled(true);	
            	} else {
            		undoChange.setEnabled(false);
            	}
            	if(((DataEditorTableModel)table.getModel()).isRedoPossible()) {
            		redoChange.setEnabled(true);	
            	} else {
            		redoChange.setEnabled(false);
            	}
            	//handle saved (unsaved changes flag)
            	setSaved(false);
            	// e.getFirstRow() == -1 happens if columns are added/deleted/changed, but no actual row data 
            	if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            		// The resize is deferred until after the current event has been handled. The
            		// table's own handling of a header-row event can rebuild its columns, and the
            		// resize must see the new columns.
            		SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							resizeTableToFitColumnHeaders(table);
						}
					});
            	}
            }
        });
		
		saveAsExampleSet.setEnabled(true);
		addRow.setEnabled(true);
		addColumn.setEnabled(true);
		searchReplace.setEnabled(true);
		// A fresh model has no history, so undo and redo start disabled until the first change
		// event recomputes them.
		undoChange.setEnabled(false);
		redoChange.setEnabled(false);
		// An explicit sorter replaces the one created by setAutoCreateRowSorter and is kept in a
		// field, so getTableRowSorter can hand it out for filtering.
		tableRowSorter = new TableRowSorter<>(((DataEditorTableModel)table.getModel()));
		table.setRowSorter(tableRowSorter);
		table.setRowHighlighting(true);
		
		resizeTableToFitColumnHeaders(table);
	}

	/**
	 * Keeps the Save button and the flag in step: setSaved(false) after an edit enables Save, and
	 * setSaved(true) disables it.
	 */
	public void setSaved(final boolean saved) {
		saveExampleSet.setEnabled(!saved);
		this.saved = saved;
	}

	/**
	 * Sets the repository location the opened example set was loaded from.
	 * @param location
	 */
	public void setRepositoryLocation(final RepositoryLocation location) {
		this.repLoc = location;
		// A null location is shown as "-", so the label still reads as the location prefix
		// followed by a dash.
		setRepositoryLocationText((location != null)? location.getAbsoluteLocation() : "-");
	}
	
	public RepositoryLocation getRepositoryLocation() {
		return repLoc;
	}

	
	/**
	 * Sets the text and adds some spaces to the left.
	 * <p>
	 * Executed on GUI-thread.
	 * </p>
	 * @param location
	 */
	private void setRepositoryLocationText(final String location) {
		// The leading space keeps the text off the panel's left edge. setStatusBarText does the
		// mirror image with a trailing space on the right.
		repositoryLocationLabel.setText(
			" " 
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.label.enterprise_data_editor_viewer_repository_location.label")
			+ " "
			+ location
		);
	}
	
	/**
	 * Sets the text and adds some spaces to the right.
	 * <p>
	 * Executed on GUI-thread.
	 * </p>
	 * @param status
	 */
	public void setStatusBarText(final String status) {
		statusBarLabel.setText(status + " ");
	}
	
	public void setUndoButtonEnabledState(final boolean enabled) {
		undoChange.setEnabled(enabled);
	}
	
	public void setRedoButtonEnabledState(final boolean enabled) {
		redoChange.setEnabled(enabled);
	}

	/**
	 * @return {@link #tableRowSorter}
	 */
	public TableRowSorter<DataEditorTableModel> getTableRowSorter() {
		return tableRowSorter;
	}

	/**
	 * @return content of filter text field
	 */
	public String getFilterString() {
		return filterRows.getText();
	}

	/**
	 * Indicate if the filter string is valid.
	 * @param b if {@code true}, the filter can be applied, if {@code false}, the filter cannot be applied
	 */
	public void setFilterFieldValid(final boolean b) {
		//TODO set content valid on non-table background color
		if (b) {	// TODO: color schema
			// For a valid filter the field takes the table's own colours; for an invalid one it
			// shows white text on red. The caret colour always matches the text colour so the
			// caret stays visible.
			filterRows.setBackground(table.getBackground());
			filterRows.setForeground(table.getForeground());
			filterRows.setCaretColor(table.getForeground());
		} else {
			filterRows.setForeground(Color.WHITE);
			filterRows.setCaretColor(Color.WHITE);
			filterRows.setBackground(Color.RED);
		}
	}

	/**
	 * Returns the index of the column of the last table header that was right clicked in the model-coordinate system.
	 * @return {@link #lastClickedColumnIndex}
	 */
	public int getLastClickedColumnModelIndex() {
		// Returns a model index, not a view index. It is -1 if no header popup has been opened
		// since the last initTable.
		return lastClickedColumnIndex;
	}
	
	/*******************
	 *  private methods
	 ******************/
	private void setupTable() {
		// The table is created here once and reused for every model. initTable only swaps its
		// model, editors and sorter.
		table = new ExtendedJTable(false);
		table.setAutoCreateRowSorter(true);
		table.setCellSelectionEnabled(true);
		DataEditorTableDefaultCellRenderer renderer = new DataEditorTableDefaultCellRenderer();
		table.setColoredTableCellRenderer(renderer);
		// With auto-resize off, columns keep their preferred widths and the table scrolls
		// horizontally. That is what lets resizeTableToFitColumnHeaders widen columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Each row is made 5 px taller than the look-and-feel default.
		table.setRowHeight(table.getRowHeight() + 5);
		// Disabling header drag keeps the column order fixed, so the first column stays in place
		// for the popup checks below.
		table.getTableHeader().setReorderingAllowed(false);
		
		table.getTableHeader().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent e) {
					// The trigger is checked on both press and release because platforms differ on
					// which of the two mouse events is the popup trigger.
					if (e.isPopupTrigger()) {
						handlePopupEventOnTableHeader(e);
					}
				}
		
				@Override
				public void mouseReleased(final MouseEvent e) {
					if (e.isPopupTrigger()) {
						handlePopupEventOnTableHeader(e);
					}
				}
			});
		
		table.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent e) {
					if (e.isPopupTrigger()) {
						handlePopupEventOnTableBody(e);
					}
				}
		
				@Override
				public void mouseReleased(final MouseEvent e) {
					if (e.isPopupTrigger()) {
						handlePopupEventOnTableBody(e);
					}
				}
			});
		
		// Each keystroke is mapped to a name in the WHEN_FOCUSED input map, and the same name is
		// bound to an action instance below. The bindings work only while the table itself has
		// focus.
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "delAction");
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ctrl Z"), "undoAction");
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ctrl Y"), "redoAction");
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ctrl S"), "saveAction");
		table.getActionMap().put("delAction", new DeleteCellValuesAction(this, table));
		table.getActionMap().put("undoAction", new UndoAction(this, table));
		table.getActionMap().put("redoAction", new RedoAction(this, table));
		table.getActionMap().put("saveAction", new SaveAction(this, table));
		
		table.setCellColorProvider(new CellColorProvider() {
            @Override
            public Color getCellColor(final int row, final int column) {
            	// Special columns are tinted with the colour for their attribute role. Regular
            	// columns, and columns with no attribute, are painted white.
            	Color color;
            	DataEditorTableModel model = ((DataEditorTableModel)table.getModel());
            		
            	// The view index is converted to a model index for the special-column check.
            	int col = table.convertColumnIndexToModel(column);
            	Attribute att = model.getAttributeForColumn(column);
            	
            	if(att != null) {
            		boolean special = model.isColumnSpecial(col);
                	if(special) {
                    	color = AttributeGuiTools.getColorForAttributeRole(model.getSpecialName(att.getName()));
                	} else {
                    	color = Colors.WHITE;
                	}
            	} else {
            		color = Colors.WHITE;
            	}
            		
            	return color;
            }
        });
		
		table.setGridColor(Colors.TABLE_CELL_BORDER);
	}
	
	/**
	 * Resizes the table columns so that their width in pixels is at least the size of their label in the
	 * header.
	 * @param table
	 */
	private void resizeTableToFitColumnHeaders(final JTable table) {
		// When the static switch is off, columns keep whatever widths they already have.
		if (!ENABLE_COLUMN_FIT_TO_HEADER_ON_LOAD) {
			return;
		}
		// The loop starts at view column 1, so the first column keeps its width.
		for (int i = 1; i < table.getColumnCount(); i++) {
		  TableColumn column = table.getColumnModel().getColumn(i);
		  // A column without its own header renderer falls back to the header's default renderer,
		  // so the width is always measured the way the header is drawn.
		  TableCellRenderer renderer = column.getHeaderRenderer();
		  if (renderer == null) {
		    renderer = table.getTableHeader().getDefaultRenderer();
		  }
		  
		  int width;
		  width = renderer.getTableCellRendererComponent(
		      table, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
		  // Adds 40 px of padding to the header label's preferred width. For example, a label
		  // measuring 60 px gives a preferred width of 100 px.
		  width += 40;
		  column.setPreferredWidth(width);
		}
	}
	
	@Override
	public boolean requestFocusInWindow() {
		// Forwards focus to the table, so its WHEN_FOCUSED key bindings for delete, undo, redo and
		// save are active as soon as the viewer is focused.
		return table.requestFocusInWindow();
	}
	
	private void handlePopupEventOnTableBody(final MouseEvent e) {
		// A right-click in model column 0 opens no menu.
		if(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 0)
			return;
		// If the clicked cell is not already selected, the selection moves to it, so the cell
		// actions work on that cell. A click inside an existing selection keeps the whole
		// multi-cell selection.
		if(!table.isCellSelected(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()))) {
			table.changeSelection(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()), false, false);
		} 
		popupMenuTableCells.show(table, e.getX(), e.getY());
	}


	private void handlePopupEventOnTableHeader(final MouseEvent e) {
		// prevent operations on row number column...
		if(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())) == 0)
			return;
		// This check comes second because convertColumnIndexToModel returns a negative view index
		// unchanged, so a click beside the columns passes the first check as -1 and is rejected
		// here.
		if(table.columnAtPoint(e.getPoint()) == -1)
			return;
		// The model index is stored before the menu is shown, so header actions started from the
		// menu can read it through getLastClickedColumnModelIndex.
		lastClickedColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
		popupMenuTableHeader.show(table.getTableHeader(), e.getX(), e.getY());
	}
	
}
