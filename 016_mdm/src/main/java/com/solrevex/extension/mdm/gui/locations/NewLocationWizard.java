/*
 * Runs a modal five-step dialog (name, location type, storage folder, monitoring connection, mail
 * connection) and turns the inputs into a DeploymentLocation. The Back and Next actions call
 * changeToStep, which shows the step's card, moves the progress bar and sets the intro text.
 * changeToStep then calls checkButtonStates, which nearly every input listener also calls to
 * decide which navigation buttons are shown and enabled. The connection lists on steps 4 and 5
 * come from a background repository search that keeps only connections in the same repository as
 * the folder chosen on step 3, so the storage selection must exist before those lists fill. Create
 * Location sets finished, builds the result in a worker, then hides and disposes the dialog, after
 * which getDeploymentLocation returns it.
 */
package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.mdm.ConnectionInfo;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.gui.actions.CreateConnectionAction;
import com.solrevex.repository.gui.actions.CreateFolderAction;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.search.RepositoryGlobalSearch;
import com.solrevex.search.GlobalSearchResult;
import com.solrevex.search.GlobalSearchResultBuilder;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.ParseException;

/**
 * Shown to the user if she wants to create a new deployment location. Will check if all inputs
 * are valid in order to create the location. Steps:
 *
 *   1. Enter name
 *   2. Select location type (potential integration with AI Hub)
 *   3. Select repository location for storing deployments
 *   4. Select monitoring options and optional connection object
 *   5. Optional selection of Send Mail connection object
 *
 *
 */
public class NewLocationWizard extends JDialog {

    private static final long serialVersionUID = 8854657679911846432L;

    /**
     * A trimmed name is valid when its length is from 1 to 255; the upper check is strict, so a
     * trimmed name of exactly 256 characters keeps Next disabled.
     */
    private static final int DEPLOYMENT_LOCATION_NAME_MAX_LENGTH = 256;

    /**
     * The intro texts are tied to the Steps constants, and changeToStep wraps each one in html
     * tags before putting it into the header pane, so any markup added here is rendered.
     */
    private static final String NAME_INTRO = "Please specify a name for the new deployment location. We recommend to use unique names for " +
            "each location.  You may also want to add a description of this deployment location, for example something like 'Monitored Local Deployments'.";

    private static final String LOCATION_INTRO = "You can choose a local or a remote deployment location.  The latter requires SolreVex " +
            "AI Hub in order to integrate the model with web services and define alerts.  Local deployments cannot be integrated into other systems.";

    private static final String STORAGE_INTRO = "Select an empty folder in which all deployments will be stored or create a new one. " +
            " For remote deployments, this folder needs to be in the repository of the used AI Hub (versioned projects are not supported).  Please " +
            "make sure that you and all others who need to have access rights to this folder in this case.";

    private static final String MONITORING_INTRO = "You may disable monitoring of deployed models.  If enabled, however, you will be able to track model " +
            "performance, input drifts, and perform champion-challenger-tests.  You need to specify a connection object which is located in the same repository than " +
            "the folder you have selected on the previous screen.  This connection must be to a database in which all log data will be stored - hence you need to have " +
            "the necessary access rights for creating tables and data entries as well as for querying them.  Only MySQL and Postgres are supported as database for model " +
            "monitoring.  Please note that the monitoring database and the AI Hub database (for remote locations) do not need to be the same.";

    /**
     * Only reachable through NextAction's step 4 branch, which advances here only for a remote
     * location with monitoring checked.
     */
    private static final String ALERTS_INTRO = "You have a remote location with monitoring enabled.  You may want to also specify an email connection which is located " +
            "in the same repository than the folder you have selected on the previous screens.  Without such a Send Mail connection you can still define and trigger alerts, " +
            "but sending emails in this case will be disabled.";

    /**
     * Card keys for the inner connection panels of steps 4 and 5; both panels reuse these two
     * keys, but each has its own CardLayout, so they do not interfere.
     */
    private static final String VIEW_CONNECTION_LIST = "list";
    private static final String VIEW_CONNECTION_WAIT = "wait";

    /**
     * Card key for the loading view in mainPanel; it must differ from every Steps name, because
     * those names are the keys of the step cards in the same panel.
     */
    private static final String VIEW_MAIN_WAIT = "main_wait";

    /**
     * Its labels come from Steps.getNames and its current index from changeToStep, and both follow
     * the enum's declaration order.
     */
    private MultiStepProgressBar progressBar;

    /**
     * checkButtonStates returns immediately while any of these three buttons is still null, which
     * is the case while the step panels are being built in initGUI.
     */
    private WebButton prevButton;
    private WebButton nextButton;
    private WebButton addLocationButton;

    /**
     * Holds one card per step, keyed by Steps.name, plus the VIEW_MAIN_WAIT card shown while the
     * location is created.
     */
    private CardLayout cardLayout;
    private JPanel mainPanel;

    private JEditorPane introText;

    /**
     * Declaration order is the wizard order: getNames and changeToStep both rely on it for the
     * progress bar. The Prev and Next switches list their transitions explicitly, so reordering or
     * adding a constant also needs those switches and checkButtonStates updated.
     */
    enum Steps {

        STEP1_NAME("Name", NAME_INTRO),
        STEP2_LOCATION("Location", LOCATION_INTRO),
        STEP3_STORAGE("Storage Folder", STORAGE_INTRO),
        STEP4_MONITORING("Monitoring", MONITORING_INTRO),
        STEP5_ALERTS("Alerts", ALERTS_INTRO);

        /**
         * Serves at once as the progress bar label, as toString output and as the card key in
         * mainPanel, so two steps must not share a name.
         */
        private String name;
        private String info;

