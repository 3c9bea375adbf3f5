/*
 * Shows a deployment's drift statistics, switching among a waiting card, an error card and a chart
 * card in one CardLayout. setDeployment shows the waiting card and hides the deployment panel's
 * active switch. A background worker then loads the active model's weights, computes drift
 * statistics and hands them to the visualization. Its done() chooses the error or chart card and
 * restores the activation state. resetDrifts rebuilds the active model's initial distributions,
 * clears cached drift statistics and, on success, reloads through setDeployment. Both workers rely
 * on the stored deployment field.
 */
package com.solrevex.extension.mdm.gui.deployment.drifts;

import com.solrevex.example.AttributeWeights;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.deployment.ViewComponent;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.logging.DriftAnalytics;
import com.solrevex.extension.mdm.logging.DriftStatistics;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.logging.Level;

import javax.swing.JPanel;

/**
 * Main view of the 'Drifts' tab in a deployment.
 *
 */
public class DriftsView extends JPanel implements ViewComponent {

	private static final long serialVersionUID = 1087591994084404404L;

	
	/**
	 * Card names used as keys for mainLayout.show; each is registered once in initGUI.
	 */
	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_ERROR = "error";
	private static final String VIEW_DRIFTS = "drift";
	
	
	private CardLayout mainLayout;
	private DriftsVisualization driftsVisualization;
	private ErrorBox errorBox;
	
	/**
	 * The last deployment given to setDeployment; resetDrifts does nothing while it is null.
	 */
	private Deployment deployment;
	
	public DriftsView() {
		initGUI();
	}

	private void initGUI() {
		mainLayout = new CardLayout();
		setLayout(mainLayout);
		setBackground(Color.WHITE);
		
		GeneralLoadingPanel generalLoadingPanel = new GeneralLoadingPanel();
		generalLoadingPanel.setTitle("Please wait...");
		add(generalLoadingPanel, VIEW_WAIT);
		
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorBox = new ErrorBox(Color.WHITE);
		errorPanel.add(errorBox);
		add(errorPanel, VIEW_ERROR);
		
		// The visualization is built with this view as its owner.
		driftsVisualization = new DriftsVisualization(this);
		add(driftsVisualization, VIEW_DRIFTS);
	}
	
	
	@Override
	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;
		// The waiting card appears at once, before any background work starts.
		mainLayout.show(this, VIEW_WAIT);
		// Hidden here and restored by checkActivationState in done(), whatever the outcome.
		DeploymentPanel.getSingleton().hideActiveSwitch();
		MultiSwingWorker<Void, Void> updateDriftsWorker = new MultiSwingWorker<Void, Void>() {
			
			private Model activeModel;
			private Throwable exception;
			private DriftStatistics driftStatistics;

			protected Void doInBackground() {
				try {
					activeModel = deployment.getActiveModel();
					// Weights stay null when there is no active model, and null is still passed on
					// to getDriftStatistics.
					AttributeWeights weights = null;
					if(activeModel != null) {
						weights = activeModel.loadWeights();
					}
					driftStatistics = DriftAnalytics.getInstance().getDriftStatistics(deployment, weights);
					// Null statistics are not passed to the visualization; since no exception is
					// recorded, done() still shows the drifts card for them.
					if(driftStatistics != null) {
						driftsVisualization.setDriftStatistics(driftStatistics);
					}
				} catch(Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot derive drift statistics: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				// The missing-model case is checked first. If getActiveModel itself threw,
				// activeModel is still null, so the user sees the no-model message rather than the
				// exception text.
				if(activeModel == null) {
					mainLayout.show(DriftsView.this, VIEW_ERROR);
					errorBox.setError("No Active Model", "No active model in this deployment - please select one in the 'Models' tab.");
				} else if(exception != null) {
					mainLayout.show(DriftsView.this, VIEW_ERROR);
					// A failure without a message falls back to a generic text that points to the
					// log.
					if(exception.getMessage() == null) {
						errorBox.setError("Drifts Unavailable", "Unable to calculate drifts. Please try again or see log for details.");
					} else {
						errorBox.setError("Drifts Unavailable", "Unable to calculate drifts: " + exception.getMessage());
					}
				} else {
					mainLayout.show(DriftsView.this, VIEW_DRIFTS);
					// Charts are refreshed on the event thread after the card switch, using
					// statistics set during the background step.
					driftsVisualization.updateCharts();
				}
				// Runs after every branch, undoing the hideActiveSwitch call made in
				// setDeployment.
				DeploymentPanel.getSingleton().checkActivationState();
			}

		};
		updateDriftsWorker.execute();
	}
	
	
	/**
	 * Starts a background reset of drift tracking for the current deployment and shows the waiting
	 * card meanwhile.
	 */
	void resetDrifts() {
		if(deployment != null) {
			mainLayout.show(this, VIEW_WAIT);
			MultiSwingWorker<Void, Void> resetDriftsWorker = new MultiSwingWorker<Void, Void>() {
				
				private Throwable exception;
				protected Void doInBackground() {
					try {
						// The initial distributions are rebuilt before the cached drift statistics
						// are cleared; the reload in done() then requests statistics again.
						MDMLogging.getInstance().recreateInitialDistributions(deployment.getActiveModel());
						MDMLogging.getInstance().getCache().clearDriftStatistics();
						UsageStatistics.logModelOpsAction(UsageStatistics.DRIFTS_RESET);
					} catch(Throwable ex) {
						// As in setDeployment, any Throwable is kept so done() can show it.
						LogService.getRoot().log(Level.WARNING, "Cannot reset drifts: "+ex.getMessage(), ex);
						exception  = ex;
					}
					return null;
				}
				@Override
				public void done() {
					// Reloads through setDeployment only if the reset succeeded. A failure is
					// shown in the error card.
					if(exception != null) {
						mainLayout.show(DriftsView.this, VIEW_ERROR);
						if(exception.getMessage() == null) {
							errorBox.setError("Drifts Reset Failed", "Unable to reset drifts. Please try again or see log for details.");
						} else {
							errorBox.setError("Drifts Reset Failed", "Unable to reset drifts: " + exception.getMessage());
						}
					} else {
						setDeployment(deployment);
					}
				}
			};
			resetDriftsWorker.execute();
		}
	}
	
	
	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
		// Only the visualization needs releasing; the other cards hold nothing to clean up.
		driftsVisualization.cleanUp();
	}
	
}
