/*
 * Stand-in for the absent host program: the main window, showing one process at a time. Its
 * docking desktop holds the views (dockables) that parts register, and shows the process panel
 * (dock key "process_panel") with the property panel beside it.
 */
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.flow.ProcessPanel;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.gui.properties.PropertyPanel;
import com.solrevex.gui.tools.ResourceMenu;
import com.solrevex.operator.Operator;
import com.vlsolutions.swing.docking.DockGroup;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;

public class MainFrame extends ApplicationFrame {

	/** The dock group of the views that may be placed anywhere in the main window. */
	public static final DockGroup DOCK_GROUP_ROOT = new DockGroup("root");

	private static final long serialVersionUID = 1L;

	private final transient List<ExtendedProcessEditor> processEditors = new CopyOnWriteArrayList<>();
	private transient Process process = new Process();
	private final DockingDesktop dockingDesktop = new DockingDesktop();
	private final ProcessPanel processPanel = new ProcessPanel();
	private final PropertyPanel propertyPanel = new PropertyPanel();
	private final transient Actions actions = new Actions(this);
	private final transient PerspectiveController perspectiveController = new PerspectiveController();
	private final JMenu editMenu = new ResourceMenu("edit");
	private final JMenu settingsMenu = new ResourceMenu("settings");
	/** The host's tree of the process's operators is not rebuilt; an empty tree stands for it. */
	private final JTree operatorTree = new JTree(new Object[0]);

	public MainFrame() {
		super("SolreVex Studio");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(dockingDesktop, BorderLayout.CENTER);
		dockingDesktop.addDockable(processPanel);
		dockingDesktop.split(processPanel, propertyPanel, DockingConstants.SPLIT_RIGHT);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(editMenu);
		menuBar.add(settingsMenu);
		setJMenuBar(menuBar);
	}

	public JMenu getEditMenu() {
		return editMenu;
	}

	public JMenu getSettingsMenu() {
		return settingsMenu;
	}

	public JTree getOperatorTree() {
		return operatorTree;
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

	public void addExtendedProcessEditor(ExtendedProcessEditor editor) {
		processEditors.add(editor);
	}

	public Process getProcess() {
		return process;
	}

	/** Shows the process and tells the process editors. */
	public void setProcess(Process process) {
		this.process = process;
		processPanel.getProcessRenderer().showProcess(process);
		for (ExtendedProcessEditor editor : processEditors) {
			editor.processChanged(process);
		}
	}

	/** Shows the edited process again and tells the process editors. */
	public void fireProcessUpdated() {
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
