/*
 * Builds a wizard panel where the user picks where a run executes: locally, through the first
 * combo entry, or on one of the remote repositories, plus a queue and a result folder for remote
 * runs. Changing the location combo fires an item listener. It resets the queue box, enables or
 * disables the remote-only widgets and starts a background fetch of queue names. That fetch's
 * result is applied only if the same repository is still selected. The emptyQueue flag is shared
 * by the listener, the fetch callbacks and the queue model updater, and records whether the queue
 * box holds real names or only a placeholder. The owning step is notified after each change and
 * reads the choice back through the package-private getters and isRemoteExecutionProperlyDefined,
 * which also drives the message box under the tree.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.I18N;
import com.solrevex.tools.PasswordInputCanceledException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.tree.TreeSelectionModel;

/**
 * Selection state lives in the Swing widgets themselves and the getters read it back on demand;
 * emptyQueue is the only extra flag kept alongside them.
 */
public class ExecutionLocationSelector extends SwitchComponent {

    private static final long serialVersionUID = -1152934963749053905L;
    /**
     * Placeholder entries for the queue box; getQueueName never returns them, because emptyQueue
     * is true whenever one of them is shown.
     */
    private static final String NO_QUEUES_LABEL = I18N.getGUILabel("run_now_remote_dialog.no_queues");
    private static final String LOADING_QUEUES_LABEL = I18N.getGUILabel("run_now_remote_dialog.loading_queues");

    /**
     * The ID of this switch.
     */
    public static final String SWITCH_ID = "Execution Location Switch";
    /**
     * Index 0 holds the local entry inserted in initGUI and every later index holds a remote
     * repository; every index-0 test in this class means local execution.
     */
    private JComboBox<Repository> locationSelector;
    private JLabel queueLabel;
    private JComboBox<String> queueComboBox;
    private DefaultComboBoxModel<String> queueModel;
    /**
     * Starts true to match the no-queues placeholder that initGUI puts into the queue box.
     */
    private boolean emptyQueue = true;
    private RepositoryTree repositoryTree;
    private InfoBox bottomInfoBox;
    /**
     * Owning step, told via checkNextButtonEnablement after each location, queue or folder change
     * so it can re-evaluate.
     */
    private ModelSelectionStep modelSelectionStep;


    ExecutionLocationSelector(ModelSelectionStep modelSelectionStep) {
        this.modelSelectionStep = modelSelectionStep;
        initGUI();
    }

