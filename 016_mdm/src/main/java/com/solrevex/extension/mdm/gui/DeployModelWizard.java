/*
 * A modal three-step dialog collects a model name with an optional description, a deployment
 * location, and a target deployment whose model type matches the given process type. A CardLayout
 * shows one panel per step, and changeToStep keeps the progress bar, the intro text and
 * currentStep in step with each other. PrevAction and NextAction branch on currentStep and toggle
 * which buttons are visible and enabled. Entering the last step loads the chosen location's
 * deployments on a MultiSwingWorker, and its done method refills the deployment chooser. Only Add
 * Model sets finished, so getDeploymentSettings returns the entered values after the dialog closes
 * and null otherwise.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationListener;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.gui.actions.AddDeploymentAction;
import com.solrevex.extension.mdm.gui.actions.AddDeploymentCallback;
import com.solrevex.extension.mdm.gui.actions.ConnectDeploymentLocationAction;
import com.solrevex.extension.mdm.gui.actions.NewDeploymentLocationAction;
import com.solrevex.extension.mdm.gui.overview.DeploymentLocationsRenderer;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DeployModelWizard extends JDialog implements AddDeploymentCallback {

	private static final long serialVersionUID = 5990270876550248939L;

	/**
	 * The name field's key listener accepts a trimmed length from 1 to 255, so a name of exactly
	 * 256 characters keeps Next disabled.
	 */
	public static final int MODEL_NAME_MAX_LENGTH = 256;
	private static final String NAME_INTRO = "Please specify a name for this model. You may also want to add a description.";
	private static final String LOCATION_INTRO = "You have to choose a deployment location or create a new one if this is your first deployment.  Remote deployment locations require SolreVex AI Hub and allow to integrate the model via web services.";
	private static final String DEPLOYMENT_INTRO = "Select the deployments folder this model should be added to.  Each deployment can only contain one active model but can also have additional inactive or challenger models.";

	private MultiStepProgressBar progressBar;
	private WebButton prevButton, nextButton, addModelButton;
	private CardLayout cardLayout;
	private JPanel mainPanel;
	private JEditorPane introText;

	/**
	 * Declaration order gives the progress bar indices 0, 1 and 2, and each display name also
	 * serves as the CardLayout key of its panel.
	 */
	enum Steps {
		STEP1_NAME("Name", NAME_INTRO),
		STEP2_LOCATION("Location", LOCATION_INTRO),
		STEP3_DEPLOYMENT("Deployment", DEPLOYMENT_INTRO);

		private String name;
		private String info;

		private Steps(String name, String info) {
			this.name = name;
			this.info = info;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Returns the display names in declaration order, {"Name", "Location", "Deployment"},
		 * which become the progress bar labels.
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
	 * Assigned only in changeToStep; both navigation actions decide what to do from this value.
	 */
	private Steps currentStep;

	private JTextField nameField, descriptionField;
	private JComboBox<DeploymentLocation> locationChooser;
	private JComboBox<Deployment> deploymentChooser;
	private JButton addDeploymentButton;

	/**
	 * Only AddModelAction sets this to true, so closing the window any other way leaves it false
	 * and getDeploymentSettings returns null.
	 */
	private boolean finished = false;

	/**
	 * Deployments whose model type does not equal this value are left out of the deployment
	 * chooser.
	 */
	private AnalyticsProcess.ProcessType modelType;

	/**
	 * Sets finished before hiding and disposing, so code waiting on the modal dialog can read the
	 * settings once it returns.
	 */
	private class AddModelAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		private AddModelAction() {
			super("Add Model", "add_data_icon_16.png", "add_data_highlight_icon_16.png", "add_data_disabled_icon_16.png",
					"add_data_white_icon_16.png");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			finished = true;
			setVisible(false);
			dispose();
		}
	}

	private class PrevAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		PrevAction() {
			super("Back", "back_icon_16.png", "back_highlight_icon_16.png", "back_disabled_icon_16.png",
					"back_white_icon_16.png");
			this.putValue(Action.SHORT_DESCRIPTION,
					"Returns to the previous step.");
		}

		/**
		 * Puts the buttons in their common state first, then the switch adjusts them for the step
		 * being left; only the two later steps have an earlier step to return to.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setVisible(true);
			addModelButton.setVisible(false);
			switch (currentStep) {
				case STEP2_LOCATION:
					changeToStep(Steps.STEP1_NAME);
					// The first step has nothing before it, so Back is disabled again after the
					// blanket enable above.
					prevButton.setEnabled(false);
					break;
				case STEP3_DEPLOYMENT:
					changeToStep(Steps.STEP2_LOCATION);
					break;
			}
		}
	}

	private class NextAction extends IconAction {

		private static final long serialVersionUID = -8826283696247447401L;

		NextAction() {
			super("Next", "next_icon_16.png", "next_highlight_icon_16.png", "next_disabled_icon_16.png",
					"next_white_icon_16.png");
			this.putValue(Action.SHORT_DESCRIPTION,
					"Moves on to the next step.");
		}

		/**
		 * Resets the buttons first, then moves forward from the current step; the last step has no
		 * case because Add Model replaces Next there.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			nextButton.setVisible(true);
			addModelButton.setVisible(false);
			switch (currentStep) {
				case STEP1_NAME:
					changeToStep(Steps.STEP2_LOCATION);
					DeploymentLocationManager manager = DeploymentLocationManager.getInstance();
					// With zero locations, Next stays disabled until the location listener
					// registered in createLocationPanel reports an added location.
					boolean locationExisting = manager.getAllLocations().size() > 0;
					nextButton.setEnabled(locationExisting);
					if (locationExisting) {
						nextButton.requestFocusInWindow();
						SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);
					}
					break;
				case STEP2_LOCATION:
					// Starts an asynchronous reload for the selected location; null means no new
					// deployment needs to be preselected.
					updateDeployments((DeploymentLocation) locationChooser.getSelectedItem(), null);
					changeToStep(Steps.STEP3_DEPLOYMENT);
					nextButton.setVisible(false);
					addModelButton.setVisible(true);
					// done in the worker runs this same check again once the freshly loaded list
					// is in place.
					boolean deploymentsExisting = deploymentChooser.getModel().getSize() > 0;
					if (deploymentsExisting) {
						addModelButton.requestFocusInWindow();
						SwingUtilities.getRootPane(addModelButton).setDefaultButton(addModelButton);
					}
					break;
			}
		}
	}

	/**
	 * modelName may be null, in which case the name field starts empty and Next stays disabled
	 * until a valid name is typed.
	 */
	public DeployModelWizard(JFrame owner, String modelName, AnalyticsProcess.ProcessType modelType) {
		super(owner, "Deploy Model", true);
		this.modelType = modelType;
		initGUI(owner, modelName);
	}

	private void initGUI(JFrame owner, String modelName) {
		SwingTools.setDialogIcon(this);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.setLayout(new BorderLayout());

		JPanel headerPanel = new JPanel(new BorderLayout());
		// The segment labels come from the step names, so the segment indices line up with the
		// Steps ordinals used by changeToStep.
		progressBar = new MultiStepProgressBar(Steps.getNames(), ChartTools.HIGHLIGHT_COLOR);
		JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBarPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 20, 20));
		progressBarPanel.add(progressBar);
		headerPanel.add(progressBarPanel, BorderLayout.NORTH);

		introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit editorKit = new ExtendedHTMLEditorKit();
		editorKit.setStyleSheet(StylesheetProvider.updateStyleSheet(editorKit.getStyleSheet()));
		introText.setEditorKit(editorKit);
		introText.setContentType("text/html");
		introText.setText("<html></html>");
		introText.setEditable(false);
		// Matching the dialog background makes the intro look like plain text rather than an input
		// field.
		introText.setBackground(this.getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);

		this.add(headerPanel, BorderLayout.NORTH);

		JPanel namePanel = createNamePanel(modelName);
		JPanel locationPanel = createLocationPanel();
		JPanel deploymentPanel = createDeploymentPanel();

		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		// Each card is keyed by its step's display name, which is the key changeToStep passes to
		// cardLayout.show.
		mainPanel.add(namePanel, Steps.STEP1_NAME.name);
		mainPanel.add(locationPanel, Steps.STEP2_LOCATION.name);
		mainPanel.add(deploymentPanel, Steps.STEP3_DEPLOYMENT.name);
		this.add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

		prevButton = new WebButton(new PrevAction());
		// Back has nowhere to go on the first step; Next starts disabled and is enabled further
		// down only when a name was supplied.
		prevButton.setEnabled(false);
		buttonPanel.add(prevButton);
		nextButton = new WebButton(new NextAction());
		nextButton.setHighlighted(true);
		nextButton.setEnabled(false);

		buttonPanel.add(nextButton);

		addModelButton = new WebButton(new AddModelAction());
		addModelButton.setHighlighted(true);
		addModelButton.setEnabled(true);
		// Hidden until the last step, where it takes the place of Next.
		addModelButton.setVisible(false);

		buttonPanel.add(addModelButton);

		this.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
		// pack lays out the components first, then the dialog is fixed at 640 by 480 pixels.
		this.setSize(new Dimension(640, 480));

		this.setLocationRelativeTo(owner);
		// Runs after the layout is built so that the progress bar, the visible card and the intro
		// text all show the first step.
		changeToStep(Steps.STEP1_NAME);
		SwingUtilities.getRootPane(nextButton).setDefaultButton(nextButton);
		nameField.requestFocusInWindow();

		// A supplied name enables Next at once; the length check only runs when a key is released
		// in the name field.
		if (modelName != null) {
			nextButton.setEnabled(true);
		}
	}

	/**
	 * Returns the field texts and the deployment currently selected in the chooser, or null when
	 * Add Model was not used.
	 */
	public ModelDeploymentSettings getDeploymentSettings() {
		if (!finished) {
			return null;
		}
		return new ModelDeploymentSettings(nameField.getText(), descriptionField.getText(),
				(Deployment) deploymentChooser.getSelectedItem());
	}

	private void changeToStep(Steps newStep) {
		// Position in declaration order, e.g. STEP3_DEPLOYMENT gives 2, which highlights the third
		// progress bar segment.
		int newIndex = Arrays.asList(Steps.values()).indexOf(newStep);
		progressBar.setCurrentStep(newIndex);
		cardLayout.show(mainPanel, newStep.name);
		introText.setText("<html>" + newStep.info + "</html>");
		currentStep = newStep;
	}

	private JPanel createNamePanel(String modelName) {
		JPanel namePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 0, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0;
		JLabel nameLabel = new JLabel("Name: ");
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		nameLabel.setToolTipText("Please specify a name for this model.");
		c.weightx = 0.0;
		// RELATIVE puts the label in the next-to-last cell so the field added with REMAINDER ends
		// the row; weightx 1.0 then gives the spare width to the field.
		c.gridwidth = GridBagConstraints.RELATIVE;
		namePanel.add(nameLabel, c);
		nameField = new FilterTextField(60);
		nameField.setToolTipText("Enter a name for this model here.");
		SwingTools.setPrompt("Enter Name", nameField);
		if (modelName != null) {
			nameField.setText(modelName);
		}
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = nameField.getText().trim().length() > 0
						&& nameField.getText().trim().length() < MODEL_NAME_MAX_LENGTH;
				nextButton.setEnabled(entryValid);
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
		descriptionLabel.setToolTipText("Please enter an optional description for this model.");
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		namePanel.add(descriptionLabel, c);
		descriptionField = new FilterTextField(60);
		descriptionField.setToolTipText("Enter a description for this model here.");
		SwingTools.setPrompt("Enter Description (Optional)", descriptionField);
		descriptionField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = nameField.getText().trim().length() > 0
						&& nameField.getText().trim().length() < MODEL_NAME_MAX_LENGTH;
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					nextButton.doClick();
				}
			}
		});
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		namePanel.add(descriptionField, c);

		// The glue takes all leftover height with weighty 1.0, which keeps the rows above pinned
		// to the top.
		c.weighty = 1.0;
		namePanel.add(Box.createVerticalGlue(), c);

		namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		return namePanel;
	}

	private JPanel createLocationPanel() {
		JPanel locationPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 0, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0;

		JPanel horiPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		locationChooser = new JComboBox<DeploymentLocation>() {

			private static final long serialVersionUID = 1009237151653293459L;

			@Override
			public Dimension getPreferredSize() {
				// Fixed width of 250 pixels and a height of at least 48 pixels, whatever the
				// renderer reports.
				return new Dimension(250, Math.max(48, super.getPreferredSize().height));
			}
		};
		locationChooser.setRenderer(new DeploymentLocationsRenderer(locationChooser));
		c.weightx = 0.0;
		horiPanel.add(locationChooser);

		DeploymentLocationManager manager = DeploymentLocationManager.getInstance();

		// Locations added through Add New or Connect arrive here; the listener reloads the list,
		// selects the new entry and enables Next whenever at least one location exists.
		manager.addListener(new DeploymentLocationListener() {

			@Override
			public void deploymentLocationAdded(DeploymentLocationManager manager, DeploymentLocation newLocation) {
				updateDeploymentLocations(manager);
				if (newLocation != null) {
					locationChooser.setSelectedItem(newLocation);
				}
				nextButton.setEnabled(manager.getAllLocations().size() != 0);
			}

			@Override
			public void deploymentLocationRemoved(DeploymentLocationManager manager,
					DeploymentLocation removedLocation) {}

			@Override
			public void deploymentLocationNewDefault(DeploymentLocationManager manager, DeploymentLocation newDefault) {}
		});

		// Fills the chooser once now; later changes come in through the listener above.
		updateDeploymentLocations(manager);

		horiPanel.add(Box.createHorizontalStrut(8));

		JButton addLocationButton = new JButton(new NewDeploymentLocationAction());
		addLocationButton.setText("Add New");
		horiPanel.add(addLocationButton);

		horiPanel.add(Box.createHorizontalStrut(8));

		JButton connectLocationButton = new JButton(new ConnectDeploymentLocationAction());
		connectLocationButton.setText("Connect");
		horiPanel.add(connectLocationButton);

		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		locationPanel.add(horiPanel, c);

		c.weighty = 1.0;
		locationPanel.add(Box.createVerticalGlue(), c);

		return locationPanel;
	}

	private JPanel createDeploymentPanel() {
		JPanel deploymentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 0, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0;

		JPanel horiPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		deploymentChooser = new JComboBox<Deployment>() {

			private static final long serialVersionUID = 1009237151653293459L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(250, super.getPreferredSize().height);
			}
		};
		c.weightx = 0.0;
		horiPanel.add(deploymentChooser);

		horiPanel.add(Box.createHorizontalStrut(8));

		// The supplier reads the location chooser at click time, so the new deployment is created
		// under the location selected at that moment; this dialog receives the result through
		// deploymentAdded.
		addDeploymentButton = new JButton(new AddDeploymentAction(
				() -> ((DeploymentLocation) locationChooser.getSelectedItem()), this));

		addDeploymentButton.setText("Add New Deployment...");
		horiPanel.add(addDeploymentButton);

		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		deploymentPanel.add(horiPanel, c);

		c.weighty = 1.0;
		deploymentPanel.add(Box.createVerticalGlue(), c);

		return deploymentPanel;
	}

	/**
	 * Rebuilds the list from scratch and selects the first entry, so an earlier selection is not
	 * kept; with no locations the chooser is disabled.
	 */
	private void updateDeploymentLocations(DeploymentLocationManager manager) {
		locationChooser.removeAllItems();
		for (DeploymentLocation loc : manager.getAllLocations()) {
			locationChooser.addItem(loc);
		}
		if (locationChooser.getItemCount() > 0) {
			locationChooser.setSelectedIndex(0);
			locationChooser.setEnabled(true);
		} else {
			locationChooser.setEnabled(false);
		}
	}

	/**
	 * Disables Add Model, the chooser and Add Deployment while loading; doInBackground fetches the
	 * deployments and done fills the widgets and enables the chooser and Add Deployment again.
	 */
	private void updateDeployments(DeploymentLocation location, Deployment newDeployment) {
		addModelButton.setEnabled(false);
		deploymentChooser.setEnabled(false);
		addDeploymentButton.setEnabled(false);

		MultiSwingWorker<Void, Void> updateDeploymentsWorker = new MultiSwingWorker<Void, Void>() {

			// Starts empty, so a null location or a failed fetch leaves the chooser empty.
			private List<Deployment> deployments = new LinkedList<>();
			private Exception exception;

			@Override
			protected Void doInBackground() {
				if (location != null) {
					try {
						deployments = location.getDeployments();
					} catch (RepositoryException e) {
						LogService.getRoot().log(Level.WARNING,
								"Cannot fetch deployments for location: " + location.getName());
						// The exception is kept so that done reports it in a dialog.
						exception = e;
					}
				}

				return null;
			}

			@Override
			public void done() {
				deploymentChooser.setEnabled(true);
				addDeploymentButton.setEnabled(true);
				deploymentChooser.removeAllItems();
				// After the error dialog, the loop still runs over the empty list, leaving the
				// chooser empty.
				if (exception != null) {
					JOptionPane.showMessageDialog(
							PluginInitModelSimulator.getMainApplicationFrame(),
							"Cannot retrieve deployments from location: " + location.getName() + "\n"
									+ exception.getMessage(),
							"Cannot Retrieve Deployments", JOptionPane.ERROR_MESSAGE);
				}
				for (Deployment d : deployments) {
					// Filters by this wizard's model type; equals is called on each deployment's
					// type.
					if (d.getModelType().equals(modelType)) {
						deploymentChooser.addItem(d);
					}
				}
				// Preselects the deployment that deploymentAdded just reported.
				if (newDeployment != null) {
					deploymentChooser.setSelectedItem(newDeployment);
				}

				boolean deploymentsExisting = deploymentChooser.getModel().getSize() > 0;
				// With no matching deployment, Add Model stays disabled and Add New Deployment is
				// the only way on.
				if (deploymentsExisting) {
					addModelButton.setEnabled(true);
					addModelButton.requestFocusInWindow();
					SwingUtilities.getRootPane(addModelButton).setDefaultButton(addModelButton);
				}
			}
		};

		updateDeploymentsWorker.execute();
	}

	/**
	 * Called back by AddDeploymentAction; reloads the new deployment's location and selects the
	 * new entry.
	 */
	@Override
	public void deploymentAdded(Deployment newDeployment) {
		updateDeployments(newDeployment.getDeploymentLocation(), newDeployment);
	}

}
