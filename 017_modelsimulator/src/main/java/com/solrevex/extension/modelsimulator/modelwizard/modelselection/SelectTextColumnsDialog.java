/*
 * Modal dialog for choosing text columns from two filterable lists, available columns on the left
 * and chosen ones on the right. Each side keeps a plain ArrayList and a FilterableListModel with
 * matching contents, and every move (select button, deselect button, double-click or typing a
 * name) updates both pairs so they stay in step. Columns move through two Action fields that are
 * shared by the middle buttons and the double-click handlers. The caller builds the dialog from
 * two collections and afterwards reads getSelectedColumns, which returns the dialog's own live
 * list.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.FilterableListModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectTextColumnsDialog extends ButtonDialog {

    private static final long serialVersionUID = -4719791098533974303L;

    /**
     * These backing lists mirror the two list models; selectedColumns is the list handed out by
     * getSelectedColumns.
     */
    private List<String> possibleColumns;
    private List<String> selectedColumns;

    private FilterTextField possibleColumnsSearchField;
    private FilterTextField selectedColumnsSearchField;

    private FilterableListModel<String> possibleColumnsListModel;
    private FilterableListModel<String> selectedItemListModel;

    private JList<String> possibleColumnsList;
    private JList<String> selectedColumnsList;

    /**
     * initGUI copies both collections into new lists, so moves inside the dialog never change the
     * caller's collections.
     */
    SelectTextColumnsDialog(Collection<String> remainingColumns, Collection<String> preselectedColumns) {
        super(PluginInitModelSimulator.getMainApplicationFrame(), "select_text_columns", Dialog.ModalityType.APPLICATION_MODAL);
        initGUI(remainingColumns, preselectedColumns);
    }

    private void initGUI(Collection<String> remainingColumns, Collection<String> preselectedColumns) {
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
        setDefaultCloseOperation(2);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        this.possibleColumns = new ArrayList<>(remainingColumns);
        this.selectedColumns = new ArrayList<>(preselectedColumns);

        // Natural String order is case-sensitive, so "Zip" sorts before "address" because
        // uppercase letters come first.
        this.possibleColumns.sort(Comparator.naturalOrder());
        this.selectedColumns.sort(Comparator.naturalOrder());

        this.possibleColumnsListModel = new FilterableListModel<>(true);
        for (String column : possibleColumns) {
            possibleColumnsListModel.addElement(column);
        }

        this.selectedItemListModel = new FilterableListModel<>(true);
        for (String column : selectedColumns) {
            selectedItemListModel.addElement(column);
        }

        possibleColumnsSearchField = new FilterTextField();
        possibleColumnsSearchField.addFilterListener(this.possibleColumnsListModel);
        // The clear button resets the left filter and returns focus to the left search field.
        JButton itemSearchFieldClearButton = new JButton(new ResourceAction(true, "attributes.clear") {
            private static final long serialVersionUID = -3046621278306353077L;

            public void loggedActionPerformed(ActionEvent e) {
                SelectTextColumnsDialog.this.possibleColumnsSearchField.clearFilter();
                SelectTextColumnsDialog.this.possibleColumnsSearchField.requestFocusInWindow();
            }
        });

        JPanel itemSearchFieldPanel = new JPanel(new GridBagLayout());
        // One GridBagConstraints is reused for every layout below, so each block resets the fields
        // it relies on; fields it leaves alone, such as gridy, carry over from the previous block.
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.BOTH;
        itemSearchFieldPanel.add(possibleColumnsSearchField, c);
        c.gridx = 1;
        c.weightx = 0.0D;
        itemSearchFieldPanel.add(itemSearchFieldClearButton, c);

        this.possibleColumnsList = new JList<>(possibleColumnsListModel);
        possibleColumnsList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double-click on the left list runs the same move as the select button; the
                    // select action's body does not use the event, so null is passed.
                    if (e.getClickCount() == 2) {
                        selectColumnsAction.actionPerformed(null);
                    }
                }
            }
        );


        JScrollPane itemListPane = new ExtendedJScrollPane(possibleColumnsList);
        itemListPane.setBorder(createBorder());

        JPanel itemListPanel = new JPanel(new GridBagLayout());
        // List panels get 4-pixel insets, while the search rows inside them use zero insets.
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.BOTH;
        itemListPanel.add(itemSearchFieldPanel, c);
        // The search row has no vertical weight and the list takes all of it, so only the list
        // grows when the dialog gets taller.
        c.gridy = 1;
        c.weighty = 1.0D;
        itemListPanel.add(itemListPane, c);
        itemListPanel.setBorder(createTitledBorder(I18N.getMessage(I18N.getGUIBundle(), getKey() + ".attributes.border",
                new Object[0])));

        selectedColumnsSearchField = new FilterTextField();
        selectedColumnsSearchField.addFilterListener(this.selectedItemListModel);
        JButton selectedItemSearchFieldClearButton = new JButton(
                new ResourceAction(true, "attributes.clear", new Object[0]) {
                    private static final long serialVersionUID = -3046621278306353032L;

                    public void loggedActionPerformed(ActionEvent e) {
                        SelectTextColumnsDialog.this.selectedColumnsSearchField.clearFilter();
                        SelectTextColumnsDialog.this.selectedColumnsSearchField.requestFocusInWindow();
                    }
                });

        JPanel selectedItemSearchFieldPanel = new JPanel(new GridBagLayout());
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.BOTH;
        selectedItemSearchFieldPanel.add(selectedColumnsSearchField, c);

        JButton addValueButton = new JButton(
                new ResourceAction(true, "attributes.add", new Object[0]) {
                    private static final long serialVersionUID = 41667438431831572L;

                    public void loggedActionPerformed(ActionEvent e) {
                // The text is read before the field is reset, so the checks below work on what the
                // user typed.
                String item = SelectTextColumnsDialog.this.selectedColumnsSearchField.getText();

                selectedColumnsSearchField.clearFilter();
                selectedColumnsSearchField.requestFocusInWindow();

                // Blank input or a name already on the right side stops here, after the field has
                // been cleared. The check is exact and case-sensitive, so "Body" and "body" count
                // as different names.
                if (item.trim().isEmpty() || selectedColumns.contains(item)) {
                    return;
                }

                // move a known column over, otherwise add the typed name as a new column
                if (possibleColumns.contains(item)) {
                    SelectTextColumnsDialog.this.selectedItemListModel.addElement(item);
                    SelectTextColumnsDialog.this.possibleColumnsListModel.removeElement(item);
                    SelectTextColumnsDialog.this.selectedColumns.add(item);
                    SelectTextColumnsDialog.this.possibleColumns.remove(item);
                } else {
                    // A name found in neither list is added only on the right; deselecting it
                    // later places it on the left like any other column.
                    SelectTextColumnsDialog.this.selectedColumns.add(item);
                    SelectTextColumnsDialog.this.selectedItemListModel.addElement(item);
                }
                    }
                });

        // gridy is still 0 from the search field, so the add and clear buttons sit in the same
        // row, to the right of the field.
        c.gridx = 1;
        c.weightx = 0.0D;
        selectedItemSearchFieldPanel.add(addValueButton, c);

        c.gridx = 2;
        c.weightx = 0.0D;
        selectedItemSearchFieldPanel.add(selectedItemSearchFieldClearButton, c);


        this.selectedColumnsList = new JList<>(this.selectedItemListModel);
        selectedColumnsList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // A double-click on the right list runs the deselect action, which ignores
                        // its event argument as well.
                        deselectColumnsAction.actionPerformed(null);
                    }
                }
            }
        );
        JScrollPane selectedItemListPane = new ExtendedJScrollPane(selectedColumnsList);
        selectedItemListPane.setBorder(createBorder());

        JPanel selectedItemListPanel = new JPanel(new GridBagLayout());
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.BOTH;
        selectedItemListPanel.add(selectedItemSearchFieldPanel, c);
        c.gridy = 1;
        c.weighty = 1.0D;
        selectedItemListPanel.add(selectedItemListPane, c);
        selectedItemListPanel.setBorder(
                createTitledBorder(
                        I18N.getMessage(I18N.getGUIBundle(), getKey() + ".selected_attributes.border", new Object[0])));

        // The outer grid puts the left panel in column 0, the buttons in column 1 and the right
        // panel in column 2; the equal 0.5 weights split extra width evenly between the two list
        // panels.
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.5D;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        panel.add(itemListPanel, c);

        JPanel midButtonPanel = new JPanel(new GridLayout(2, 1));

        // Both actions are instance fields declared below; Java runs field initializers before the
        // constructor body, so they are already set when initGUI uses them here.
        JButton selectButton = new JButton(this.selectColumnsAction);
        JButton deselectButton = new JButton(this.deselectColumnsAction);

        // Each add inserts at index 0: after the first call the order is [deselect], after the
        // second [select, deselect], so select is on top in the two-row grid. GridLayout ignores
        // the Integer constraint.
        midButtonPanel.add(deselectButton, Integer.valueOf(0), 0);
        midButtonPanel.add(selectButton, Integer.valueOf(1), 0);

        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 1;
        c.weightx = 0.0D;
        c.weighty = 1.0D;
        // fill NONE keeps the buttons at their preferred size; gridy is still 0 from the left
        // panel.
        c.fill = GridBagConstraints.NONE;
        panel.add(midButtonPanel, c);

        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.5D;
        c.fill = GridBagConstraints.BOTH;
        panel.add(selectedItemListPanel, c);

        // both list panels share half of the overall preferred width
        Dimension d = panel.getPreferredSize();
        // Dimension.setSize(double, double) rounds up, so a 621 by 400 panel gives each list panel
        // a preferred size of 311 by 400.
        d.setSize(d.getWidth() / 2.0D, d.getHeight());
        itemListPanel.setPreferredSize(d);
        selectedItemListPanel.setPreferredSize(d);

        layoutDefault(panel, 1,
                new AbstractButton[]{makeOkButton("attributes_property_dialog_apply"), makeCancelButton()});
    }

    /**
     * Returns the internal list, not a copy: later moves in the dialog show up in it, and changes
     * by the caller alter the dialog's state. Preselected names come first in sorted order,
     * followed by columns in the order they were added.
     */
    public Collection<String> getSelectedColumns() {
        return selectedColumns;
    }

    /**
     * getSelectedValuesList returns a separate list of the chosen values, so removing them from
     * the left model does not change what the loop moves; with nothing selected the loop does
     * nothing.
     */
    private final Action selectColumnsAction = new ResourceAction(true, "attributes_select") {
        private static final long serialVersionUID = -3046621278306353077L;

        public void loggedActionPerformed(ActionEvent e) {
            List<String> selectedValues = SelectTextColumnsDialog.this.possibleColumnsList.getSelectedValuesList();

            // The selection is cleared before the removals, so nothing stays selected in the left
            // list afterwards.
            SelectTextColumnsDialog.this.possibleColumnsList.setSelectedIndices(new int[0]);

            for (String item : selectedValues) {
                SelectTextColumnsDialog.this.selectedItemListModel.addElement(item);
                SelectTextColumnsDialog.this.possibleColumnsListModel.removeElement(item);

                // Moved columns are appended to selectedColumns, and List.remove(Object) drops
                // only the first equal entry from possibleColumns.
                SelectTextColumnsDialog.this.selectedColumns.add(item);
                SelectTextColumnsDialog.this.possibleColumns.remove(item);
            }
        }
    };

    private final Action deselectColumnsAction = new ResourceAction(true, "attributes_deselect") {
        private static final long serialVersionUID = -3046621278306353077L;

        public void loggedActionPerformed(ActionEvent e) {
            // Indices come from the right JList and are used directly as positions in
            // selectedItemListModel.
            int[] indices = SelectTextColumnsDialog.this.selectedColumnsList.getSelectedIndices();

            SelectTextColumnsDialog.this.selectedColumnsList.setSelectedIndices(new int[0]);

            // iterate backwards so removing elements keeps the remaining indices valid
            for (int i = indices.length - 1; i >= 0; i--) {
                // Example: selected indices [1, 3] remove position 3 first, then 1. Going forward
                // instead, removing 1 first would shift the old element at 3 to position 2, and
                // position 3 would hit the next element.
                String item = SelectTextColumnsDialog.this.selectedItemListModel.getElementAt(indices[i]);

                SelectTextColumnsDialog.this.possibleColumnsListModel.addElement(item);
                SelectTextColumnsDialog.this.selectedItemListModel.removeElementAt(indices[i]);

                // Deselected names are appended to possibleColumns without re-sorting, so the left
                // backing list can leave alphabetical order.
                SelectTextColumnsDialog.this.possibleColumns.add(item);
                SelectTextColumnsDialog.this.selectedColumns.remove(item);
            }
        }
    };
}
