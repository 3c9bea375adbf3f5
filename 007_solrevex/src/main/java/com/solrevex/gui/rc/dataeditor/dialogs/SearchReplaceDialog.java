/*
 * Builds a non-modal dialog that runs a search-and-replace over chosen columns of a data editor
 * table model. One shared instance lives in a static field. Callers get it through getInstance,
 * which also swaps in the table model to work on, and then call prompt, which refreshes the two
 * column lists from that model and shows the dialog. Double-clicks or the arrow buttons move
 * column names between the available and selected lists, and the list that receives names is
 * re-sorted. Apply first checks that the replacement text converts for every value type among the
 * selected columns, then passes the columns, search text, replacement and case flag to the model's
 * replaceValues.
 */
package com.solrevex.gui.rc.dataeditor.dialogs;

import com.solrevex.example.Attribute;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.rc.dataeditor.table.util.AttributeConversionHelper;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class is used to implement the Search and Replace dialog functions.
 *
 */
public class SearchReplaceDialog extends JDialog {

    /**
     * Search text; when empty it is passed on as null rather than as an empty string.
     */
    private JTextField searchField;

    /**
     * Replacement text; it is converted once for each value type among the selected columns before
     * use, and when empty it is passed on as null.
     */
    private JTextField replaceField;

    /**
     * Holds the current model's attribute names that are not in the selected list; prompt rebuilds
     * it, and it is re-sorted whenever names return to it.
     */
    private JList availableColumnsList;

    /**
     * Names the columns to replace in; its contents survive hiding the dialog, so choices carry
     * over to the next prompt, which drops names the model no longer knows.
     */
    private JList selectedColumnsList;

    private JCheckBox caseSensitiveBox;

    /**
     * The shared dialog, created on the first getInstance call.
     */
    private static SearchReplaceDialog srd;

    /**
     * Table model that names are read from and replacements written to; every getInstance call
     * overwrites it, so it always refers to the model passed most recently.
     */
    private static DataEditorTableModel model;

    private static final long serialVersionUID = 4344215794525255700L;

