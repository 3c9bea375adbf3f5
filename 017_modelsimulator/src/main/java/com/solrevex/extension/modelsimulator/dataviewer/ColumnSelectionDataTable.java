/*
 * Lets a selection data table select several columns at once, with keyboard shortcuts and a
 * right-click menu built from the given transformation control panels. The constructor keeps the
 * panels and looks for a remove transformation among the panels of the TRANSFORM view. Ctrl+A
 * selects every attribute and notifies column selection listeners. Delete, when columns are
 * selected, switches the main view to that remove transformation. createPopupMenuForSelection
 * builds one submenu per panel, whose transformation entries are enabled only if they apply to the
 * current selection, and then adds a details item and three sort items that act on the clicked
 * column.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.columninfo.ColumnInfoDialog;
import com.solrevex.extension.modelsimulator.columninfo.TableColumnModelAttributeNameProvider;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationListEntry;
import com.solrevex.extension.modelsimulator.ui.WebButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumnModel;

/**
 * This is a specialized version of a selection data table (see {@link SelectionDataTable}) that
 * allows for the selection of multiple table columns.
 */
public class ColumnSelectionDataTable extends SelectionDataTable {

    private static final long serialVersionUID = 5092445597488708061L;

    /**
     * Panels that the popup menu is built from; this list is walked again each time a menu is
     * created, in its own order, one submenu per panel.
     */
    private List<AbstractTransformationControlPanel> transformationControlPanels;

