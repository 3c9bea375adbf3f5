package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel.TaskType;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.LogService;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This {@link JPanel} is used to choose the analytics task in the UI. The sub steps are shown by
 * {@link CardLayout}.
 */
public class DefineTaskStep extends JPanel {

	/** default serial */
	private static final long serialVersionUID = -794788691638346289L;

	/** the card name for the loading view */
	private static final String LOADING_VIEW = "loading";

	/** the card name for the task selection view */
	private static final String SELECTION_VIEW = "selecting";

	/** the text for the select task panel */
	private static final String INTRO_TEXT = "Do you want to predict a column?  Or find clusters in your data?  Pick your task below.";

	/** the layout manager for the wizard */
	private CardLayout cardLayout;

	/** the data view for selecting the label */
	private InteractiveDataViewer dataViewer;

	/** the intro text label */
	private JLabel introTextLabel;

	/** the loaded example set */
	private ExampleSet exampleSet;

	/** the selected data name */
	private String dataName;

	/** the panel that contains the info for prediction based analytics */
	private TaskPanel predictPanel;

	/** the panel that contains the info for segmentation based analytics (clustering) */
	private TaskPanel segmentPanel;

	/** the panel that contains the info for segmentation based analytics (outliers) */
	private TaskPanel outliersPanel;

	/**
	 * the task listener implementation
	 */
	private class TaskTaskListener implements TaskListener {

		/**
		 * Clears all three panels first so that at most one stays selected. A null value, as sent
		 * by resetTaskSelection, leaves none selected and currentType null.
		 */
		@Override
		public void handleTargetSelection(TaskType callbackValue) {
			predictPanel.setSelected(false);
			segmentPanel.setSelected(false);
			outliersPanel.setSelected(false);

			currentType = callbackValue;
			if (callbackValue != null) {

				switch (callbackValue) {
					case PREDICT:
						predictPanel.setSelected(true);
						// The popup is created only once. While it is open, picking PREDICT again
						// does not open a second one.
						if (labelSelectionWindow == null) {
							labelSelectionWindow = new LabelSelectionWindow();
							labelSelectionWindow.setLocationRelativeTo(dataViewer);
							// Moves the centred popup up by a fifth of the viewer height. For
							// example, a 500 px high viewer lifts it by 100 px.
							labelSelectionWindow.setLocation(labelSelectionWindow.getX(),
									labelSelectionWindow.getY() - dataViewer.getHeight() / 5);
							labelSelectionWindow.setVisible(true);

						}
						// Predict stays invalid until a label is picked; handleLabelSelection then
						// sets isTaskValid to true.
						isTaskValid = false;
						modelWizardPanel.checkButtons();
						UsageStatistics.logAutoModelAction(UsageStatistics.AM_DEFINE_TASK_PREDICT_SELECTED);
						break;
					case SEGMENT:
						// Clustering needs no label, so the label name, the popup and the table
						// selection are all cleared and the task is valid right away.
						currentLabelName = null;
						segmentPanel.setSelected(true);
						if (labelSelectionWindow != null) {
							labelSelectionWindow.dispose();
							labelSelectionWindow = null;
						}
						dataViewer.updateLabel(null);
						isTaskValid = true;
						modelWizardPanel.checkButtons();
						UsageStatistics.logAutoModelAction(UsageStatistics.AM_DEFINE_TASK_CLUSTERING_SELECTED);
						break;
					case OUTLIERS:
						// Same handling as SEGMENT: no label, the popup is closed, and the task is
						// valid at once.
						currentLabelName = null;
						outliersPanel.setSelected(true);
						if (labelSelectionWindow != null) {
							labelSelectionWindow.dispose();
							labelSelectionWindow = null;
						}
						dataViewer.updateLabel(null);
						isTaskValid = true;
						modelWizardPanel.checkButtons();
						UsageStatistics.logAutoModelAction(UsageStatistics.AM_DEFINE_TASK_OUTLIER_SELECTED);
						break;
					default:
						break;

				}
			}
		}
	}

	/**
	 * the currently selected target type.
	 */
	private TaskType currentType = null;

	/**
	 * the currently selected label.
	 */
	private String currentLabelName = null;

	/**
	 * A popup window offering the user to select the label.
	 */
	private LabelSelectionWindow labelSelectionWindow = null;

	/**
	 * the task listener.
	 */
	private TaskListener taskTaskListener;

	/**
	 * the basic wizard panel
	 */
	private ModelWizardPanel modelWizardPanel;