    /**
     * Private so instances come only from getInstance. Being non-modal leaves the main frame
     * usable while the dialog is open, and always-on-top keeps the dialog above it. Hiding on
     * close instead of disposing lets the same instance be shown again.
     */
    private SearchReplaceDialog() {
        super(MainFrame.getApplicationFrame());
        this.setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.title"));
        setupGUI();
        setModal(false);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    private void setupGUI() {

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        JLabel searchLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.search.title"));

        JLabel replaceLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.replace.title"));

        JLabel availableColumnsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.available.title"));

        JLabel selectedColumnsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.selected.title"));

        searchField = new JTextField();
        searchField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.search.tip"));

        replaceField = new JTextField();
        replaceField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.replace.tip"));

        availableColumnsList = new JList();
        availableColumnsList.setModel(new DefaultListModel());
        availableColumnsList.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.available.tip"));

        // A double-click on an available name moves the current selection across, the same as the
        // add button.
        availableColumnsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    handleAddSelected();
                }
            }

        });

        selectedColumnsList = new JList();
        selectedColumnsList.setModel(new DefaultListModel());
        selectedColumnsList.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.selected.tip"));

        // A double-click on a selected name moves the current selection back, the same as the
        // remove button.
        selectedColumnsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    handleRemoveSelected();
                }
            }

        });

        caseSensitiveBox = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.case.label"));
        caseSensitiveBox.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.case.tip"));

        JButton addSelectedColumns = new JButton();
        addSelectedColumns.setIcon(SwingTools.createIcon("16/"
                + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.add_column.icon")));
        addSelectedColumns.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleAddSelected();
            }

        });

        JButton removeSelectedColumns = new JButton();
        removeSelectedColumns.setIcon(SwingTools.createIcon("16/"
                + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.remove_column.icon")));
        removeSelectedColumns.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleRemoveSelected();
            }

        });

        JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.apply.label"));
        applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.apply.tip"));
        applyButton.setIcon(SwingTools.createIcon("24/"
                + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // With no selected columns, Apply does nothing and shows no message.
                if (selectedColumnsList.getModel().getSize() <= 0) {
                    return;
                }

                handleReplacement();

            }

        });

        // Hides the dialog without clearing its lists; bound both to the cancel button and to the
        // Escape key below.
        Action cancelAction = new ResourceAction("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                SearchReplaceDialog.this.setVisible(false);
            }

        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape cancel no matter which child holds focus, including
        // the text fields.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
        this.getRootPane().getActionMap().put("CANCEL", cancelAction);

        JButton cancelButton = new JButton(cancelAction);

        JPanel searchFieldPanel = new JPanel();

        searchFieldPanel.setLayout(new GridBagLayout());
        TitledBorder titleSearchPanel = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace_searchpanel.title"));
        titleSearchPanel.setTitleJustification(TitledBorder.LEFT);
        searchFieldPanel.setBorder(titleSearchPanel);

        // One constraints object is shared by every add call, so any field not reset keeps the
        // previous component's value; for example, the gridwidth of 2 set for the checkbox would
        // carry over unless reset.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10, 5, 5, 10);
        searchFieldPanel.add(searchLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        searchFieldPanel.add(searchField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        searchFieldPanel.add(replaceLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        searchFieldPanel.add(replaceField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 0;
        searchFieldPanel.add(caseSensitiveBox, gbc);

        // The outer grid has five columns: the available list spans columns 0 and 1, the arrow
        // buttons sit in column 2, and the selected list spans columns 3 and 4.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 5, 5, 10);
        this.add(availableColumnsLabel, gbc);

        gbc.gridx = 3;
        this.add(selectedColumnsLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // A gridheight of 2 lets each list cover rows 1 and 2, the rows holding the add and remove
        // buttons; the gridwidth of 2 still carries over from the label constraints.
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(new ExtendedJScrollPane(availableColumnsList), gbc);

        gbc.gridx = 3;
        this.add(new ExtendedJScrollPane(selectedColumnsList), gbc);

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        // Add is anchored to the bottom of row 1 and remove to the top of row 2, so the pair sits
        // together around the vertical middle of the lists.
        gbc.anchor = GridBagConstraints.SOUTH;
        this.add(addSelectedColumns, gbc);

        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTH;
        this.add(removeSelectedColumns, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(10, 5, 5, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        // Spanning all five columns gives the search panel the full dialog width under both lists.
        gbc.gridwidth = 5;
        this.add(searchFieldPanel, gbc);

        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        this.add(applyButton, gbc);

        // Apply stays in column 0 on the left, and cancel goes to column 4 at the right edge.
        gbc.gridx = 4;
        gbc.anchor = GridBagConstraints.EAST;
        this.add(cancelButton, gbc);

        // Passing null to setLocationRelativeTo centres the dialog on the screen.
        this.setSize(400, 500);
        this.setLocationRelativeTo(null);

    }

    /**
     * The model must be set through getInstance first, because it is dereferenced here even when
     * the selected list is empty.
     */
    public void prompt() {

        DefaultListModel availableListModel = (DefaultListModel) availableColumnsList.getModel();
        DefaultListModel selectedListModel = (DefaultListModel) selectedColumnsList.getModel();
        // This walks backwards so that removing an index does not shift entries not yet checked.
        // For example, with selected [c, x] and a model lacking x, i=1 removes x and i=0 keeps c.
        for (int i = selectedListModel.getSize() - 1; i >= 0; i--) {
            if (model.getAttribute(String.valueOf(selectedListModel.get(i))) == null) {
                selectedListModel.remove(i);
            }
        }
        // The available list is rebuilt from the model's names minus the selected ones; with model
        // names b, a, c and c selected, it ends up as a, b.
        availableListModel.clear();

        for (String attName : model.getAllAttributeNames()) {
            availableListModel.addElement(attName);
        }

        for (int i = 0; i < selectedColumnsList.getModel().getSize(); i++) {
            availableListModel.removeElement(selectedColumnsList.getModel().getElementAt(i));
        }

        // The sort uses String natural order, which is case-sensitive, so "Z" sorts before "a".
        List<String> toSort = new ArrayList<String>(availableListModel.size());

        for (int i = 0; i < availableListModel.size(); i++) {
            toSort.add(String.valueOf(availableListModel.get(i)));
        }

        Collections.sort(toSort);

        availableListModel.clear();

        for (String attName : toSort) {
            availableListModel.addElement(attName);
        }

        this.setVisible(true);

    }

    /**
     * Synchronized so that concurrent first calls cannot create two dialogs. Each call replaces
     * the shared model even when the instance already exists, so the returned dialog works on the
     * model passed last.
     */
    public synchronized static SearchReplaceDialog getInstance(DataEditorTableModel model) {
        if (srd == null) {
            /*
             * If instance not found (i.e. this is the first call to the class), create an instance.
             */
            srd = new SearchReplaceDialog();
        }
        SearchReplaceDialog.model = model;
        return srd;
    }

    /**
     * Collects the Attribute for each selected name in list order, plus each distinct value type
     * once, so the conversion check runs once per type rather than once per column.
     */
    private void handleReplacement() {

        List<Integer> listOfValueTypes = new ArrayList<Integer>();

        List<Attribute> listOfAttributes = new ArrayList<Attribute>();

        for (int i = 0; i < selectedColumnsList.getModel().getSize(); i++) {

            Attribute att = model.getAttribute(String.valueOf(selectedColumnsList.getModel().getElementAt(i)));

            listOfAttributes.add(att);

            // The int is autoboxed and compared with equals, so three columns sharing two types
            // yield a type list of two.
            int valueType = att.getValueType();

            if (!listOfValueTypes.contains(valueType)) {
                listOfValueTypes.add(valueType);
            }

        }

        String repVal = null;

        String repText = replaceField.getText();

        // With an empty replacement there is no conversion check, and repVal stays null.
        if (!"".equals(repText)) {

            // Every distinct type must accept the text. The first failure shows an error and
            // returns without touching the model. When all pass, repVal holds the string as
            // converted for the last type in the list.
            for (int valueType : listOfValueTypes) {
                try {
                    // Type check: Will the replacement string work with all affected columns?
                    repVal = AttributeConversionHelper.getConvertedString(repText, valueType);
                } catch (Exception e) {
                    // Type mismatch, cannot safely use this repValue
                    JOptionPane.showMessageDialog(this,
                            I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.replace.error"),
                            I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.error"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

        }

        // Read at click time, like the case box below; an empty field becomes null.
        String searchText = "".equals(searchField.getText()) ? null : searchField.getText();

        int numberOfReplacements = model.replaceValues(listOfAttributes, searchText, repVal,
                caseSensitiveBox.isSelected(), true);

        // A result of -1 ends without a summary; any other count, including 0, is reported in an
        // information message.
        if (numberOfReplacements == -1) {
            return;
        }

        JOptionPane.showMessageDialog(this, I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_search_replace.replace.done", numberOfReplacements),
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.done"),
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Moves every highlighted available name to the selected list, then rebuilds that list in
     * sorted order; nothing happens when no name is highlighted.
     */
    private void handleAddSelected() {

        if (availableColumnsList.getSelectedIndices().length <= 0) {
            return;
        }

        DefaultListModel selectedListModel = (DefaultListModel) selectedColumnsList.getModel();
        DefaultListModel availableListModel = (DefaultListModel) availableColumnsList.getModel();

        List<Object> toRemove = new ArrayList<Object>(availableColumnsList.getSelectedValues().length);

        for (Object attName : availableColumnsList.getSelectedValues()) {
            selectedListModel.addElement(attName);
            toRemove.add(attName);
        }

        // removeElement drops only the first entry equal to each moved name.
        for (Object attName : toRemove) {
            availableListModel.removeElement(attName);
        }

        // Only the receiving list is re-sorted; the source list keeps its order, minus the moved
        // names.
        List<String> toSort = new ArrayList<String>(selectedListModel.size());

        for (int i = 0; i < selectedListModel.size(); i++) {
            toSort.add(String.valueOf(selectedListModel.get(i)));
        }

        Collections.sort(toSort);

        selectedListModel.clear();

        for (String attName : toSort) {
            selectedListModel.addElement(attName);
        }

    }

    /**
     * Mirror of handleAddSelected: moves the highlighted selected names back to the available list
     * and re-sorts that list, doing nothing when no name is highlighted.
     */
    private void handleRemoveSelected() {

        if (selectedColumnsList.getSelectedIndices().length <= 0) {
            return;
        }

        DefaultListModel selectedListModel = (DefaultListModel) selectedColumnsList.getModel();
        DefaultListModel availableListModel = (DefaultListModel) availableColumnsList.getModel();

        List<Object> toRemove = new ArrayList<Object>(availableColumnsList.getSelectedValues().length);

        for (Object attName : selectedColumnsList.getSelectedValues()) {
            availableListModel.addElement(attName);
            toRemove.add(attName);
        }

        for (Object attName : toRemove) {
            selectedListModel.removeElement(attName);
        }

        List<String> toSort = new ArrayList<String>(availableListModel.size());

        for (int i = 0; i < availableListModel.size(); i++) {
            toSort.add(String.valueOf(availableListModel.get(i)));
        }

        Collections.sort(toSort);

        availableListModel.clear();

        for (String attName : toSort) {
            availableListModel.addElement(attName);
        }

    }

}