    /**
     * Constructor
     * @param transformationControlPanels the currently available transformation control panels
     * @param tableHeaderBackground the background color of the table header
     */
    public ColumnSelectionDataTable(List<AbstractTransformationControlPanel> transformationControlPanels, Color tableHeaderBackground) {
        // The base table must be set up first, because the key listener and multi-column mode
        // registered below act on it.
        super(tableHeaderBackground);

        // search for the remove transformation itself
        TransformationListEntry removeTransformation = null;
        this.transformationControlPanels = transformationControlPanels;
        // Only panels of the TRANSFORM view are searched, and the first one with a non-null remove
        // transformation wins. If none has one, the value stays null and the Delete shortcut does
        // nothing.
        for (AbstractTransformationControlPanel trafoControlPanel : transformationControlPanels) {
            if (MainView.Views.TRANSFORM.equals(trafoControlPanel.getTransformationGroupView())) {
                if (trafoControlPanel.getRemoveTransformation() != null) {
                    removeTransformation = trafoControlPanel.getRemoveTransformation();
                    break;
                }
            }
        }
        // The anonymous key listener can only capture effectively final locals, and
        // removeTransformation is reassigned in the loop, so it is copied here.
        final TransformationListEntry finalRemoveTransformation = removeTransformation;



        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Clearing first makes the selection end up as exactly the attributes of the
                // example set, whatever was selected before. The whole table is repainted because
                // every header may change its highlight. Listeners are notified once, after the
                // loop has added all attributes.
                if (e.isControlDown() && e.getKeyCode() == e.VK_A) {
                    // select all columns
                    getCurrentSelection().clear();
                    Iterator<Attribute> attributeIterator = getExampleSet().getAttributes().allAttributes();
                    while (attributeIterator.hasNext()) {
                        Attribute attribute = attributeIterator.next();
                        addToSelection(attribute);
                    }
                    repaintCompleteTable();
                    notifyColumnSelectionListeners();
                } else if (finalRemoveTransformation != null && e.getKeyCode() == e.VK_DELETE && getCurrentSelection().size() > 0) {
                    // convenience feature: pressing DELETE opens the remove transformation
                    // for the selected columns
                    MainView.getSingleton().changeToTransformationViewIfNeeded(MainView.Views.TRANSFORM, finalRemoveTransformation);
                }
            }
        });
        // Turns on the base class's multi-column mode, which the Ctrl+A handler and the
        // multi-column menu rely on.
        setMultiColumnSelection(true);

    }

    /**
     * Builds a new popup on every right-click and shows it at the mouse position. exampleSet and
     * statistics decide which transformations are enabled, and columnNumber is the column that the
     * details and sort items act on. When statistics is null the details item is left out.
     */
    @Override
    protected void createPopupMenuForSelection(MouseEvent e, ExampleSet exampleSet, PreparationStatistics statistics, TableColumnModel tableColumnModel, int columnNumber) {
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);
        Iterator<AbstractTransformationControlPanel> iterator = transformationControlPanels.iterator();
        boolean first = true;
        while(iterator.hasNext()) {
            // create a nested menu for transformation groups
            AbstractTransformationControlPanel trafoControlPanel = iterator.next();
            JMenu submenu = new JMenu(trafoControlPanel.getTransformationGroupName());
            submenu.setFont(submenu.getFont().deriveFont(Font.BOLD));

            submenu.setIcon(trafoControlPanel.getTransformationGroupIcon());
            submenu.setForeground(WebButton.NORMAL_FONT_COLOR);
            popupMenu.add(submenu);
            // Reset for each submenu so that no submenu starts with a separator. It turns false as
            // soon as any pre-action or transformation item has been added.
            first = true;

            // adds all the transformation (pre)actions for this transformation group to the menu
            for (Action action : trafoControlPanel.getPreTransformationActions()) {
                JMenuItem transformationItem = new JMenuItem(action);
                transformationItem.setForeground(WebButton.NORMAL_FONT_COLOR);
                transformationItem.setFont(transformationItem.getFont().deriveFont(Font.BOLD));

                // Each item hides the popup as well as running its own action.
                transformationItem.addActionListener((e1) -> {
                    popupMenu.setVisible(false);
                });
                submenu.add(transformationItem);
                first = false;
            }

            // adds the individual transformations, with separators between the transformation groups
            for (TransformationListEntry trafo : trafoControlPanel.getTransformationList()) {
                // A separator goes before an entry that starts a group, except at the top of the
                // submenu. Example: A (first in group), B, C (first in group) gives A, B,
                // separator, C.
                if (!first && trafo.isFirstInGroup()) {
                    submenu.addSeparator();
                }

                // Local action class for listening to menu events
                class TransformationAction extends AbstractAction {

                    private static final long serialVersionUID = 5832576756356077073L;

                    TransformationAction(String name, String tooltip) {
                        super(name);
                        this.putValue(SHORT_DESCRIPTION, tooltip);
                    }

                    public void actionPerformed(ActionEvent e) {
                        MainView.getSingleton().changeToTransformationViewIfNeeded(trafoControlPanel.getTransformationGroupView(), trafo);
                    }
                }

                Action transformationAction = new TransformationAction(trafo.getTransformation().getName(), "Applies the transformation '"+trafo.getTransformation().getName()+"'.");
                JMenuItem transformationItem = new JMenuItem(transformationAction);
                transformationItem.setForeground(WebButton.NORMAL_FONT_COLOR);

                transformationItem.addActionListener((e1) -> popupMenu.setVisible(false));

                // Items that are not applicable stay in the menu but are greyed out. The check
                // uses the current selection, not just the clicked column.
                if (!trafo.getTransformation().checkIfApplicable(getCurrentSelection(), exampleSet, statistics)) {
                    transformationItem.setEnabled(false);
                }

                submenu.add(transformationItem);


                first = false;

            }

        }
        // Separates the transformation submenus from the items for the table view.
        popupMenu.addSeparator();

        // show info about the selected column
        if (statistics != null) {

            // Local action class for listening to menu events
            class ShowInfoAction extends AbstractAction {

                private static final long serialVersionUID = -7475385510523557301L;

                ShowInfoAction() {
                    super("Show Details...");
                    this.putValue(SHORT_DESCRIPTION, "Shows a dialog with charts for the data distribution and additional details.");
                }

                public void actionPerformed(ActionEvent e) {
                    ColumnInfoDialog infoDialog = new ColumnInfoDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                            statistics, new TableColumnModelAttributeNameProvider(ColumnSelectionDataTable.this.columnModel),
                            columnNumber);
                    infoDialog.setVisible(true);
                }
            }
            ShowInfoAction showInfoAction = new ShowInfoAction();
            JMenuItem showInfoItem = new JMenuItem(showInfoAction);
            showInfoItem.setForeground(WebButton.NORMAL_FONT_COLOR);
            showInfoItem.addActionListener((e1) -> {
                popupMenu.setVisible(false);
            });
            showInfoItem.setEnabled(getCurrentSelection().size() == 1);
            popupMenu.add(showInfoItem);
            popupMenu.addSeparator();
        }

        // allow for sorting the view
        class SortAscendingAction extends AbstractAction {

            private static final long serialVersionUID = -7475385510523557301L;

            SortAscendingAction() {
                super("Sort View (Ascending)");
                this.putValue(SHORT_DESCRIPTION, "Sorts this table view in ascending order of this column.  This will not affect the sorting permanently.");
            }

            public void actionPerformed(ActionEvent e) {
                // sortTable takes 1 for ascending, -1 for descending and 0 for none. These are the
                // same values the header renderer reads back from getSortingStatus.
                ColumnSelectionDataTable.this.sortTable(columnNumber, 1);
            }
        }
        SortAscendingAction sortAscendingAction = new SortAscendingAction();
        JMenuItem sortAscendingItem = new JMenuItem(sortAscendingAction);
        sortAscendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
        sortAscendingItem.addActionListener((e1) -> popupMenu.setVisible(false));
        // Sorting needs exactly one selected column and a sortable table. The same condition
        // applies to the descending item.
        sortAscendingItem.setEnabled(getCurrentSelection().size() == 1 && checkIfSortable());
        popupMenu.add(sortAscendingItem);

        class SortDescendingAction extends AbstractAction {

            private static final long serialVersionUID = 2487961246458007194L;

            SortDescendingAction() {
                super("Sort View (Descending)");
                this.putValue(SHORT_DESCRIPTION, "Sorts this table view in descending order of this column.  This will not affect the sorting permanently.");
            }


            public void actionPerformed(ActionEvent e) {
                ColumnSelectionDataTable.this.sortTable(columnNumber, -1);
            }
        }
        SortDescendingAction sortDescendingAction = new SortDescendingAction();
        JMenuItem sortDescendingItem = new JMenuItem(sortDescendingAction);
        sortDescendingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
        sortDescendingItem.addActionListener((e1) -> popupMenu.setVisible(false));
        sortDescendingItem.setEnabled(getCurrentSelection().size() == 1 && checkIfSortable());
        popupMenu.add(sortDescendingItem);

        class CancelSortingAction extends AbstractAction {

            private static final long serialVersionUID = -1045776747613184782L;

            CancelSortingAction() {
                super("Cancel Sorting");
                this.putValue(SHORT_DESCRIPTION, "Cancels the sorting of this table view.  This will not affect the sorting permanently.");
            }


            public void actionPerformed(ActionEvent e) {
                ColumnSelectionDataTable.this.sortTable(columnNumber, 0);
            }
        }
        CancelSortingAction cancelSortingAction = new CancelSortingAction();
        JMenuItem cancelSortingItem = new JMenuItem(cancelSortingAction);
        cancelSortingItem.setForeground(WebButton.NORMAL_FONT_COLOR);
        cancelSortingItem.addActionListener((e1) -> popupMenu.setVisible(false));
        // Cancelling depends only on whether the sorter is currently sorting, so it is available
        // for any selection size.
        cancelSortingItem.setEnabled(checkIfSortable() && getTableSorter().isSorting());
        popupMenu.add(cancelSortingItem);

        // show popup menu
        Component invoker = (Component) e.getSource();
        popupMenu.show(invoker, e.getX(), e.getY());
    }

}
