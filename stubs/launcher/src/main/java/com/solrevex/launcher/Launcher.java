/*
 * Stand-in for the absent host program's start. It detects the licence framework (the units one,
 * else the program's own licence; see AltairLicenseDetection), opens the main window and starts
 * each part on the class path that names its plug-in init class in
 * META-INF/solrevex/plugin.properties (name=, init=): first initPlugin() of all parts, then
 * initGui(mainFrame), then initFinalChecks(). A part whose start fails, e.g. because its integrity
 * check refuses it, is logged and listed in the window; the others go on. Without a display it
 * runs headless, without the window and initGui.
 */
package com.solrevex.launcher;

import com.solrevex.SolreVex;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.license.altair.AltairLicenseDetection;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class Launcher {

	public static final String PLUGIN_DESCRIPTOR = "META-INF/solrevex/plugin.properties";

	/** A part on the class path and how its start went. */
	public static final class PluginStart {

		private final String name;
		private final String initClass;
		private Throwable failure;

		PluginStart(String name, String initClass) {
			this.name = name;
			this.initClass = initClass;
		}

		public String getName() {
			return name;
		}

		public boolean isStarted() {
			return failure == null;
		}

		/** True if the part's integrity check refused it. */
		public boolean isRefused() {
			for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
				if (cause instanceof GeneralSecurityException) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			if (isStarted()) {
				return name + ": started";
			}
			Throwable cause = failure;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			return name + (isRefused() ? ": refused by its integrity check (" : ": failed to start (") + cause + ")";
		}
	}

	private Launcher() {}

	public static void main(String[] args) {
		start();
	}

	/** Starts the program: with a display in the main window, else headless. */
	public static List<PluginStart> start() {
		if (GraphicsEnvironment.isHeadless()) {
			SolreVex.setExecutionMode(SolreVex.ExecutionMode.COMMAND_LINE);
			AltairLicenseDetection.detectLicenseMangerHeadless();
			return startPlugins(null);
		}
		SolreVex.setExecutionMode(SolreVex.ExecutionMode.UI);
		AltairLicenseDetection.detectLicenseManger();
		MainFrame mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		SolreVexGUI.setMainFrame(mainFrame);
		List<PluginStart> starts = startPlugins(mainFrame);
		SwingTools.invokeAndWait(() -> {
			JTextArea list = new JTextArea(Math.max(starts.size(), 5), 80);
			list.setEditable(false);
			list.setName("plugins");
			for (PluginStart pluginStart : starts) {
				list.append(pluginStart + "\n");
			}
			list.setCaretPosition(0);
			// first in the window, below the docking desktop of the parts' views
			mainFrame.getContentPane().add(new JScrollPane(list), BorderLayout.SOUTH, 0);
			mainFrame.pack();
			mainFrame.setLocationRelativeTo(null);
			mainFrame.setVisible(true);
		});
		return starts;
	}

	/** Starts each part on the class path; initGui is left out without a main window. */
	static List<PluginStart> startPlugins(MainFrame mainFrame) {
		List<PluginStart> starts = readDescriptors();
		for (PluginStart pluginStart : starts) {
			call(pluginStart, "initPlugin");
		}
		if (mainFrame != null) {
			for (PluginStart pluginStart : starts) {
				SwingTools.invokeAndWait(() -> call(pluginStart, "initGui", mainFrame));
			}
		}
		for (PluginStart pluginStart : starts) {
			call(pluginStart, "initFinalChecks");
		}
		for (PluginStart pluginStart : starts) {
			LogService.getRoot().log(pluginStart.isStarted() ? Level.INFO : Level.WARNING, pluginStart.toString());
		}
		return starts;
	}

	private static List<PluginStart> readDescriptors() {
		List<PluginStart> starts = new ArrayList<>();
		try {
			for (URL url : Collections.list(Launcher.class.getClassLoader().getResources(PLUGIN_DESCRIPTOR))) {
				Properties descriptor = new Properties();
				try (InputStream in = url.openStream()) {
					descriptor.load(in);
				}
				starts.add(new PluginStart(descriptor.getProperty("name", url.toString()), descriptor.getProperty("init")));
			}
		} catch (IOException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot read the plug-in descriptors", e);
		}
		return starts;
	}

	/** Calls the static hook of a part that has started so far; a failure ends its start. */
	private static void call(PluginStart pluginStart, String hook, Object... arguments) {
		if (!pluginStart.isStarted()) {
			return;
		}
		try {
			Class<?> initClass = Class.forName(pluginStart.initClass, true, Launcher.class.getClassLoader());
			for (java.lang.reflect.Method method : initClass.getMethods()) {
				if (method.getName().equals(hook) && method.getParameterCount() == arguments.length) {
					method.invoke(null, arguments);
				}
			}
		} catch (InvocationTargetException e) {
			pluginStart.failure = e.getCause();
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			pluginStart.failure = e;
		}
	}
}
