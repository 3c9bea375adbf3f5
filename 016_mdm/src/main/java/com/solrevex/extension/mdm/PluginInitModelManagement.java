/*
 * Sets up the model deployment extension in the desktop application. A static initializer checks
 * the installed jars before any method can run. initGui builds the deployments view and then
 * either adds a deployments perspective whose view cannot be closed (full mode) or, in the
 * developer edition, swaps the main frame for a light frame once it opens. initFinalChecks
 * installs a wizard-driven deployment action that calls deploy, which adds the model on a worker,
 * updates scoring processes and the main panel, logs usage statistics or removes a partial model,
 * and then notifies the listener. The view lives in one static field shared by initGui,
 * addDeploymentsView and the close-veto listener.
 */
package com.solrevex.extension.mdm;

import com.solrevex.SolreVex;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.mdm.gui.DeployModelWizard;
import com.solrevex.extension.mdm.gui.DeploymentsView;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.gui.ModelDeploymentSettings;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.light.LightMainFrame;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.SolreVexMode;
import com.solrevex.extension.modelsimulator.modelwizard.DeploymentAction;
import com.solrevex.extension.modelsimulator.modelwizard.DeploymentFinishedListener;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.DockableMenu;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.Perspective;
import com.solrevex.gui.PerspectiveController;
import com.solrevex.gui.PerspectiveModel;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.startup.GettingStartedDialog;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.license.License;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.XMLException;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.event.DockingActionCloseEvent;
import com.vlsolutions.swing.docking.event.DockingActionDockableEvent;
import com.vlsolutions.swing.docking.event.DockingActionEvent;
import com.vlsolutions.swing.docking.event.DockingActionListener;
import com.vlsolutions.swing.docking.ws.WSDesktop;
import com.vlsolutions.swing.docking.ws.WSDockKey;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Extension initialization class.
 */
public final class PluginInitModelManagement {

	static {
		// Runs when the class is initialized; if verification throws, initialization fails, so the
		// first use of the class ends in ExceptionInInitializerError and later uses in
		// NoClassDefFoundError.
		verifyInstallation();
	}

	/**
	 * Do not instantiate
	 */
	private PluginInitModelManagement() {
	}

	/** The view containing all deployment related Dockables. */
	private static DeploymentsView deploymentsPanel;


	/**
	 * One name serves as the perspective name, the workspace dock key, the hidden-menu prefix and
	 * the target of showPerspective after a wizard returns settings.
	 */
	public static final String PERSPECTIVE_NAME_DEPLOYMENTS = "deployments";

	/**
	 * @return the view for deployments
	 */
	public static DeploymentsView getDeploymentsView() {
		// Returns null until initGui has run.
		return deploymentsPanel;
	}

	/**
	 * Has no body; the deployments view and perspective are set up in initGui.
	 */
	public static void initPlugin() {
	}