        Steps(String name, String info) {
            this.name = name;
            this.info = info;
        }

        public String toString() {
            return name;
        }

        /**
         * Copies the names in values() order; for the current constants this yields Name,
         * Location, Storage Folder, Monitoring, Alerts.
         */
        static String[] getNames() {
            String[] names = new String[values().length];
            int counter = 0;
            for (Steps step : values()) {
                names[counter++] = step.name;
            }
            return names;
        }

    }

    /**
     * Stays null until initGUI calls changeToStep with the first step; the Prev and Next switches
     * and checkButtonStates read it.
     */
    private Steps currentStep;

    // Step 1 components:
    private JTextField nameField;
    private JTextField descriptionField;

    // Step 2 components:
    private InfoBox locationInfoBox;

    /**
     * One panel per location type, kept so the type listener can mark exactly the clicked type as
     * selected and clear the others.
     */
    private List<LocationTypePanel> locationTypePanels = new LinkedList<>();
    /**
     * Stays null until the user clicks a type panel; step 2 keeps Next disabled while it is null,
     * and steps 3 to 5 branch on it.
     */
    private LocationTypePanel.LocationTypes locationType;

    // Step 3 components:
    private InfoBox storageInfoBox;
    /**
     * Its selected entry supplies the storage location for the result, and its repository is the
     * one connection search results are matched against.
     */
    private RepositoryTree repositoryTree;

    // Step 4 components:
    private JCheckBox activateMonitoring;
    private JList<ConnectionInfo> monitoringConnectionInfoList;
    private DefaultListModel<ConnectionInfo> monitoringConnectionInfoListModel;

    /**
     * Switches the monitoring step between its loading card and its list card while
     * updateMonitoringConnections runs.
     */
    private CardLayout monitoringConnectionLayout;
    private JPanel monitoringConnectionPanel;

    // Step 5 components:
    private JCheckBox activateEmails;
    private JList<ConnectionInfo> emailsConnectionInfoList;
    private DefaultListModel<ConnectionInfo> emailsConnectionInfoListModel;

    private CardLayout emailsConnectionLayout;
    private JPanel emailsConnectionPanel;

    /**
     * Set to true only by AddLocationAction. If the dialog is closed any other way it stays false
     * and getDeploymentLocation returns null.
     */
    private boolean finished = false;
    /**
     * Written by createNewDeploymentLocation inside the creation worker's doInBackground and
     * returned by getDeploymentLocation.
     */
    private DeploymentLocation result = null;

    /**
     * Final button on steps 4 and 5: it locks the dialog, builds the location in a worker, then
     * closes the dialog.
     */
    private class AddLocationAction extends IconAction {
        private static final long serialVersionUID = -8826283696247447401L;