    private void initGUI() {

        setLayout(new GridBagLayout());
        setBackground(Color.WHITE);
        // One constraints object is reused for every add. GridBagLayout copies the constraints at
        // add time, so each add sets gridwidth and weights again rather than inheriting the
        // previous component's values.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;


        JLabel locationSelectionLabel = new JLabel("Execute on:   ");
        locationSelectionLabel.setFont(locationSelectionLabel.getFont().deriveFont(Font.BOLD));
        // RELATIVE makes the label the next-to-last cell of its row, so the combo added later with
        // REMAINDER fills the rest of that row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0;
        c.weighty = 0;
        add(locationSelectionLabel, c);

        locationSelector = new JComboBox<>();
        RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
        List<RemoteRepository> remoteRepositories = repositoryManager.getRemoteRepositories();

        // The remote list fills the model first; a Repository[] array can hold them because each
        // RemoteRepository is a Repository.
        DefaultComboBoxModel<Repository> repoModel = new DefaultComboBoxModel<>(remoteRepositories.toArray(new Repository[0]));
        // Inserting at 0 shifts the remote entries to indexes 1..n, which the index-0 checks
        // throughout this class rely on.
        repoModel.insertElementAt(new DummyLocalRepository(), 0);

        locationSelector.setModel(repoModel);

        locationSelector.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = -886468303676251724L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                          final boolean isSelected, final boolean cellHasFocus) {
                JLabel label =
                        (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);


                // Any Repository first gets the "(this machine)" subtitle. Remote entries are
                // Repositories too, so the next block then overwrites that text with their alias
                // and base URL.
                if (value instanceof Repository) {
                    Repository repo = (Repository) value;
                    label.setText("<html>" + repo.getName() + "<br/><small style=\"color:gray\">" + "(this machine)" + "</small></html>");
                }
                if (value instanceof RemoteRepository) {
                    RemoteRepository repo = (RemoteRepository) value;
                    label.setText("<html>" + repo.getAlias() + "<br/><small style=\"color:gray\">" + "(" + repo.getBaseUrl() + ")" + "</small></html>");
                }

                return label;
            }
        });
        // Done before the item listener is attached at the end of initGUI, so this initial
        // selection does not fire it; the remote-only widgets simply start disabled.
        locationSelector.setSelectedIndex(0);


        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(locationSelector, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(Box.createVerticalStrut(15), c);


        // init queue selector
        queueModel = new DefaultComboBoxModel<>();
        queueComboBox = new JComboBox<>(queueModel);
        queueComboBox.setEnabled(false);
        // Must follow the creation of queueComboBox, because the update selects index 0 on it. It
        // leaves the no-queues placeholder shown and emptyQueue true.
        updateQueueComoboxModel(null);

        queueLabel = new JLabel("Queue:   ");
        queueLabel.setFont(queueLabel.getFont().deriveFont(Font.BOLD));
        queueLabel.setLabelFor(queueComboBox);
        queueLabel.setEnabled(false);


        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0;
        c.weighty = 0;
        add(queueLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(queueComboBox, c);


        JLabel storageLocationLabel = new JLabel("Select Folder for Storing Results");
        storageLocationLabel.setFont(storageLocationLabel.getFont().deriveFont(Font.BOLD));
        storageLocationLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 6, 0));
        storageLocationLabel.setEnabled(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        // A weighty of 1 here and on the tree pane lets these two rows take up any extra vertical
        // space.
        c.weighty = 1;
        add(storageLocationLabel, c);


        String storageInfoText = "<html><p style=\"color: "+ ChartTools.NEUTRAL3_COLOR_HEX + "; font-size: 7px\">" +
                "The results of this run will be stored in the folder selected below. " +
                " " +
                "We recommend to use an empty folder in the selected AI Hub repository." +
                "</p></html>";


        // All three size queries return 250x72, so the HTML text keeps a fixed area instead of
        // resizing the layout.
        JEditorPane storageInfo = new JEditorPane("text/html",
                "<html>-</html>") {
            private static final long serialVersionUID = -2874512255245284717L;
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(250, 72);
            }
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(250, 72);
            }
            @Override
            public Dimension getMaximumSize() {
                return new Dimension(250, 72);
            }
        };
        storageInfo.setEditable(false);
        ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
        hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
        storageInfo.setEditorKit(hed);
        storageInfo.setBackground(Color.WHITE);
        storageInfo.setContentType("text/html");
        storageInfo.setBorder(BorderFactory.createEmptyBorder(0, 1, 8, 0));
        // Set after the editor kit with the updated stylesheet is installed, so the text is parsed
        // with that stylesheet and replaces the initial placeholder content.
        storageInfo.setText(storageInfoText);
        storageInfo.setEnabled(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(storageInfo, c);






        // Single selection makes getSelectedEntry refer to exactly one tree entry.
        repositoryTree = new RepositoryTree(null, false, true, false, Color.WHITE);
        repositoryTree.setToolTipText("Select a folder in the repository of the AI Hub selected above." +
                "  You can create new folders by right-clicking on a folder.");
        repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        repositoryTree.setEnabled(false);

        // Fixed 250x350 in all three size queries, so the tree scrolls instead of growing the
        // panel.
        ExtendedJScrollPane repositoryTreePane = new ExtendedJScrollPane(repositoryTree) {
            private static final long serialVersionUID = -2874512255245284717L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(250, 350);
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(250, 350);
            }

            @Override
            public Dimension getMaximumSize() {
                return new Dimension(250, 350);
            }
        };
        repositoryTreePane.setBackground(Color.WHITE);
        repositoryTreePane.getViewport().setBackground(Color.WHITE);
        repositoryTreePane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR));
        repositoryTreePane.setEnabled(false);


        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        add(repositoryTreePane, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(Box.createVerticalStrut(8), c);

        bottomInfoBox = new InfoBox("");
        bottomInfoBox.setSize(new Dimension(230, 50));
        // Hidden until isRemoteExecutionProperlyDefined writes a message into it.
        bottomInfoBox.setVisible(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        add(bottomInfoBox, c);


        // No folder state is stored here; the step re-checks by reading the tree's current
        // selection.
        repositoryTree.addTreeSelectionListener(e -> modelSelectionStep.checkNextButtonEnablement());

        // Order inside the listener: the queue box is refreshed first, then the widgets are
        // enabled or disabled, then the step re-checks with everything in place.
        locationSelector.addItemListener(e -> {
            emptyQueue = true;
            updateExecutionQueueComboBox((Repository) locationSelector.getSelectedItem());
            if (locationSelector.getSelectedIndex() == 0) {
                // local execution
                storageLocationLabel.setEnabled(false);
                repositoryTree.setEnabled(false);
                repositoryTreePane.setEnabled(false);
                storageInfo.setEnabled(false);
                // For the local entry the update call has already shown the placeholder; this
                // keeps the queue widgets disabled too.
                enableQueueSelection(false);
            } else {
                // remote execution
                storageLocationLabel.setEnabled(true);
                repositoryTree.setEnabled(true);
                repositoryTreePane.setEnabled(true);
                storageInfo.setEnabled(true);
                enableQueueSelection(true);
                // The cast holds because every non-zero index holds a remote repository.
                RemoteRepository selectedRepo = (RemoteRepository) locationSelector.getSelectedItem();
                if (selectedRepo != null) {
                    // Asks the tree to open at the repository's own location.
                    // isRemoteExecutionProperlyDefined rejects that root location, so the user
                    // still has to pick a folder below it.
                    repositoryTree.expandAndSelectIfExists(selectedRepo.getLocation());
                }
            }
            modelSelectionStep.checkNextButtonEnablement();
        });
    }






    /**
     * For a remote repository, this shows the loading placeholder and fetches the queue names in
     * the background. For anything else, including null or the local entry, it shows the no-queues
     * placeholder and disables the queue widgets.
     */
    private void updateExecutionQueueComboBox(final Repository selected) {
        if (selected != null) {
            if (selected instanceof RemoteRepository) {
                final RemoteRepository remoteRepo = (RemoteRepository) selected;
                updateQueueComoboxModel(Collections.singletonList(LOADING_QUEUES_LABEL));
                // The loading label is a one-element list, so updateQueueComoboxModel has just set
                // emptyQueue to false. Resetting it keeps getQueueName and the validity check from
                // treating the loading label as a queue.
                emptyQueue = true;
                // The scheduler call runs off the event thread. Both its result and its failure
                // are handed back through SwingTools.invokeLater before any Swing model is
                // touched.
                new ProgressThread("schedule_process") {
                    @Override
                    public void run() {
                        try {
                            final List<String> processQueueNames = remoteRepo.getScheduler().getQueueNames();
                            SwingTools.invokeLater(() -> {
                                // Identity check against the current selection. If the user
                                // switched from hub A to hub B while A's names were loading, A's
                                // late reply is dropped and cannot overwrite B's queue box.
                                if (locationSelector.getSelectedItem() != remoteRepo) {
                                    return;
                                }
                                updateQueueComoboxModel(processQueueNames);
                                // For a null or empty list, updateQueueComoboxModel has already
                                // shown the no-queues placeholder, so the box stays disabled.
                                if (processQueueNames != null && !processQueueNames.isEmpty()) {
                                    enableQueueSelection(true);
                                } else {
                                    enableQueueSelection(false);
                                }
                                modelSelectionStep.checkNextButtonEnablement();
                            });

                        } catch (RepositoryException | PasswordInputCanceledException e) {
                            // On a repository error or a cancelled password input, the same
                            // staleness check applies, then the box falls back to the disabled
                            // no-queues placeholder.
                            SwingTools.invokeLater(() -> {
                                if (locationSelector.getSelectedItem() != remoteRepo) {
                                    return;
                                }
                                enableQueueSelection(false);
                                updateQueueComoboxModel(null);
                                modelSelectionStep.checkNextButtonEnablement();
                            });
                        }
                    }
                }.start();
            } else {
                enableQueueSelection(false);
                updateQueueComoboxModel(null);
            }
        } else {
            enableQueueSelection(false);
            updateQueueComoboxModel(null);
        }

        // Runs at once, while remote queues may still be loading; the fetch callback notifies the
        // step again once the names arrive.
        modelSelectionStep.checkNextButtonEnablement();
    }

    /**
     * Replaces every item. A non-empty list shows the real names and clears emptyQueue. Null or
     * empty shows one NO_QUEUES_LABEL and sets it. Selecting index 0 is always valid because at
     * least one item was just added.
     */
    private void updateQueueComoboxModel(final List<String> queueNames) {
        queueModel.removeAllElements();
        if (queueNames != null && !queueNames.isEmpty()) {
            for (String queueName : queueNames) {
                queueModel.addElement(queueName);
            }
            emptyQueue = false;
        } else {
            queueModel.addElement(NO_QUEUES_LABEL);
            emptyQueue = true;
        }
        queueComboBox.setSelectedIndex(0);
    }

    private void enableQueueSelection(boolean enable) {
        queueLabel.setEnabled(enable);
        queueComboBox.setEnabled(enable);
    }




    /**
     * Returns the name of the RemoteRepository selected via this switch.
     * Returns null if execution is local.
     */
    String getSelectedRemoteRepository() {
        if (locationSelector.getSelectedIndex() == 0) {
            return null;
        }
        RemoteRepository remoteRepository = (RemoteRepository) locationSelector.getSelectedItem();
        if (remoteRepository != null) {
            return remoteRepository.getName();
        }
        return null;
    }

    /**
     * Returns the path of the folder selected as the storage location via this switch.
     * Returns null if execution is local.
     */
    String getSelectedStorageFolder() {
        if (locationSelector.getSelectedIndex() == 0) {
            return null;
        }
        // Builds the absolute path from the location of the tree's selected entry.
        RepositoryLocation repositoryLocation = repositoryTree.getSelectedEntry().getLocation();
        return repositoryLocation.getAbsoluteLocation();
    }

    /**
     * Returns the name of the queue selected via this switch.
     * Returns null if execution is local.
     */
    String getQueueName() {
        if (locationSelector.getSelectedIndex() == 0) {
            return null;
        }
        // Keeps placeholder labels such as the loading or no-queues text from being returned as a
        // queue name.
        if (emptyQueue) {
            return null;
        }
        return (String) queueComboBox.getSelectedItem();
    }

    boolean isLocalExecution() {
        return locationSelector.getSelectedIndex() == 0;
    }

    /**
     * Validates the remote choice in a fixed order and stops at the first failure. Clearing the
     * box first makes an old warning vanish once the input becomes valid. Local execution always
     * passes.
     */
    boolean isRemoteExecutionProperlyDefined() {

        bottomInfoBox.setText("");
        bottomInfoBox.setVisible(false);

        if (locationSelector.getSelectedIndex() == 0) {
            return true;
        }

        if (emptyQueue) {
            return false;
        }


        Entry entry = repositoryTree.getSelectedEntry();
        if (entry == null) {
            return false;
        }
        RepositoryLocation repositoryLocation = entry.getLocation();


        RemoteRepository selectedRepo = (RemoteRepository) locationSelector.getSelectedItem();
        if (selectedRepo == null) {
            return false;
        }
        try {
            Repository selectedFolderRepo = repositoryLocation.getRepository();
            // The folder must belong to the hub chosen above; a folder picked from another
            // repository in the tree fails here with a warning.
            if (!selectedFolderRepo.equals(selectedRepo)) {
                bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                bottomInfoBox.setText("Please select a folder in the repository of the selected AI Hub.");
                bottomInfoBox.setVisible(true);
                return false;
            }
        } catch (RepositoryException e) {
            // Any RepositoryException in these checks makes the choice invalid without showing a
            // message.
            return false;
        }


        try {
            // The entry's location equals its repository's own location exactly when the
            // repository root itself is selected.
            if (entry.getLocation().equals(entry.getLocation().getRepository().getLocation())) {
                // repository root selected
                bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                bottomInfoBox.setText("Please select a folder instead of the repository root.");
                bottomInfoBox.setVisible(true);
                return false;
            }
        } catch (RepositoryException e) {
            return false;
        }


        // A read-only entry fails here, before the type check runs.
        if (entry.isReadOnly()) {
            // read-only
            bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
            bottomInfoBox.setText("Please select a folder in which you can write.");
            bottomInfoBox.setVisible(true);
            return false;
        }


        // Entries whose type is not "folder" are rejected. A folder passes, but if it is not empty
        // it gets an informational note in default colours rather than warning colours.
        if (!"folder".equals(entry.getType())) {
            bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
            bottomInfoBox.setText("Please select a folder.");
            bottomInfoBox.setVisible(true);
            return false;
        } else if (entry instanceof Folder) {
            Folder folder = (Folder) entry;
            try {
                // Counts data entries plus subfolders. Example: 0 entries and 1 subfolder gives 1
                // > 0, so the note is shown, yet the method still returns true.
                if (folder.getDataEntries().size() + folder.getSubfolders().size() > 0) {
                    bottomInfoBox.setColors(InfoBox.DEFAULT_TEXT_COLOR, InfoBox.DEFAULT_BACKGROUND_COLOR);
                    bottomInfoBox.setText("Folder is not empty and content may be overwritten.");
                    bottomInfoBox.setVisible(true);
                }
            } catch (RepositoryException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Object getSwitchID() {
        return SWITCH_ID;
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public boolean isSelected() {
        // Always reports itself as selected, whatever location is chosen.
        return true;
    }

    // there are no error labels to clear
    @Override
    public void clearErrorLabel() {
        return;
    }

    // nothing is initialized from the processModel
    @Override
    public void initializeSelectionState(ModelWizardProcessModel processModel) {
        return;
    }
}
