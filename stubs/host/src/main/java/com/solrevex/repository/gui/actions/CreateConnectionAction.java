/*
 * Stand-in for the absent host program: creates a connection in the connections folder of a
 * repository. The stand-in has no connection editor: a dialog asks for the name, the type (e.g.
 * "jdbc_connectors:jdbc") and the values, one "key=value" per line.
 */
package com.solrevex.repository.gui.actions;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.RepositoryTools;
import com.solrevex.tools.LogService;

public final class CreateConnectionAction {

	private CreateConnectionAction() {}

	/**
	 * Asks for a connection and stores it in the repository (null: the first repository that is not
	 * read-only); the connections folder is made if missing. The new entry, or null if cancelled,
	 * failed or without a display.
	 */
	public static ConnectionEntry createConnection(Repository repository) {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		JTextField name = new JTextField(30);
		JTextField type = new JTextField(30);
		JTextArea values = new JTextArea(5, 30);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel("Name"));
		panel.add(name);
		panel.add(new JLabel("Type"));
		panel.add(type);
		panel.add(new JLabel("Values (key=value per line)"));
		panel.add(new JScrollPane(values));
		if (JOptionPane.showConfirmDialog(ApplicationFrame.getApplicationFrame(), panel, "Create Connection",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || name.getText().trim().isEmpty()) {
			return null;
		}
		ConnectionConfiguration configuration = new ConnectionConfiguration(name.getText().trim(), type.getText().trim());
		for (String line : values.getText().split("\\R")) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				configuration.setValue(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		}
		try {
			Repository target = repository;
			for (int i = 0; target == null && i < RepositoryManager.getInstance(null).getRepositories().size(); i++) {
				Repository candidate = RepositoryManager.getInstance(null).getRepositories().get(i);
				target = candidate.isReadOnly() ? null : candidate;
			}
			if (target == null) {
				return null;
			}
			Folder folder = RepositoryTools.getConnectionFolder(target);
			if (folder == null) {
				folder = target.createFolder(Folder.CONNECTION_FOLDER_NAME);
			}
			return folder.createConnectionEntry(configuration.getName(), new ConnectionInformation(configuration));
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create the connection " + configuration.getName(), e);
			return null;
		}
	}
}
