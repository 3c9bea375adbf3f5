package com.solrevex.extension.professional.operator.license;

import com.solrevex.Process;
import com.solrevex.SolreVex;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.table.Table;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.license.GUILicenseManagerListener;
import com.solrevex.gui.processeditor.results.DisplayContext;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.ConstraintNotRestrictedException;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.PortUserError;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.execution.FlowData;
import com.solrevex.operator.execution.ProcessFlowFilter;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.tools.LogService;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * A single observable to handle process flow data row limit violations with downsampling as a possible fix.
 *
 */
public enum DataRowLimitCheck implements ProcessFlowFilter {

	/**
	 * Enum singleton. The constructor, and so the listener registration, runs once when the enum
	 * is initialized.
	 */
	INSTANCE;

	/**
	 * Contains Operator keys of operators that are allowed to exceed the license limit.
	 */
	private static final Set<String> WHITELIST =
			Collections.unmodifiableSet(new HashSet<>(Arrays.asList("sample", "sample_stratified", "sample_kennard_stone", "filter_example_range")));


	/**
	 * Starts out TRUE. Each check sets it to false, and an expiry swaps in a new instance, so
	 * get() returns TRUE again on every thread. Volatile makes the swap visible to running checks.
	 */
	private volatile ThreadLocal<Boolean> licenseExpiredDuringCheck = ThreadLocal.withInitial(Boolean.TRUE::booleanValue);
	/**
	 * The remembered choice to downsample. It stays set until reset().
	 */
	private volatile boolean downsampleData = false;
	private final AtomicBoolean errorMessageShown = new AtomicBoolean(false);
	private final AtomicBoolean downsampleDialogShown = new AtomicBoolean(false);
	private final AtomicBoolean downsampledNotificationShown = new AtomicBoolean(false);

	/**
	 * Replaces the data that is in the current port with its first rows up to the given limit.
	 *
	 * @param port
	 * 		the data source
	 * @throws UserError
	 * 		if the downsampling fails
	 */
	static void downsample(InputPort port, int licenseLimit) throws UserError {
		if (port.getRawData() instanceof IOTable) {
			Table table = port.getData(IOTable.class).getTable();
			// Keeps rows 0 to licenseLimit-1. A violation guarantees the table has more rows than
			// that.
			Table downsampled = table.rows(0, licenseLimit, new DisplayContext());
			// deliver the table to the next operator
			port.receive(new IOTable(downsampled));
		} else {
			ExampleSet data = port.getData(ExampleSet.class);
			int[] mapping = new int[licenseLimit];
			// Identity mapping onto the first rows, e.g. limit 3 gives {0, 1, 2}.
			Arrays.setAll(mapping, i -> i);
			// deliver the mapped example set to the next operator
			port.receive(new MappedExampleSet(data, mapping));
		}
	}

	DataRowLimitCheck() {
		LicenseManagerRegistry.INSTANCE.get().registerLicenseManagerListener(new LicenseManagerListener() {

			@Override
			public <S, C> void handleLicenseEvent(final LicenseEvent<S, C> event) {
				switch (event.getType()) {
					case LICENSE_EXPIRED:
						// a fresh thread local reports the expiration to any running check
						licenseExpiredDuringCheck = ThreadLocal.withInitial(Boolean.TRUE::booleanValue);
						break;
					default:
						break;

				}

			}
		});
	}