	public static void initGui(MainFrame mainframe) {

		// Created in every mode, before the mode check, so getDeploymentsView is non-null after
		// initGui even when no perspective is added.
		deploymentsPanel = new DeploymentsView();
		// register perspective changer for use in light mode
		PerspectiveManager.registerChanger(SolreVexMode.LIGHT, new PerspectiveChangerLight());

		if (SolreVexMode.FULL.equals(SolreVexMode.getCurrentMode())) {
			addDeploymentsView(mainframe);
		} else {
			// Outside full mode, only the "developer" edition of the active license for the
			// current product changes the frame; other editions keep the Studio frame and get no
			// deployments perspective.
			Product product = ProductConstraintManager.INSTANCE.getProduct();
			License license = LicenseManagerRegistry.INSTANCE.get().getActiveLicense(product);
			if ("developer".equals(license.getProductEdition())) {
				// in developer edition, replace the Studio main frame by the light main frame once it is opened
				SolreVexGUI.getMainFrame().addWindowListener(new WindowAdapter() {
					// Copies the Studio frame's size and location so the light frame appears in
					// the same place. The light frame is made the main application frame before it
					// is shown, so dialogs later parented via getMainApplicationFrame, such as the
					// deploy error messages, attach to it.
					@Override
					public void windowOpened(WindowEvent e) {
						MainFrame studioMainFrame = SolreVexGUI.getMainFrame();
						Dimension currentSize = studioMainFrame.getSize();
						Point currentLocation = studioMainFrame.getLocation();
						studioMainFrame.setVisible(false);
						LightMainFrame lightMainFrame = LightMainFrame.getInstance();
						lightMainFrame.setSize(currentSize);
						lightMainFrame.setLocation(currentLocation);
						PluginInitModelSimulator.setMainApplicationFrame(lightMainFrame);
						lightMainFrame.setVisible(true);
						// Polls the open windows 50 times, 500 ms apart (about 25 seconds), hiding
						// and disposing any GettingStartedDialog found. The break only leaves the
						// scan of one snapshot; polling continues for all 50 rounds.
						new Thread(() -> {
							// find getting started dialog in open windows and close it.
							// Wait at most 25 seconds after start for dialog
							for (int i = 0; i < 50; ++i) {
								Window[] windows = Window.getWindows();
								for (Window window : windows) {
									if (window instanceof GettingStartedDialog) {
										window.setVisible(false);
										window.dispose();
										break;
									}
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e1) {
									LogService.getRoot().log(Level.WARNING, "Interrupted while waiting on window creation: " + e1.getMessage(), e1);
									// Restores the interrupt flag after logging instead of
									// swallowing the interrupt.
									Thread.currentThread().interrupt();
								}
							}
						}).start();

					}
				});

			}
		}
	}

	private static void addDeploymentsView(MainFrame mainframe) {
		PerspectiveController controller = mainframe.getPerspectiveController();
		PerspectiveModel model = controller.getModel();
		// The literal matches PERSPECTIVE_NAME_DEPLOYMENTS; if the model reports the name as not
		// valid, no perspective, dockable or close listener is added.
		if (model.isValidName("deployments")) {

			Perspective deploymentsView = model.addPerspective(PERSPECTIVE_NAME_DEPLOYMENTS, false);

			// The view is registered with the main frame before the perspective's workspace refers
			// to the same key.
			mainframe.registerDockable(deploymentsPanel);

			// Hides dockables whose keys start with the deployments name from the dockable menu.
			DockableMenu.registerHideInDockableMenuPrefix(PERSPECTIVE_NAME_DEPLOYMENTS);

			WSDesktop deploymentsDesktop = deploymentsView.getWorkspace().getDesktop(0);
			// Empties the first desktop of the new perspective's workspace, so it holds only the
			// single deployments entry added next.
			deploymentsDesktop.clear();

			WSDockKey deploymentsKey = new WSDockKey(PERSPECTIVE_NAME_DEPLOYMENTS);
			deploymentsDesktop.addDockable(deploymentsKey);
			final DockingDesktop desktop = mainframe.getDockingDesktop();
			// Registered on the main frame's docking desktop, so the check applies to every
			// docking action there; nothing needs doing after an action, hence the empty callback.
			desktop.addDockingActionListener(new DockingActionListener() {
				@Override
				public void dockingActionPerformed(DockingActionEvent event) {
				}

				@Override
				public boolean acceptDockingAction(DockingActionEvent e) {
					// Returns false only for a close event whose dockable is the deployments view.
					// Closing any other dockable, or any non-close action on the view, returns
					// true.
					return !(e instanceof DockingActionCloseEvent) || ((DockingActionDockableEvent) e).getDockable() != deploymentsPanel;
				}
			});
		}
	}

	/**
	 * Does nothing.
	 */
	public static void initPluginManager() {
	}

	/**
	 * Signals whether the Model Ops extension should host its own tree root in the Repository panel.
	 */
	@SuppressWarnings("java:S1452")
	public static Boolean useExtensionTreeRoot() {
		// Always true, returned as a boxed Boolean.
		return true;
	}

