/*
 * A modal dialog asks for a unique deployment name and a model type, then creates that deployment
 * in the given location. The content card holds the form. The wait card shows while a background
 * worker first looks up the name and, if it is unused and the lookup succeeded, adds the
 * deployment. The caller shows the dialog, which blocks because it is modal. After it closes, the
 * caller reads isFinished and getDeployment. Those report success only when the worker actually
 * created a deployment.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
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

public class NewDeploymentWizard extends JDialog {

	private static final long serialVersionUID = -5220534176219828136L;
	/**
	 * Used with strict comparisons, so a trimmed name is accepted only at 1 to 255 characters; a
	 * name of exactly 256 characters is rejected.
	 */
	private static final int DEPLOYMENT_NAME_MAX_LENGTH = 256;
	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_CONTENT = "content";

	/**
	 * Becomes true only in the worker's done step after a creation succeeds; Cancel and closing
	 * the window leave it false.
	 */
	private boolean finished = false;
	private Deployment finishedDeployment;
	private JTextField nameField;
	private JComboBox<ProcessType> modelTypes;
	private CardLayout mainLayout;
	private DeploymentLocation deploymentLocation;

	public NewDeploymentWizard(Frame owner, DeploymentLocation deploymentLocation) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden or disposed.
		super(owner, "New Deployment", true);
		this.deploymentLocation = deploymentLocation;
		initGUI(owner);
	}

	private void initGUI(Frame owner) {
		SwingTools.setDialogIcon(this);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		mainLayout = new CardLayout();
		getContentPane().setLayout(mainLayout);

		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
		waitPanel.setTitle("Check for existing deployments...");
		getContentPane().add(waitPanel, VIEW_WAIT);

		JPanel contentPanel = new JPanel(new BorderLayout());
		getContentPane().add(contentPanel, VIEW_CONTENT);
		// The content card shows first; the wait card appears only while the check worker runs.
		mainLayout.show(getContentPane(), VIEW_CONTENT);

		JPanel headerPanel = new JPanel(new BorderLayout());
		JEditorPane introText = new JEditorPane("text/html", "<html>-</html>");
		introText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		introText.setEditorKit(hed);
		introText.setContentType("text/html");
		introText.setText(
				"<html>Please specify a name for this deployment (must be unique) as well as the model type:</html>");
		introText.setEditable(false);
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);
		contentPanel.add(headerPanel, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(mainPanel, BorderLayout.CENTER);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 0.0d;

		JLabel nameLabel = new JLabel("Deployment Name:");
		c.weightx = 0.0d;
		// RELATIVE makes each label second to last in its row, and REMAINDER on the following
		// field ends the row, so every label and field pair takes one row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		mainPanel.add(nameLabel, c);

		nameField = new FilterTextField(60);
		nameField.setToolTipText("Enter a name for this deployment here.");
		SwingTools.setPrompt("Enter Name", nameField);
		// Only the input columns get horizontal weight, so they take the extra width while the
		// labels keep their preferred size.
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(nameField, c);

		JLabel typeLabel = new JLabel("Model Type:");
		c.weightx = 0.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		mainPanel.add(typeLabel, c);

		modelTypes = new JComboBox<>();
		// The first item added becomes the selection, so CLASSIFICATION is preselected.
		modelTypes.addItem(ProcessType.CLASSIFICATION);
		modelTypes.addItem(ProcessType.REGRESSION);
		modelTypes.setRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 7680101585591414151L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				ProcessType modelType = (ProcessType) value;
				String modelTypeString = modelType == null ? "Unknown" : modelType.toString();
				// Keeps the first character and lowercases the rest, for example REGRESSION
				// becomes Regression; a null value shows as Unknown.
				component.setText(modelTypeString.substring(0, 1)
						+ modelTypeString.substring(1, modelTypeString.length()).toLowerCase());
				return component;
			}

		});
		c.weightx = 1.0d;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(modelTypes, c);

		// add a glue at the end (down)
		c.weighty = 1.0d;
		// This last cell gets all the vertical weight, which pushes the form rows to the top.
		mainPanel.add(Box.createVerticalGlue(), c);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		JButton okButton = new JButton("Ok");
		// Disabled until the key listener sees a valid name, so an empty form cannot be submitted.
		okButton.setEnabled(false);
		buttonPanel.add(okButton);
		okButton.addActionListener(e -> {
			String name = getDeploymentName();
			ProcessType modelType = getModelType();

			// Same bounds as the key listener. For example, a name of three spaces trims to length
			// 0 and only shows a warning without starting the worker.
			if (name == null || name.trim().length() <= 0 || name.trim().length() >= DEPLOYMENT_NAME_MAX_LENGTH) {
				JOptionPane.showMessageDialog(NewDeploymentWizard.this,
						"Name should not be empty and must have less than " + DEPLOYMENT_NAME_MAX_LENGTH
								+ " characters.",
						"Problematic Name", JOptionPane.WARNING_MESSAGE);
			} else {
				// The wait card is shown on the event thread before the worker starts, and done
				// switches back to the content card.
				mainLayout.show(getContentPane(), VIEW_WAIT);
				MultiSwingWorker<Void, Void> checkWorker = new MultiSwingWorker<Void, Void>() {

					// All three fields are written in doInBackground and read in done, which runs
					// on the event thread only after doInBackground returns.
					private Deployment deploymentCandidate;
					private Deployment newDeployment;
					private Exception exception;

					@Override
					protected Void doInBackground() {
						try {
							// If the lookup throws, deploymentCandidate stays null and creation is
							// skipped below.
							deploymentCandidate = NewDeploymentWizard.this.deploymentLocation.getDeployment(name);
						} catch (MalformedRepositoryLocationException ex) {
							LogService.getRoot().log(Level.WARNING,
									"Cannot determine if a deployment with this name has been used yet: " + name, ex);
							exception = ex;
						}

						// Creation is attempted only when the lookup succeeded and found nothing
						// under this name.
						if (deploymentCandidate == null && exception == null) {
							try {
								newDeployment = NewDeploymentWizard.this.deploymentLocation.addDeployment(name,
										modelType);
							} catch (MalformedRepositoryLocationException | RepositoryException ex) {
								// This should not happen but we will be on the safe side.
								LogService.getRoot().log(Level.WARNING,
										"Cannot create a new deployment with this name: " + name, ex);
								exception = ex;
							}
						}

						// The result carries no value; done decides what to do from the three
						// fields.
						return null;
					}

					@Override
					public void done() {
						// The form returns before any message, so after a warning the user can
						// edit the name and retry.
						mainLayout.show(getContentPane(), VIEW_CONTENT);

						// A failure in either the lookup or the creation leads here, and the
						// dialog stays open.
						if (exception != null) {
							JOptionPane.showMessageDialog(NewDeploymentWizard.this,
									"Cannot check if deployment with this name is already existing, please check logs.",
									"Check Failed", JOptionPane.WARNING_MESSAGE);
						}

						// A non-null candidate means the name is taken; creation was skipped, so
						// newDeployment is null.
						if (deploymentCandidate != null) {
							JOptionPane.showMessageDialog(NewDeploymentWizard.this,
									"A deployment with this name is already existing, please use a different name.",
									"Name Used", JOptionPane.WARNING_MESSAGE);
						} else if (newDeployment != null) {
							// No deployment existing with this name -> we are fine, finish!
							finished = true;
							// The result is stored before the dialog closes, so the blocked caller
							// can read it once the modal call returns.
							finishedDeployment = newDeployment;
							setVisible(false);
							dispose();
						}
					}
				};
				checkWorker.execute();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(cancelButton);
		// Leaves finishedDeployment as it was, which stays null unless a creation has already
		// finished.
		cancelButton.addActionListener(e -> {
			finished = false;
			setVisible(false);
			dispose();
		});

		nameField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Validity is recomputed on every released key, which keeps the Ok button in step
				// with typing.
				boolean entryValid = nameField.getText().trim().length() > 0
						&& nameField.getText().trim().length() < DEPLOYMENT_NAME_MAX_LENGTH;
				okButton.setEnabled(entryValid);

				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter triggers the same action listener as a mouse click, and only when the
					// name is valid.
					okButton.doClick();
				}
			}

		});

		this.pack();
		// Overrides the packed size with a fixed 640 by 300 window.
		this.setSize(new Dimension(640, 300));
		this.setLocationRelativeTo(owner);
		this.nameField.requestFocusInWindow();
	}

	/**
	 * True only after the worker has created a new deployment.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Null unless isFinished returns true.
	 */
	public Deployment getDeployment() {
		return finishedDeployment;
	}

	private String getDeploymentName() {
		return nameField.getText();
	}

	private ProcessType getModelType() {
		// The combo box holds only ProcessType items, so the cast holds.
		return (ProcessType) modelTypes.getSelectedItem();
	}

}
