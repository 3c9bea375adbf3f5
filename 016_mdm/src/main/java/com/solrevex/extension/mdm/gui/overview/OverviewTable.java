/*
 * Shows a table of deployments and also serves as that table's model, with one row per
 * DeploymentInfo and seven fixed columns. Callers push a new list and a maximum daily score count
 * through setCurrentDeployments, which forces a repaint. getValueAt then maps each entry to the
 * column values that the shared OverviewTableRenderer draws. Mouse listeners track the hovered
 * row, open a deployment on a left click, and show a context menu on a popup trigger. Each menu
 * action that changes a deployment runs in a MultiSwingWorker and then asks MainPanel to show the
 * overview again.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.gui.actions.CopyDeploymentAction;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Registered listeners are discarded, so the JTable never receives model-change events; every
 * refresh depends on the explicit revalidate and repaint in setCurrentDeployments.
 */
class OverviewTable extends JPanel implements TableModel {

	/**
	 * default serial id
	 */
	private static final long serialVersionUID = 8211963209427342156L;

	/**
	 * Fixed pixel height applied to every row in initGUI.
	 */
	private static final int ROW_HEIGHT = 80;
	/**
	 * Starts empty so the table can be built with zero rows before any data is pushed; later it
	 * holds the caller's list reference as given.
	 */
	private List<DeploymentInfo> currentDeployments = new LinkedList<>();
	/**
	 * Zero until the first setCurrentDeployments call; exposed through getMaxScoresPerDay.
	 */
	private int maxScoresPerDay;
	private JTable table;
	/**
	 * View row under the mouse pointer, or -1 when no row should be highlighted.
	 */
	private int rowHighlight = -1;
	/**
	 * Row the renderer reported as last painted highlighted; mouseMoved compares against it to
	 * skip repaints that would change nothing.
	 */
	private int lastColoredHighlightedRow = -1;
	/**
	 * True only while the pointer is inside the table, between mouseEntered and mouseExited.
	 */
	private boolean checkHighlight = false;

	OverviewTable() {
		initGUI();
	}

	private void initGUI() {
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);
		table = new JTable();
		// Setting the model makes JTable create its columns from getColumnCount and getColumnName,
		// so the getColumn(0) to getColumn(6) calls below depend on the model reporting seven
		// columns.
		table.setModel(this);
		table.setBackground(Color.WHITE);
		// Cell, row and column selection are all turned off; row clicks are handled by the mouse
		// listener instead of the selection model.
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		// One renderer instance, built with this table so it can reach the highlight and
		// maximum-score accessors, serves all seven columns.
		TableCellRenderer renderer = new OverviewTableRenderer(this);
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		table.getColumnModel().getColumn(2).setCellRenderer(renderer);
		table.getColumnModel().getColumn(3).setCellRenderer(renderer);
		table.getColumnModel().getColumn(4).setCellRenderer(renderer);
		table.getColumnModel().getColumn(5).setCellRenderer(renderer);
		table.getColumnModel().getColumn(6).setCellRenderer(renderer);
		table.setRowHeight(ROW_HEIGHT);
		table.setShowGrid(false);
		table.setShowHorizontalLines(true);
		// Extra width goes only to the last column, which is the activity column with preferred
		// width 640.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getColumnModel().getColumn(0).setPreferredWidth(280);
		table.getColumnModel().getColumn(1).setPreferredWidth(30);
		table.getColumnModel().getColumn(2).setPreferredWidth(30);
		table.getColumnModel().getColumn(3).setPreferredWidth(140);
		table.getColumnModel().getColumn(4).setPreferredWidth(140);
		table.getColumnModel().getColumn(5).setPreferredWidth(140);
		table.getColumnModel().getColumn(6).setPreferredWidth(640);
		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(table);
		tablePane.setBackground(Color.WHITE);
	    tablePane.getViewport().setBackground(Color.WHITE);
		tablePane.setBorder(null);
		add(tablePane, BorderLayout.CENTER);

