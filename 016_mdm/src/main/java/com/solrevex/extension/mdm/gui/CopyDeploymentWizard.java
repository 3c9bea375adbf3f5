/*
 * A modal dialog that creates a deployment under a different location from a given source
 * deployment. It lists every location whose absolute location differs from the source's and
 * prefills the name with the source's name. On Ok it validates the name and switches to a wait
 * card. A background worker then looks the name up in the chosen location and, only if it is free,
 * adds a deployment there with the source's model type. The worker's done step switches back to
 * the form and, on success, stores the new deployment, marks the wizard finished and disposes it;
 * callers read isFinished and getDeployment once the modal dialog returns.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The wizard is used to copy a deployment to another location.
 *
 */
public class CopyDeploymentWizard extends JDialog {

	private static final long serialVersionUID = -5220534176219828136L;
	/**
	 * A name is accepted only if its trimmed length is between 1 and 255; a trimmed length of
	 * exactly 256 is already rejected.
	 */
	private static final int DEPLOYMENT_NAME_MAX_LENGTH = 256;
	/**
	 * Card names under which the wait panel and the form are registered in mainLayout; show
	 * switches between them.
	 */
	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_CONTENT = "content";

	/**
	 * Set to true only when the worker added a new deployment; Cancel sets it back to false.
	 */
	private boolean finished = false;

	/**
	 * Stays null unless the worker's done step saw a newly added deployment.
	 */
	private Deployment finishedDeployment;

	/**
	 * Input field for the name of the new deployment
	 */
	private JTextField nameField;

	/**
	 * Combobox with the target locations
	 */
	private JComboBox<DeploymentLocation> locations;
	private CardLayout mainLayout;

	/**
	 * The source: its location is left out of the target list, and its name and model type seed
	 * the new deployment.
	 */
	private Deployment deployment;

