package com.solrevex.job.monitoring.entity;

import com.solrevex.tools.AbstractObservable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;

/**
 * Entity class for job monitoring server interaction. Represents an "Execute" object on the server side.
 * 
 */
public class ExecuteEntry extends AbstractObservable<ExecuteEntry> {

	/**
	 * The one-argument setters assign without notifying observers. The two-argument forms call
	 * fireUpdate only when fireUpdate is true.
	 */
	private String id;

	/**
	 * All dates are kept as the strings the server supplied and are never parsed in this class.
	 */
	private String startDate;

	/**
	 * This class has no setter for this field.
	 */
	private String submissionDate;

	private String completionDate;

	private String lastKeepAlive;

	private String errorMessage;

	/**
	 * Stored as the enum. setState converts the server's name and throws IllegalArgumentException
	 * for null or unknown names.
	 */
	private ExecuteState state;

	private long creditsConsumed;

	private String hwSpecs;

	private String processLocation;

	private boolean deleteJob;

	/**
	 * Not part of the observer scheme: setResults never fires an update and stores the caller's
	 * array itself.
	 */
	private ResultLocation[] results;

	/**
	 * Left out of toString, and its setter never notifies observers.
	 */
	private int executionTimeLimit;

	/**
	 * UI state kept on the entity. Changing it with setExpanded(x, true) notifies the same
	 * observers as changes to server data.
	 */
	private boolean isExpanded;

	/** Returns the execute id. */
	public String getId() {
		return id;
	}

	/**
	 * Sets the execute id.
	 * 
	 * @param id
	 *            the new execute id
	 */
	public void setId(String id) {
		setId(id, false);
	}

	/**
	 * Sets the execute id, optionally notifying observers. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param id
	 *            the new execute id
	 * @param fireUpdate
	 *            whether to notify observers after the id was set
	 */
	public void setId(String id, boolean fireUpdate) {
		this.id = id;
		if (fireUpdate) {
			// Fired after the assignment, so observers read the new value. Every two-argument
			// setter follows this order.
			fireUpdate(this);
		}
	}

	/** Returns the job's start date. */
	public String getStartDate() {
		return startDate;
	}

	/** Returns the submission date. */
	@SuppressFBWarnings(value = "UWF_UNWRITTEN_FIELD", justification = "JAXB generated and can never change")
	public String getSubmissionDate() {
		return submissionDate;
	}

	/**
	 * Sets the start date.
	 * 
	 * @param startDate
	 *            the new start date
	 */
	public void setStartDate(String startDate) {
		setStartDate(startDate, false);
	}

