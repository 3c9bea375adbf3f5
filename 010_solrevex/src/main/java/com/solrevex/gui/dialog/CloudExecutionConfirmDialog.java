/*
 * Asks the user to confirm launching a cloud job on a chosen hardware configuration and,
 * optionally, to cap its execution time. Before the dialog exists, static helpers query the job
 * monitor and cloud client. They count running or pending jobs, sum credits per minute for the new
 * job plus those jobs, and turn the user's remaining credits into a "Xd Yh Zm" estimate. These
 * values become the message arguments and choose between the single and multiple wording. The
 * static response field carries the job list from the counting helper to the summing helper, so
 * counting must run first. Callers read the chosen cap through getExecutionTimeLimit.
 */
package com.solrevex.gui.dialog;

import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.monitoring.JobMonitorResponse;
import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.entity.ExecuteState;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.ServerAPILevelIncompatibleException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog for confirming execution in SolreVex Cloud. Shows the cost per minute for a hardware
 * configuration. Gives the user the option to set the execution time limit, estimating the cost
 * before clicking on the launch button
 *
 */
public class CloudExecutionConfirmDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;
	private JCheckBox timeLimitCheckBox;
	private JSpinner timeSpinner;
	private JLabel limitAfterLabel;
	/**
	 * Shared by all instances. getNumberOfRunningOrPendingJobs writes it and
	 * getAllCreditsPerMinute reads it, so a summing call without a prior count sees stale or null
	 * data.
	 */
	private static JobMonitorResponse response;

	public CloudExecutionConfirmDialog(Hardware hardware) throws JobMonitoringException, CloudClientException {
		// Java evaluates the super arguments left to right. The count in the key expression
		// therefore fills response before getAllCreditsPerMinute reads it. The job list is fetched
		// again for the fourth array element.
		super(
				getNumberOfRunningOrPendingJobs() > 1 ? "execution_time_limit_multiple" : "execution_time_limit_single",
						true,
				new Object[]{hardware.getName(), hardware.getCreditsPerMinute(),
						getPossibleRunningTime(hardware.getCreditsPerMinute()), getNumberOfRunningOrPendingJobs(),
						getPossibleRunningTime(getAllCreditsPerMinute(hardware))});
		initGui();
	}

	private void initGui() {
		setResizable(false);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));

		String tooltip = I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.execution_time_limit.tip");

		timeSpinner = new JSpinner();
		timeSpinner.setToolTipText(tooltip);
		// Starts at 1, with a minimum of 1 and a step of 1, so a positive limit is always chosen
		// when the box is ticked.
		SpinnerModel model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
		timeSpinner.setModel(model);
		String spinnerdefaultString = ParameterService
				.getParameterValue("solrevex.cloud.cloud_default_max_process_execution_time");
		int spinnerdefault;
		try {
			// Integer.parseInt also throws NumberFormatException for a null string, so a missing
			// parameter falls back to 12 like a non-numeric one.
			spinnerdefault = Integer.parseInt(spinnerdefaultString);
		} catch (NumberFormatException e) {
			spinnerdefault = 12;
		}
		model.setValue(spinnerdefault);

		limitAfterLabel = new JLabel();
		limitAfterLabel
		.setText(" " + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.execution_time_limit_after_label"));
		limitAfterLabel.setToolTipText(tooltip);

		timeLimitCheckBox = new JCheckBox(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.execution_time_limit_before_label"));
		timeLimitCheckBox.setToolTipText(tooltip);
		timeLimitCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabledStatus();
			}
		});

		limitAfterLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// doClick fires the check box's action listener, so clicking the trailing label
				// also toggles the spinner's enabled state.
				timeLimitCheckBox.doClick();
			}
		});

		checkBoxPanel.add(Box.createHorizontalStrut(100));
		checkBoxPanel.add(timeLimitCheckBox);
		checkBoxPanel.add(timeSpinner);
		checkBoxPanel.add(limitAfterLabel);

		mainPanel.add(checkBoxPanel, BorderLayout.WEST);
		mainPanel.add(new JPanel(), BorderLayout.SOUTH);
		// The check box starts unticked, so this first call leaves the spinner disabled.
		updateEnabledStatus();
		JButton okButton = makeOkButton("execution_time_limit.launch");
		JButton cancelButton = makeCancelButton("cloud_process_check.abort_execution");

		layoutDefault(mainPanel, 4, okButton, cancelButton);
		// Enter triggers abort instead of launch, so a launch needs an explicit click on the
		// launch button.
		getRootPane().setDefaultButton(cancelButton);
		// Takes the size produced by layoutDefault as the floor.
		setMinimumSize(getSize());
	}

	/**
	 * Gets the chosen execution time limit, represents the field's value. If the checkbox is not
	 * checked, it returns -1
	 */
	public int getExecutionTimeLimit() {
		if (timeLimitCheckBox.isSelected()) {
			// The spinner value is an Integer from the number model, turned into a string and
			// parsed back.
			return Integer.parseInt(timeSpinner.getValue() + "");
		} else {
			return -1;
		}
	}

	private void updateEnabledStatus() {
		boolean enabled = timeLimitCheckBox.isSelected();
		timeSpinner.setEnabled(enabled);
	}

	/**
	 * Method for getting the number of running or queued jobs, including the new one to be
	 * executed, required for calculation of available time with respect to user's credits on Cloud.
	 */

	private static int getNumberOfRunningOrPendingJobs() throws JobMonitoringException, CloudClientException {
		// Starts at 1 to count the job about to be launched. A null response therefore yields 1.
		int numberOfRunningOrPendingJobs = 1;
		response = JobMonitorService.INSTANCE.retrieveAllExecuteEntries(-1L, -1L);
		if (response != null) {
			ExecuteEntry[] allExecutes = response.getExecuteEntries();
			for (ExecuteEntry execute : allExecutes) {
				if (execute.getState().equals(ExecuteState.RUNNING) || execute.getState().equals(ExecuteState.PENDING)) {
					numberOfRunningOrPendingJobs++;
				}
			}
		}
		return numberOfRunningOrPendingJobs;

	}

	/**
	 * Method for getting the summed credits per minute of the given hardware and of all running or
	 * pending executions
	 */
	private static int getAllCreditsPerMinute(Hardware hardware)
			throws JobMonitoringException, CredentialsInputCancelledException, CredentialsInvalidException,
			ServerAPILevelIncompatibleException {
		// Starts from the new job's rate. For a new rate of 5 and jobs on hardware rated 3 and 2,
		// the result is 10.
		int allCreditsPerMinute = hardware.getCreditsPerMinute();
		List<Hardware> hardwareList = CloudClient.INSTANCE.getAvailableHardware();
		if (response != null) {
			ExecuteEntry[] allExecutes = response.getExecuteEntries();
			for (ExecuteEntry execute : allExecutes) {
				if (execute.getState().equals(ExecuteState.RUNNING)
						|| execute.getState().equals(ExecuteState.PENDING)) {
					for (Hardware hw : hardwareList) {
						// An execution adds the rate of every listed hardware whose id matches its
						// hardware spec. An execution with no match adds nothing.
						if (hw.getId().equals(execute.getHwSpecs())) {
							allCreditsPerMinute += hw.getCreditsPerMinute();
						}
					}
				}
			}
		}
		return allCreditsPerMinute;
	}

	/**
	 * Method used to estimate the number of minutes available with respect to the number of credits
	 * per minute required by the selected hardware and remaining user's credits
	 */
	private static String getPossibleRunningTime(int totalCreditsPerMinute) {
		// A zero rate gets the unlimited label, which also avoids dividing by zero below.
		if (totalCreditsPerMinute == 0) {
			return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.execution_time_unlimited");
		}
		UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
		// Integer division rounds down. 3000 credits at 2 per minute gives 1500 minutes, which
		// splits into 1 day, 25 % 24 = 1 hour and 1500 % 60 = 0 minutes, giving "1d 1h".
		int timeLeft = userInfo.getCurrentCredits() / totalCreditsPerMinute;
		long minutes = (timeLeft) % 60;
		long hours = TimeUnit.MINUTES.toHours(timeLeft) % 24;
		long days = TimeUnit.MINUTES.toDays(timeLeft);
		StringBuilder b = new StringBuilder();
		if (days >= 1) {
			b.append(days + "d ");
		}
		if (hours >= 1) {
			b.append(hours + "h ");
		}
		if (minutes >= 1) {
			b.append(minutes + "m");
		}
		// Zero parts are omitted, so fewer credits than one minute costs produce an empty string.
		return b.toString().trim();

	}
}
