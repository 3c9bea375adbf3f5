/*
 * Copies a deployment into a target deployment created by a wizard. A background worker then
 * copies each model, the alerts entry and the input data hash into the target, updates its scoring
 * process, and initialises monitoring if the target location monitors. Any caught failure deletes
 * the target deployment. done() reports the error, if there was one, and always returns the main
 * panel to its overview.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentResult;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.CopyDeploymentWizard;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.logging.LoggingException;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This action is used to open the {@link CopyDeploymentWizard}.
 *
 */
public class CopyDeploymentAction extends AbstractAction {

	private static final long serialVersionUID = -2295328773921890685L;

	/**
	 * The source deployment, fixed at construction; every run copies from it.
	 */
	private Deployment deployment;

	public CopyDeploymentAction(Deployment deployment) {
		super("Copy");
		putValue(SHORT_DESCRIPTION, "Copies the deployment to different deployment location.");
		this.deployment = deployment;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CopyDeploymentWizard copyDeploymentWizard =
				new CopyDeploymentWizard(PluginInitModelSimulator.getMainApplicationFrame(), deployment);
		copyDeploymentWizard.setVisible(true);
		Deployment copyDeployment = null;
		if (copyDeploymentWizard.isFinished()) {
			copyDeployment = copyDeploymentWizard.getDeployment();
		}
		if (copyDeployment != null) {
			// Usage is logged as soon as the wizard yields a target, before the copy runs, so
			// failed copies are counted too.
			UsageStatistics.logModelOpsAction(UsageStatistics.DEPLOYMENT_COPY, deployment.getModelType().name());
			MainPanel.getSingleton().showLoading("Copy Deployment...");
			// copyDeployment is assigned twice, so it is not effectively final; this extra
			// variable lets the anonymous worker refer to it.
			Deployment finalCopyDeployment = copyDeployment;
			MultiSwingWorker<Void, Void> copyWorker =
					new MultiSwingWorker<Void, Void>() {

				// Set by the background step when any copy step throws, and read by done() to
				// decide whether to show an error.
				private Throwable exception = null;

				@Override
				protected Void doInBackground() {
					try {
						List<Model> models = deployment.getModels();
						// A null model list skips model copying, but the alerts and settings steps
						// still run.
						if (models != null) {
							for (Model model : models) {
								DeploymentResult deploymentResult =
										finalCopyDeployment.copyModel(model);
								// An unsuccessful result is turned into an exception so the outer
								// catch handles it like any other failure, including deleting the
								// target.
								if (!deploymentResult.wasSuccessful()) {
									throw new Exception(
											"Copying of model not successful: "
													+ deploymentResult.getErrorMessage());
								}
							}
						}
						// copy alerts
						Folder targetFolder = finalCopyDeployment.getRepositoryLocation().locateFolder();
						RepositoryLocation alertsLoc = new RepositoryLocationBuilder()
								.withExpectedDataEntryType(IOObjectEntry.class)
								.buildFromParentLocation(deployment.getRepositoryLocation(), "Alerts");
						// The alerts entry is copied only when data exists at that location under
						// the source deployment.
						if (alertsLoc.locateData() != null) {
							RepositoryManager.getInstance(null).copy(alertsLoc, targetFolder, null);
						}
						finalCopyDeployment.setInputDataHashCode(deployment.getInputDataHashCode());
						finalCopyDeployment.checkForActiveModel();
						WebServicesHandler.updateScoringControlProcess(finalCopyDeployment);
						if (finalCopyDeployment.getDeploymentLocation().isMonitoring()) {
							// A failure here is only logged and does not set exception, so the
							// copy is kept.
							try {
								MDMLogging.getInstance().initializeFirstModel(finalCopyDeployment.getActiveModel());
							} catch (LoggingException | SQLException e1) {
								LogService.getRoot().log(
										Level.WARNING,
										"Cannot store classes and attribute names: " + e1.getMessage(),
										e1);
							}
						}
					} catch (Throwable e) {
						LogService.getRoot().log(Level.WARNING,
								"Cannot copy deployment: " + e.getMessage(), e);
						exception = e;
					}
					// Any caught failure leads to deleting the target deployment. If that delete
					// also fails, it is only logged, and the original error is still reported in
					// done().
					if (exception != null) {
						try {
							finalCopyDeployment.delete();
						} catch (RepositoryException | MalformedRepositoryLocationException e1) {
							LogService.getRoot().log(
									Level.WARNING,
									"Cannot delete deployment: " + e1.getMessage(),
									e1);
						}
					}
					return null;
				}

				@Override
				public void done() {
					if (exception != null) {
						JOptionPane.showMessageDialog(
								PluginInitModelSimulator.getMainApplicationFrame(),
								"Cannot copy deployment. Reason:\n" + exception.getMessage());
					}
					// The overview is shown whether or not the copy succeeded, replacing the
					// loading view set before the worker started.
					MainPanel.getSingleton().showOverview();
				};
			};
			copyWorker.execute();
		}
	}

}