	/**
	 * Whether the task step results in a valid task selection.
	 */
	private boolean isTaskValid = false;

	/**
	 * Instantiate in the ModelWizardPanel
	 */
	DefineTaskStep(ModelWizardPanel modelWizardPanel) {
		// Must exist before initGUI, because each TaskPanel receives this listener in its
		// constructor.
		taskTaskListener = new TaskTaskListener();
		this.modelWizardPanel = modelWizardPanel;
		initGUI();

	}

	/**
	 * This method initializes the GUI
	 */
	private void initGUI() {
		predictPanel = new TaskPanel("Predict", "Want to predict the values of a column?", taskTaskListener,
				TaskType.PREDICT);
		segmentPanel = new TaskPanel("Clusters", "Want to identify groups in your data?", taskTaskListener,
				TaskType.SEGMENT);
		outliersPanel = new TaskPanel("Outliers", "Want to detect outliers in your data?", taskTaskListener,
				TaskType.OUTLIERS);
		dataViewer = new InteractiveDataViewer();
		introTextLabel = new JLabel(INTRO_TEXT);

		// main component
		setBackground(Color.WHITE);

		// layout
		cardLayout = new CardLayout();
		setLayout(cardLayout);

		// progress view
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new GridBagLayout());
		progressPanel.setBackground(Color.WHITE);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(2, 10, 2, 10);

		// empty space
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		progressPanel.add(Box.createVerticalGlue(), c);

		// text
		c.weighty = 0;
		JLabel loadingLabel = new JLabel("Loading Data...");
		progressPanel.add(loadingLabel, c);

		// empty space
		c.weighty = 1;
		progressPanel.add(Box.createVerticalGlue(), c);

		add(progressPanel, LOADING_VIEW);

		JPanel selectionMainPanel = new JPanel(new BorderLayout());
		selectionMainPanel.setBackground(Color.WHITE);
		selectionMainPanel.add(introTextLabel, BorderLayout.NORTH);
		add(selectionMainPanel, SELECTION_VIEW);

		JPanel selectionTaskPanel = new JPanel(new BorderLayout());
		selectionTaskPanel.setBackground(Color.WHITE);
		selectionMainPanel.add(selectionTaskPanel, BorderLayout.CENTER);

