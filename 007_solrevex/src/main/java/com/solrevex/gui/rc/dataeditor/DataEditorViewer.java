/*
 * Builds the data editor's Swing panel: a toolbar row, a scrollable table and a status bar, plus
 * one context menu for column headers and one for cells. Most toolbar buttons and menu items wrap
 * an action object that receives this viewer and the shared table. The constructor creates the
 * table before the GUI, and most editing controls stay disabled until initTable installs a
 * DataEditorTableModel together with a change listener and a row sorter. From then on, each model
 * change event sets the undo and redo buttons from the model and marks the data unsaved; structure
 * changes also refit the column widths to their headers.
 */
package com.solrevex.gui.rc.dataeditor;

import com.solrevex.example.Attribute;
import com.solrevex.gui.rc.dataeditor.actions.AddColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.AddRowsAction;
import com.solrevex.gui.rc.dataeditor.actions.AppendColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.AppendRowsAction;
import com.solrevex.gui.rc.dataeditor.actions.DeleteCellValuesAction;
import com.solrevex.gui.rc.dataeditor.actions.DeleteColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.DeleteColumnsAction;
import com.solrevex.gui.rc.dataeditor.actions.DeleteRowsAction;
import com.solrevex.gui.rc.dataeditor.actions.FillColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.FilterAction;
import com.solrevex.gui.rc.dataeditor.actions.FilterCaseSensitiveAction;
import com.solrevex.gui.rc.dataeditor.actions.LoadAction;
import com.solrevex.gui.rc.dataeditor.actions.ModifyColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.NewAction;
import com.solrevex.gui.rc.dataeditor.actions.RedoAction;
import com.solrevex.gui.rc.dataeditor.actions.SaveAction;
import com.solrevex.gui.rc.dataeditor.actions.SaveAsAction;
import com.solrevex.gui.rc.dataeditor.actions.SearchReplaceAction;
import com.solrevex.gui.rc.dataeditor.actions.SelectColumnAction;
import com.solrevex.gui.rc.dataeditor.actions.SelectColumnsAction;
import com.solrevex.gui.rc.dataeditor.actions.SelectRowsAction;
import com.solrevex.gui.rc.dataeditor.actions.SettingsAction;
import com.solrevex.gui.rc.dataeditor.actions.UndoAction;
import com.solrevex.gui.rc.dataeditor.dnd.RecievingExampleSetTransferHandler;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableDateEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableDateTimeEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableDoubleEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableIntegerEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableStringEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableTextEditor;
import com.solrevex.gui.rc.dataeditor.table.editor.DataEditorTableTimeEditor;
import com.solrevex.gui.rc.dataeditor.table.flags.DateFlag;
import com.solrevex.gui.rc.dataeditor.table.flags.DateTimeFlag;
import com.solrevex.gui.rc.dataeditor.table.flags.TextFlag;
import com.solrevex.gui.rc.dataeditor.table.flags.TimeFlag;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.rc.dataeditor.table.renderer.DataEditorTableDefaultCellRenderer;
import com.solrevex.gui.tools.AttributeGuiTools;
import com.solrevex.gui.tools.CellColorProvider;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ExtendedJToolBar;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * Provides a tabular view and GUI elements for a <code>DataEditorTableModel</code>.
 * It can use the undo/redo functionality in the model to undo/redo changes
 * in the data.
 *
 */
public class DataEditorViewer extends JPanel {

    private JScrollPane scrollPane;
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
    /**
     * Created in setupTable and handed to every action; only its model is swapped by each call to
     * initTable.
     */
    private ExtendedJTable table;
    private JLabel repositoryLocationLabel;
    private JLabel statusBarLabel;
    /**
     * Null until the first initTable call, which creates a new sorter for each model it installs.
     */
    private TableRowSorter<DataEditorTableModel> tableRowSorter;
    //popup menu items and menus (for context menu)
    private JPopupMenu popupMenuTableHeader; 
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
    //the column on which the popup menu was invoked (e.g. via a MouseRightClick)
	private int lastClickedColumnIndex = -1;
	/**
	 * Starts true, so a new viewer with no model reports no unsaved changes; setSaved keeps this
	 * flag and the Save button's enabled state in step.
	 */
	private boolean saved = true;
	private RepositoryLocation repLoc;

