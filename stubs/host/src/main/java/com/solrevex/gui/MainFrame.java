/*
 * Stand-in for the absent host program: the main window, showing one process at a time.
 */
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final transient List<ExtendedProcessEditor> processEditors = new CopyOnWriteArrayList<>();
	private transient Process process = new Process();

	public MainFrame() {
		super("SolreVex Studio");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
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
