/*
 * Shows a modal dialog where the user picks an execution queue and then starts the given process
 * entry on that queue. The constructor resolves the entry's repository, builds a panel whose combo
 * box is disabled and shows a loading placeholder, and starts a background fetcher that fills
 * queueModel with the repository's queue names. When fetching ends, updateComponents either puts
 * the filled model into the combo box and enables OK, or keeps the placeholder model and shows a
 * no-queues label. The chosen queue is stored per repository name in a static map and preselected
 * the next time a dialog opens for that repository.
 */
package com.solrevex.extension.remote.repository.gui;

import com.solrevex.extension.remote.gui.actions.RunRemoteNowAction;
import com.solrevex.extension.remote.repository.remote.RemoteRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.RemoteProcessEntry;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.I18N;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Dialog that allows the user to select the execution queue for running a process on a remote Server.
 *
 */
public class SelectQueueDialog extends ButtonDialog {

	/**
	 * Fetches queue names away from the dialog's setup: doInBackground chooses the lookup by
	 * repository type, publishes the names so process appends them to the target model, and done
	 * hands control to updateComponents.
	 */
	private class QueueFetcherSwingWorker extends MultiSwingWorker<List<String>, String> {

		private DefaultComboBoxModel<String> model;
		private Repository repository;

		/**
		 * Creates a new {@link QueueFetcherSwingWorker}
		 *
		 * @param repository
		 * 		the target repository from which the queues will be fetched
		 * @param model
		 * 		the model where the queues will be stored
		 */
		public QueueFetcherSwingWorker(Repository repository, DefaultComboBoxModel<String> model) {
			this.repository = repository;
			this.model = model;
		}

		@Override
		protected List<String> doInBackground() throws Exception {
			List<String> queueNames;
			// A null or unsupported repository fails both instanceof checks and yields an empty
			// list, which sends updateComponents to its no-queues branch.
			if (repository instanceof RemoteRepository) {
				queueNames = RemoteRepositoryUtils.INSTANCE.getQueueNames((RemoteRepository) repository);
			} else if (repository instanceof VersionedServerRepository) {
				queueNames = VersionedRepositoryUtils.INSTANCE.getQueueNames((VersionedServerRepository) repository);
			} else {
				queueNames = Collections.emptyList();
			}
			// The whole array is published at once, and process adds each name to the model in
			// list order.
			publish(queueNames.toArray(new String[0]));
			return queueNames;
		}

		@Override
		protected void process(List<String> chunks) {
			for (String queueName : chunks) {
				model.addElement(queueName);
			}
		}

		@Override
		protected void done() {
			updateComponents();
		}

	}

	private static final Dimension COMBOBOX_DIMENSION = new Dimension(250, 25);
	private static final String LOADING_QUEUES_LABEL = I18N.getGUILabel("run_now_remote_dialog.loading_queues");
	private static final String NO_QUEUES_LABEL = I18N.getGUILabel("run_now_remote_dialog.no_queues");
	/**
	 * Static, so every dialog instance shares it; choosing queue "q2" for repository "srv" makes
	 * later dialogs for "srv" preselect "q2".
	 */
	private static final Map<String, String> QUEUE_SELECTION_MAP = new HashMap<>();
	private static final long serialVersionUID = 1L;
	private ProcessEntry processEntry;
	private Repository repository;
	private JButton okButton;
	private JButton refreshButton;
	private ResourceLabel queueLabel;
	private JComboBox<String> queueComboBox;
	/**
	 * Receives the fetched names and is put into the combo box only after loading has produced at
	 * least one name.
	 */
	private DefaultComboBoxModel<String> queueModel = new DefaultComboBoxModel<>();
	/**
	 * Placeholder model shown while loading; if nothing loads, it is reused to show the no-queues
	 * label.
	 */
	private DefaultComboBoxModel<String> queueLoadingModel = new DefaultComboBoxModel<>(new String[] { LOADING_QUEUES_LABEL });

	/**
	 * Creates a new run now dialog for a remote process entry.
	 */
	public SelectQueueDialog(RemoteProcessEntry processEntry) {
		this((ProcessEntry) processEntry);
	}

