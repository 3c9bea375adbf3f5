package com.solrevex.extension.modelsimulator.modelwizard;

/**
 * Callback used when the user picks a prediction task in the wizard.
 */
public interface TaskListener {

	/**
	 * When a new prediction task has been selected by the user
	 *
	 * @param taskType
	 * 		the type of the task
	 */
	void handleTargetSelection(TaskPanel.TaskType taskType);

}