	/**
	 * Hand final Model checks over to the DeployModelWizard by setting the
	 * ModelWizardPanel's DeploymentAction.
	 */
	public static void initFinalChecks(){
		// Read the model's key and process type from the wizard's analytics process; the key
		// becomes the model name shown in the deploy wizard.
		DeploymentAction deploymentAction = (deploymentComponents, deploymentFinishedListener) -> {
			final String modelName = deploymentComponents.getAnalyticsProcess().getKey();
			AnalyticsProcess.ProcessType modelType = deploymentComponents.getAnalyticsProcess().getProcessType();
			DeployModelWizard deployModelWizard = new DeployModelWizard(PluginInitModelSimulator.getMainApplicationFrame(), modelName, modelType);
			deployModelWizard.setVisible(true);
			ModelDeploymentSettings deploymentSettings = deployModelWizard.getDeploymentSettings();

			// Settings are read right after setVisible returns; when they are null nothing is
			// deployed.
			if (deploymentSettings != null) {
				PerspectiveManager.showPerspective(PluginInitModelManagement.PERSPECTIVE_NAME_DEPLOYMENTS);
				ModelGenerator modelGenerator = new ModelGeneratorAutoModel(deploymentSettings.getName(), deploymentSettings.getDescription(), deploymentComponents);

				// The listener is handed on to deploy, which informs it once the worker completes.
				deploy(deploymentSettings.getDeployment(), modelGenerator, deploymentFinishedListener);
			} else {
				// The listener is informed at once so the wizard panel is not left waiting when no
				// deployment happens.
				deploymentFinishedListener.deploymentFinished();
			}
		};
		ModelWizardPanel modelWizardPanel = PluginInitModelSimulator.getModelWizardPanel();
		// Replaces whatever deployment action the wizard panel held before.
		modelWizardPanel.setDeploymentAction(deploymentAction);
	}