	@Override
	public void preOperator(Operator previousOperator, Operator nextOperator, List<FlowData> input) throws OperatorException {

		// don't check the license for whitelisted operators
		if (WHITELIST.contains(nextOperator.getOperatorDescription().getKey())) {
			return;
		}

		for (FlowData flowData : input) {
			// A null result means this input is within the limit or is neither an ExampleSet nor
			// an IOTable.
			LicenseConstraintViolation<Integer, Integer> violation = checkForViolation(flowData);
			if (violation != null) {
				ActionStatisticsCollector.INSTANCE.logRowLimitExceeded();
				try {
					boolean fixed = false;
					// for headless executions, we always just throw the error
					if (!SolreVex.getExecutionMode().isHeadless()) {
						Integer licenseLimit = violation.getConstraintValue();
						// check if downsampling was already selected
						if (downsampleData) {
							// downsample without asking again
							fixed = showDownsamplingProgress(flowData, licenseLimit);
						} else {
							// show the dialog to offer the different options
							fixed = showDownsamplingDialogOnce(flowData, licenseLimit);
						}
						if (fixed) {
							showDownsampledNotificationOnce();
						} else {
							logDownsamplingAborted();
						}
					}
					// for headless executions, or if the violation was not fixed
					// show the normal error dialog
					if (!fixed) {
						showDataRowLimitExceededErrorOnce(flowData, violation.getViolatingValue());
					}
				} catch (ConstraintNotRestrictedException e) {
					LogService.getRoot().log(Level.SEVERE, "Unexpected error: " + e.getMessage(), e);
				}
			}
		}

	}

	@Override
	public void postOperator(Operator previousOperator, Operator nextOperator, List<FlowData> output) {

	}

	/**
	 * Resets all state, including previously found violations.
	 */
	public void reset() {
		downsampleData = false;
		resetDisplayedBubbles();
	}

	/**
	 * Resets the state of all bubbles allowing them to be displayed again.
	 */
	public void resetDisplayedBubbles() {
		downsampleDialogShown.set(false);
		errorMessageShown.set(false);
		downsampledNotificationShown.set(false);
	}

	private void logDownsamplingAborted() {
		ActionStatisticsCollector.INSTANCE.log("row-limit", "exceeded", "aborted");
	}

	/**
	 * Shows the dialog to the user so that the user can choose whether to downsample data or to open the license dialog
	 * or to abort downsampling. If the downsampling option is selected while the dialog is open, the downsampling will
	 * take place immediately and the data will be replaced with its downsampled variant.
	 *
	 * @return {@code true } if a corrective action was taken, {@code false} otherwise
	 */
	private boolean showDownsamplingDialogOnce(FlowData flowData, int licenseLimit) {
		Process violatingProcess = flowData.getPort().getPorts().getOwner().getOperator().getRoot().getProcess();
		boolean fixed = false;
		// avoid bubbles popping up for background processes
		boolean sameProcessAsDisplayed = SolreVexGUI.getMainFrame().getProcess().equals(violatingProcess);
		if (sameProcessAsDisplayed) {
			// Double-checked under the lock so only one thread shows the bubble. The others wait,
			// then skip the bubble and use the choice it recorded.
			if (!downsampleDialogShown.get()) {
				synchronized (downsampleDialogShown) {
					if (!downsampleDialogShown.get() && !downsampleData) {
						// downsampling was not selected yet, so ask the user again
						DownsampledNotification.killCurrentNotification();
						// The bubble is built on the event thread, and this call blocks until the
						// modal bubble closes.
						DataRowLimitBubble.DataRowResult result = SwingTools.invokeAndWaitWithResult(() -> {
							DataRowLimitBubble bubble = new DataRowLimitBubble((InputPort) flowData.getPort(), flowData.getData(), licenseLimit);
							return bubble.show();
						});
						fixed = result.isFixed();
						// Only downsampling is remembered. A fix by upgrade leaves later
						// violations to be checked against the new license.
						downsampleData = result.isDownsampled();
						downsampleDialogShown.set(true);
					}
				}
			}
			// if downsampling was selected before, we just downsample the next data without dialog
			if (downsampleData && !fixed) {
				fixed = showDownsamplingProgress(flowData, licenseLimit);
			}
		}
		return fixed;
	}

