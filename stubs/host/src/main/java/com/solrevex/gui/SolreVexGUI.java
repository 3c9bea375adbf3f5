/*
 * Stand-in for the absent host program: the program's window side; holds the main window and the
 * automatic copy of the process, and starts the program again.
 */
package com.solrevex.gui;

import com.solrevex.SolreVex;
import com.solrevex.gui.autosave.AutoSave;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public final class SolreVexGUI {

	private static volatile MainFrame mainFrame;
	private static final AutoSave AUTO_SAVE = new AutoSave();

	private SolreVexGUI() {}

	public static MainFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(MainFrame frame) {
		mainFrame = frame;
	}

	public static AutoSave getAutoSave() {
		return AUTO_SAVE;
	}

	/**
	 * Starts the program again as this one runs (its java, JVM options, class path, main class and arguments), and
	 * quits this one.
	 */
	public static void relaunch() {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-classpath");
		command.add(System.getProperty("java.class.path"));
		command.addAll(List.of(System.getProperty("sun.java.command", "").trim().split(" +")));
		try {
			new ProcessBuilder(command).inheritIO().start();
		} catch (IOException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot start the program again", e);
		}
		SolreVex.quit(SolreVex.ExitMode.NORMAL);
	}
}
