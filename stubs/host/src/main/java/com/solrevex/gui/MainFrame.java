/*
 * Stand-in for the absent host program: the main window, showing one process at a time. Its
 * docking desktop holds the views (dockables) that parts register, and shows the process panel
 * (dock key "process_panel") with the property panel beside it. Its menu bar holds the run button's
 * menu (Run) and the menus parts add.
 */
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.flow.ProcessPanel;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.gui.properties.PropertyPanel;
import com.solrevex.gui.tools.ResourceMenu;
import com.solrevex.gui.tools.logging.LogViewer;
import com.solrevex.operator.Operator;
import com.vlsolutions.swing.docking.DockGroup;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MainFrame extends ApplicationFrame {

	/** The dock group of the views that may be placed anywhere in the main window. */
	public static final DockGroup DOCK_GROUP_ROOT = new DockGroup("root");

	private static final long serialVersionUID = 1L;

	private final transient List<ExtendedProcessEditor> processEditors = new CopyOnWriteArrayList<>();
	private final transient List<com.solrevex.ProcessStorageListener> storageListeners = new CopyOnWriteArrayList<>();
	private final com.solrevex.repository.gui.RepositoryBrowser repositoryBrowser = new com.solrevex.repository.gui.RepositoryBrowser();
	private transient Process process = new Process();
	private final DockingDesktop dockingDesktop = new DockingDesktop();
	private final ProcessPanel processPanel = new ProcessPanel();
	private final PropertyPanel propertyPanel = new PropertyPanel();
	private final transient Actions actions = new Actions(this);
	private final transient PerspectiveController perspectiveController = new PerspectiveController();
	private final JMenuBar menuBar = new JMenuBar();
	private final JMenu editMenu = new ResourceMenu("edit");
	private final JMenu settingsMenu = new ResourceMenu("settings");
	private final JMenu processMenu = new ResourceMenu("process");
	/** Stores the process; the stand-in tells the storage listeners that it was stored. */
	public final transient javax.swing.Action SAVE_ACTION = new com.solrevex.gui.tools.ResourceAction("save") {

		private static final long serialVersionUID = 1L;

		@Override
		protected void loggedActionPerformed(java.awt.event.ActionEvent e) {
			fireProcessStored(getProcess());
		}
	};
	/** The host's tree of the process's operators is not rebuilt; an empty tree stands for it. */
	private final JTree operatorTree = new JTree(new Object[0]);
	private final LogViewer logViewer = new LogViewer();
	private boolean changed;

	public MainFrame() {
		super("SolreVex Studio");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(dockingDesktop, BorderLayout.CENTER);
		dockingDesktop.addDockable(processPanel);
		dockingDesktop.split(processPanel, propertyPanel, DockingConstants.SPLIT_RIGHT);
		dockingDesktop.registerDockable(logViewer);
		// the run button's menu: the entries the parts register with the RunActionRegistry
		JMenu runMenu = new JMenu("Run");
		runMenu.setName("run");
		runMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				runMenu.removeAll();
				for (MenuItemFactory.MenuEntry entry : RunActionRegistry.INSTANCE.createMenuEntries()) {
					runMenu.add(entry.getMenuItem());
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// nothing to do
			}

			@Override
			public void menuCanceled(MenuEvent e) {
				// nothing to do
			}
		});
		menuBar.add(editMenu);
		menuBar.add(processMenu);
		menuBar.add(runMenu);
		// the licence settings: the licence the next start detects (settings group "license")
		settingsMenu.add(new com.solrevex.gui.tools.ResourceAction("license_settings") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void loggedActionPerformed(java.awt.event.ActionEvent e) {
				new com.solrevex.gui.properties.SettingsDialog("license").setVisible(true);
			}
		});
		menuBar.add(settingsMenu);
		setJMenuBar(menuBar);
	}

	public JMenu getEditMenu() {
		return editMenu;
	}

	public JMenu getProcessMenu() {
		return processMenu;
	}

	/** 0 if the process is stopped, 1 while it runs, 2 while it is paused; the window's process does not run in the stand-in. */
	public int getProcessState() {
		return 0;
	}

	/** Stops the running process. */
	public void stopProcess() {
		getProcess().stop();
	}

	public JMenu getSettingsMenu() {
		return settingsMenu;
	}

	public JTree getOperatorTree() {
		return operatorTree;
	}

	/** Adds the menu to the menu bar at the index, or at its end for -1. */
	public void addMenu(int index, JMenu menu) {
		menuBar.add(menu, index);
		menuBar.revalidate();
	}

	/** The log viewer view (dock key log_viewer). */
	public LogViewer getLogViewer() {
		return logViewer;
	}

	/**
	 * The view that lists the operators to add to the process. The stand-in has no such view of its
	 * own: it is the docking desktop with all views.
	 */
	public Component getNewOperatorEditor() {
		return dockingDesktop;
	}

	/** True if the process was edited since it was shown or stored. */
	public boolean isChanged() {
		return changed;
	}

	/** Closes the process, asking the user if it has unsaved changes; false if the user refused. */
	public boolean close() {
		return close(true);
	}

	/**
	 * Closes the process, first asking, if wanted and it has unsaved edits, whether they may be
	 * lost; false if the user says no.
	 */
	public boolean close(boolean askForConfirmation) {
		return !askForConfirmation || !changed || com.solrevex.gui.tools.SwingTools.showConfirmDialog("close_unsaved_process",
				javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION;
	}

	/** Ends the program, or starts it again, once the process is closed. */
	public void exit(boolean relaunch) {
		if (close(true)) {
			dispose();
			if (relaunch) {
				SolreVexGUI.relaunch();
			} else {
				com.solrevex.SolreVex.quit(com.solrevex.SolreVex.ExitMode.NORMAL);
			}
		}
	}

	public void selectOperator(Operator operator) {
		selectOperators(operator == null ? List.of() : List.of(operator));
	}

	public DockingDesktop getDockingDesktop() {
		return dockingDesktop;
	}

	/** Makes the view known to the docking desktop; it is shown when opened (see DockingTools). */
	public void registerDockable(Dockable dockable) {
		dockingDesktop.registerDockable(dockable);
	}

	public ProcessPanel getProcessPanel() {
		return processPanel;
	}

	public PropertyPanel getPropertyPanel() {
		return propertyPanel;
	}

	public Actions getActions() {
		return actions;
	}

	public PerspectiveController getPerspectiveController() {
		return perspectiveController;
	}

	public PerspectiveModel getPerspectives() {
		return perspectiveController.getModel();
	}

	public void addExtendedProcessEditor(ExtendedProcessEditor editor) {
		processEditors.add(editor);
	}

	public Process getProcess() {
		return process;
	}

	/** Shows the process and tells the process editors. */
	public void setProcess(Process process) {
		this.process = process;
		changed = false;
		processPanel.getProcessRenderer().showProcess(process);
		for (ExtendedProcessEditor editor : processEditors) {
			editor.processChanged(process);
		}
	}

	/** Shows the process; the stand-in keeps no undo history to reset. */
	public void setProcess(Process process, boolean newProcess) {
		setProcess(process);
	}

	/** Shows a process that was opened and tells the storage listeners. */
	public void setOpenedProcess(Process process) {
		setProcess(process);
		for (com.solrevex.ProcessStorageListener listener : storageListeners) {
			listener.opened(process);
		}
	}

	/** Tells the storage listeners that the process was stored. */
	public void fireProcessStored(Process process) {
		changed = false;
		for (com.solrevex.ProcessStorageListener listener : storageListeners) {
			listener.stored(process);
		}
	}

	public void addProcessStorageListener(com.solrevex.ProcessStorageListener listener) {
		storageListeners.add(listener);
	}

	/** Reports a process whose XML could not be read. */
	public void handleBrokenProxessXML(com.solrevex.ProcessLocation location, String xml, Exception e) {
		com.solrevex.tools.LogService.getRoot().log(java.util.logging.Level.WARNING, "Cannot read the process at " + location, e);
	}

	public com.solrevex.repository.gui.RepositoryBrowser getRepositoryBrowser() {
		return repositoryBrowser;
	}

	/** Shows the edited process again and tells the process editors. */
	public void fireProcessUpdated() {
		changed = true;
		processPanel.getProcessRenderer().showProcess(process);
		for (ExtendedProcessEditor editor : processEditors) {
			editor.processUpdated(process);
		}
	}

	/**
	 * Selects the operators in the process view, shows the first in the property panel and tells
	 * the process editors.
	 */
	public void selectOperators(List<Operator> selection) {
		processPanel.getProcessRenderer().getModel().clearOperatorSelection();
		selection.forEach(processPanel.getProcessRenderer().getModel()::addOperatorToSelection);
		propertyPanel.setOperator(selection.isEmpty() ? null : selection.get(0));
		for (ExtendedProcessEditor editor : processEditors) {
			editor.setSelection(selection);
		}
	}
}
