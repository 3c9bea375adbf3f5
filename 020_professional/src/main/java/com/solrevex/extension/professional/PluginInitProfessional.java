package com.solrevex.extension.professional;

import com.solrevex.Process;
import com.solrevex.ProcessLocation;
import com.solrevex.ProcessStateListener;
import com.solrevex.SolreVex;
import com.solrevex.extension.professional.operator.license.DataRowLimitCheck;
import com.solrevex.extension.professional.tools.ThreadParameterProvider;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.studio.internal.ParameterServiceRegistry;
import com.solrevex.studio.internal.ProcessFlowFilterRegistry;
import com.solrevex.tools.ParameterService;

import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Objects;

/**
 * This is the plugin's init that is instantiated by the SolreVex Studio plugin framework.
 *
 */
public final class PluginInitProfessional {

	/**
	 * One shared listener instance, so the exact object added to a process can later be removed
	 * from it when another process is shown.
	 */
	private static final ProcessStateListener RESET_DISPLAYED_BUBBLES;

	static {
		// check jar integrity
		try {
			// This runs once, when the class loads. A failed verification is rethrown unchecked,
			// so class initialization fails and none of the registrations below take place.
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitProfessional.class);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}

		// register the data row limit check as process flow filter
		ProcessFlowFilterRegistry.INSTANCE.register(DataRowLimitCheck.INSTANCE);

		// register thread parameter provider that changes the thread parameter defaults
		ParameterServiceRegistry.INSTANCE.register(new ThreadParameterProvider());

		// register to update parameters if license changed
		updateThreadSettings();
		// The settings are applied once before the listener is added, so the limits hold from
		// startup. After that they are re-applied only on ACTIVE_LICENSE_CHANGED.
		LicenseManagerRegistry.INSTANCE.get().registerLicenseManagerListener(new LicenseManagerListener() {

			@Override
			public <S, C> void handleLicenseEvent(LicenseEvent<S, C> event) {
				switch (event.getType()) {
					case ACTIVE_LICENSE_CHANGED:
						updateThreadSettings();
						break;
					default:
						break;
				}
			}
		});
		RESET_DISPLAYED_BUBBLES = new ProcessStateListener() {

			@Override
			public void started(Process process) {
				DataRowLimitCheck.INSTANCE.resetDisplayedBubbles();
			}

			@Override
			public void stopped(Process process) {
				DataRowLimitCheck.INSTANCE.resetDisplayedBubbles();
			}

			@Override
			public void paused(Process process) {
				//nothing to do
			}

			@Override
			public void resumed(Process process) {
				//nothing to do
			}

		};
	}

	/**
	 * update thread parameter types to represent the current limits
	 */
	private static void updateThreadSettings() {
		// Each call re-registers the parameter with the current license maximum as upper bound, a
		// lower bound of 0 and a default of 0.
		ParameterService.registerParameter(new ParameterTypeInt("solrevex.general.number_of_threads", "", 0, ThreadParameterProvider.getNumberOfAllowedThreads(), 0));
		ParameterService.registerParameter(new ParameterTypeInt("solrevex.general.number_of_processes", "", 0, ThreadParameterProvider.getNumberOfAllowedParallelProcesses(), 0));
		ParameterService.registerParameter(new ParameterTypeInt("solrevex.general.number_of_threads_background", "", 0, ThreadParameterProvider.getNumberOfAllowedBackgroundThreads(), 0));
	}

	private PluginInitProfessional() {
		// prevent instances
	}

	public static void initPlugin() {

	}

	/**
	 * Registers the process listener on the main frame. GUI mode only.
	 */
	public static void initGui(final MainFrame mainframe) {
		registerProcessListener(mainframe);
	}

	public static void initFinalChecks() {
	}

	public static void initPluginManager() {

	}

	/**
	 * Shows or hides a plugin specific about box.
	 *
	 * @return always false
	 */
	public static Boolean showAboutBox() {
		return false;
	}

	/**
	 * Requests to insert a extensions specific tree root into the operator tree instead of attaching
	 * all its operators at the first level.
	 *
	 * @return always false
	 */
	public static Boolean useExtensionTreeRoot() {
		return false;
	}

	/**
	 * Register listener to get notified if a new process has been opened.
	 *
	 * @param mainframe
	 * 		the main frame to register the listener at
	 */
	private static void registerProcessListener(final MainFrame mainframe) {
		mainframe.addExtendedProcessEditor(new ExtendedProcessEditor() {
			private ProcessLocation currentLocation = null;
			// A weak reference keeps the editor from holding a replaced process in memory. It
			// starts empty, so the first process shown always counts as new.
			private WeakReference<Process> currentProcess = new WeakReference<>(null);

			@Override
			public void processChanged(final Process process) {
				ProcessLocation location = process.getProcessLocation();
				// Objects.equals also covers null locations. A change of location discards the
				// remembered downsampling choice.
				if (!Objects.equals(currentLocation, location)) {
					currentLocation = location;
					DataRowLimitCheck.INSTANCE.reset();
				}
				Process oldProcess = currentProcess.get();
				// The bubble-reset listener is moved from the previous process to this one, so
				// only the displayed process resets the bubbles. The process must not be null.
				if (!process.equals(oldProcess)) {
					if (oldProcess != null) {
						oldProcess.removeProcessStateListener(RESET_DISPLAYED_BUBBLES);
					}
					process.addProcessStateListener(RESET_DISPLAYED_BUBBLES);
					currentProcess = new WeakReference<>(process);
				}
				// reset if the process was re-executed
				DataRowLimitCheck.INSTANCE.resetDisplayedBubbles();
			}

			@Override
			public void setSelection(final List<Operator> selection) {

			}

			@Override
			public void processUpdated(final Process process) {

			}

			@Override
			public void processViewChanged(final Process process) {

			}
		});

	}


}