	/**
	 * Sets the start date, optionally notifying observers. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param startDate
	 *            the new start date
	 * @param fireUpdate
	 *            whether to notify observers after the start date was set
	 */
	public void setStartDate(String startDate, boolean fireUpdate) {
		this.startDate = startDate;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the completion date. */
	public String getCompletionDate() {
		return completionDate;
	}

	/**
	 * Sets the completion date.
	 * 
	 * @param completionDate
	 *            the new completion date
	 */
	public void setCompletionDate(String completionDate) {
		setCompletionDate(completionDate, false);
	}

	/**
	 * Sets the completion date, optionally notifying observers. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param completionDate
	 *            the new completion date
	 * @param fireUpdate
	 *            whether to notify observers after the completion date was set
	 */
	public void setCompletionDate(String completionDate, boolean fireUpdate) {
		this.completionDate = completionDate;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the last keep alive time. */
	public String getLastKeepAlive() {
		return lastKeepAlive;
	}

	/**
	 * Sets the date for the last sign of live from the server.
	 * 
	 * @param lastKeepAlive
	 *            the last keep alive time
	 */
	public void setLastKeepAlive(String lastKeepAlive) {
		setLastKeepAlive(lastKeepAlive, false);
	}

	/**
	 * Sets the date for the last sign of live from the server. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param lastKeepAlive
	 *            the last keep alive time
	 * @param fireUpdate
	 *            whether to notify observers after the last keep alive time was set
	 */
	public void setLastKeepAlive(String lastKeepAlive, boolean fireUpdate) {
		this.lastKeepAlive = lastKeepAlive;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the error message. */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 
	 * Sets the error message.
	 * 
	 * @param errorMessage
	 *            the error message
	 */
	public void setErrorMessage(String errorMessage) {
		setErrorMessage(errorMessage, false);
	}

	/**
	 * 
	 * Sets the error message, optionally notifying observers. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param errorMessage
	 *            the error message
	 * @param fireUpdate
	 *            whether to notify observers after the error message was set
	 */
	public void setErrorMessage(String errorMessage, boolean fireUpdate) {
		this.errorMessage = errorMessage;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the state of the execute. */
	public ExecuteState getState() {
		return state;
	}

	/** Set the current execute state by the state's name. */
	public void setState(String state) {
		setState(state, false);
	}

	/**
	 * Set the current execute state by the state's name, optionally notifying observers. Observers are notified if
	 * {@code fireUpdate} is {@code true}.
	 * 
	 * @param state
	 *            the new execute state
	 * @param fireUpdate
	 *            whether to notify observers after the execute state was set
	 */
	public void setState(String state, boolean fireUpdate) {
		// Conversion happens before any assignment. An unknown name throws, leaves the previous
		// state in place and sends no notification.
		this.state = ExecuteState.fromString(state);
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the user's credit consumption. */
	public long getCreditsConsumed() {
		return creditsConsumed;
	}

	/**
	 * Sets the user's credit consumption.
	 * 
	 * @param creditsConsumed
	 *            the credit consumption
	 */
	public void setCreditsConsumed(long creditsConsumed) {
		setCreditsConsumed(creditsConsumed, false);
	}

	/**
	 * Sets the user's credit consumption, optionally notifying observers. Observers are notified if
	 * {@code fireUpdate} is {@code true}.
	 * 
	 * @param creditsConsumed
	 *            the credit consumption
	 * @param fireUpdate
	 *            whether to notify observers after the credit consumption was set
	 */
	public void setCreditsConsumed(long creditsConsumed, boolean fireUpdate) {
		this.creditsConsumed = creditsConsumed;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the specs of the execute's hardware. */
	public String getHwSpecs() {
		return hwSpecs;
	}

	/**
	 * 
	 * Sets the specs of the execute's hardware.
	 * 
	 * @param hwSpecs
	 *            the hardware specs
	 */
	public void setHwSpecs(String hwSpecs) {
		setHwSpecs(hwSpecs, false);
	}

	/**
	 * 
	 * Sets the specs of the execute's hardware, optionally notifying observers. Observers are notified if
	 * {@code fireUpdate} is {@code true}.
	 * 
	 * @param hwSpecs
	 *            the hardware specs
	 * @param fireUpdate
	 *            whether to notify observers after the hardware specs were set
	 */
	public void setHwSpecs(String hwSpecs, boolean fireUpdate) {
		this.hwSpecs = hwSpecs;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns the process name. */
	public String getProcessLocation() {
		return processLocation;
	}

	/**
	 * Sets the process name.
	 * 
	 * @param processLocation
	 *            the process name
	 */
	public void setProcessLocation(String processLocation) {
		setProcessLocation(processLocation, false);
	}

	/**
	 * Sets the process name, optionally notifying observers. Observers are notified if {@code fireUpdate} is
	 * {@code true}.
	 * 
	 * @param processLocation
	 *            the process name
	 * @param fireUpdate
	 *            whether to notify observers after the process name was set
	 */
	public void setProcessLocation(String processLocation, boolean fireUpdate) {
		this.processLocation = processLocation;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/**
	 * Returns {@code true} if the job has been deleted.
	 */
	public boolean isDeleteJob() {
		return deleteJob;
	}

	/**
	 * Sets the deletion state of this job.
	 * 
	 * @param deleteJob
	 *            whether the job is deleted
	 */
	public void setDeleteJob(boolean deleteJob) {
		setDeleteJob(deleteJob, false);
	}

	/**
	 * Sets the deletion state of this job, optionally notifying observers. Observers are notified if
	 * {@code fireUpdate} is {@code true}.
	 * 
	 * @param deleteJob
	 *            whether the job is deleted
	 * @param fireUpdate
	 *            whether to notify observers after the deletion state was set
	 */
	public void setDeleteJob(boolean deleteJob, boolean fireUpdate) {
		this.deleteJob = deleteJob;
		if (fireUpdate) {
			fireUpdate(this);
		}
	}

	/** Returns whether this job's item in the monitoring UI is expanded. */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Sets whether this job's item in the monitoring UI is expanded.
	 * 
	 * @param isExpanded
	 *            whether the item in the monitoring UI is expanded
	 */
	public void setExpanded(boolean isExpanded) {
		setExpanded(isExpanded, false);
	}

	/**
	 * Sets whether this job's item in the monitoring UI is expanded, optionally notifying observers. Observers are
	 * notified if {@code fireUpdate} is {@code true}.
	 * 
	 * @param isExpanded
	 *            whether the job's item in the monitoring UI is expanded
	 * @param fireUpdate
	 *            whether to notify observers after the expansion state was set
	 */
	public void setExpanded(boolean isExpanded, boolean fireUpdate) {
		this.isExpanded = isExpanded;
		if (fireUpdate) {
			fireUpdate(this);
		}

	}

	/**
	 * Lets callers make several silent setter calls and then notify observers once at the end.
	 */
	public void notifyObservers() {
		fireUpdate(this);
	}

	@SuppressFBWarnings("EI_EXPOSE_REP")
	public ResultLocation[] getResults() {
		return results;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public void setResults(ResultLocation[] results) {
		this.results = results;
	}

	@Override
	public String toString() {
		// submissionDate and executionTimeLimit are not included.
		return "ExecuteEntry [id=" + id + ", startDate=" + startDate + ", completionDate=" + completionDate
				+ ", lastKeepAlive=" + lastKeepAlive + ", errorMessage=" + errorMessage + ", state=" + state
				+ ", creditsConsumed=" + creditsConsumed + ", hwSpecs=" + hwSpecs + ", processLocation="
				+ processLocation + ", deleteJob=" + deleteJob + ", results=" + Arrays.toString(results)
				+ ", isExpanded=" + isExpanded + "]";
	}

	/**
	 * No unit is defined here. The value passes through unchanged and is never checked.
	 */
	public int getExecutionTimeLimit() {
		return executionTimeLimit;
	}

	public void setExecutionTimeLimit(int executionTimeLimit) {
		this.executionTimeLimit = executionTimeLimit;
	}

}