	/**
	 * Shows a notification that downsampling was used.
	 *
	 * @throws ConstraintNotRestrictedException
	 * 		if something is wrong with the license - this should not happen
	 */
	private void showDownsampledNotificationOnce() throws ConstraintNotRestrictedException {
		// Shown once per reset, and only for downsampling. A fix by upgrade shows no notification.
		if (downsampleData && downsampledNotificationShown.compareAndSet(false, true)) {
			Integer newLicenseLimit = LicenseManagerRegistry.INSTANCE.get().getConstraintValue(ProductConstraintManager.INSTANCE.getProduct(), LicenseConstants.DATA_ROW_CONSTRAINT);
			SwingTools.invokeLater(new DownsampledNotification(newLicenseLimit)::show);
		}
	}

	/**
	 * Checks the data for violations of the data row license limit.
	 *
	 * @param flowData
	 * 		the flow data to check
	 * @return {@code null} if the data does not violate the license, otherwise the {@link LicenseConstraintViolation}
	 */
	private LicenseConstraintViolation<Integer, Integer> checkForViolation(final FlowData flowData) {
		int currentSize;
		if (flowData.getData() instanceof ExampleSet) {
			currentSize = ((ExampleSet) flowData.getData()).size();
		} else if (flowData.getData() instanceof IOTable) {
			currentSize = (int) ((IOTable) flowData.getData()).getTable().height();
		} else {
			// we only care about example sets and tables
			return null;
		}
		// the license listener replaces the thread local if the license expires during the check,
		// in that case the expired dialogs are awaited and the check is repeated
		licenseExpiredDuringCheck.set(false);
		Product product = ProductConstraintManager.INSTANCE.getProduct();
		LicenseConstraintViolation<Integer, Integer> violation =
				LicenseManagerRegistry.INSTANCE.get().checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT, currentSize, false);
		// Headless runs have no dialogs to wait for, so they keep the first result.
		if (!SolreVex.getExecutionMode().isHeadless() && licenseExpiredDuringCheck.get()) {
			GUILicenseManagerListener.INSTANCE.waitForLicenseExpiredDialogs();
			// the flag is reset at the start of the next check
			violation = LicenseManagerRegistry.INSTANCE.get().checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT, currentSize, false);
		}
		return violation;
	}

	/**
	 * Throws a non-fixable {@link UserError} so that the user can see the error dialog, or simply aborts the process
	 * execution.
	 *
	 * @param flowData
	 * 		the data that caused the error
	 * @param violatingValue
	 * 		the number of rows in the data
	 * @throws ProcessStoppedException
	 * 		if the error is not allowed to be shown anymore
	 * @throws ConstraintNotRestrictedException
	 * 		if something is wrong with the license - this should not happen
	 */
	private void showDataRowLimitExceededErrorOnce(FlowData flowData, int violatingValue) throws ProcessStoppedException, ConstraintNotRestrictedException, PortUserError {
		// Only the first violation after a reset shows the error. Later ones stop the process
		// silently.
		if (errorMessageShown.compareAndSet(false, true)) {
			// attach the error to the port of the affected operator
			throw new PortUserError(flowData.getPort(), "license_data_row_limit", LicenseManagerRegistry.INSTANCE.get().getConstraintValue(ProductConstraintManager.INSTANCE.getProduct(), LicenseConstants.DATA_ROW_CONSTRAINT), violatingValue);
		} else {
			// the error was already shown, so just stop the process
			throw new ProcessStoppedException();
		}
	}

	/**
	 * Runs the downsampling calculations in a progress dialog.
	 *
	 * @param flowData
	 * 		the data to downsample
	 * @return always {@code true}
	 */
	private boolean showDownsamplingProgress(FlowData flowData, int licenseLimit) {
		// startAndWait blocks, so the port holds the reduced data before the operator runs. The
		// method returns true even when downsampling failed.
		new ProgressThread("downsampling_data") {

			@Override
			public void run() {
				try {
					downsample((InputPort) flowData.getPort(), licenseLimit);
				} catch (UserError e) {
					LogService.getRoot().log(Level.SEVERE, "Failed to downsample data: " + e.getMessage(), e);
				}
			}
		}.startAndWait();
		return true;
	}

}