		table.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
				// Repaints only when the hovered row changes; for example, moving within row 2
				// after it was painted highlighted triggers nothing, while moving below the last
				// row gives -1 and repaints to clear it.
				if (checkHighlight) {
					rowHighlight = table.rowAtPoint(e.getPoint());
					if (rowHighlight != lastColoredHighlightedRow) {
						repaint();
					}
				} else {
					rowHighlight = -1;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Dragging clears the highlight without a repaint; the next move or exit redraws.
				rowHighlight = -1;
			}
		});

		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Popup triggers are checked on both press and release because Swing reports
				// isPopupTrigger on different events depending on the platform.
				potentiallyShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// If release opened the menu, the row is not also opened as a deployment.
				if (potentiallyShowPopup(e)) {
					return;
				} else if (!e.isConsumed() && (e.getButton() == MouseEvent.BUTTON1)) {
					// row clicked
					int r = table.rowAtPoint(e.getPoint());
					if (r >= 0) {
						// Converts the view index to a model index so that a row sorter, if one
						// were added, would still select the right list entry.
						int row = table.convertRowIndexToModel(r);
						// Guards against a list that shrank through setCurrentDeployments between
						// painting and the click.
						if (row < getRowCount()) {
							Deployment deployment = currentDeployments.get(row).getDeployment();
							// Log usage
							UsageStatistics.logModelOpsAction(UsageStatistics.DEPLOYMENT_SELECTED);
							// show deployment view
							MainPanel.getSingleton().showDeployment(deployment);
						}
					}
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// Enables hover tracking and repaints so the highlight state is redrawn on entry.
				checkHighlight = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the table clears the highlight at once and repaints, so no row stays
				// highlighted.
				checkHighlight = false;
				rowHighlight = -1;
				repaint();
			}
		});
	}

	/**
	 * Returns true only when a menu was actually shown: the event must be an unconsumed popup
	 * trigger over an existing row.
	 */
	private boolean potentiallyShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && !e.isConsumed()) {
			int r = table.rowAtPoint(e.getPoint());
			if (r >= 0) {
				int row = table.convertRowIndexToModel(r);
				if (row < getRowCount()) {
					Deployment deployment = currentDeployments.get(row).getDeployment();
					createPopupMenuForDeployment(deployment, e);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Menu order is open, separator, activate or deactivate, enable or disable explanations,
	 * separator, delete, copy; the local action classes capture the deployment parameter.
	 */
	private void createPopupMenuForDeployment(Deployment deployment, MouseEvent e) {
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);

		class ShowDeploymentAction extends AbstractAction {

			private static final long serialVersionUID = -6250076278436170201L;

			ShowDeploymentAction() {
				super("Open '" + deployment.getName() + "'");
				putValue(Action.SHORT_DESCRIPTION, "Shows all details about this deployment and its models.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				MainPanel.getSingleton().showDeployment(deployment);
			}
		}
		JMenuItem showDeploymentItem = new JMenuItem(new ShowDeploymentAction());
		popupMenu.add(showDeploymentItem);
		popupMenu.addSeparator();

		// Inactive deployments get Activate, and active ones get Deactivate.
		if (!deployment.isActive()) {
			class TurnActiveAction extends AbstractAction {

				private static final long serialVersionUID = -6250076278436170201L;

				TurnActiveAction() {
					super("Activate");
					putValue(Action.SHORT_DESCRIPTION, "Turns the state of this deployment to 'active'.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getSingleton().showLoading("Activate deployment...");
					// The state change runs off the event thread; a failure is only logged, and
					// done still reloads the overview, so the table shows whatever state the
					// deployment actually has.
					MultiSwingWorker<Void, Void> activateWorker = new MultiSwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							try {
								deployment.setActive(true);
							} catch (Throwable e) {
								LogService.getRoot().log(Level.WARNING, "Problem when changing activity state of deployment: " + e.getMessage(), e);
							}
							return null;
						}

						@Override
						public void done() {
							// show overview again
							MainPanel.getSingleton().showOverview(deployment.getDeploymentLocation());
						}
					};
					activateWorker.execute();
				}
			}
			JMenuItem makeActiveItem = new JMenuItem(new TurnActiveAction());
			// The explicit tooltip replaces the action's short description, so each disabled case
			// below can explain why it is disabled.
			makeActiveItem.setEnabled(true);
			makeActiveItem.setToolTipText("Turns the state of this deployment to 'active'.");
			// The location check comes first: a non-remote deployment shows the remote-only
			// tooltip even if it also has no active model.
			if (!deployment.getDeploymentLocation().isRemote()) {
				makeActiveItem.setEnabled(false);
				makeActiveItem.setToolTipText("Turns the state of this deployment to 'active' - only possible for remote deployments (SolreVex AI Hub).");
			} else if (!deployment.hasActiveModel()) {
				makeActiveItem.setEnabled(false);
				makeActiveItem.setToolTipText("Turns the state of this deployment to 'active' - only possible if this deployment has an active model.");
			}
			popupMenu.add(makeActiveItem);
		} else {
			class TurnDeactiveAction extends AbstractAction {

				private static final long serialVersionUID = -6250076278436170201L;

				TurnDeactiveAction() {
					super("Deactivate");
					putValue(Action.SHORT_DESCRIPTION, "Turns the state of this deployment to 'inactive'.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getSingleton().showLoading("Deactivate deployment...");
					MultiSwingWorker<Void, Void> activateWorker = new MultiSwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							try {
								deployment.setActive(false);
							} catch (Throwable e) {
								LogService.getRoot().log(Level.WARNING, "Problem when changing activity state of deployment: " + e.getMessage(), e);
							}
							return null;
						}

						@Override
						public void done() {
							// show overview again
							MainPanel.getSingleton().showOverview(deployment.getDeploymentLocation());
						}
					};
					activateWorker.execute();
				}
			}
			JMenuItem makeInactiveItem = new JMenuItem(new TurnDeactiveAction());
			makeInactiveItem.setEnabled(true);
			makeInactiveItem.setToolTipText("Turns the state of this deployment to 'inactive'.");
			// Deactivation is gated only on the location being remote, not on having an active
			// model.
			if (!deployment.getDeploymentLocation().isRemote()) {
				makeInactiveItem.setEnabled(false);
				makeInactiveItem.setToolTipText("Turns the state of this deployment to 'inactive' - only possible for remote deployments (SolreVex AI Hub).");
			}
			popupMenu.add(makeInactiveItem);
		}

		// The explanation toggle is always enabled, whatever the location or active state.
		if (deployment.isExplainPredictions()) {
			class DisableExplanationsAction extends AbstractAction {

				private static final long serialVersionUID = -6250076278436170201L;

				DisableExplanationsAction() {
					super("Disable Explanations");
					putValue(Action.SHORT_DESCRIPTION, "Disables the explanation of predictions for this deployment (faster scoring times).");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getSingleton().showLoading("Disable explanation of predictions...");
					MultiSwingWorker<Void, Void> disableExplanationsWorker = new MultiSwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							try {
								deployment.setExplainPredictions(false);
							} catch (Throwable e) {
								LogService.getRoot().log(Level.WARNING, "Problem when changing setting for explaining predictions: " + e.getMessage(), e);
							}
							return null;
						}

						@Override
						public void done() {
							// show overview again
							MainPanel.getSingleton().showOverview(deployment.getDeploymentLocation());
						}
					};
					disableExplanationsWorker.execute();
				}
			}
			JMenuItem disableExplanationsItem = new JMenuItem(new DisableExplanationsAction());
			disableExplanationsItem.setEnabled(true);
			disableExplanationsItem.setToolTipText("Disables the explanation of predictions for this deployment (faster scoring times).");
			popupMenu.add(disableExplanationsItem);
		} else {
			class EnableExplanationsAction extends AbstractAction {

				private static final long serialVersionUID = -6250076278436170201L;

				EnableExplanationsAction() {
					super("Enable Explanations");
					putValue(Action.SHORT_DESCRIPTION, "Enables the explanation of predictions for this deployment (increases scoring times).");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getSingleton().showLoading("Enable explanation of predictions...");
					MultiSwingWorker<Void, Void> enableExplanationsWorker = new MultiSwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							try {
								deployment.setExplainPredictions(true);
							} catch (Throwable e) {
								LogService.getRoot().log(Level.WARNING, "Problem when changing setting for explaining predictions: " + e.getMessage(), e);
							}
							return null;
						}

						@Override
						public void done() {
							// show overview again
							MainPanel.getSingleton().showOverview(deployment.getDeploymentLocation());
						}
					};
					enableExplanationsWorker.execute();
				}
			}
			JMenuItem enableExplanationsItem = new JMenuItem(new EnableExplanationsAction());
			enableExplanationsItem.setEnabled(true);
			enableExplanationsItem.setToolTipText("Enables the explanation of predictions for this deployment (increases scoring times).");
			popupMenu.add(enableExplanationsItem);
		}

		popupMenu.addSeparator();

		class DeleteAction extends AbstractAction {

			private static final long serialVersionUID = -6250076278436170201L;

			DeleteAction() {
				super("Delete");
				putValue(Action.SHORT_DESCRIPTION, "Deletes this deployment from this location - active deployments cannot be deleted.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only an explicit YES proceeds; NO or closing the dialog leaves the deployment
				// untouched.
				if (JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Really delete this deployment?  This is not reversible.", "Really Delete?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

					// The location is read on the event thread before deletion starts, so done
					// uses this captured value instead of querying the deleted deployment.
					final DeploymentLocation currentDeploymentLocation = deployment.getDeploymentLocation();
					MainPanel.getSingleton().showLoading("Deleting deployment...");
					MultiSwingWorker<Void, Void> deleteWorker = new MultiSwingWorker<Void, Void>() {
						// Written in doInBackground and read in done; only the two repository
						// exception types are captured here for the error dialog.
						private Throwable exception;

						@Override
						protected Void doInBackground() {
							try {
								deployment.delete();
							} catch (RepositoryException | MalformedRepositoryLocationException ex) {
								LogService.getRoot().log(Level.WARNING, "Cannot delete deployment: " + ex.getMessage(), ex);
								exception = ex;
							}
							return null;
						}

						@Override
						public void done() {
							// show error message
							if (exception != null) {
								// The error dialog appears before the overview reload, and the
								// overview is reloaded in both cases.
								JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
										"Cannot delete deployment: " + exception.getMessage(), "Delete Failed", JOptionPane.ERROR_MESSAGE);
							}
							// show overview
							MainPanel.getSingleton().showOverview(currentDeploymentLocation);
						}
					};
					deleteWorker.execute();
				}
			}
		}
		JMenuItem deleteDeploymentItem = new JMenuItem(new DeleteAction());
		deleteDeploymentItem.setEnabled(true);
		deleteDeploymentItem.setToolTipText("Deletes this deployment from this location.");
		// Delete is disabled for active deployments, matching the rule in the action's
		// description.
		if (deployment.isActive()) {
			deleteDeploymentItem.setEnabled(false);
			deleteDeploymentItem.setToolTipText("Deletes this deployment from this location - active deployments cannot be deleted.");
		}
		popupMenu.add(deleteDeploymentItem);
		popupMenu.add(new JMenuItem(new CopyDeploymentAction(deployment)));

		// The menu appears at the event coordinates, relative to the component that received the
		// mouse event.
		Component invoker = (Component) e.getSource();
		popupMenu.show(invoker, e.getX(), e.getY());
	}

	/**
	 * Stores the list reference and maximum together; because no model events are fired,
	 * revalidate and repaint are what make the table pick up the new row count.
	 */
	void setCurrentDeployments(List<DeploymentInfo> newDeployments, int maxScoresPerDay) {
		this.currentDeployments = newDeployments;
		this.maxScoresPerDay = maxScoresPerDay;
		if (table != null) {
			table.revalidate();
			table.repaint();
		}
	}

	int getMaxScoresPerDay() {
		return maxScoresPerDay;
	}

	/**
	 * Compares view row indices, the same space rowAtPoint uses when setting rowHighlight.
	 */
	boolean isRowHighlighted(int row) {
		return row == rowHighlight;
	}

	void setLastHighlightedRow(int row) {
		this.lastColoredHighlightedRow = row;
	}

	@Override
	public int getRowCount() {
		// An empty list yields an empty table, and the click and popup guards then reject every
		// row.
		return currentDeployments.size();
	}

	@Override
	public int getColumnCount() {
		// Must stay in step with the seven getColumn calls in initGUI and the cases in the
		// switches below.
		return 7;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return "Deployment";
			case 1:
				return "Active";
			case 2:
				return "Explain";
			case 3:
				return "Number of Models";
			case 4:
				return "Model Type";
			case 5:
				return "Alerts";
			case 6:
				return "Last Month Activity";
			default:
				return "Unknown";
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return String.class;
			case 1:
				return Boolean.class;
			case 2:
				return Boolean.class;
			case 3:
				return Integer.class;
			case 4:
				return String.class;
			case 5:
				return Integer.class;
			case 6:
				// The activity column carries an array of DateValue entries, not a single value.
				return DateValue[].class;
			default:
				return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, so the no-op setValueAt is never reached through editing.
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex must be within the current list; an out-of-range index throws from List.get.
		DeploymentInfo info = currentDeployments.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return info.getName();
		case 1:
			return info.getActive();
		case 2:
			return info.getExplain();
		case 3:
			return info.getNumberOfModels();
		case 4:
			return info.getModelType();
		case 5:
			return info.getAlerts();
		case 6:
			return info.getScoresLastMonth();
		default:
			// Any column beyond index 6 shows the text Unknown, matching getColumnName.
			return "Unknown";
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
