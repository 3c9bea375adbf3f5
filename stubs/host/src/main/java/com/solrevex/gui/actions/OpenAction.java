/*
 * Stand-in for the absent host program: opens a repository entry, a process in the main window,
 * data by retrieving it.
 */
package com.solrevex.gui.actions;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.solrevex.Process;
import com.solrevex.RepositoryProcessLocation;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;

public final class OpenAction {

	private OpenAction() {}

	/** Opens the entry: a process becomes the main window's process, data is retrieved. */
	public static void open(DataEntry entry, boolean showMetaData) {
		try {
			if (entry instanceof ProcessEntry) {
				Process process = new Process(((ProcessEntry) entry).retrieveXML(), entry.getLocation().getRepository().getEncryptionContext());
				process.setProcessLocation(new RepositoryProcessLocation(entry.getLocation()));
				if (SolreVexGUI.getMainFrame() != null) {
					SolreVexGUI.getMainFrame().setProcess(process);
				}
			} else if (entry instanceof IOObjectEntry) {
				((IOObjectEntry) entry).retrieveData(null);
			}
		} catch (RepositoryException | java.io.IOException | com.solrevex.tools.XMLException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot open " + entry.getLocation(), e);
		}
	}

	/** Loads the process and makes it the main window's process (the flag asks to open it at once). */
	public static void open(com.solrevex.ProcessLocation location, boolean showInfo) {
		try {
			Process process = location.load(null);
			process.setProcessLocation(location);
			if (SolreVexGUI.getMainFrame() != null) {
				SolreVexGUI.getMainFrame().setProcess(process);
			}
		} catch (java.io.IOException | com.solrevex.tools.XMLException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot open " + location, e);
		}
	}

	/** Opens the entry at the absolute repository location (see open(DataEntry, boolean)). */
	public static void open(String location, boolean showMetaData) {
		try {
			Entry entry = new RepositoryLocation(location).locateEntry();
			if (entry instanceof DataEntry) {
				open((DataEntry) entry, showMetaData);
			} else {
				LogService.getRoot().warning(() -> "Nothing to open at " + location);
			}
		} catch (RepositoryException | MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot open " + location, e);
		}
	}

	/**
	 * Shows the connection's name, type and values (passwords hidden) in a window of its own (only
	 * logged without a display).
	 */
	public static void showConnectionInformationDialog(com.solrevex.repository.ConnectionEntry entry) {
		try {
			com.solrevex.connection.configuration.ConnectionConfiguration configuration = ((com.solrevex.connection.ConnectionInformationContainerIOObject) entry
					.retrieveData(null)).getConnectionInformation().getConfiguration();
			StringBuilder text = new StringBuilder(configuration.getName()).append(" (").append(configuration.getType()).append(")\n");
			configuration.getValues().forEach((key, value) -> text.append(key).append(" = ")
					.append(key.toLowerCase().contains("password") ? "*****" : value).append('\n'));
			LogService.getRoot().info(() -> "Connection " + entry.getLocation() + ": " + text);
			showText(entry.getName(), text.toString(), 10, 60);
		} catch (RepositoryException | ClassCastException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot show " + entry.getLocation(), e);
		}
	}

	/**
	 * Shows the entry's data as a result. The stand-in has no result views: the data is shown as text
	 * in a window of its own (only logged without a display).
	 */
	public static void showAsResult(IOObjectEntry entry) {
		try {
			String text = String.valueOf(entry.retrieveData(null));
			LogService.getRoot().info(() -> "Result " + entry.getLocation() + ": " + text);
			showText(entry.getName(), text, 20, 80);
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot show " + entry.getLocation(), e);
		}
	}

	/** Shows the text, read-only, in a window of its own with the title (not without a display). */
	private static void showText(String title, String text, int rows, int columns) {
		if (!GraphicsEnvironment.isHeadless()) {
			SwingTools.invokeLater(() -> {
				JDialog window = new JDialog(ApplicationFrame.getApplicationFrame(), title);
				JTextArea area = new JTextArea(text, rows, columns);
				area.setEditable(false);
				window.getContentPane().add(new JScrollPane(area));
				window.pack();
				window.setVisible(true);
			});
		}
	}
}
