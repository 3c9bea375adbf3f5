/*
 * Holds one row of the models table: the model object, its text metadata, creation date and
 * status, plus four numbers. Those numbers are the pre-deployment error and its standard
 * deviation, the recent error and the scoring time. All values are set once in the constructor and
 * exposed only through getters, so an instance never changes after creation.
 */
package com.solrevex.extension.mdm.gui.deployment.models;

import com.solrevex.extension.mdm.Model;

import java.util.Date;

/**
 * Meta Data curated and stored for the model table in a {@link ModelsView}.
 * Note that this is not a POJO because the model is stored as well.
 * 
 *
 */
class ModelInfo {

	private Model model;
	private String name, description, type, author;
	private Date created;
	private Model.Status status;
	
	/**
	 * ModelsTableRenderer treats NaN here as unknown and uses error plus deviation as the
	 * threshold for colouring the recent error.
	 */
	private double predeploymentError, predeploymentStdDev;
	/**
	 * recentError may be NaN; scoringTime is formatted by ModelComparisonPanel.getTimeString.
	 */
	private double recentError, scoringTime;
	
	/**
	 * The argument order differs from the field declarations: created comes before author.
	 */
	ModelInfo(Model model, String name, String description, String type, Date created, String author, Model.Status status, double predeploymentError, double predeploymentStdDev,
			double recentError, double scoringTime) {
		this.model = model;
		this.name = name;
		this.description = description;
		this.type = type;
		this.created = created;
		this.author = author;
		this.status = status;
		
		this.predeploymentError = predeploymentError;
		this.predeploymentStdDev = predeploymentStdDev;
		this.recentError = recentError;
		this.scoringTime = scoringTime;
	}

	public Model getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public Date getCreated() {
		return created;
	}

	public String getAuthor() {
		return author;
	}

	public Model.Status getStatus() {
		return status;
	}

	public double getPredeploymentError() {
		return predeploymentError;
	}

	public double getPredeploymentStdDev() {
		return predeploymentStdDev;
	}

	public double getRecentError() {
		return recentError;
	}
	
	public double getScoringTime() {
		return scoringTime;
	}
}