		JPanel taskPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		taskPanel.setBackground(Color.WHITE);
		taskPanel.add(predictPanel);
		taskPanel.add(Box.createHorizontalStrut(12));
		taskPanel.add(segmentPanel);
		taskPanel.add(Box.createHorizontalStrut(12));
		taskPanel.add(outliersPanel);
		taskPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 10, 4));
		selectionTaskPanel.add(taskPanel, BorderLayout.NORTH);
		selectionTaskPanel.add(dataViewer, BorderLayout.CENTER);

		dataViewer.setDefineTargetStep(this);

		// The popup is a separate window, so without this it would stay on screen after the step
		// is hidden.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentHidden(final ComponentEvent e) {
				super.componentHidden(e);
				if (labelSelectionWindow != null) {
					labelSelectionWindow.dispose();
					labelSelectionWindow = null;
				}
			}
			
		});

		// The step starts on the loading card until loadExampleSet has finished.
		cardLayout.show(this, LOADING_VIEW);
	}

	/**
	 * Resets the selected task (if one was selected before).
	 */
	void resetTaskSelection() {
		taskTaskListener.handleTargetSelection(null);
	}

	/**
	 * Updates the UI elements for the main target view.
	 *
	 * @param view
	 *            the current view card
	 */
	private void updateTargetUI(String view) {
		cardLayout.show(this, view);
	}

	/**
	 * Loads the example set from the given repository location in the background and shows a
	 * loading screen meanwhile. Should be executed in the EDT.
	 *
	 */
	void loadExampleSet(String locationString, MultiStepProgressBar progressBar, int targetStep) {
		updateTargetUI(LOADING_VIEW);
		progressBar.startIndeterminateSubprocess(targetStep);
		// The task stays invalid while data loads. Only a later label or task selection makes it
		// valid again.
		isTaskValid = false;

	    final MultiSwingWorker<ExampleSetResult, Void> spinnerLabelWorker = new MultiSwingWorker<ExampleSetResult, Void>() {
			@Override
			protected ExampleSetResult doInBackground() {

				ExampleSetResult exampleSetResult;

				exampleSetResult = null;
		        // A null location gives a null result. done() then changes nothing and the loading
		        // view stays shown.
		        if(locationString != null) {
					try {
						RepositoryLocationBuilder repositoryLocationBuilder = new RepositoryLocationBuilder()
								.withExpectedDataEntryType(IOObjectEntry.class);
						RepositoryLocation location = repositoryLocationBuilder.buildFromAbsoluteLocation(locationString);
						IOObjectEntry ioObjectEntry = (IOObjectEntry) location.locateData();

						if (ioObjectEntry != null) {
							// Only entries that store an IODataTable are converted. Any other type
							// gives a null result.
							if (IODataTable.class.isAssignableFrom(ioObjectEntry.getObjectClass())) {
								ExampleSet ioExampleSet = BeltConversionTools.asExampleSetOrNull(ioObjectEntry.retrieveData(null));
								ioExampleSet.recalculateAllAttributeStatistics();
								String exampleSetName = ioObjectEntry.getName();
								exampleSetResult = new ExampleSetResult(DefineTaskStep.this, ioExampleSet, exampleSetName );
							}
						}
					} catch (MalformedRepositoryLocationException | RepositoryException e) {
						// Repository errors are logged only and give a null result.
						LogService.getRoot().log(Level.SEVERE, "Cannot load example set: " + locationString, e);
					}
		        }
		        
				return exampleSetResult;
			}

			@Override
			protected void done() {
				ExampleSetResult exampleSetResult = null;
				try {
					// Runs on the EDT. Failures of the background task are logged and handled like
					// a null result.
					exampleSetResult = get();
				} catch (InterruptedException | ExecutionException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot load example set: " + locationString, e);
				} 
				
				// The view switches and the progress bar advances only on success. Otherwise the
				// loading card remains.
				if(exampleSetResult != null) {

					DefineTaskStep.this.exampleSet= exampleSetResult.exampleSet;
					DefineTaskStep.this.dataName = exampleSetResult.name;
					
					introTextLabel.setText("You selected the data set '" + dataName + "'. " + INTRO_TEXT);
			        // set example set
					dataViewer.updateLabel(null);
					dataViewer.setExampleSet(exampleSet);       	

			    	// If the data already has a label, it is preselected as a prediction target,
			    	// which also marks the task valid.
			    	final Attribute label = exampleSet.getAttributes().getLabel();
			    	if (label != null) {
						handleLabelSelection(label.getName());
			    	}
			    	updateTargetUI(SELECTION_VIEW);
					progressBar.setCurrentStep(targetStep);
				}
			}
	    };
	    spinnerLabelWorker.execute();
	}

	/**
	 * Sets a new label for the example set. Also updates the target type and the info text.
	 *
	 */
	void handleLabelSelection(String labelName) {
		// Does nothing before any data has loaded.
		if (exampleSet != null) {

			// reset the old label
			Attribute oldLabel = exampleSet.getAttributes().getLabel();
			// The old label is demoted first so that the set never has two labels. If labelName is
			// not found, the set is left with no label and the selection is unchanged.
			if (oldLabel != null) {
				AttributeRole oldLabelRole = exampleSet.getAttributes().getRole(oldLabel);
				oldLabelRole.changeToRegular();
			}

			// update the label
			Attribute label = exampleSet.getAttributes().get(labelName);
			if (label != null) {
				currentLabelName = labelName;
				exampleSet.getAttributes().setLabel(label);
				dataViewer.updateLabel(labelName);
				// Panels are set directly rather than through the listener, so the popup creation
				// and usage logging of the PREDICT case are skipped.
				predictPanel.setSelected(true);
				segmentPanel.setSelected(false);
				outliersPanel.setSelected(false);
				currentType = TaskType.PREDICT;
				if (labelSelectionWindow != null) {
					labelSelectionWindow.dispose();
					labelSelectionWindow = null;
				}
				isTaskValid = true;
				modelWizardPanel.checkButtons();
			}
		}
	}

	/**
	 * @return whether the task step has a valid configuration
	 */
	boolean isTaskValid() {
		return isTaskValid;
	}

	/**
	 * @return the current target type
	 */
	TaskType getTargetType() {
		return currentType;
	}

	/**
	 * @return the current label attribute name
	 */
	String getLabelName() {
		return currentLabelName;
	}

	/**
	 * @return the exampleSet
	 */
	public ExampleSet getExampleSet() {
		return exampleSet;
	}

	/**
	 * @return the name of the data
	 */
	public String getDataName() {
		return dataName;
	}

}
