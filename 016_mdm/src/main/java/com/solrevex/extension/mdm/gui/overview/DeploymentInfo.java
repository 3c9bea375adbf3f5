/*
 * Holds one row of overview data for a deployment: the Deployment itself, its name, active and
 * explain flags, model count, model type, alert count and last month's date-value scores. Every
 * field is set once in the constructor, and there are no setters.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.tools.DateValue;

/**
 * Helper to carry the information set and get over a deployment in the same dataset row.
 */
class DeploymentInfo {

	private Deployment deployment;
	private String name;
	/**
	 * Boxed Booleans, so unlike the int counts these flags can be null.
	 */
	private Boolean active;
	private Boolean explain;
	private int numberOfModels;
	private String modelType;
	private int alerts;
	private DateValue[] scoresLastMonth;

	DeploymentInfo(Deployment deployment, String name, Boolean active, Boolean explain, int numberOfModels,
			String modelType, int alerts, DateValue[] scoresLastMonth) {
		this.deployment = deployment;
		this.name = name;
		this.active = active;
		this.explain = explain;
		this.numberOfModels = numberOfModels;
		this.modelType = modelType;
		this.alerts = alerts;
		this.scoresLastMonth = scoresLastMonth;
	}

	public Deployment getDeployment() {
		return deployment;
	}

	public String getName() {
		return name;
	}

	public Boolean getActive() {
		return active;
	}

	public Boolean getExplain() {
		return explain;
	}

	public int getNumberOfModels() {
		return numberOfModels;
	}

	public String getModelType() {
		return modelType;
	}

	public int getAlerts() {
		return alerts;
	}

	public DateValue[] getScoresLastMonth() {
		// Returns the stored array itself, so a caller's changes to its elements show up in this
		// object.
		return scoresLastMonth;
	}

}
