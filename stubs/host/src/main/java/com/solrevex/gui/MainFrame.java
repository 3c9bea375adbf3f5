/*
 * Stand-in for the absent host program: the main window, showing one process at a time. Its
 * docking desktop holds the views (dockables) that parts register.
 */
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.vlsolutions.swing.docking.DockGroup;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingDesktop;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainFrame extends ApplicationFrame {

	/** The dock group of the views that may be placed anywhere in the main window. */
	public static final DockGroup DOCK_GROUP_ROOT = new DockGroup("root");

	private static final long serialVersionUID = 1L;

	private final transient List<ExtendedProcessEditor> processEditors = new CopyOnWriteArrayList<>();
	private transient Process process = new Process();
	private final DockingDesktop dockingDesktop = new DockingDesktop();

	public MainFrame() {
		super("SolreVex Studio");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(dockingDesktop, BorderLayout.CENTER);
	}

	public DockingDesktop getDockingDesktop() {
		return dockingDesktop;
	}

	/** Makes the view known to the docking desktop; it is shown when opened (see DockingTools). */
	public void registerDockable(Dockable dockable) {
		dockingDesktop.registerDockable(dockable);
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
		for (ExtendedProcessEditor editor : processEditors) {
			editor.processChanged(process);
		}
	}
}
