package com.solrevex.extension.mdm.gui;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.overview.OverviewMainPanel;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Main panel for the extension. Switches between different views.
 * 
 *
 */
public class MainPanel extends JPanel {

	private static final long serialVersionUID = 6433573541454273787L;
	/**
	 * Null until createSingleton runs. getSingleton returns whatever instance the last call
	 * created.
	 */
	private static MainPanel MAIN_PANEL_SINGLETON;
	private static final String VIEW_LOADING = "view_loading";
	private static final String VIEW_OVERVIEW = "view_overview";
	private static final String VIEW_SINGLE_DEPLOYMENT = "view_single";
	private static final String VIEW_INIT_ERROR = "view_init_error";

	private CardLayout mainLayout;
	private GeneralLoadingPanel generalLoadingPanel;
	private OverviewMainPanel overviewMainPanel;

	/**
	 * Constructor of MainPanel extending JPanel.
	 * 
	 */
	private MainPanel() {
		super();
		initGUI();
	}

	/**
	 * Prepare all the GUI elements.
	 */
	private void initGUI() {
		this.setBackground(Color.WHITE);
		this.mainLayout = new CardLayout();
		this.setLayout(mainLayout);

		generalLoadingPanel = new GeneralLoadingPanel();
		generalLoadingPanel.setTitle("Loading...");
		this.add(generalLoadingPanel, VIEW_LOADING);

		overviewMainPanel = new OverviewMainPanel();
		this.add(overviewMainPanel, VIEW_OVERVIEW);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		ErrorBox errorBox = new ErrorBox(Color.WHITE);
		errorBox.setError("Initialization Failed",
				"Initialization of deployment locations has failed. Please see log files for details.");
		errorPanel.add(errorBox);
		this.add(errorPanel, VIEW_INIT_ERROR);

		// DeploymentPanel is a shared instance, and a Swing component has only one parent, so it
		// must not be added to any other container.
		this.add(DeploymentPanel.getSingleton(), VIEW_SINGLE_DEPLOYMENT);

		// The loading card stays visible until the worker's done() switches to the overview or to
		// the init error card.
		this.mainLayout.show(this, VIEW_LOADING);

		// The manager is fetched off the event thread because creating it updates all deployment
		// locations.
		SwingWorker<DeploymentLocationManager, Void> updateLocationsWorker = new MultiSwingWorker<DeploymentLocationManager, Void>() {

			@Override
			protected DeploymentLocationManager doInBackground() {
				/**
				 * Triggers singleton creation that automatically updates all deployment locations, which is done in a
				 * background thread.
				 */
				return DeploymentLocationManager.getInstance();
			}

			@Override
			public void done() {
				try {
					// done() runs on the event thread, so the panels below can be updated
					// directly.
					DeploymentLocationManager manager = get();
					// Register the listener first and then push the current state once. The
					// overview stays in sync both with the locations already loaded and with later
					// changes.
					manager.addListener(MainPanel.this.overviewMainPanel);
					MainPanel.this.overviewMainPanel.deploymentLocationsChanged(manager, null);
					MainPanel.this.mainLayout.show(MainPanel.this, VIEW_OVERVIEW);
				} catch (ExecutionException e) {
					LogService.getRoot().log(Level.SEVERE, "Could not create deployment location manager!",
							e.getCause());
					showInitError();
				} catch (InterruptedException e) {
					// Restores the interrupt flag. In this case the panel stays on the loading
					// card.
					Thread.currentThread().interrupt();
				}
			}

		};
		updateLocationsWorker.execute();
	}

	/**
	 * Change the main card layout to show a loading panel.
	 * 
	 * @param loadingTitle
	 *            Loading title shown to inform user about current loading operations.
	 */
	public void showLoading(String loadingTitle) {
		generalLoadingPanel.setTitle(loadingTitle);
		this.mainLayout.show(MainPanel.this, VIEW_LOADING);
	}

	/**
	 * Change the main card layout to show the list of deployments.
	 */
	public void showOverview() {
		showOverview(null);
	}

	/**
	 * Change the main card layout to show the list of deployments.
	 * 
	 * @param deploymentLocationToRefresh
	 *            Denotes the deployment location that has been changed/modified and is thus to be refreshed. If no
	 *            changed location has been modified based on the user's actions (e.g. deployment has just been
	 *            deployed) then {@code null} can be let.
	 * 
	 */
	public void showOverview(DeploymentLocation deploymentLocationToRefresh) {
		this.overviewMainPanel.updateDeployments(deploymentLocationToRefresh);
		this.mainLayout.show(MainPanel.this, VIEW_OVERVIEW);

		// Cleans up the single-deployment view after the overview has already been made visible.
		DeploymentPanel.getSingleton().cleanUp();
	}

	/**
	 * Change the main card layout to show a single deployment.
	 * 
	 * @param deployment
	 *            The deployment to be shown.
	 */
	public void showDeployment(Deployment deployment) {
		showDeployment(deployment, null);
	}

	/**
	 * Change the main card layout to show a single deployment.
	 * 
	 * @param deployment
	 *            The deployment to be shown.
	 * @param targetView
	 *            Denotes the view to be shown after the deployment has been selected.
	 */
	public void showDeployment(Deployment deployment, DeploymentPanel.Views targetView) {
		this.mainLayout.show(MainPanel.this, VIEW_SINGLE_DEPLOYMENT);
		DeploymentPanel.getSingleton().setDeployment(deployment, targetView);
	}

	/**
	 * Change the main card layout to show that something went wrong.
	 */
	private void showInitError() {
		this.mainLayout.show(MainPanel.this, VIEW_INIT_ERROR);
	}

	/**
	 * Create the singleton.
	 */
	static void createSingleton() {
		// Every call builds a new panel and starts another background load, replacing the previous
		// instance.
		MAIN_PANEL_SINGLETON = new MainPanel();
	}

	/**
	 * Return the main singleton.
	 * 
	 * @return the main panel singleton
	 */
	public static MainPanel getSingleton() {
		return MAIN_PANEL_SINGLETON;
	}
}