	/**
	 * Performs deployment of the given {@code modelGenerator} using the given {@code deployment}. Also takes care of
	 * GUI updates.
	 *
	 * @param deployment
	 * 		the deployment to which the model should be added
	 * @param modelGenerator
	 * 		generator generating the model to deploy
	 * @param deploymentFinishedListener
	 * 		the listener which shall be informed when the deployment process has finished (successfully or
	 * 		unsuccessfully)
	 */
	public static void deploy(Deployment deployment, final ModelGenerator modelGenerator, final DeploymentFinishedListener deploymentFinishedListener) {
		// The loading text stays until done switches the panel to the deployment view or the
		// overview.
		MainPanel.getSingleton().showLoading("Add model to deployment...");
		// doInBackground produces the result that done reads via get(); a null or failed result
		// leads to the failure branches.
		final MultiSwingWorker<DeploymentResult, Void> addModelWorker = new MultiSwingWorker<DeploymentResult, Void>() {

			@Override
			protected DeploymentResult doInBackground() {
				// add model
				DeploymentResult deploymentResult = deployment.addModel(modelGenerator);

				// the prepareScoringProcess creates a single row scoring process for web service usage
				if (deploymentResult != null && deploymentResult.wasSuccessful()) {
					try {
						WebServicesHandler.prepareScoringProcess(deploymentResult.getModel());
					}catch (MalformedRepositoryLocationException | RepositoryException | IOException | XMLException | OperatorCreationException e) {
						LogService.getRoot().log(Level.WARNING, "Preparation of single row scoring process failed: " + e.getMessage(), e);
					}
					try {
						WebServicesHandler.updateScoringControlProcess(deploymentResult.getModel().getDeployment());
					} catch (OperatorCreationException | MalformedRepositoryLocationException | RepositoryException e) {
						LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + e.getMessage(), e);
					}
					// Drops the cached deployment and performance statistics for the model's
					// deployment after a model has been added to it.
					MDMLogging.getInstance().getCache().removeDeploymentStatistics(deploymentResult.getModel().getDeployment());
					MDMLogging.getInstance().getCache().removePerformanceStatistics(deploymentResult.getModel().getDeployment());
					try {
						// Its RepositoryException is logged only; the result stays successful.
						deployment.checkForActiveModel();
					} catch (RepositoryException e) {
						LogService.getRoot().log(Level.WARNING, "Check for active model failed: " + e.getMessage(), e);
					}
				}
				return deploymentResult;
			}

			@Override
			public void done() {
				DeploymentResult deploymentResult = null;
				try {
					// An InterruptedException or ExecutionException leaves deploymentResult null
					// and leads to the generic failure branch.
					deploymentResult = get();
				} catch (InterruptedException | ExecutionException e) {
					LogService.getRoot().log(Level.WARNING, "Problem during deployment in background thread: " + e.getMessage(), e);
				}

				if (deploymentResult != null) {
					if (deploymentResult.wasSuccessful()) {
						// show the deployment screen
						MainPanel.getSingleton().showDeployment(deploymentResult.getModel().getDeployment(), DeploymentPanel.Views.MODELS);

						// log statistic
						UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_DEPLOYED,
								"deployment_type=" + deployment.getModelType().name() + "|model_type=" + deploymentResult.getModel().getModelClass());
						// Custom models log a second event carrying the custom class.
						if (deploymentResult.getModel().isCustom()) {
							UsageStatistics.logModelOpsAction(UsageStatistics.CUSTOM_MODEL_DEPLOYED,
									"deployment_type=" + deployment.getModelType().name() + "|custom_class=" + deploymentResult.getModel().getCustomClass());
						}
					} else {
						String errorMessage = deploymentResult.getErrorMessage();
						// Shows the result's message when it has one, otherwise a generic message
						// pointing to the logs; both cases log the whole result.
						if (errorMessage != null) {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Deployment failed: " + errorMessage, "Deployment Failed", JOptionPane.ERROR_MESSAGE);
							LogService.getRoot().log(Level.WARNING, "Deployment failed with deployment result: " + deploymentResult);
						} else {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Deployment failed, please see log files for details.", "Deployment Failed", JOptionPane.ERROR_MESSAGE);
							LogService.getRoot().log(Level.WARNING, "Deployment failed with deployment result: " + deploymentResult);
						}
						// delete partially added model from deployment
						final Model newModel = deploymentResult.getModel();
						// A failed result may still carry a model that was partly added; it is
						// deleted on a second worker before the overview is shown.
						if (newModel != null) {
							// Reuses the same loading text while the deletion runs.
							MainPanel.getSingleton().showLoading("Add model to deployment...");
							MultiSwingWorker<Void, Void> deleteWorker = new MultiSwingWorker<Void, Void>() {
								@Override
								protected Void doInBackground()  throws Exception {
									newModel.delete();
									return null;
								}

								@Override
								public void done() {
									try {
										get();
									} catch (InterruptedException | ExecutionException e) {
										LogService.getRoot().log(Level.WARNING, "Deletion of partially added model failed: " + e.getMessage(), e);
									}
									// Shows the overview whether or not deletion succeeded.
									MainPanel.getSingleton().showOverview(null);
								}
							};
							deleteWorker.execute();
						} else {
							MainPanel.getSingleton().showOverview(null);
						}
					}
				} else {
					// Reached when the worker threw or addModel returned null.
					MainPanel.getSingleton().showOverview(null);
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Deployment failed, please see log files for details.", "Deployment Failed", JOptionPane.ERROR_MESSAGE);
					LogService.getRoot().log(Level.WARNING, "Deployment failed with deployment result: " + deploymentResult);
				}

				// inform the listener
				if (deploymentFinishedListener != null) {
					deploymentFinishedListener.deploymentFinished();
				}
			}
		};
		addModelWorker.execute();
	}

	public static void verifyInstallation() {
		try {
			// Verifies the jars of the active license manager's class, the core SolreVex class,
			// this class and the professional extension's init class in one call.
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitModelManagement.class, PluginInitProfessional.class);
		} catch (GeneralSecurityException e) {
			// Wraps the checked GeneralSecurityException so that, from the static initializer, it
			// fails class initialization.
			throw new RuntimeException(e);
		}
	}
}