    public static final int ROW_HEIGHT = 20;
    /**
     * Non-final static switch that resizeTableToFitColumnHeaders reads on every call; when it is
     * false, columns keep the widths the table gives them by default.
     */
    private static boolean ENABLE_COLUMN_FIT_TO_HEADER_ON_LOAD = true;
    private static final long serialVersionUID = 7208990793923476542L;

    /**
     * setupTable must run first because setupGUI passes the table field to every action it builds;
     * in the reverse order those actions would receive null.
     */
    public DataEditorViewer() {
        setupTable();
        setupGUI();
    }

  private void setupGUI() {
        setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
      
        quickbarPanel = new JPanel();
        quickbarPanel.setLayout(new GridBagLayout());    
        JToolBar toolBar = new ExtendedJToolBar();
        toolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        
        newExampleSet = new JButton(new NewAction(this, table));
        // Removes the caption that the action put on the button, so the button has no text label.
        newExampleSet.setText(null);
        toolBar.add(newExampleSet);
        loadExampleSet = new JButton(new LoadAction(this, table));
        loadExampleSet.setText(null);
        toolBar.add(loadExampleSet);

        saveExampleSet = new JButton(new SaveAction(this, table));
        saveExampleSet.setText(null);
        // Save stays disabled until setSaved(false) enables it; Save As is first enabled by
        // initTable.
        saveExampleSet.setEnabled(false);
        toolBar.add(saveExampleSet);
        saveAsExampleSet = new JButton(new SaveAsAction(this, table));
        saveAsExampleSet.setText(null);
        saveAsExampleSet.setEnabled(false);
        toolBar.add(saveAsExampleSet);

        toolBar.addSeparator(new Dimension(10, 20));


        undoChange = new JButton(new UndoAction(this, table));
        undoChange.setText(null);
        // Undo and redo start disabled and are later switched by the model listener from
        // isUndoPossible and isRedoPossible.
        undoChange.setEnabled(false);
        toolBar.add(undoChange);
        redoChange = new JButton(new RedoAction(this, table));
        redoChange.setText(null);
        redoChange.setEnabled(false);
        toolBar.add(redoChange);

        toolBar.addSeparator(new Dimension(10, 20));


        addRow = new JButton(new AppendRowsAction(this, table));
        addRow.setText(null);
        // Appending rows or columns and search/replace need a loaded model, so initTable enables
        // them.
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

        toolBar.add(Box.createHorizontalGlue());
        filterRows = new JTextField(10);
        filterRows.setText("");
        filterRows.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), 
                "gui.action.enterprise_data_editor_viewer_textfield_filter.tip"));
        filterRows.setMaximumSize(new Dimension(150, filterRows.getPreferredSize().height));
        filterRows.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Reapplies the filter on every key release, including keys that do not change the
                // text, by calling FilterAction's static method directly rather than through a
                // button.
                FilterAction.filter();
            }
        });

        toolBar.add(filterRows);
        filterRowButton = new JButton(new FilterAction(this, table));
        filterRowButton.setText(null);
        filterRowButton.setEnabled(true);
        filterCaseSensitive = new JCheckBox(new FilterCaseSensitiveAction());
        // Filtering starts case-insensitive.
        filterCaseSensitive.setSelected(false);
        toolBar.add(filterCaseSensitive);

        toolBar.addSeparator(new Dimension(10, 20));
      
        settingsButton = new JButton(new SettingsAction(this, table));
        settingsButton.setText(null);
        toolBar.add(settingsButton);

        // The same constraints object places the toolbar inside quickbarPanel and quickbarPanel
        // inside this panel, so both stretch horizontally at the top.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;


        quickbarPanel.add(toolBar, gbc);
        add(quickbarPanel, gbc);

        // table
        scrollPane = new ExtendedJScrollPane(table);
        // Row 1 gets all extra vertical space (weighty 1) and fills both directions, so the table
        // area grows with the panel while the toolbar and status bar keep their heights.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(scrollPane, gbc);
      
        // status bar panel
        JPanel statusBarPanel = new JPanel();
        statusBarPanel.setLayout(new GridBagLayout());

        statusBarPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
        GridBagConstraints statusBarConstraints = new GridBagConstraints();
      
        // The leading space keeps the text off the left border; setRepositoryLocationText later
        // replaces this initial message with the real location.
        repositoryLocationLabel = new JLabel(" "+ I18N.getMessage(I18N.getGUIBundle(),
                "gui.label.enterprise_data_editor_viewer_repository_location_init.label"));
        statusBarConstraints.gridx = 0;
        statusBarConstraints.gridy = 0;
        // The location label takes all spare width (weightx 1) on the left, while the status label
        // at gridx 1 (weightx 0) keeps its preferred width on the right.
        statusBarConstraints.weightx = 1.0;	
        statusBarConstraints.fill = GridBagConstraints.HORIZONTAL;
        statusBarConstraints.anchor = GridBagConstraints.WEST;

        statusBarPanel.add(repositoryLocationLabel, statusBarConstraints);
        statusBarLabel = new JLabel();
        statusBarConstraints.gridx = 1;
        statusBarConstraints.weightx = 0;
        statusBarConstraints.anchor = GridBagConstraints.EAST;
        statusBarPanel.add(statusBarLabel, statusBarConstraints);
      
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        // weighty must return to 0 because gbc still holds 1.0 from the scroll pane; otherwise the
        // status bar would share the extra height with the table.
        gbc.weighty = 0;
        // These insets apply only to the status bar, because no earlier add used a non-default
        // inset.
        gbc.insets = new Insets(1, 0, 0, 0); // border
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(statusBarPanel, gbc);
      
        // Header menu actions act on a single column; handlePopupEventOnTableHeader stores that
        // column's model index before showing this menu, and getLastClickedColumnModelIndex
        // exposes it.
        popupMenuTableHeader = new JPopupMenu();
        //create menus and menu items for context menu on table header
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

        // create menu items for context menu
        popupMenuTableCells = new JPopupMenu();

        addColumnItem = new JMenuItem(new AddColumnAction(this, table));
        addRowsItem = new JMenuItem(new AddRowsAction(this, table));
        selectColumnsItem = new JMenuItem(new SelectColumnsAction(this, table));
        selectRowsItem = new JMenuItem(new SelectRowsAction(this, table));
        
        deleteCellValuesItem = new JMenuItem(new DeleteCellValuesAction(this, table));

        // This accelerator is shown on the menu item; the Delete key on the focused table is bound
        // separately in setupTable to its own DeleteCellValuesAction instance.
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
      
        // The handler is set on this panel, not on the table, so transfers aimed at the viewer
        // panel go through it.
        RecievingExampleSetTransferHandler transferHandler = new RecievingExampleSetTransferHandler();
        
        setTransferHandler(transferHandler);
    }

  public boolean hasUnsavedChanges() {
    // Inverse of the saved flag.
    return !saved;
  }

  /**
   * Loads a model into the table. This model and table are connected to
   * each other via a TableModelListener. The listener notifies the table about changes
   * in the model so that the undo button can be enabled and disabled where 
   * required.
   *
   */
    public void initTable(DataEditorTableModel model) {      
      
        // Clears the repository location kept statically by SaveAction before the new model goes
        // in; this viewer's own repLoc and location label are not changed here.
        SaveAction.clearRepositoryLocation();
        
        // Column indices from the previous model have no meaning for the new one, so the stored
        // header column and the selection are reset before setModel.
        lastClickedColumnIndex = -1;
        table.clearSelection();
        table.setModel(model);

        // editors for table cell manipulation based on the data type
        table.setDefaultEditor(String.class, new DataEditorTableStringEditor());
        // JTable picks an editor from the column class the model reports; a new set of editors is
        // created on every initTable call.
        table.setDefaultEditor(Double.class, new DataEditorTableDoubleEditor());
        table.setDefaultEditor(Integer.class, new DataEditorTableIntegerEditor());
        table.setDefaultEditor(DateFlag.class, new DataEditorTableDateEditor());
        table.setDefaultEditor(TimeFlag.class, new DataEditorTableTimeEditor());
        table.setDefaultEditor(DateTimeFlag.class, new DataEditorTableDateTimeEditor());
        table.setDefaultEditor(TextFlag.class, new DataEditorTableTextEditor());

        // register a listener on the model
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // check for undo / redo possibility
                if (((DataEditorTableModel) table.getModel()).isUndoPossible()) {
                    undoChange.setEnabled(true);                                                    
                } else {
                    undoChange.setEnabled(false);
                }
                if (((DataEditorTableModel) table.getModel()).isRedoPossible()) {
                    redoChange.setEnabled(true);                                                    
                } else {
                    redoChange.setEnabled(false);
                }
                // Any change event, including one from undo or redo, marks the data unsaved and so
                // enables Save.
                setSaved(false);
                
                // A first row of -1 (TableModelEvent.HEADER_ROW) signals a structure change.
                // invokeLater delays the resize until all listeners have run, including JTable's
                // own, which rebuilds the columns; resizing earlier would set widths on columns
                // that are about to be replaced.
                if (e.getFirstRow() == -1) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            DataEditorViewer.this.resizeTableToFitColumnHeaders(table);
                        }
                    });
                }
            }
        });

        // enable components where necessary
        saveAsExampleSet.setEnabled(true);
        addRow.setEnabled(true);
        addColumn.setEnabled(true);
        searchReplace.setEnabled(true);
        // A newly installed model has no history, so both buttons start disabled until the first
        // change event.
        undoChange.setEnabled(false);
        redoChange.setEnabled(false);
        // Replaces the sorter that setAutoCreateRowSorter creates on setModel, keeping a typed
        // reference for getTableRowSorter.
        tableRowSorter = new TableRowSorter<DataEditorTableModel>((DataEditorTableModel) table.getModel());
        table.setRowSorter(tableRowSorter);
        resizeTableToFitColumnHeaders(table);
        
    }

    public void setSaved(boolean saved) {
      // Save is enabled exactly while there are unsaved changes.
      saveExampleSet.setEnabled(!saved);
      this.saved = saved;
    }
  
    public void setRepositoryLocation(RepositoryLocation location) {
        this.repLoc = location;
        // A null location is shown as "-", while repLoc itself stays null.
        setRepositoryLocationText(location != null ? location.getAbsoluteLocation() : "-");
    }


    public RepositoryLocation getRepositoryLocation() {
        return this.repLoc;
    }


    /**
     * Sets the text for the repositoryLocationLabel
     * 
     */
    private void setRepositoryLocationText(String location) {

        // The text is a space, the localized prefix, another space and the location, for example "
        // <prefix> /folder/data".
        repositoryLocationLabel.setText(" " + I18N.getMessage(I18N.getGUIBundle(), 
                        "gui.label.enterprise_data_editor_viewer_repository_location.label") + " " + location);
    }
    
    /**
     * Sets the status information message
     * 
     */
    public void setStatusBarText(String status) {
        // A trailing space is appended to the status text.
        statusBarLabel.setText(status + " ");
    }

    /**
     * Lets code outside the model listener, such as the undo and redo actions, set the button
     * states directly.
     */
    public void setUndoButtonEnabledState(boolean enabled) {
        this.undoChange.setEnabled(enabled);
    }

    public void setRedoButtonEnabledState(boolean enabled) {
        this.redoChange.setEnabled(enabled);
    }
    
    public TableRowSorter<DataEditorTableModel> getTableRowSorter() {
        return this.tableRowSorter;
    }
    
    public String getFilterString() {
        return this.filterRows.getText();
    }
    
    public void setFilterFieldValid(boolean valid) {
        // Valid input takes the table's own colours. Invalid input shows white text and caret on a
        // red background, so the caret stays visible against the red.
        if (valid) {
            filterRows.setBackground(table.getBackground());
            filterRows.setForeground(table.getForeground());
            filterRows.setCaretColor(table.getForeground());
        } else {
            filterRows.setForeground(Color.WHITE);
            filterRows.setCaretColor(Color.WHITE);
            filterRows.setBackground(Color.RED);
        }  
    }

    public int getLastClickedColumnModelIndex() {
        // A model index, converted from the view when the header popup opened; -1 if no header
        // popup has opened since the last initTable.
        return this.lastClickedColumnIndex;
    }
    
    /**
     * Initializes the table in order to customize it to the
     * needs of the data editor.
     * 
     */
    private void setupTable() {

        table = new ExtendedJTable(false);

        // The sorter created here is replaced by an explicit TableRowSorter in initTable.
        table.setAutoCreateRowSorter(true);
        // Cell selection allows rectangular selections, which the cell context menu and Delete act
        // on.
        table.setCellSelectionEnabled(true);

        // one shared default renderer for every column class
        DataEditorTableDefaultCellRenderer renderer = new DataEditorTableDefaultCellRenderer();


        // A single renderer instance serves all seven column classes; any other column class falls
        // back to JTable's defaults.
        table.setDefaultRenderer(String.class, renderer);
        table.setDefaultRenderer(TextFlag.class, renderer);
        table.setDefaultRenderer(Double.class, renderer);
        table.setDefaultRenderer(Integer.class, renderer);
        table.setDefaultRenderer(DateFlag.class, renderer);
        table.setDefaultRenderer(TimeFlag.class, renderer);
        table.setDefaultRenderer(DateTimeFlag.class, renderer);

        // With auto-resize off, the preferred widths set by resizeTableToFitColumnHeaders are
        // kept, and the scroll pane scrolls horizontally instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Rows are 25 pixels high (ROW_HEIGHT 20 plus 5).
        table.setRowHeight(ROW_HEIGHT + 5);

        // Columns cannot be dragged, so the view column order stays the same as the model order.
        table.getTableHeader().setReorderingAllowed(false);

        // listener on the table header to open the column context menu
        table.getTableHeader().addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // The popup trigger arrives on mouse press on some platforms and on release on
                // others, so both events are checked.
                if (e.isPopupTrigger()) {
                    handlePopupEventOnTableHeader(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    handlePopupEventOnTableHeader(e);
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    handlePopupEventOnTableBody(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    handlePopupEventOnTableBody(e);
                }
            }
        });

        // keyboard shortcuts
        table.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delAction");
        table.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "undoAction");
        table.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK), "redoAction");
        table.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK), "saveAction");
        table.getActionMap().put("delAction", new DeleteCellValuesAction(this, table));
        table.getActionMap().put("undoAction", new UndoAction(this, table));
        table.getActionMap().put("redoAction", new RedoAction(this, table));
        table.getActionMap().put("saveAction", new SaveAction(this, table));
        
        CellColorProvider cellColorProvider = new CellColorProvider() {

            // Columns the model marks as special take the colour of their role, and other columns
            // take the plain "attribute" colour. Even rows are darkened with factor 0.95 and odd
            // rows with 0.9, for example row 4 gets 0.95 and row 5 gets 0.9, which gives
            // alternating stripes. If the model or attribute is null, rows alternate between two
            // faint blues instead.
            public Color getCellColor(int row, int column) {
    
                Color color;
                DataEditorTableModel model = (DataEditorTableModel)table.getModel();
                int col = table.convertColumnIndexToModel(column);
                Attribute att = model.getAttributeForColumn(column);

                if ((model != null) && (att != null)) {
                    boolean special = model.isColumnSpecial(col);
                    if (special) {
                        color = AttributeGuiTools.getColorForAttributeRole(model.getSpecialName(att.getName()));
                    } else {
                        color = AttributeGuiTools.getColorForAttributeRole("attribute");
                    }
                      
                    if (row % 2 == 0) {
                        return SwingTools.darkenColor(color, 0.95f);
                    }
                    return SwingTools.darkenColor(color, 0.9f);
                    
                } else {
                    if (row % 2 == 0) 
                        return SwingTools.FAINT_BLUE;
                    return SwingTools.FAINTER_BLUE;
                }
            }
        };
        table.setCellColorProvider(cellColorProvider);
        // The grid colour is one of SwingTools' blues.
        table.setGridColor(SwingTools.LIGHTEST_BLUE);
    }

  /**
   * This methods resizes the table to fit all column headers, so that text 
   * inside the headers is not cut. Thereby it is ensured that the columns 
   * are wide enough, because otherwise the width of the column headers could 
   * be wider the the actual columns.
   * 
   */
  private void resizeTableToFitColumnHeaders(JTable table) {
    
        // When the switch is off, this returns before any width is changed, both on load and on
        // structure changes.
        if (!ENABLE_COLUMN_FIT_TO_HEADER_ON_LOAD) {
            return;
        }

        // Starts at view column 1, so column 0 keeps its width; the popup handlers treat model
        // column 0 as the index column.
        for (int i = 1; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            // Measures the header alone with the column's own header renderer, or the header's
            // default renderer if it has none. Cell contents are not measured, so long values can
            // still be cut.
            Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, 0);
            int width = c.getPreferredSize().width;

            // add some extra space
            width += 40;

            column.setPreferredWidth(width);
        }
    }


    /**
     * Requests the focus for the table.
     * 
     */
    @Override
    public boolean requestFocusInWindow() {
        // Sends focus to the table rather than the panel, so the table's keyboard bindings are
        // active right after the viewer is focused.
        return table.requestFocusInWindow();
    }

    /**
     * If not clicked on the column with the row header, the context (popup) menu 
     * will be shown.
     * 
     */
    private void handlePopupEventOnTableBody(MouseEvent e) {
            
        // not allow trigger the popup menu on index column
        if (table.convertColumnIndexToModel((table.columnAtPoint(e.getPoint()))) == 0) {
            // A press left of all columns gives -1, which is not 0, so it does not return here.
            return;
        }
        // Right-clicking outside the current selection moves the selection to that single cell, so
        // the menu actions act on the clicked cell. Right-clicking inside an existing selection
        // keeps it, so actions apply to every selected cell.
        if (!table.isCellSelected(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()))) {
            table.changeSelection(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()), false, false);
        }
        popupMenuTableCells.show(table, e.getX(), e.getY());
        
    }

    /**
     * If not clicked on the column with the row header, the context (popup) menu 
     * will be shown.
     * 
     */
    private void handlePopupEventOnTableHeader(MouseEvent e) {

        // not allow trigger the popup menu on index column
        if (table.convertColumnIndexToModel((table.columnAtPoint(e.getPoint()))) == 0) {
            // The first guard catches the index column; a point outside all columns converts to
            // -1, which passes that guard, so the second guard is needed.
            return;
        }
        
        // if click is outside of cells - do nothing
        if (table.columnAtPoint(e.getPoint()) == -1) {
            return;
        }
        
        //save on which column the context menu was invoked
        this.lastClickedColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));

        popupMenuTableHeader.show(table.getTableHeader(), e.getX(), e.getY());
    }
}
