package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows the model simulator.
 */
class SimulatorView extends JPanel implements ViewComponent {

	/** The instance ID. */
	private static final long serialVersionUID = 1087591994084404404L;


	// The panels

	/** The view with the wait dialog. */
	private static final String VIEW_WAIT = "wait";

	/** The view with the error message. */
	private static final String VIEW_ERROR = "error";

	/** The view with the simulator. */
	private static final String VIEW_SIMULATOR = "simulator";

	/** The layout of the main panel. */
	private CardLayout mainLayout;

	/** The error box that can be shown instead of the simulator. */
	private ErrorBox errorBox;

	/** The panel that is re-filled with the latest simulator. */
	private JPanel simulatorPanel;

	/**
	 * Creates a new panel and calls {@link #initGUI()}.
	 */
	SimulatorView() {
		initGUI();
	}

	/** Builds the GUI. */
	private void initGUI() {

		mainLayout = new CardLayout();
		setLayout(mainLayout);
		setBackground(Color.WHITE);

		// add loading panel / please wait
		GeneralLoadingPanel generalLoadingPanel = new GeneralLoadingPanel();
		generalLoadingPanel.setTitle("Please wait...");
		add(generalLoadingPanel, VIEW_WAIT);

		// add error panel that displays the error box
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorBox = new ErrorBox(Color.WHITE);
		errorPanel.add(errorBox);
		add(errorPanel, VIEW_ERROR);

		//add simulator panel that is filled on demand
		simulatorPanel = new JPanel(new BorderLayout());
		add(simulatorPanel, VIEW_SIMULATOR);
	}

	@Override
	public void setDeployment(Deployment deployment) {
		// Show the wait card and drop the previous simulator first, so a stale simulator is never
		// visible while the new one loads.
		mainLayout.show(this, VIEW_WAIT);
		// Paired with checkActivationState in done(), which runs on every outcome and re-evaluates
		// the switch hidden here.
		DeploymentPanel.getSingleton().hideActiveSwitch();
		simulatorPanel.removeAll();

		MultiSwingWorker<Void, Void> updateModelsWorker = new MultiSwingWorker<Void, Void>() {

			private JComponent simulatorRenderer;
			// These fields are written only in doInBackground and read only in done(). At most one
			// of exception, errorMessage or simulatorRenderer ends up set.
			private Throwable exception;
			private String errorMessage = null;

			@Override
			protected Void doInBackground() {
				try {
					Model activeModel = deployment.getActiveModel();
					if(activeModel!=null){
						ModelSimulatorIOObject modelSimulatorIOObject = activeModel.loadSimulator();
						if(modelSimulatorIOObject!=null) {
							simulatorRenderer = createModelSimulator(modelSimulatorIOObject);
						} else {
							//We don't have the model simulator for the active model and we should show an error
							errorMessage = "Cannot create simulator for active model, please see log files for details.";
						}
					} else {
						//We should always have an active model at this stage, but let's show an error if not
						errorMessage = "No active model in deployment.";
					}
				} catch(Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Problem when creating simulator: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				// A thrown exception takes precedence over errorMessage. A null message falls back
				// to a generic text.
				if(exception != null) {
					if(exception.getMessage() == null) {
						errorBox.setError("No Model Simulator", "Unable to create model simulator. Please try again or see log for details.");
					} else {
						errorBox.setError("No Model Simulator", "Unable to create model simulator: " + exception.getMessage());
					}
					mainLayout.show(SimulatorView.this, VIEW_ERROR);
				}

				//Let's display a graceful error instead of the simulator
				else if(errorMessage!=null) {
					errorBox.setError("No Model Simulator", "Unable to create model simulator: " + errorMessage);
					mainLayout.show(SimulatorView.this, VIEW_ERROR);
				} else {
					// Reached only when neither exception nor errorMessage is set, which means the
					// simulator was created.
					simulatorPanel.add(simulatorRenderer, BorderLayout.CENTER);
					mainLayout.show(SimulatorView.this, VIEW_SIMULATOR);
				}

				DeploymentPanel.getSingleton().checkActivationState();
			}
		};
		updateModelsWorker.execute();
	}

	/**
	 * Methods that builds the actual model simulator
	 * @param modelSimulatorIOObject  The ModelSimulatorIOObject
	 * @return The Rendered simulator as a JComponent
	 */
	private JComponent createModelSimulator(final ModelSimulatorIOObject modelSimulatorIOObject) {
		// The renderer is looked up by the name "model_simulator". The cast below requires its
		// component to be a JComponent.
		Renderer modelSimulatorRenderer = RendererService.createRenderer(modelSimulatorIOObject, "model_simulator");
		JComponent simulatorComponent = (JComponent)modelSimulatorRenderer.getVisualizationComponent(modelSimulatorIOObject, null);
		// The border is removed so the simulator sits flush inside simulatorPanel.
		simulatorComponent.setBorder(null);
		return simulatorComponent;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
	}
}
