/*
 * Collects a name and a root folder for a new local file-system repository and, when asked,
 * creates the folder and registers the repository with the repository manager. The finish button
 * belongs to the enclosing dialog; the panel only enables or disables it, through listeners on
 * both text fields. When not editable, the defaults set in the constructor are what
 * makeLocalRepository uses.
 */
package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for the name and folder of a new local repository for temporary results, and creates it.
 * The finish button is enabled only while both are given.
 */
class NewTemporaryRepositoryDialogLocalPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField nameField = new JTextField("Temp", 20);
	private final JTextField folderField = new JTextField(30);
	private final JButton finishButton;

	/**
	 * @param editable
	 *            whether name and folder can be changed; otherwise the defaults are taken
	 */
	NewTemporaryRepositoryDialogLocalPanel(JButton finishButton, boolean editable) {
		super(new GridBagLayout());
		this.finishButton = finishButton;
		// The default folder is repositories/Temp under the user's application folder, built with
		// the platform's separator.
		folderField.setText(new File(FileSystemService.getUserSolreVexDir(), "repositories" + File.separator + "Temp").getPath());
		nameField.setEditable(editable);
		folderField.setEditable(editable);

		// The constraints object is reused for every cell, so weightx is reset each time. Only the
		// two text fields get weight 1, so they take the extra width while the labels and the
		// "..." button keep their preferred size.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		add(new JLabel("Alias"), c);
		c.gridx = 1;
		c.weightx = 1;
		add(nameField, c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		add(new JLabel("Root directory"), c);
		c.gridx = 1;
		c.weightx = 1;
		add(folderField, c);
		c.gridx = 2;
		c.weightx = 0;
		JButton chooseButton = new JButton("...");
		chooseButton.setEnabled(editable);
		chooseButton.addActionListener(e -> {
			// The chooser opens at the folder currently typed and allows only directories;
			// cancelling leaves the field unchanged.
			JFileChooser chooser = new JFileChooser(folderField.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				folderField.setText(chooser.getSelectedFile().getPath());
			}
		});
		add(chooseButton, c);

		// All three document events call the same check, so typing, deleting and setText from the
		// chooser each refresh the finish button.
		DocumentListener listener = new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkFinish();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkFinish();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkFinish();
			}
		};
		nameField.getDocument().addDocumentListener(listener);
		folderField.getDocument().addDocumentListener(listener);
		// Listeners fire only on later changes, so this call sets the first state; with both
		// defaults filled in, the button starts enabled.
		checkFinish();
	}

	private void checkFinish() {
		// Text of only spaces counts as empty, matching the trimming in makeLocalRepository.
		finishButton.setEnabled(!nameField.getText().trim().isEmpty() && !folderField.getText().trim().isEmpty());
	}

	/**
	 * Creates the folder if needed and adds a repository of it to the repository manager.
	 *
	 * @throws RepositoryException
	 *             if the name is taken or the folder cannot be created
	 */
	FilesystemRepositoryAdapter makeLocalRepository() throws RepositoryException {
		String name = nameField.getText().trim();
		File folder = new File(folderField.getText().trim());
		// The name is compared exactly and case-sensitively with each repository already
		// registered.
		for (com.solrevex.repository.Repository repository : RepositoryManager.getInstance(null).getRepositories()) {
			if (repository.getName().equals(name)) {
				throw new RepositoryException("A repository named " + name + " exists already.");
			}
		}
		// An existing folder is reused, and mkdirs also creates missing parents. If the path names
		// an existing file, it is not a directory and mkdirs fails, so this exception is thrown.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new RepositoryException("Cannot create folder " + folder);
		}
		try {
			// The repository is added to the manager only after it has been built.
			// FileNotFoundException is wrapped so that callers handle a single exception type.
			FilesystemRepositoryAdapter repository = new FilesystemRepositoryAdapter(name, folder.getPath(), true, null);
			RepositoryManager.getInstance(null).addRepository(repository);
			return repository;
		} catch (java.io.FileNotFoundException e) {
			throw new RepositoryException("Cannot use folder " + folder + ": " + e.getMessage(), e);
		}
	}
}
