/*
 * Holds a deployment's name and description together with the deployment itself. Values are set
 * only in the package-private constructor, and there are no setters.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.extension.mdm.Deployment;

/**
 * Container for settings concerning a single model.
 *
 */
public class ModelDeploymentSettings {

	private String name;
	private String description;
	private Deployment deployment;

	ModelDeploymentSettings(String name, String description, Deployment deployment) {
		this.name = name;
		this.description = description;
		this.deployment = deployment;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Deployment getDeployment() {
		return deployment;
	}
}