	public CopyDeploymentWizard(Frame owner, Deployment deployment) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until
		// setVisible(false) or dispose runs.
		super(owner, "Copy Deployment", true);
		this.deployment = deployment;
		initGUI(owner);
	}

	private void initGUI(Frame owner) {
		// set dialog icon
		SwingTools.setDialogIcon(this);
		// set close operation
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// create card layout
		mainLayout = new CardLayout();
		getContentPane().setLayout(mainLayout);

		// wait panel
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
		waitPanel.setTitle("Check for existing deployments...");

		getContentPane().add(waitPanel, VIEW_WAIT);

		// create content card
		JPanel contentPanel = new JPanel(new BorderLayout());
		getContentPane().add(contentPanel, VIEW_CONTENT);

		// show content
		mainLayout.show(getContentPane(), VIEW_CONTENT);

		// create header
		JPanel headerPanel = new JPanel(new BorderLayout());

		// The text set here is replaced once the extended editor kit and its updated stylesheet
		// are installed below.
		JEditorPane introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		// The text is set after the kit is installed, so this markup is parsed with the updated
		// stylesheet.
		introText.setText(
				"<html>Please specify a target location and a name for the deployment (must be unique):</html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);

		contentPanel.add(headerPanel, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(mainPanel, BorderLayout.CENTER);

		GridBagConstraints c = new GridBagConstraints();

		{
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(10, 10, 10, 10);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.weighty = 0;
			JLabel targetLabel = new JLabel("Target Location:");
			c.weightx = 0;
			// RELATIVE places each label next to last in its row, and the REMAINDER set for the
			// following component ends that row.
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(targetLabel, c);

			locations = new JComboBox<>();
			// Locations are compared by their absolute location string, so the source's own
			// location is never offered as a target.
			for (DeploymentLocation loc : DeploymentLocationManager.getInstance().getAllLocations()) {
				if (!deployment.getDeploymentLocation().getLocation().getAbsoluteLocation()
						.equals(loc.getLocation().getAbsoluteLocation())) {
					locations.addItem(loc);
				}
			}
			// With no other location, both the combo box and the Ok button start disabled.
			locations.setEnabled(locations.getItemCount() > 0);
			locations.setRenderer(new DefaultListCellRenderer() {

				private static final long serialVersionUID = 7680101585591414151L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
					// The empty-list check comes first, so the placeholder is shown even though
					// value is null in that case too.
					if (locations.getItemCount() == 0) {
						component.setText("No other locations available...");
					} else if (value == null) {
						component.setText("Please select a target location...");
					} else {
						DeploymentLocation loc = (DeploymentLocation) value;
						component.setText(loc.getName());
						// The tooltip adds the absolute location, which the plain name alone does
						// not show.
						component.setToolTipText(
								"<html><b>" + loc.getName() + "</b><br />" + loc.getLocation().getAbsoluteLocation()
										+ "</html>");
					}
					return component;
				}
			});
			c.weightx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(locations, c);

			JLabel nameLabel = new JLabel("Deployment Name:");
			c.weightx = 0;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(nameLabel, c);

			nameField = new FilterTextField(60);
			nameField.setToolTipText("Enter a name for the target deployment here.");
			SwingTools.setPrompt("Enter Target Name", nameField);
			// Keeping the source name is possible because the target is always a different
			// location.
			nameField.setText(deployment.getName());
			c.weightx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(nameField, c);

			// The glue takes all spare vertical space, keeping the rows at the top of the panel.
			c.weighty = 1;
			mainPanel.add(Box.createVerticalGlue(), c);
		}

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		final JButton okButton = new JButton("Ok");
		okButton.setEnabled(locations.getItemCount() > 0);
		buttonPanel.add(okButton);
		okButton.addActionListener(e -> {
			String name = getDeploymentName();
			DeploymentLocation deploymentLocation = getDeploymentLocation();
			// For example, "   " trims to length 0 and a 300-character name is over the limit;
			// both show a warning and leave the form open. The worker uses the untrimmed text.
			if (name == null || name.trim().length() <= 0 || name.trim().length() >= DEPLOYMENT_NAME_MAX_LENGTH) {
				JOptionPane.showMessageDialog(this, "Name should not be empty and must have less than " + DEPLOYMENT_NAME_MAX_LENGTH + " characters.",
						"Problematic Name", JOptionPane.WARNING_MESSAGE);
			} else {
				// show loading screen
				mainLayout.show(getContentPane(), VIEW_WAIT);

				// check if deployment with the same name already exists
				MultiSwingWorker<Void, Void> checkWorker = new MultiSwingWorker<Void, Void>() {

					// These are written by doInBackground and read by done, which runs afterwards
					// on the event thread.
					private Deployment deploymentCandidate;
					private Deployment newDeployment;
					private Exception exception;

					@Override
					protected Void doInBackground() {
						try {
							// A null result means no deployment with this name exists in the
							// target location.
							deploymentCandidate = deploymentLocation.getDeployment(name);
						} catch (MalformedRepositoryLocationException ex) {
							LogService.getRoot().log(Level.WARNING,
									"Cannot determine if a deployment with this name has been used yet: " + name, ex);
							exception = ex;
						}
						// A deployment is added only when the lookup neither found a match nor
						// failed.
						if (deploymentCandidate == null && exception == null) {
							try {
								// Only the name and the source's model type are passed on to the
								// new deployment.
								newDeployment = deploymentLocation.addDeployment(name, deployment.getModelType());
							} catch (MalformedRepositoryLocationException | RepositoryException ex) {
								LogService.getRoot().log(Level.WARNING,
										"Cannot create a target deployment with this name: " + name, ex);
								exception = ex;
							}
						}
						return null;
					}

					@Override
					public void done() {
						// show content
						mainLayout.show(getContentPane(), VIEW_CONTENT);

						// process results
						if (exception != null) {
							// After a failure both results are null, so the dialog stays on the
							// form and the user can try again.
							JOptionPane.showMessageDialog(CopyDeploymentWizard.this,
									"Cannot check if deployment with this name is already existing, please check logs.",
									"Check Failed", JOptionPane.WARNING_MESSAGE);
						}
						// An existing name leaves the form open for renaming; no new deployment
						// was added in this case.
						if (deploymentCandidate != null) {
							JOptionPane.showMessageDialog(CopyDeploymentWizard.this,
									"A deployment with this name is already existing, please use a different name.",
									"Name Used", JOptionPane.WARNING_MESSAGE);
						} else if (newDeployment != null) {
							// deployment creation logic done, return values
							finished = true;
							finishedDeployment = newDeployment;

							// close wizard
							setVisible(false);
							dispose();
						}
					}
				};

				// execute runs doInBackground off the event thread, so the wait card stays
				// responsive.
				checkWorker.execute();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(e -> {
			// Cancel leaves finishedDeployment untouched, so callers should check isFinished
			// first.
			finished = false;
			setVisible(false);
			dispose();
		});

		nameField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// This is re-evaluated on every key release and uses the same length rule as the
				// Ok handler.
				boolean entryValid = nameField.getText().trim().length() > 0
						&& nameField.getText().trim().length() < DEPLOYMENT_NAME_MAX_LENGTH;
				okButton.setEnabled(entryValid && locations.getItemCount() > 0);
				// Enter clicks Ok only for a valid name; the Ok listener still runs its own
				// validation.
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					okButton.doClick();
				}
			}

		});

		pack();
		// The fixed size set after pack replaces the packed size.
		setSize(new Dimension(640, 300));
		setLocationRelativeTo(owner);
		nameField.requestFocusInWindow();
	}

	/**
	 * True only after a successful creation; read it once the modal dialog has closed.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns the newly created deployment, or null if the wizard was cancelled or failed.
	 */
	public Deployment getDeployment() {
		return finishedDeployment;
	}

	/**
	 * Raw field text, neither trimmed nor checked here.
	 */
	private String getDeploymentName() {
		return nameField.getText();
	}

	/**
	 * Null when no location is selected, for example when the list is empty.
	 */
	private DeploymentLocation getDeploymentLocation() {
		return (DeploymentLocation) locations.getSelectedItem();
	}
}
