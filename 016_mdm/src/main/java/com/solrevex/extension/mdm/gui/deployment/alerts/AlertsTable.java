/*
 * Shows a list of alerts in a seven-column, read-only table and acts as that table's own model,
 * reading each cell straight from the current alert list. The owning alerts view pushes a new list
 * through setAlerts, which repaints the table, since no model events are ever fired. A right-click
 * menu on a row hands that row's alert back to the view to delete it or check it at once.
 */
package com.solrevex.extension.mdm.gui.deployment.alerts;

import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.operator.AlertsOperator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Implements TableModel itself instead of holding a separate model, so the table built in initGUI
 * reads its rows and cells from the methods below.
 */
public class AlertsTable extends JPanel implements TableModel {

    // ******************************** Attributes ****************************************

    private static final long serialVersionUID = 5534441464128396060L;

    private static final int ROW_HEIGHT = 40;

    /**
     * View that owns this table; the popup menu calls back into it to delete or check an alert.
     */
    private AlertsView parent;
    private ExtendedJTable table;

    /**
     * Row i shows alerts.get(i); the field is null until setAlerts is first called, which the
     * model treats as zero rows.
     */
    private List<Alert> alerts;

    // ******************************** Constructors **************************************

    AlertsTable(final AlertsView parent) {
        this.parent = parent;

        initGUI();
    }

    // ******************************** GUI generation ************************************

    private void initGUI() {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        table = new ExtendedJTable(this, false, false, true) {
            private static final long serialVersionUID = -638723161891610580L;

            @Override
            public String getToolTipText(final MouseEvent e) {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);

                int colIndex = columnAtPoint(p);

                // Column 0's cell value wraps the ID in HTML bold tags, so the tooltip reads the
                // ID from the alert itself to show it without markup.
                if (colIndex == 0 && rowIndex >= 0) {
                    return alerts.get(rowIndex).getId();
                } else {
                    // A point below the last row gives row -1, so alerts.get fails, and a null
                    // cell value fails on toString; both end with no tooltip.
                    try {
                        return getValueAt(rowIndex, colIndex).toString();
                    } catch (RuntimeException e1) {
                        // catch null pointer exception if mouse is over an empty line
                        return null;
                    }
                }
            }
        };
        table.setBackground(Color.WHITE);
        table.setRowHighlighting(true);
        table.setShowPopupMenu(false);
        table.setRowHeight(ROW_HEIGHT);
        table.setShowGrid(false);
        table.setForeground(ChartTools.NEUTRAL3_COLOR);
        table.setShowHorizontalLines(true);
        table.setAutoResizeMode(ExtendedJTable.AUTO_RESIZE_ALL_COLUMNS);
        ExtendedJScrollPane tablePane = new ExtendedJScrollPane(table);
        tablePane.setBackground(Color.WHITE);
        tablePane.getViewport().setBackground(Color.WHITE);
        tablePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 10));
        add(tablePane, BorderLayout.CENTER);

        // The popup trigger arrives on press on some platforms and on release on others, so both
        // events are checked.
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent e) {
                potentiallyShowPopup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                potentiallyShowPopup(e);
            }
        });
    }

    private void potentiallyShowPopup(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            // A trigger already handled, marked by the consume call below, is skipped, so one
            // click never opens two menus.
            if (e.isConsumed()) {
                return;
            }

            Point p = e.getPoint();
            int r = table.rowAtPoint(p);
            // rowAtPoint returns -1 for a click below the last row; such clicks, and rows beyond
            // the current list, open no menu.
            if (r < 0 || r >= getRowCount()) {
                return;
            }

            JPopupMenu popupMenu = new JPopupMenu();

            JMenuItem deleteItem = new JMenuItem("Delete");
            // The row index is captured now, but alerts.get(r) runs only when the item is chosen,
            // against whatever list the field holds then.
            deleteItem.addActionListener(e1 -> parent.deleteAlert(alerts.get(r)));
            popupMenu.add(deleteItem);

            JMenuItem checkNowItem = new JMenuItem("Check now");
            checkNowItem.addActionListener(e1 -> parent.checkNow(alerts.get(r)));
            popupMenu.add(checkNowItem);

            Component invoker = (Component) e.getSource();

            popupMenu.show(invoker, e.getX(), e.getY());
            e.consume();
        }

    }

    // ******************************** Setter/Getter *************************************

    void setAlerts(final List<Alert> alerts) {
        // The list is kept as given, not copied. The model registers no listeners and fires no
        // events, so revalidate and repaint are what make the table read the new rows.
        this.alerts = alerts;
        table.revalidate();
        table.repaint();
    }

    // ******************************** Other methods *************************************

    @Override
    public int getRowCount() {
        // A null list, before the first setAlerts, counts as an empty table.
        if (alerts == null) {
            return 0;
        } else {
            return alerts.size();
        }
    }

    @Override
    public int getColumnCount() {
        // Must match the cases in getColumnName, getColumnClass and getValueAt, which each cover
        // indices 0 to 6.
        return 7;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "ID";
            case 1:
                return "Trigger";
            case 2:
                return "Value";
            case 3:
                return "Timeframe";
            case 4:
                return "Check Frequency";
            case 5:
                return "Queue";
            case 6:
                return "Email";
        }
        return "Unknown";
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Double.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
        }
        return Object.class;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // With no list yet there is nothing to show; getRowCount reports zero rows in that case.
        if (alerts == null) {
            return null;
        }
        Alert alert = alerts.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return "<html><b>" + alert.getId() + "</b></html>";
            case 1:
                int triggerNo = alert.getTrigger();
                // The stored trigger number indexes AlertsOperator.TRIGGERS directly, so it must
                // lie within that array's bounds or this cell throws.
                return AlertsOperator.TRIGGERS[triggerNo];
            case 2:
                // For the active-worse-than-challenger trigger the Value cell shows NaN instead of
                // the threshold.
                if (alert.getTrigger() != AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER) {
                    return alert.getThreshold();
                } else {
                    return Double.NaN;
                }
            case 3:
                return alert.getAlertTime().getDescription();
            case 4:
                return alert.getAlertFrequency().getDescription();
            case 5:
                return alert.getQueueName();
            case 6:
                return alert.getEmail();
        }
        return null;
    }

    /**
     * Never reached through editing, since isCellEditable returns false for every cell.
     */
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // not editable
    }

    @Override
    public void addTableModelListener(final TableModelListener l) {
        // not necessary
    }

    @Override
    public void removeTableModelListener(final TableModelListener l) {
        // not necessary
    }
}
