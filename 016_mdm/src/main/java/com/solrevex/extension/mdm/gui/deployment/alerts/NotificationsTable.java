/*
 * Panel that is also its own TableModel and shows alert notifications in four read-only columns:
 * ID, count, last time and reason. AlertsView hands in the list through setNotifications, which
 * replaces the field and repaints. Every model method reads that same list and treats null as an
 * empty table. A right-click on a row opens an Acknowledge menu that calls the parent's
 * clearNotificationsForID with that row's alert ID. No model events are fired, so new data reaches
 * the view through the revalidate and repaint in setNotifications.
 */
package com.solrevex.extension.mdm.gui.deployment.alerts;

import com.solrevex.extension.mdm.AlertNotification;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * table to represent the alerts notifications for a specific location. The 
 * notifications can be grouped by the alert ID beforehand.
 */
public class NotificationsTable extends JPanel implements TableModel {

	/** generated id **/
	private static final long serialVersionUID = 5534441464128396060L;
	
	/** height of rows **/
	private static final int ROW_HEIGHT = 40;
	
	/** parent component **/
	private AlertsView parent;
	
	/** table that is displayed **/
	private ExtendedJTable table;
	
	/** all notifications **/
	private List<AlertNotification> notifications;
	
	/**
	 * default constructor, initialize GUI
	 * @param parent
	 */
	NotificationsTable(AlertsView parent) {
		this.parent = parent;
		initGUI();
	}
	
	/**
	 * init layout
	 */
	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		
		// The table uses this panel as its model, so all cell values come from getValueAt below.
		table = new ExtendedJTable(this, false, false, true) {

			/** generated ID **/
			private static final long serialVersionUID = -638723161891610580L;
			
			@Override
			public String getToolTipText(MouseEvent e) {
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				// Column 0 holds the HTML-wrapped bold ID, so the tooltip uses the plain ID from
				// the notification instead of the markup.
				if (colIndex == 0) {
					return notifications.get(rowIndex).getAlertID();
				}
				// For other columns a row of -1, when the pointer is below the last row, or a null
				// cell value throws, and the catch then shows no tooltip.
				try {
					return getValueAt(rowIndex, colIndex).toString();
				} catch (RuntimeException e1) {
					return null;
				}
			}
		};
		table.setBackground(Color.WHITE);
		table.setRowHighlighting(true);
		table.setShowPopupMenu(false);	
		table.setRowHeight(ROW_HEIGHT);
		table.setForeground(ChartTools.NEUTRAL3_COLOR);
		table.setShowGrid(false);
		table.setShowHorizontalLines(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Four preferred widths to match the four columns from getColumnCount, with the reason
		// column given the widest share.
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(200);
		table.getColumnModel().getColumn(3).setPreferredWidth(800);
		
		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(table);
		tablePane.setBackground(Color.WHITE);
		tablePane.getViewport().setBackground(Color.WHITE);
		tablePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 10));
		add(tablePane, BorderLayout.CENTER);
		
		// Both press and release are checked because platforms differ in which of the two reports
		// isPopupTrigger as true.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				potentiallyShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				potentiallyShowPopup(e);
			}
		});
	}
	
	/**
	 * shows a popup context menu..
	 * 
	 * @param e
	 */
	private void potentiallyShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// A consumed event has already opened a menu, so a second one is not shown for the
			// same gesture.
			if (e.isConsumed()) {
				return;
			}
			Point p = e.getPoint();
			int r = table.rowAtPoint(p);
			// rowAtPoint gives -1 outside any row, and such clicks get no menu.
			if (r < 0 || r >= getRowCount()) {
				return;
			}
			
			// get ID
			String alertID = notifications.get(r).getAlertID();
			
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem acknowledgeItem = new JMenuItem("Acknowledge");
			// The alert ID is captured when the menu is built, so Acknowledge clears notifications
			// for the row that was clicked.
			acknowledgeItem.addActionListener(e1 -> parent.clearNotificationsForID(alertID));
			popupMenu.add(acknowledgeItem);
			
			Component invoker = (Component) e.getSource();
			popupMenu.show(invoker, e.getX(), e.getY());
			// stop further processing
			e.consume();
		}
	}
	
	/**
	 * set the table content
	 * 
	 * @param notifications
	 */
	void setNotifications(List<AlertNotification> notifications) {
		// The list is kept by reference and is read directly by every model method on each
		// repaint.
		this.notifications = notifications;
		table.revalidate();
		table.repaint();
	}

	@Override
	public int getRowCount() {
		if (notifications == null) {
			return 0;
		}
		return notifications.size();
	}

	@Override
	public int getColumnCount() {
		// Must stay in step with getColumnName, getColumnClass, getValueAt and the four widths set
		// in initGUI.
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0 : return "ID";
		case 1 : return "Count";
		case 2 : return "Last";
		case 3 : return "Reason";
		default : return "Unknown";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0 : return String.class;
		case 1 : return Integer.class;
		// Declaring Date lets JTable's default renderer format the last-triggered time as a date.
		case 2 : return Date.class;
		case 3 : return String.class;
		default : return Object.class;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, which is why setValueAt below does nothing.
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Null means no list has been set yet, matching getRowCount returning 0.
		if (notifications == null) {
			return null;
		}
		AlertNotification notification = notifications.get(rowIndex);
		switch (columnIndex) {
		case 0 : return "<html><b>" + notification.getAlertID() + "</b></html>";
		case 1 : return notification.getNumberTriggered();
		case 2 : return notification.getLast();
		case 3 : return notification.getLastReason();
		default : return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		
	}
}