	/**
	 * Creates a new run now dialog for a process entry.
	 */
	public SelectQueueDialog(ProcessEntry processEntry) {
		super(ApplicationFrame.getApplicationFrame(), "runnowremotedialog", Dialog.ModalityType.APPLICATION_MODAL);

		this.processEntry = processEntry;

		this.okButton = makeOkButton("run_now_remote_dialog");
		// Stays disabled until updateComponents finds at least one queue.
		this.okButton.setEnabled(false);

		RepositoryLocation location = this.processEntry.getLocation();
		try {
			// On failure repository stays null, so the OK listener does nothing and
			// updateComponents takes its no-queues branch.
			repository = location.getRepository();
		} catch (RepositoryException e) {
			// nothing to do here, repository check takes place later as well
		}

		okButton.addActionListener(e -> {
			String queueSelection = String.valueOf(queueModel.getSelectedItem());
			if (repository != null) {
				// The selection is stored before the run starts, so a later dialog for the same
				// repository name can preselect it.
				QUEUE_SELECTION_MAP.put(repository.getName(), queueSelection);
				RunRemoteNowAction.executeProcessOnRA(location, queueSelection);
			}
		});
		// createMainPanel must run before the fetcher starts, because updateComponents uses the
		// refreshButton and queueComboBox it creates.
		layoutDefault(createMainPanel(), new AbstractButton[] { okButton, makeCancelButton() });
		new QueueFetcherSwingWorker(repository, queueModel).start();
	}

	/**
	 * Updates the components once the remote queues have been loaded (or failed to)
	 */
	private void updateComponents() {
		refreshButton.setEnabled(true);
		// Needs a non-empty model and a resolved repository; otherwise the combo box keeps showing
		// the loading model.
		if (queueModel.getSize() > 0 && repository != null) {
			String previousSelection = QUEUE_SELECTION_MAP.get(repository.getName());
			int index = (previousSelection != null) ? queueModel.getIndexOf(previousSelection) : -1;
			// A stored name that is no longer offered gives -1, and the model keeps its default
			// selection; a stored name found at index 2 is selected again.
			if (index > 0) {
				queueModel.setSelectedItem(previousSelection);
			}
			queueComboBox.setModel(queueModel);
			okButton.setEnabled(true);
			queueComboBox.setEnabled(true);
		} else {
			// The combo box is still bound to the loading model, so making this label its
			// selection replaces the loading text the user sees.
			queueLoadingModel.setSelectedItem(NO_QUEUES_LABEL);
		}
	}

	/**
	 * @return the panel to show the main elements of the dialog.
	 */
	private JPanel createMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		queueComboBox = new JComboBox<>(queueLoadingModel);
		queueComboBox.setPreferredSize(COMBOBOX_DIMENSION);
		queueComboBox.setEnabled(false);

		queueLabel = new ResourceLabel("runremotedialog.execution_queue");
		queueLabel.setLabelFor(queueComboBox);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 20, 5);
		gbc.gridy = 0;
		gbc.gridx = 0;
		mainPanel.add(queueLabel, gbc);
		gbc.gridx++;
		mainPanel.add(queueComboBox, gbc);
		Action refreshAction = new ResourceAction(true, "runremotedialog.refresh") {

			private static final long serialVersionUID = 1L;

			@Override
			public void loggedActionPerformed(ActionEvent e) {
				if (repository != null) {
					// Disabling all three controls blocks OK on a half-filled list and a second
					// refresh until updateComponents enables them again.
					okButton.setEnabled(false);
					queueComboBox.setEnabled(false);
					refreshButton.setEnabled(false);
					// The stale list is cleared and the placeholder shown again before
					// refetching, here on the event thread.
					queueModel.removeAllElements();
					queueComboBox.setModel(queueLoadingModel);
					// An extra worker starts the fetcher from its doInBackground; that fetcher
					// refills queueModel and ends in updateComponents as on first load.
					new MultiSwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							new QueueFetcherSwingWorker(repository, queueModel).start();
							return null;
						}
					}.start();
				}

			}
		};
		gbc.gridx++;
		refreshButton = new JButton(refreshAction);
		mainPanel.add(refreshButton, gbc);
		return mainPanel;
	}

}