        private AddLocationAction() {
            super("Create Location", "add_data_icon_16.png", "add_data_highlight_icon_16.png",
                    "add_data_disabled_icon_16.png", "add_data_white_icon_16.png");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Shows the loading card and disables all three buttons, so no step change or second
            // creation can start while the worker runs.
            cardLayout.show(mainPanel, VIEW_MAIN_WAIT);
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            addLocationButton.setEnabled(false);
            // Must be set before the worker starts, because createNewDeploymentLocation builds a
            // result only when finished is true.
            finished = true;
            MultiSwingWorker<Void, Void> createLocationWorker = new MultiSwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() {
                    createNewDeploymentLocation();
                    return null;
                }

                // Closing the dialog when the worker completes ends the modal display, so the code
                // that opened the wizard can then read getDeploymentLocation.
                @Override
                public void done() {
                    setVisible(false);
                    dispose();
                }
            };
            createLocationWorker.execute();
        }
    }

    /**
     * Moves to the preceding step; step 1 falls to the default branch and does nothing, and
     * checkButtonStates also disables Back there.
     */
    private class PrevAction extends IconAction {
        private static final long serialVersionUID = -8826283696247447401L;

        PrevAction() {
            super("Back", "back_icon_16.png", "back_highlight_icon_16.png",
                    "back_disabled_icon_16.png", "back_white_icon_16.png");
            putValue(Action.SHORT_DESCRIPTION, "Returns to the previous step.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            switch (currentStep) {
                case STEP2_LOCATION:
                    changeToStep(Steps.STEP1_NAME);
                    break;
                case STEP3_STORAGE:
                    changeToStep(Steps.STEP2_LOCATION);
                    break;
                case STEP4_MONITORING:
                    changeToStep(Steps.STEP3_STORAGE);
                    break;
                case STEP5_ALERTS:
                    changeToStep(Steps.STEP4_MONITORING);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Advances one step. From step 4 it moves on only for a remote location with monitoring
     * checked; in every other step 4 case checkButtonStates hides Next and shows Create Location
     * instead. Step 5 has no successor.
     */
    private class NextAction extends IconAction {
        private static final long serialVersionUID = -8826283696247447401L;

        NextAction() {
            super("Next", "next_icon_16.png", "next_highlight_icon_16.png",
                    "next_disabled_icon_16.png", "next_white_icon_16.png");
            putValue(Action.SHORT_DESCRIPTION, "Moves on to the next step.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            switch (currentStep) {
                case STEP1_NAME:
                    changeToStep(Steps.STEP2_LOCATION);
                    break;
                case STEP2_LOCATION:
                    changeToStep(Steps.STEP3_STORAGE);
                    break;
                case STEP3_STORAGE:
                    changeToStep(Steps.STEP4_MONITORING);
                    break;
                case STEP4_MONITORING:
                    if (LocationTypePanel.LocationTypes.REMOTE.equals(locationType) && activateMonitoring.isSelected()) {
                        changeToStep(Steps.STEP5_ALERTS);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a modal dialog owned by the given frame and builds the whole interface at once.
     */
    public NewLocationWizard(JFrame owner) {
        super(owner, "New Deployment Location", true);
        initGUI(owner);
    }

    /**
     * The step panels are built before the navigation buttons exist, so any checkButtonStates call
     * they trigger returns early. Only the changeToStep call at the end, after the buttons are
     * created, sets the initial button state.
     */
    private void initGUI(JFrame owner) {

        // Set frame icon and close operation:
        SwingTools.setDialogIcon(this);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Update layout to BorderLayout:
        setLayout(new BorderLayout());

        // North part with progress bar and intro text:
        JPanel headerPanel = new JPanel(new BorderLayout());
        // Receives the step labels in enum order; changeToStep later selects an index in that same
        // order.
        progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
        JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
        progressBarPanel.add(progressBar);
        headerPanel.add(progressBarPanel, BorderLayout.NORTH);

        // Intro text:
        introText = new JEditorPane("text/html", "<html>-</html>");
        introText.setEditable(false);
        ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
        hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
        introText.setEditorKit(hed);
        introText.setContentType("text/html");
        introText.setText("<html></html>");
        introText.setEditable(false);
        // Uses the dialog's background so the read-only intro reads as plain text rather than an
        // input field.
        introText.setBackground(getBackground());
        introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        headerPanel.add(introText, BorderLayout.CENTER);
        add(headerPanel, BorderLayout.NORTH);

        // Panels for all steps:
        // Step 1:
        JPanel namePanel = createNamePanel();

        // Step 2:
        JPanel locationPanel = createLocationPanel();

        // Step 3:
        JPanel storagePanel = createStoragePanel();

        // Step 4:
        JPanel monitoringPanel = createMonitoringPanel();

        // Step 5:
        JPanel alertsPanel = createAlertsPanel();

        // Main card layout panel:
        cardLayout = new CardLayout();
        // Step cards are added under their Steps names, which changeToStep passes to
        // cardLayout.show.
        mainPanel = new JPanel(cardLayout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        mainPanel.add(namePanel, Steps.STEP1_NAME.name);
        mainPanel.add(locationPanel, Steps.STEP2_LOCATION.name);
        mainPanel.add(storagePanel, Steps.STEP3_STORAGE.name);
        mainPanel.add(monitoringPanel, Steps.STEP4_MONITORING.name);
        mainPanel.add(alertsPanel, Steps.STEP5_ALERTS.name);

        // Shown by AddLocationAction while the location is being created.
        GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
        waitPanel.setTitle("Create new location - please wait...");
        mainPanel.add(waitPanel, VIEW_MAIN_WAIT);

        add(mainPanel, BorderLayout.CENTER);

        // Add buttons at the bottom of the screen:
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        prevButton = new WebButton(new PrevAction());
        buttonPanel.add(prevButton);
        nextButton = new WebButton(new NextAction());
        nextButton.setHighlighted(true);
        buttonPanel.add(nextButton);
        addLocationButton = new WebButton(new AddLocationAction());
        addLocationButton.setHighlighted(true);
        addLocationButton.setVisible(false);
        buttonPanel.add(addLocationButton);
        add(buttonPanel, BorderLayout.SOUTH);

        // Finish:
        pack();
        // The fixed size replaces whatever size pack computed from the preferred sizes.
        setSize(new Dimension(960, 720));
        setLocationRelativeTo(owner);
        // Sets currentStep and the first intro text; checkButtonStates then disables Back and
        // keeps Next disabled until a valid name is typed.
        changeToStep(Steps.STEP1_NAME);

        // Set default button:
        SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);

        // Focus on first step:
        nameField.requestFocusInWindow();

    }

    // Creates the new deployment location entry from the wizard inputs:
    private void createNewDeploymentLocation() {
        if (!finished) {
            result = null;
        } else {
            result = new DeploymentLocation(repositoryTree.getSelectedEntry().getLocation(), nameField.getText(),
                    descriptionField.getText(), activateMonitoring.isSelected(), monitoringConnectionInfoList.getSelectedValue(),
                    activateEmails.isSelected(), emailsConnectionInfoList.getSelectedValue(),
                    LocationTypePanel.LocationTypes.REMOTE.equals(locationType));
        }
    }

    /**
     * Returns null unless Create Location was pressed, for example after the window was closed
     * from the title bar.
     */
    public DeploymentLocation getDeploymentLocation() {
        if (!finished) {
            return null;
        }
        return result;
    }

    /**
     * Changes to the given step, i.e. shows the view panel, the corresponding progress step, and
     * shows the intro text of that step.
     */
    private void changeToStep(Steps newStep) {
        int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
        progressBar.setCurrentStep(newIndex);
        cardLayout.show(mainPanel, newStep.name);
        introText.setText("<html>" + newStep.info + "</html>");
        currentStep = newStep;
        checkButtonStates();
    }

    /**
     * Two label and field rows: a label with RELATIVE width followed by a field with REMAINDER
     * width shares one row, and the field takes all extra width.
     */
    private JPanel createNamePanel() {
        JPanel namePanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 0, 10);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 0.0;

        JLabel nameLabel = new JLabel("Name: ");
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        nameLabel.setToolTipText("Please specify a name for this deployment location.");
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        namePanel.add(nameLabel, c);

        nameField = new FilterTextField(60);
        nameField.setToolTipText("Enter a name for this deployment location here.");
        SwingTools.setPrompt("Enter Name", nameField);
        // Recomputes the buttons on every key release. Enter moves on only when the trimmed name
        // is valid, using the same 1 to 255 rule as checkButtonStates.
        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                boolean entryValid = nameField.getText().trim().length() > 0
                        && nameField.getText().trim().length() < DEPLOYMENT_LOCATION_NAME_MAX_LENGTH;
                checkButtonStates();
                if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    nextButton.doClick();
                }
            }
        });

        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        namePanel.add(nameField, c);

        JLabel descriptionLabel = new JLabel("Description: ");
        descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(Font.BOLD));
        descriptionLabel.setToolTipText("Please enter an optional description for this deployment location.");
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        namePanel.add(descriptionLabel, c);

        descriptionField = new FilterTextField(60);
        descriptionField.setToolTipText("Enter a description for this deployment location here.");
        SwingTools.setPrompt("Enter Description (Optional)", descriptionField);
        // The description is optional, so on Enter the check looks only at the name field's
        // validity.
        descriptionField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                checkButtonStates();
                boolean entryValid = nameField.getText().trim().length() > 0
                        && nameField.getText().trim().length() < DEPLOYMENT_LOCATION_NAME_MAX_LENGTH;
                if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    nextButton.doClick();
                }
            }
        });
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        namePanel.add(descriptionField, c);

        // A last row with full vertical weight takes up the spare height and keeps both rows at
        // the top.
        c.weighty = 1.0;
        namePanel.add(Box.createVerticalGlue(), c);

        namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return namePanel;
    }

    /**
     * A 3 by 2 grid with 40 pixel gaps; two empty panels fill the first row and two more the last
     * row, so with two location types the type panels sit in the middle row. The warning box below
     * is shown by checkButtonStates.
     */
    private JPanel createLocationPanel() {
        JPanel locationPanel = new JPanel(new BorderLayout());
        locationPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        JPanel locationGrid = new JPanel(new GridLayout(3, 2, 40, 40));
        locationGrid.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
        locationPanel.add(locationGrid, BorderLayout.CENTER);
        // Made visible by checkButtonStates when a non-local type is chosen but no
        // RemoteRepository is registered.
        locationInfoBox = new InfoBox("");
        locationInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR, InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
        locationInfoBox.setText("You need a SolreVex AI Hub repository in order to use remote locations!");
        locationInfoBox.setVisible(false);
        locationPanel.add(locationInfoBox, BorderLayout.SOUTH);

        locationGrid.add(new JPanel());
        locationGrid.add(new JPanel());

        // Stores the clicked type, marks only the matching panel as selected and re-evaluates the
        // buttons. The double-click check comes after that, so a double-click on a type that
        // cannot be used leaves Next disabled and does not advance.
        LocationTypeListener locationTypeListener = (callbackValue, e) -> {
            locationType = callbackValue;
            for (LocationTypePanel panel : locationTypePanels) {
                panel.setSelected(panel.getType().equals(callbackValue));
            }
            checkButtonStates();
            if (nextButton.isEnabled() && e.getClickCount() == 2) {
                nextButton.doClick();
            }
        };

        // Adds one panel per LocationTypes value, in enum order, to the grid and to the selection
        // list.
        for (LocationTypePanel.LocationTypes type : LocationTypePanel.LocationTypes.values()) {
            LocationTypePanel locationTypePanel = new LocationTypePanel(locationTypeListener, type);
            locationGrid.add(locationTypePanel);
            locationTypePanels.add(locationTypePanel);
        }

        locationGrid.add(new JPanel());
        locationGrid.add(new JPanel());

        return locationPanel;
    }

    @SuppressWarnings("unchecked")
    private JPanel createStoragePanel() {
        JPanel storageMainPanel = new JPanel(new BorderLayout());

        JPanel storagePanel = new JPanel(new BorderLayout());
        storageMainPanel.add(storagePanel, BorderLayout.CENTER);
        repositoryTree = new RepositoryTree(null, false, true, false, Color.WHITE);
        repositoryTree.setToolTipText("Select an empty folder in which all deployments will be stored.  You can create new folders " +
                "by right-clicking on a folder.");
        // Single selection keeps getSelectedEntry tied to one entry, which validation, result
        // creation and the connection filter all rely on.
        repositoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ExtendedJScrollPane repositoryTreePane = new ExtendedJScrollPane(repositoryTree);
        repositoryTreePane.getViewport().setBackground(Color.WHITE);
        repositoryTreePane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 10, 0),
                BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHT_COLOR)));
        storagePanel.add(repositoryTreePane, BorderLayout.CENTER);
        storageInfoBox = new InfoBox("");
        storageInfoBox.setVisible(false);
        storagePanel.add(storageInfoBox, BorderLayout.SOUTH);

        // Update button states when something in the repository tree was changed:
        repositoryTree.addTreeSelectionListener(e -> checkButtonStates());
        // A double-click moves on only when the clicked entry passes the full storage check, which
        // also refreshes the warning box.
        repositoryTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (checkIfStorageIsCorrect(storageInfoBox)) {
                        nextButton.doClick();
                    }
                }
            }
        });

        // Buttons for repository tree:
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        storageMainPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton createFolderButton = new JButton("Create New Folder");
        CreateFolderAction createFolderAction = null;
        // Reuses the tree's own create-folder action, taking the first CreateFolderAction found,
        // so the button creates folders the same way as the tree's context menu.
        for (AbstractRepositoryAction repoAction : repositoryTree.getAllActions()) {
            if (repoAction instanceof CreateFolderAction) {
                createFolderAction = (CreateFolderAction) repoAction;
                break;
            }
        }
        CreateFolderAction finalCreateFolderAction = createFolderAction;
        createFolderButton.addActionListener(e -> {
            if (finalCreateFolderAction != null) {
                finalCreateFolderAction.loggedActionPerformed(e);
            }
        });
        buttonPanel.add(createFolderButton);
        // enable() re-evaluates the action against the current tree selection, and the button
        // copies its state; if the tree offers no such action, the button is hidden.
        if (finalCreateFolderAction != null) {
            repositoryTree.addTreeSelectionListener(e -> {
                finalCreateFolderAction.enable();
                createFolderButton.setEnabled(finalCreateFolderAction.isEnabled());
            });
            finalCreateFolderAction.enable();
            createFolderButton.setEnabled(finalCreateFolderAction.isEnabled());
        } else {
            createFolderButton.setVisible(false);
        }
        return storageMainPanel;
    }

    /**
     * Returns the outer card panel, not the form, so updateMonitoringConnections can switch
     * between the loading view and the connection list.
     */
    private JPanel createMonitoringPanel() {

        monitoringConnectionLayout = new CardLayout();
        monitoringConnectionPanel = new JPanel(monitoringConnectionLayout);
        GeneralLoadingPanel connectionWaitPanel = new GeneralLoadingPanel();
        connectionWaitPanel.setTitle("Refreshing Connections...");
        monitoringConnectionPanel.add(connectionWaitPanel, VIEW_CONNECTION_WAIT);

        JPanel monitoringPanel = new JPanel(new GridBagLayout());
        monitoringConnectionPanel.add(monitoringPanel, VIEW_CONNECTION_LIST);
        monitoringConnectionLayout.show(monitoringConnectionPanel, VIEW_CONNECTION_LIST);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 0, 10);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 0.0;

        // Unchecked by default; the connection controls below start disabled to match, because the
        // item listener only reacts to later changes.
        activateMonitoring = new JCheckBox("Activate Monitoring?", false);
        activateMonitoring.setToolTipText("Please specify if monitoring should be activated for the models deployed in this location.");
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(activateMonitoring, c);

        Box labelBox = new Box(BoxLayout.Y_AXIS);

        JLabel connectionLabel = new JLabel("Select Database Connection: ");
        connectionLabel.setFont(connectionLabel.getFont().deriveFont(Font.BOLD));
        connectionLabel.setToolTipText("Please select a database connection from your repositories.");
        connectionLabel.setEnabled(false);
        labelBox.add(connectionLabel);
        labelBox.add(Box.createVerticalGlue());
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        monitoringPanel.add(labelBox, c);

        monitoringConnectionInfoList = new JList<>();
        monitoringConnectionInfoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        monitoringConnectionInfoListModel = new DefaultListModel<>();
        monitoringConnectionInfoList.setModel(monitoringConnectionInfoListModel);
        monitoringConnectionInfoList.setCellRenderer(new ConnectionInfoRenderer(monitoringConnectionInfoList));
        // Next on a remote location, and Create Location on a local one, depend on a connection
        // being selected, so each selection change re-evaluates the buttons.
        monitoringConnectionInfoList.addListSelectionListener(e -> checkButtonStates());
        ExtendedJScrollPane listPane = new ExtendedJScrollPane(monitoringConnectionInfoList);
        listPane.setBorder(null);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(listPane, c);

        JPanel emptyPanel = new JPanel();
        emptyPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 10, 0));
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        monitoringPanel.add(emptyPanel, c);

        JButton refreshButton = new JButton("Refresh Connections");
        // In the search query syntax a colon separates field and value, so the backslash, written
        // twice in the Java string, escapes the colon inside the connection type value.
        refreshButton.addActionListener(e -> updateMonitoringConnections("jdbc_connectors\\:jdbc", monitoringConnectionInfoListModel,
                monitoringConnectionInfoList, monitoringConnectionPanel, monitoringConnectionLayout));

        JButton addConnectionButton = new JButton("Add New Connection...");
        // Opens the connection creation flow and then runs the search again, which clears the list
        // and its selection.
        addConnectionButton.addActionListener(e -> {
            CreateConnectionAction.createConnection(null);
            updateMonitoringConnections("jdbc_connectors\\:jdbc", monitoringConnectionInfoListModel,
                    monitoringConnectionInfoList, monitoringConnectionPanel, monitoringConnectionLayout);
        });

        JButton showConnectionInfoButton = new JButton("Show Connection Info...");
        // Resolves the selected connection's repository location to its entry and opens the
        // information dialog. A lookup failure is logged and no dialog is shown.
        showConnectionInfoButton.addActionListener(e -> {
            ConnectionInfo connectionInfo = monitoringConnectionInfoList.getSelectedValue();
            if (connectionInfo != null) {
                RepositoryLocation repositoryLocation = connectionInfo.getRepositoryLocation();
                if (repositoryLocation != null) {
                    ConnectionEntry connEntry = null;
                    try {
                        connEntry = (ConnectionEntry) repositoryLocation.locateData();
                    } catch (RepositoryException e1) {
                        LogService.getRoot().log(Level.WARNING, "Cannot retrieve information for connection: " + e1.getMessage(), e1);
                    }
                    if (connEntry != null) {
                        OpenAction.showConnectionInformationDialog(connEntry);
                    }
                }
            }
        });
        showConnectionInfoButton.setEnabled(false);
        // Enabled only while a connection is selected.
        monitoringConnectionInfoList.addListSelectionListener(e -> showConnectionInfoButton.setEnabled(monitoringConnectionInfoList.getSelectedValue() != null));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        buttonPanel.add(addConnectionButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        buttonPanel.add(showConnectionInfoButton);
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(buttonPanel, c);

        monitoringPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        // Initial disabled state matching the unchecked box; the item listener below only fires
        // when the box changes.
        connectionLabel.setEnabled(false);
        monitoringConnectionInfoList.setEnabled(false);
        refreshButton.setEnabled(false);
        addConnectionButton.setEnabled(false);

        // Update corresponding options:
        activateMonitoring.addItemListener(e -> {
            connectionLabel.setEnabled(activateMonitoring.isSelected());
            monitoringConnectionInfoList.setEnabled(activateMonitoring.isSelected());
            refreshButton.setEnabled(activateMonitoring.isSelected());
            addConnectionButton.setEnabled(activateMonitoring.isSelected());
            checkButtonStates();
            if (activateMonitoring.isSelected()) {
                updateMonitoringConnections("jdbc_connectors\\:jdbc", monitoringConnectionInfoListModel,
                        monitoringConnectionInfoList, monitoringConnectionPanel, monitoringConnectionLayout);
            }
        });

        return monitoringConnectionPanel;

    }

    /**
     * Same layout and behaviour as the monitoring step, but for Send Mail connections and the
     * email checkbox; the local variable named monitoringPanel here holds the alerts form.
     */
    private JPanel createAlertsPanel() {
        emailsConnectionLayout = new CardLayout();
        emailsConnectionPanel = new JPanel(emailsConnectionLayout);
        GeneralLoadingPanel connectionWaitPanel = new GeneralLoadingPanel();
        connectionWaitPanel.setTitle("Refreshing Connections...");
        emailsConnectionPanel.add(connectionWaitPanel, VIEW_CONNECTION_WAIT);

        JPanel monitoringPanel = new JPanel(new GridBagLayout());
        emailsConnectionPanel.add(monitoringPanel, VIEW_CONNECTION_LIST);
        emailsConnectionLayout.show(emailsConnectionPanel, VIEW_CONNECTION_LIST);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 0, 10);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 0.0;

        activateEmails = new JCheckBox("Activate Emails for Alerts?", false);
        activateEmails.setToolTipText("Please specify if email sending for alerts should be activated for the deployments in this location.");
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(activateEmails, c);

        Box labelBox = new Box(BoxLayout.Y_AXIS);

        JLabel connectionLabel = new JLabel("Select Send Mail Connection: ");
        connectionLabel.setFont(connectionLabel.getFont().deriveFont(Font.BOLD));
        connectionLabel.setToolTipText("Please select a Send Mail connection from your repositories.");
        connectionLabel.setEnabled(false);
        labelBox.add(connectionLabel);
        labelBox.add(Box.createVerticalGlue());
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        monitoringPanel.add(labelBox, c);

        emailsConnectionInfoList = new JList<>();
        emailsConnectionInfoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        emailsConnectionInfoListModel = new DefaultListModel<>();
        emailsConnectionInfoList.setModel(emailsConnectionInfoListModel);
        emailsConnectionInfoList.setCellRenderer(new ConnectionInfoRenderer(emailsConnectionInfoList));
        emailsConnectionInfoList.addListSelectionListener(e -> checkButtonStates());
        ExtendedJScrollPane listPane = new ExtendedJScrollPane(emailsConnectionInfoList);
        listPane.setBorder(null);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(listPane, c);

        JPanel emptyPanel = new JPanel();
        emptyPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 10, 0));
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        monitoringPanel.add(emptyPanel, c);

        JButton refreshButton = new JButton("Refresh Connections");
        // Same escaping as for the database connections: the backslash escapes the colon in the
        // query value.
        refreshButton.addActionListener(e -> updateMonitoringConnections("core\\:mail_send", emailsConnectionInfoListModel,
                emailsConnectionInfoList, emailsConnectionPanel, emailsConnectionLayout));

        JButton addConnectionButton = new JButton("Add New Connection...");
        addConnectionButton.addActionListener(e -> {
            CreateConnectionAction.createConnection(null);
            updateMonitoringConnections("core\\:mail_send", emailsConnectionInfoListModel,
                    emailsConnectionInfoList, emailsConnectionPanel, emailsConnectionLayout);
        });

        JButton showConnectionInfoButton = new JButton("Show Connection Info...");
        showConnectionInfoButton.addActionListener(e -> {
            ConnectionInfo connectionInfo = emailsConnectionInfoList.getSelectedValue();
            if (connectionInfo != null) {
                RepositoryLocation repositoryLocation = connectionInfo.getRepositoryLocation();
                if (repositoryLocation != null) {
                    ConnectionEntry connEntry = null;
                    try {
                        connEntry = (ConnectionEntry) repositoryLocation.locateData();
                    } catch (RepositoryException e1) {
                        LogService.getRoot().log(Level.WARNING, "Cannot retrieve information for connection: " + e1.getMessage(), e1);
                    }
                    if (connEntry != null) {
                        OpenAction.showConnectionInformationDialog(connEntry);
                    }
                }
            }
        });
        showConnectionInfoButton.setEnabled(false);
        emailsConnectionInfoList.addListSelectionListener(e -> showConnectionInfoButton.setEnabled(emailsConnectionInfoList.getSelectedValue() != null));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        buttonPanel.add(addConnectionButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        buttonPanel.add(showConnectionInfoButton);
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        monitoringPanel.add(buttonPanel, c);

        monitoringPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        connectionLabel.setEnabled(false);
        emailsConnectionInfoList.setEnabled(false);
        refreshButton.setEnabled(false);
        addConnectionButton.setEnabled(false);

        // Update corresponding options:
        activateEmails.addItemListener(e -> {
            connectionLabel.setEnabled(activateEmails.isSelected());
            emailsConnectionInfoList.setEnabled(activateEmails.isSelected());
            refreshButton.setEnabled(activateEmails.isSelected());
            addConnectionButton.setEnabled(activateEmails.isSelected());
            checkButtonStates();
            if (activateEmails.isSelected()) {
                updateMonitoringConnections("core\\:mail_send", emailsConnectionInfoListModel,
                        emailsConnectionInfoList, emailsConnectionPanel, emailsConnectionLayout);
            }
        });

        return emailsConnectionPanel;
    }

    /**
     * Used by both connection steps, with the type string and the list widgets as parameters. It
     * first clears the model and selection and shows the loading card, and the checkButtonStates
     * call then disables Next or Create while nothing is selected. The worker searches in the
     * background, and done() fills the list and shows it again.
     */
    private void updateMonitoringConnections(String typeString, DefaultListModel<ConnectionInfo> listModel,
                                             JList<ConnectionInfo> list, JPanel connectionPanel,
                                             CardLayout connectionLayout) {
        listModel.clear();
        list.setSelectedIndices(new int[] {});
        connectionLayout.show(connectionPanel, VIEW_CONNECTION_WAIT);
        checkButtonStates();

        MultiSwingWorker<Void, Void> updateWorker = new MultiSwingWorker<Void, Void>() {

            // Each refresh creates its own worker with its own buffer; doInBackground fills it and
            // done() copies it into the shared list model.
            private List<ConnectionInfo> results = new LinkedList<>();

            @Override
            protected Void doInBackground() {

                try {

                    results.clear();

                    // Perform search request:
                    GlobalSearchResultBuilder globalSearchResultBuilder = new GlobalSearchResultBuilder(
                            "type: connection AND connection_type:" + typeString);
                    GlobalSearchResult globalSearchResult = null;
                    try {
                        globalSearchResult = globalSearchResultBuilder.runSearch();
                    } catch (ParseException e) {
                        LogService.getRoot().log(Level.WARNING, "Cannot find connections in repositories: " + e.getMessage(), e);
                    }

                    // Has results?
                    if (globalSearchResult != null) {
                        List<Document> resultDocuments = globalSearchResult.getResultDocuments();

                        // All result documents:
                        for (Document doc : resultDocuments) {

                            // Get name:
                            String name = doc.getField("name").stringValue();

                            // Get location:
                            RepositoryLocation repositoryLocation = null;
                            try {
                                repositoryLocation = RepositoryGlobalSearch
                                        .getRepositoryLocationForDocument(doc);
                            } catch (MalformedRepositoryLocationException e) {
                                LogService.getRoot().log(Level.WARNING, "Cannot create repository location for connection: " + e.getMessage(), e);

                            }
                            if (repositoryLocation != null) {
                                Repository repository = null;
                                Repository storageRepository = null;

                                // Check if the connection is in the same repository as the storage folder:
                                try {
                                    repository = repositoryLocation.getRepository();
                                    storageRepository = repositoryTree.getSelectedEntry().getLocation().getRepository();
                                } catch (RepositoryException e) {
                                    LogService.getRoot().log(Level.WARNING, "Cannot check for repository equivalence for connection: " + e.getMessage(), e);
                                }
                                if (repository != null && storageRepository != null &&
                                        repository.getName().equals(storageRepository.getName())) {
                                    results.add(new ConnectionInfo(name, repositoryLocation));
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    LogService.getRoot().log(Level.WARNING, "Problem when fetching connections: " + e.getMessage(), e);
                }

                return null;
            }

            // Adds the collected connections, switches back to the list card and re-evaluates the
            // buttons, which stay disabled until the user selects an entry.
            @Override
            public void done() {
                for (ConnectionInfo connectionInfo : results) {
                    listModel.addElement(connectionInfo);
                }
                connectionLayout.show(connectionPanel, VIEW_CONNECTION_LIST);
                checkButtonStates();
            }
        };
        updateWorker.execute();
    }


    /**
     * Clears the previous warning, then applies the checks in order and stops at the first
     * failure, showing its warning. Repository exceptions also return false, but show no message.
     * For a local type, a folder in a remote or versioned repository is rejected; for a remote
     * type, the folder must be in a remote repository. Then the repository root, read-only
     * entries, non-folders and non-empty folders are rejected.
     */
    private boolean checkIfStorageIsCorrect(InfoBox bottomInfoBox) {
        bottomInfoBox.setText("");
        bottomInfoBox.setVisible(false);
        Entry entry = repositoryTree.getSelectedEntry();
        if (entry == null) {
            return false;
        }
        RepositoryLocation repositoryLocation = entry.getLocation();

        // For a local type, the chosen repository is compared with every remote repository and
        // then every versioned repository, and any match is rejected.
        if (LocationTypePanel.LocationTypes.LOCAL.equals(locationType)) {
            try {
                // Check if it is in a remote repository:
                for (Repository repo : RepositoryManager.getInstance(null).getRemoteRepositories()) {
                    if (repo.equals(repositoryLocation.getRepository())) {
                        bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                                InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                        bottomInfoBox.setText("Please select a folder in a local repository.");
                        bottomInfoBox.setVisible(true);
                        return false;
                    }
                }
                // Check if it is in a versioned repository:
                for (VersionedServerRepository repo : VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories()) {
                    if (repo.equals(repositoryLocation.getRepository())) {
                        bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                                InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                        bottomInfoBox.setText("Please select a folder in a local repository.");
                        bottomInfoBox.setVisible(true);
                        return false;
                    }
                }
            } catch (RepositoryException e) {
                return false;
            }
        }

        // For a remote type, the opposite rule applies: the repository must equal one of the
        // registered remote repositories.
        if (LocationTypePanel.LocationTypes.REMOTE.equals(locationType)) {
            try {
                boolean remote = false;
                // Check if it is in a remote repository:
                for (Repository repo : RepositoryManager.getInstance(null).getRemoteRepositories()) {
                    if (repo.equals(repositoryLocation.getRepository())) {
                        remote = true;
                        break;
                    }
                }
                if (!remote) {
                    bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                            InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                    bottomInfoBox.setText("Please select a folder in the repository of a SolreVex AI Hub - versioned projects are not supported.");
                    bottomInfoBox.setVisible(true);
                    return false;
                }
            } catch (RepositoryException e) {
                return false;
            }
        }
        try {
            // An entry whose location equals its repository's own location is the repository root,
            // which is not accepted as storage.
            if (entry.getLocation().equals(entry.getLocation().getRepository().getLocation())) {
                bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                        InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                bottomInfoBox.setText("Please select a folder instead of the repository root.");
                bottomInfoBox.setVisible(true);
                return false;
            }
        } catch (RepositoryException e) {
            return false;
        }
        if (entry.isReadOnly()) {
            bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                    InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
            bottomInfoBox.setText("Please select a folder in which you can write.");
            bottomInfoBox.setVisible(true);
            return false;
        }
        // Only entries whose type string is exactly folder pass.
        if (!"folder".equals(entry.getType())) {
            bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                    InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
            bottomInfoBox.setText("Please select a folder.");
            bottomInfoBox.setVisible(true);
            return false;
        }
        if (entry instanceof Folder) {
            Folder folder = (Folder) entry;
            try {
                // Counts data entries plus subfolders; a folder with no data entries and one
                // subfolder gives 0 + 1 = 1 and is rejected.
                if (folder.getDataEntries().size() + folder.getSubfolders().size() > 0) {
                    bottomInfoBox.setColors(InfoBox.DEFAULT_WARNING_TEXT_COLOR,
                            InfoBox.DEFAULT_WARNING_BACKGROUND_COLOR);
                    bottomInfoBox.setText("Folder must be empty.");
                    bottomInfoBox.setVisible(true);
                    return false;
                }
            } catch (RepositoryException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks all states of all buttons and inputs and decides which navigation buttons are shown and enabled.
     */
    private void checkButtonStates() {
        if (prevButton == null || nextButton == null || addLocationButton == null) {
            return;
        }
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        nextButton.setVisible(true);
        addLocationButton.setVisible(false);

        if (Steps.STEP1_NAME.equals(currentStep)) {
            prevButton.setEnabled(false);
            boolean entryValid = nameField.getText().trim().length() > 0
                    && nameField.getText().trim().length() < DEPLOYMENT_LOCATION_NAME_MAX_LENGTH;
            nextButton.setEnabled(entryValid);
        }

        if (Steps.STEP2_LOCATION.equals(currentStep)) {
            // Next stays disabled until a type is picked. A non-local type needs at least one
            // registered remote repository that is a RemoteRepository instance; otherwise the
            // warning shows and Next stays disabled.
            nextButton.setEnabled(false);
            if (locationType != null) {
                if (!locationType.equals(LocationTypePanel.LocationTypes.LOCAL)) {
                    RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
                    boolean remoteAvailable = false;
                    for (Repository repository : repositoryManager.getRemoteRepositories()) {
                        if (repository instanceof RemoteRepository) {
                            remoteAvailable = true;
                            break;
                        }
                    }
                    if (remoteAvailable) {
                        locationInfoBox.setVisible(false);
                        nextButton.setEnabled(true);
                    } else {
                        locationInfoBox.setVisible(true);
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(true);
                    locationInfoBox.setVisible(false);
                }
            }
        }

        if (Steps.STEP3_STORAGE.equals(currentStep)) {
            // This reruns the full storage check, including the folder emptiness lookup, on every
            // call while step 3 is shown.
            nextButton.setEnabled(checkIfStorageIsCorrect(storageInfoBox));
        }

        // A remote location with monitoring needs a selected connection to reach step 5. A remote
        // location without monitoring finishes here with Create enabled. A local location always
        // finishes here, and Create is enabled if monitoring is off or a connection is selected.
        if (Steps.STEP4_MONITORING.equals(currentStep)) {
            if (LocationTypePanel.LocationTypes.REMOTE.equals(locationType)) {
                if (activateMonitoring.isSelected()) {
                    nextButton.setEnabled(monitoringConnectionInfoList.getSelectedValue() != null);
                } else {
                    nextButton.setVisible(false);
                    addLocationButton.setVisible(true);
                    addLocationButton.setEnabled(true);
                }
            } else {
                nextButton.setVisible(false);
                addLocationButton.setVisible(true);
                addLocationButton.setEnabled(!activateMonitoring.isSelected() || monitoringConnectionInfoList.getSelectedValue() != null);
            }
        }

        // Email sending is optional: Create is disabled only when emails are checked but no mail
        // connection is selected.
        if (Steps.STEP5_ALERTS.equals(currentStep)) {
            nextButton.setVisible(false);
            addLocationButton.setVisible(true);
            addLocationButton.setEnabled(!activateEmails.isSelected() || emailsConnectionInfoList.getSelectedValue() != null);
        }

        // An enabled Next becomes the Enter target and takes focus, except on step 1, where focus
        // stays in the text fields.
        if (nextButton.isEnabled()) {
            SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);
            if (!Steps.STEP1_NAME.equals(currentStep)) {
                nextButton.requestFocusInWindow();
            }
        }

        // On steps 4 and 5, an enabled Create Location button takes over Enter.
        if ((Steps.STEP4_MONITORING.equals(currentStep) || Steps.STEP5_ALERTS.equals(currentStep))
                && addLocationButton.isEnabled()) {
            SwingUtilities.getRootPane(addLocationButton).setDefaultButton(addLocationButton);
        }

    }


}
