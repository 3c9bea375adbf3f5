package com.solrevex.extension.mdm;

import com.solrevex.extension.mdm.logging.LoggingException;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.services.AlertsHandler;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.mdm.tools.Settings;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.XMLException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;
import java.util.logging.Level;

/**
 * This class represents a deployment.
 *
 */
public class Deployment {

	private static final String SETTINGS_NAME = "Settings";
	private static final String UNKNOWN_SETTING_VALUE = "UNKNOWN";
	private static final String SETTING_DEPLOYMENT_ID = "deployment_id";
	private static final String SETTING_ACTIVE = "active";
	private static final String SETTING_MODEL_TYPE = "model_type";
	private static final String SETTING_HAS_ACTIVE_MODEL = "has_active_model";
	private static final String SETTING_INPUT_DATA_HASH_CODE = "input_data_hash_code";
	private static final String SETTING_EXPLAIN_PREDICTIONS = "explain_predictions";

	/**
	 * where the deployment is stored
	 */
	private DeploymentLocation deploymentLocation;

	/**
	 * the repository location of this deployment
	 */
	private RepositoryLocation repositoryLocation;

	/**
	 * The settings of this deployment
	 */
	private Settings settings;

	/**
	 * Creates a new deployment using a (randomly generated) UUID as ID.
	 *
	 * @param deploymentLocation
	 *            the deployment location
	 * @param repositoryLocation
	 *            the repository location in which this deployment should be stored
	 * @param modelType
	 *            the type of model which will be deployed in this deployment
	 */
	private Deployment(DeploymentLocation deploymentLocation, RepositoryLocation repositoryLocation, ProcessType modelType) {
		// The new deployment stores its settings under this repository location, so the location
		// must be set before the Settings object is created.
		this.deploymentLocation = deploymentLocation;
		this.repositoryLocation = repositoryLocation;

		// A new deployment starts inactive, without an active model and with explanations off.
		// Loaded deployments that lack the explanation flag get it switched on instead.
		this.settings = new Settings(this.repositoryLocation, SETTINGS_NAME);
		this.settings.put(SETTING_ACTIVE, false);
		this.settings.put(SETTING_DEPLOYMENT_ID, UUID.randomUUID().toString());
		this.settings.put(SETTING_MODEL_TYPE, modelType.toString());
		this.settings.put(SETTING_HAS_ACTIVE_MODEL, false);
		this.settings.put(SETTING_EXPLAIN_PREDICTIONS, false);
	}

	/**
	 * Creates a deployment object from an existing repository location.
	 *
	 * @param deploymentLocation
	 *            the deployment location
	 * @param repositoryLocation
	 *            the repository location of the existing deployment
	 */
	private Deployment(DeploymentLocation deploymentLocation, RepositoryLocation repositoryLocation) {
		this.deploymentLocation = deploymentLocation;
		this.repositoryLocation = repositoryLocation;

		// Values already stored at this location are kept. Only the explanation flag gets a
		// default here.
		this.settings = new Settings(this.repositoryLocation, SETTINGS_NAME);

		// Explanations are switched on by default.
		if (!settings.isDefined(SETTING_EXPLAIN_PREDICTIONS)) {
			settings.put(SETTING_EXPLAIN_PREDICTIONS, true);
		}
	}

	/**
	 * Get the ID of this deployment
	 *
	 * @return a String containing the ID
	 */
	public String getID() {
		// If no ID is stored, a fresh random UUID is returned on every call and nothing is written
		// back, so two calls can give different IDs.
		return this.settings.get(SETTING_DEPLOYMENT_ID, UUID.randomUUID().toString());
	}

	/**
	 * Get the location where this deployment is stored
	 *
	 * @return the deployment location
	 */
	public DeploymentLocation getDeploymentLocation() {
		return this.deploymentLocation;
	}

	/**
	 * Get the name of this deployment.
	 *
	 * @return the name of this deployment
	 */
	public String getName() {
		return this.repositoryLocation.getName();
	}

	/**
	 * Gets the repository location of this deployment.
	 *
	 * @return a RepositoryLocation object
	 */
	public RepositoryLocation getRepositoryLocation() {
		return this.repositoryLocation;
	}

	/**
	 * Check if this deployment was successfully deployed.
	 *
	 * @return true if deployed, false otherwise
	 */
	public boolean isActive() {
		// Default value is false for new deployments, in this way deployments are not deployed by default
		return this.settings.getBoolean(SETTING_ACTIVE, false);
	}

	/**
	 * Activates/deactivates this deployment, i.e. writes it to the settings and create/deletes scheduler entries for it and its alerts.
	 *
	 * @param active
	 *            true if the deployment should be activated, false if it should be deactivated
	 * @throws RepositoryException
	 *             in case the Alerts cannot be read
	 * @throws MalformedRepositoryLocationException
	 *             in case the Alerts cannot be read
	 */
	public void setActive(boolean active) throws RepositoryException, MalformedRepositoryLocationException {
		// The flag is written before the scheduler entries are changed. If loading alerts or
		// changing an entry throws, the new state is already stored.
		settings.put(SETTING_ACTIVE, active);
		List<Alert> alerts = loadAlerts();
		if (active) {
			for (Alert alert : alerts) {
				AlertsHandler.addSchedulerEntry(this, alert);
			}
			// Runs only after every alert has its scheduler entry.
			Alert.updateAllAlerts(this, alerts);
		} else {
			for (Alert alert : alerts) {
				AlertsHandler.deleteSchedulerEntry(this, alert);
			}
		}
		// Update the control process (it depends on the active state of the deployment)
		try {
			// A failure here is only logged, so activation still succeeds even if the control
			// process is stale.
			WebServicesHandler.updateScoringControlProcess(this);
		} catch (OperatorCreationException | MalformedRepositoryLocationException | RepositoryException ex) {
			LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + ex.getMessage(), ex);
		}
		UsageStatistics.logModelOpsAction(UsageStatistics.ACTIVATE_DEPLOYMENT, Boolean.toString(active));
	}

	/**
	 * Returns whether to explain predictions
	 *
	 * @return whether to explain predictions
	 */
	public boolean isExplainPredictions() {
		return settings.getBoolean(SETTING_EXPLAIN_PREDICTIONS, false);
	}

	/**
	 * Sets whether to explain predictions.
	 *
	 * @param explain
	 *            whether to explain predictions.
	 * @throws RepositoryException in case something goes wrong with the repository
	 * @throws MalformedRepositoryLocationException in case something goes wrong with the repository location
	 */
	public void setExplainPredictions(boolean explain) throws RepositoryException, MalformedRepositoryLocationException {
		this.settings.put(SETTING_EXPLAIN_PREDICTIONS, explain);

		// Update the scoring processes (it depends on the explain predictions parameter)
		for (Model model : getModels()) {
			try {
				WebServicesHandler.updateExplanationParameter(model);
			} catch (XMLException | IOException ex) {
				LogService.getRoot().log(Level.WARNING, "Update of the scoring processes failed: " + ex.getMessage(), ex);
			}
		}
		UsageStatistics.logModelOpsAction(UsageStatistics.EXPLAIN_PREDICTIONS, Boolean.toString(explain));
	}

	/**
	 * Sets the hash code of the input data that was used when creating this deployment.
	 *
	 * @param hashCode
	 *            the hash code of the input data that was used when creating this deployment
	 */
	public void setInputDataHashCode(int hashCode) {
		// Store the hash code of the input data
		this.settings.put(SETTING_INPUT_DATA_HASH_CODE, hashCode);
	}

	/**
	 * Gets the hash code of the input data that was used when creating this deployment.
	 *
	 * @return the hash code of the input data that was used when creating this deployment
	 */
	public int getInputDataHashCode() {
		// -1 means no hash code is stored. checkCompatibility also treats -1 as "skip the input
		// data comparison".
		return this.settings.getInt(SETTING_INPUT_DATA_HASH_CODE, -1);
	}

	/**
	 * Gets the type of model which this deployment deploys. Returns null if no type has been saved in the settings.
	 *
	 * @return the type of model which this deployment deploys
	 */
	public ProcessType getModelType() {
		String modelTypeString = this.settings.get(SETTING_MODEL_TYPE, UNKNOWN_SETTING_VALUE);
		// UNKNOWN is the marker for a missing model type, so it maps to null rather than to an
		// enum constant.
		if (UNKNOWN_SETTING_VALUE.equals(modelTypeString)) {
			return null;
		}
		// Enum valueOf throws IllegalArgumentException for any stored text that is not exactly a
		// ProcessType constant name.
		return ProcessType.valueOf(modelTypeString);
	}

	/**
	 * Gets the type of model which this deployment deploys. Formats the {@link ProcessType} as a String with just one capitalized letter. Examples:
	 * "Classification", "Unknown".
	 *
	 * @return the type of model which this deployment deploys
	 */
	public String getModelTypeAsString() {
		ProcessType modelType = this.getModelType();
		String modelTypeString = modelType == null ? UNKNOWN_SETTING_VALUE : modelType.toString();
		// This keeps the first character and lowercases the rest. For example, "UNKNOWN" becomes
		// "U" + "nknown" = "Unknown". The string must not be empty, or substring(0, 1) throws.
		return modelTypeString.substring(0, 1) + modelTypeString.substring(1, modelTypeString.length()).toLowerCase();
	}

	/**
	 * Gets the number of models in this deployment.
	 *
	 * @return the number of models in this deployment
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	public int getNumberOfModels() throws RepositoryException {
		Repository repository = this.repositoryLocation.getRepository();
		// An unreachable remote repository gives an error instead of a count of 0. That keeps
		// callers such as checkIfModelsExist from treating a repository they cannot reach as
		// empty.
		if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
			throw new RepositoryException("Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
		}
		// Every subfolder counts as one model, whatever it contains. A missing deployment folder
		// counts as no models.
		Folder parentFolder = this.repositoryLocation.locateFolder();
		if (parentFolder != null) {
			List<Folder> modelFolders = parentFolder.getSubfolders();
			return modelFolders.size();
		}
		return 0;
	}

	/**
	 * Check if this deployment has an active model in the settings.
	 *
	 * @return true if there is an active model, false if there is no active model
	 */
	public boolean hasActiveModel() {
		return settings.getBoolean(Deployment.SETTING_HAS_ACTIVE_MODEL, false);
	}

	/**
	 * Retrieves the active model of this deployment. It is assumed that there is only on active model in each deployment. If several models are marked as
	 * "active" in the repository, only the first one is returned.
	 *
	 * @return the active model, or null if there is none
	 * @throws RepositoryException
	 *             an exception if something goes wrong, e.g. the parent folder cannot be found
	 */
	public Model getActiveModel() throws RepositoryException {
		Repository repository = this.repositoryLocation.getRepository();
		if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
			throw new RepositoryException("Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
		}

		// Unlike getModels, a missing deployment folder is an error here, not an empty result.
		Folder parentFolder = this.repositoryLocation.locateFolder();
		if (parentFolder != null) {
			List<Folder> modelFolders = parentFolder.getSubfolders();
			// Subfolders are checked in the order the repository returns them. Only the first
			// ACTIVE model is returned, and every model up to it is loaded from the repository.
			for (Folder folder : modelFolders) {
				Model model = Model.loadModel(this, folder.getLocation());
				if (Model.Status.ACTIVE.equals(model.getStatus())) {
					return model;
				}
			}
			return null;
		} else {
			throw new RepositoryException("Cannot load parent folder for active model.");
		}
	}

	/**
	 * Retrieves the models in this deployment, ordered by status (active, challenger, inactive), then by name.
	 *
	 * @return a list of models in this deployment
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	public List<Model> getModels() throws RepositoryException {
		List<Model> activeModels = new LinkedList<>();
		List<Model> challengerModels = new LinkedList<>();
		List<Model> inactiveModels = new LinkedList<>();

		Repository repository = this.repositoryLocation.getRepository();
		if (repository instanceof RemoteRepository && !((RemoteRepository) repository).isReachable()) {
			throw new RepositoryException("Remote repository is not reachable at this time, please make sure SolreVex AI Hub is running or check with your server administrator.");
		}

		// A missing deployment folder gives an empty list.
		Folder parentFolder = this.repositoryLocation.locateFolder();
		if (parentFolder != null) {
			List<Folder> modelFolders = parentFolder.getSubfolders();
			for (Folder folder : modelFolders) {
				Model model = Model.loadModel(this, folder.getLocation());
				// A model whose status is none of these three is left out of the result.
				switch (model.getStatus()) {
					case ACTIVE:
						activeModels.add(model);
						break;
					case CHALLENGER:
						challengerModels.add(model);
						break;
					case INACTIVE:
						inactiveModels.add(model);
						break;
				}
			}
		}

		// Sort the models by name
		Comparator<Model> modelComparator = Comparator.comparing(Model::getName);
		activeModels.sort(modelComparator);
		challengerModels.sort(modelComparator);
		inactiveModels.sort(modelComparator);

		// The result is ordered active, then challenger, then inactive, each group by name.
		// getClassNames depends on this by reading the first entry.
		List<Model> result = new LinkedList<>();
		result.addAll(activeModels);
		result.addAll(challengerModels);
		result.addAll(inactiveModels);

		return result;
	}

	/**
	 * Retrieves the model with the given ID in this deployment.
	 *
	 * @param uuid
	 *            the ID of the model
	 * @return the model, or null if no model with such an ID is found
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	public Model getModelByID(String uuid) throws RepositoryException {
		// This loads every model on each call. A null uuid matches nothing and gives null.
		for (Model model : getModels()) {
			if (model.getID().equals(uuid)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Returns whether this deployment has an associated active model and can thus be activated.
	 *
	 * @return whether this deployment can be activated or not
	 */
	public boolean canBeActivated() {
		return hasActiveModel();
	}

	/**
	 * Changes a model into the active one in this deployment.
	 *
	 * @param newActiveModel
	 *            the new model which should become the active model.
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	public void changeToActive(Model newActiveModel) throws RepositoryException {
		// Change the previously active model to challenger
		Model previouslyActive = null;
		// Only the first ACTIVE model is demoted. If several are marked active, the others keep
		// that status.
		List<Model> allModels = getModels();
		for (Model model : allModels) {
			if (Model.Status.ACTIVE.equals(model.getStatus())) {
				previouslyActive = model;
				break;
			}
		}
		// The old model is demoted before the new one is promoted. If newActiveModel is the
		// current active model, it ends as ACTIVE and not as CHALLENGER.
		if (previouslyActive != null) {
			previouslyActive.setStatus(Model.Status.CHALLENGER);
		}

		// Change the model status to active and save the information in the settings
		newActiveModel.setStatus(Model.Status.ACTIVE);
		// The flag is set only after both status changes succeeded. A RepositoryException from
		// setStatus leaves it as it was.
		settings.put(Deployment.SETTING_HAS_ACTIVE_MODEL, true);
	}

	/**
	 * Forgets the active model of this deployment by setting the parameter in the settings file.
	 */
	void forgetActiveModel() {
		// Remove the saved status from the settings
		settings.put(Deployment.SETTING_HAS_ACTIVE_MODEL, false);
	}

	/**
	 * Checks if the active model is correct and stores the result in the settings.
	 *
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	public void checkForActiveModel() throws RepositoryException {
		// Search anew for the active model
		settings.put(Deployment.SETTING_HAS_ACTIVE_MODEL, getActiveModel() != null);
	}

	/**
	 * Checks if there are still models in this deployment. If not, the model related settings are reset and the monitoring info is removed. Afterwards
	 * the scoring control process is updated.
	 *
	 * @throws RepositoryException
	 *             an exception if something goes wrong with the repository
	 */
	void checkIfModelsExist() throws RepositoryException {
		// If no models are left, settings are removed and monitoring info is removed
		if (getNumberOfModels() == 0) {
			// Resetting the hash code to UNKNOWN makes checkCompatibility treat the next added
			// model as the first one. That model's input data hash code then becomes the new
			// reference.
			settings.put(SETTING_HAS_ACTIVE_MODEL, false);
			settings.put(SETTING_INPUT_DATA_HASH_CODE, UNKNOWN_SETTING_VALUE);
			// Clean up the monitoring logging database
			if (getDeploymentLocation().isMonitoring()) {
				try {
					// A cleanup failure is only logged, so the settings reset above still stands.
					MDMLogging.getInstance().cleanDeployment(this);
				} catch (LoggingException | SQLException e) {
					LogService.getRoot().log(Level.WARNING,"Cannot clean up deployment in logging tables after last model has been deleted: " + e.getMessage(),e);
				}
			}
		}
		// Update the control process (it depends on the models in the deployment)
		try {
			// This runs whether or not models remain. Any Throwable is logged and not passed on.
			WebServicesHandler.updateScoringControlProcess(this);
		} catch (Throwable ex) {
			LogService.getRoot().log(Level.WARNING, "Update of the scoring control process failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Adds a new model to this deployment.
	 *
	 * @param modelGenerator
	 *            the modelGenerator which creates the Model
	 * @return a DeploymentResult which indicates if a problem has occurred
	 */
	public DeploymentResult addModel(ModelGenerator modelGenerator) {
		int numberOfExistingModels = 0;
		try {
			// The count is taken before the new model folder is created, because that folder would
			// otherwise count as an existing model. With 0 here, the new model is made active
			// below.
			numberOfExistingModels = getNumberOfModels();
		} catch (RepositoryException e) {
			return new DeploymentResult(false, null, e.getMessage());
		}

		String modelID = UUID.randomUUID().toString();

		// Create the repository location for storing the model and create folders if necessary
		String errorMessage = null;
		RepositoryLocation modelFolder = null;
		try {
			// The folder is named after the new random model ID, so it cannot collide with an
			// existing model folder under the deployment.
			modelFolder = new RepositoryLocationBuilder()
					.withLocationType(RepositoryLocationType.FOLDER)
					.buildFromParentLocation(this.repositoryLocation, modelID);
			modelFolder.createFoldersRecursively();
		} catch (MalformedRepositoryLocationException | RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create new model folder in repository: " + e.getMessage(), e);
			errorMessage = e.getMessage();
		}
		if (modelFolder != null) {
			// Generate all the parts of the model in the model folder
			Model newModel = null;
			try {
				newModel = modelGenerator.createModel(this, modelID, modelFolder);
			} catch (RepositoryException | XMLException | IOException | MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot store modeling results for deployed model: " + e.getMessage(), e);
				errorMessage = e.getMessage();
			}
			if (newModel != null) {
				// The first compatible model also sets the deployment's reference input data hash
				// code inside checkCompatibility.
				String compatibilityCheckResult = checkCompatibility(newModel);
				if (compatibilityCheckResult == null) {
					// no problems occurred
					if (numberOfExistingModels == 0) {
						// If this is the first model, make it the active model
						newModel.setStatus(Model.Status.ACTIVE);
						settings.put(Deployment.SETTING_HAS_ACTIVE_MODEL, true);
					}
					// Monitoring tables learn about a model only after it passed the compatibility
					// check. A logging failure returns an unsuccessful result that still carries
					// the created model.
					if (newModel.getDeployment().getDeploymentLocation().isMonitoring()) {
						// in case the model is ok, we need to tell the monitoring tables about it so other models can check their compatibility
						try {
							MDMLogging.getInstance().addModel(newModel);
						} catch (SQLException | LoggingException e) {
							LogService.getRoot().log(Level.WARNING, "Problems with logging to DB: " + e.getMessage(), e);
							return new DeploymentResult(false, newModel, e.getMessage());
						}
					}
					return new DeploymentResult(true, newModel, null);
				} else {
					// the model is not compatible to the previous models
					return new DeploymentResult(false, newModel, compatibilityCheckResult);
				}
			} else {
				return new DeploymentResult(false, null, errorMessage);
			}
		} else {
			return new DeploymentResult(false, null, errorMessage);
		}
	}

	/**
	 * Copies a model in this deployment.
	 * @param original the original model
	 * @return a DeploymentResult which indicates if a problem has occurred
	 */
	public DeploymentResult copyModel(Model original) {
		// A copy gets a new random ID and folder. Unlike addModel, there is no compatibility check
		// and no status change, because it is copied from a model of a deployment.
		String modelID = UUID.randomUUID().toString();

		// Create the repository location for storing the model and create folders if necessary
		RepositoryLocation modelFolder = null;
		String errorMessage = null;
		try {
			modelFolder = new RepositoryLocationBuilder()
					.withLocationType(RepositoryLocationType.FOLDER)
					.buildFromParentLocation(this.repositoryLocation, modelID);
			modelFolder.createFoldersRecursively();
		} catch (MalformedRepositoryLocationException | RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create new model folder in repository: " + e.getMessage(), e);
			errorMessage = e.getMessage();
		}
		if (modelFolder != null) {
			// Copy all the parts of the original model into the model folder
			Model newModel = null;
			try {
				// The copy is built from the original model's parts inside the new folder.
				newModel = new Model(modelID, this, original, modelFolder);
			} catch (RepositoryException | XMLException | IOException | MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot store modeling results for deployed model: " + e.getMessage(), e);
				errorMessage = e.getMessage();
			}
			if (newModel != null) {
				// Do not update the scoring control process here.
				if (newModel.getDeployment().getDeploymentLocation().isMonitoring()) {
					try {
						MDMLogging.getInstance().addModel(newModel);
					} catch (SQLException | LoggingException e) {
						LogService.getRoot().log(Level.WARNING, "Problems with logging to DB: " + e.getMessage(), e);
						return new DeploymentResult(false, newModel, e.getMessage());
					}
				}
				// The scoring control process is left for the caller to update.
				return new DeploymentResult(true, newModel, null);
			} else {
				return new DeploymentResult(false, null, errorMessage);
			}
		} else {
			return new DeploymentResult(false, null, errorMessage);
		}
	}

	/**
	 * Deletes this deployment from the repository. This also deletes all its models and associated web services and, if under Monitoring, the
	 * monitoring information.
	 *
	 * @throws RepositoryException
	 *             in case deletion fails
	 * @throws MalformedRepositoryLocationException
	 *             in case deletion fails
	 */
	public void delete() throws RepositoryException, MalformedRepositoryLocationException {
		// Deactivating first removes the alerts' scheduler entries while the alerts can still be
		// loaded from the deployment folder deleted below.
		if (isActive()) {
			setActive(false);
		}
		// Models and web services are removed before the folder. An exception from them stops the
		// deletion before the folder is touched.
		for (Model model : getModels()) {
			model.delete();
		}
		// Delete web service
		WebServicesHandler.deleteWebServices(this);

		// Delete model, settings and everything else
		try {
			// A failure to delete the folder is only logged. Monitoring data is still removed
			// afterwards.
			Folder deploymentEntry = this.repositoryLocation.locateFolder();
			if (deploymentEntry != null) {
				deploymentEntry.delete();
			}
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING,"Cannot delete deployment from location: " + e.getMessage(), e);
		}

		// Monitoring data is removed after the repository content. Any Throwable is logged and not
		// passed on.
		if (this.deploymentLocation.isMonitoring()) {
			// Delete the monitoring information from the MonitoringDB
			try {
				MDMLogging.getInstance().removeDeployment(this);
			} catch (Throwable e) {
				LogService.getRoot().log(Level.WARNING,"Cannot delete deployment from logging tables: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Adds an alert to this deployment
	 *
	 * @param alert
	 *            the alert to be added
	 * @throws RepositoryException
	 *             in case the alert cannot be added
	 */
	public void addAlert(Alert alert) throws RepositoryException {
		Alert.addAlert(this, alert);
	}

	/**
	 * Deletes an alert from this deployment
	 *
	 * @param alert
	 *            the alert to be deleted
	 * @throws RepositoryException
	 *             in case the alert cannot be deleted
	 * @throws MalformedRepositoryLocationException
	 *             in case the alert cannot be deleted
	 */
	public void deleteAlert(Alert alert) throws RepositoryException, MalformedRepositoryLocationException {
		// Delete created scheduler entry if the deployment is active
		if (isActive()) {
			// Scheduler entries exist only while the deployment is active, because setActive adds
			// and deletes them. The entry is removed before the alert itself is deleted.
			AlertsHandler.deleteSchedulerEntry(this, alert);
		}

		Alert.deleteAlert(this, alert);
		// The notifications of the deleted alert are cleared as well, so none remain for an ID
		// that no longer exists.
		clearAlertNotificationsForID(alert.getId());
	}

	/**
	 * Loads all alerts which are stored in this deployment
	 *
	 * @return a list of all alerts of this deployment
	 * @throws RepositoryException
	 *             in case the alerts cannot be loaded
	 */
	public List<Alert> loadAlerts() throws RepositoryException {
		return Alert.loadAlerts(this);
	}

	/**
	 * Adds an alert notification for this deployment
	 *
	 * @param alertID
	 *            the id of the triggered alert
	 * @param reason
	 *            the reason why the alert was triggered
	 * @param triggerDate
	 *            the date when the alert was triggered
	 * @throws RepositoryException
	 *             in case the notification cannot be stored
	 */
	public int addAlertNotification(String alertID, String reason, Date triggerDate) throws RepositoryException {
		return AlertNotification.addAlertNotification(this, alertID, reason, triggerDate);
	}

	/**
	 * Returns the number of current alert notifications
	 *
	 * @return the number of current alert notifications
	 */
	public int getNumberOfAlertNotifications() throws RepositoryException {
		return AlertNotification.getNumberOfAlertNotifications(this);
	}

	/**
	 * Returns all remaining alert notifications for this deployment
	 *
	 * @return a list of all remaining alert notifications for this deployment
	 * @throws RepositoryException
	 *             in case the notifications cannot be loaded
	 */
	public List<AlertNotification> loadAlertNotifications() throws RepositoryException {
		return AlertNotification.loadNotifications(this);
	}

	/**
	 * Clears all alert notifications in this deployment
	 *
	 * @throws RepositoryException
	 *             in case the notifications cannot be cleared
	 */
	public void clearAlertNotifications() throws RepositoryException {
		AlertNotification.clearAlertNotifications(this);
	}

	/**
	 * Clears all alert notifications for one alert ID in this deployment
	 *
	 * @param id
	 *            the ID of the alert
	 * @throws RepositoryException
	 *             in case the notifications cannot be cleared
	 */
	public void clearAlertNotificationsForID(String id) throws RepositoryException {
		AlertNotification.clearAlertNotificationsForID(this, id);
	}

	/**
	 * Returns the class names for a classification deployment
	 *
	 * @return the class names for a classification deployment, null in all other cases
	 * @throws RepositoryException in case the models cannot be loaded
	 */
	public SortedSet<String> getClassNames() throws RepositoryException {
		// A null or unknown model type is not CLASSIFICATION, so it gives null.
		if (ProcessType.CLASSIFICATION.equals(getModelType())) {
			List<Model> models = getModels();
			if (models.size() > 0) {
				// The class names come from the first model in getModels order, which is the
				// active model if there is one.
				return models.get(0).getClassNames();
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Gets a human-oriented String version of this object.
	 *
	 * @return a human-oriented String version of this object
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Checks if a newly created model is compatible with previous models of this deployment. The model is compatible if it has the same input data and model
	 * type. If not, it cannot be added to this deployment.
	 *
	 * @param newModel
	 *            the model which should be checked
	 * @return a string indicating the nature of the incompatibility or null, if the model can be added
	 */
	private synchronized String checkCompatibility(Model newModel) {
		// UNKNOWN means no reference input data has been stored yet. This is the case for a new
		// deployment or after checkIfModelsExist found no models.
		String inputDataFromSettings = this.settings.get(Deployment.SETTING_INPUT_DATA_HASH_CODE, UNKNOWN_SETTING_VALUE);
		// The method is synchronized so that two models added through the same Deployment object
		// cannot both be taken as the first model.
		if (UNKNOWN_SETTING_VALUE.equals(inputDataFromSettings)) {
			// This was the very first model of this deployment, thus store its input data hash code in the settings
			this.settings.put(Deployment.SETTING_INPUT_DATA_HASH_CODE, newModel.getInputDataHashCode());
			if (getDeploymentLocation().isMonitoring()) {
				try {
					// A failure to initialize monitoring is only logged. The model is still
					// reported as compatible.
					MDMLogging.getInstance().initializeFirstModel(newModel);
				} catch (LoggingException | SQLException e) {
					LogService.getRoot().log(Level.WARNING,"Cannot store classes and attribtue names: " + e.getMessage(),e);
				}
			}
			return null;
		} else {
			// Check model type in settings
			String modelTypeFromSettings = this.settings.get(Deployment.SETTING_MODEL_TYPE, UNKNOWN_SETTING_VALUE);
			// ProcessType.valueOf throws IllegalArgumentException if the stored type is not an
			// exact constant name.
			boolean sameModelType = ProcessType.valueOf(modelTypeFromSettings).equals(newModel.getModelType());
			if (!sameModelType) {
				// new model type is not the same than the one already in this deployment
				return "New model has a different model type than this deployment.";
			}

			// Check if both models are trained on the same data schema
			int inputDataHashCode = this.settings.getInt(Deployment.SETTING_INPUT_DATA_HASH_CODE, -1);
			// -1 means no hash code is stored, and then only the model type is compared.
			if (inputDataHashCode != -1) {
				boolean sameInputData = inputDataHashCode == newModel.getInputDataHashCode();
				if (!sameInputData) {
					// this model is trained on a different data schema than the existing models
					return "New model has been trained on input data which is incompatible to existing models.";
				}
			}
			return null;
		}
	}

	/**
	 * Creates a new deployment with fully populated settings for the given deployment location and repository location. The new deployment is not active.
	 *
	 * @param deploymentLocation
	 *            the deployment location
	 * @param repositoryLocation
	 *            the repository location
	 * @param modelType
	 *            the type of model which will be deployed in this deployment
	 * @return the newly created deployment
	 */
	static Deployment createNewDeployment(DeploymentLocation deploymentLocation, RepositoryLocation repositoryLocation, ProcessType modelType) {
		return new Deployment(deploymentLocation, repositoryLocation, modelType);
	}

	/**
	 * Loads the deployment from the given deployment location and repository location.
	 *
	 * @param deploymentLocation
	 *            the deployment location
	 * @param repositoryLocation
	 *            the repository location
	 * @return the loaded deployment
	 */
	public static Deployment loadDeployment(DeploymentLocation deploymentLocation, RepositoryLocation repositoryLocation) {
		return new Deployment(deploymentLocation, repositoryLocation);
	}
}
