package com.solrevex.gui.license.altair;

import com.solrevex.SolreVex;
import com.solrevex.altair.license.AltairLicenseConfig;
import com.solrevex.altair.license.AltairLicenseException;
import com.solrevex.altair.license.AltairLicenseSettings;
import com.solrevex.altair.license.AltairLicenseSettingsHandler;
import com.solrevex.altair.license.AltairLicenseTools;
import com.solrevex.altair.license.AltairUserLicenseConfig;
import com.solrevex.altair.license.LicenseFramework;
import com.solrevex.altair.license.StudioAltairLicenseSettings;
import com.solrevex.altair.license.StudioConstraintsManager;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.look.RapidLookAndFeel;
import com.solrevex.gui.safemode.SafeMode;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.gui.tools.dialogs.ExtendedErrorDialog;
import com.solrevex.tools.DirectoryService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.parameter.ParameterChangeListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Utility class to detect Altair license manager and the available units and cores.
 *
 */
public final class AltairLicenseDetection {

	private AltairLicenseDetection() {
		// Thrown so that even reflective instantiation fails.
		throw new AssertionError("Utility class");
	}

	private static final Logger LOGGER = LogService.getRoot();

	/**
	 * Detects the configured Altair license manager or opens a wizard to set up a license manager.
	 */
	public static void detectLicenseManger() {
		AltairLicenseSettings settings = readLicenseSetting();
		StudioAltairLicenseSettings solreVexSettings = readUserLicensePreferencesSetting(LicenseFramework.ALTAIR_FIRST);
		AltairLicenseConfig config = new AltairLicenseConfigImpl(solreVexSettings, settings, licenseLostAction(),
				AltairLicenseDetection::reducedCoreCountDialog);
		try {
			AltairLicenseTools.detectLicenseManager(config);
			// A stored framework of ALTAIR_FIRST means no choice was saved yet. After the first
			// success, Altair is saved so later starts skip the fallback.
			if (LicenseFramework.ALTAIR_FIRST.equals(solreVexSettings.getPreferedLicenseFramework())) {
				LOGGER.info("Found valid Altair license.");
				saveLicenseFramework(LicenseFramework.ALTAIR);
			}
		} catch (AltairLicenseException e) {
			// With no framework chosen yet, a failed Altair detection falls back to a SolreVex
			// license or the wizard. An explicit choice goes straight to the failure dialog, which
			// exits.
			if (LicenseFramework.ALTAIR_FIRST.equals(config.getPreferedLicenseFramework())) {
				openWizardOrTrySolreVexLicense();
			} else {
				initFailedDialog(e);
			}
		} catch (IOException e) {
			SwingTools.showSimpleErrorMessage("altair_store_preferences_failed", e);
		}
		// reduce background threads if they would leave fewer than the minimal number of foreground threads
		ParameterService.registerParameterChangeListener(adjustBackgroundThreads());

		ParameterService.registerParameterChangeListener(new AltairLicenseActivatedListener());
	}

	/**
	 * Tries an existing SolreVex license, otherwise opens the license selection wizard, and detects the license
	 * again afterwards.
	 */
	private static void openWizardOrTrySolreVexLicense() {
		LicenseFramework framework;
		if (doesSolreVexLicenseExist()) {
			LOGGER.info("Try to start with existing SolreVex license.");
			framework = LicenseFramework.SOLREVEX;
		} else {
			framework = LicenseFramework.ALTAIR_FIRST;
			// This modal wizard blocks until disposed. Its choice is written to the settings file,
			// where the reread below picks it up.
			showLicenseSelection();
		}

		// The framework passed here is only the default. A preferred license already stored in the
		// settings file takes precedence.
		StudioAltairLicenseSettings solreVexSettings = readUserLicensePreferencesSetting(framework);
		AltairLicenseConfig config = new AltairLicenseConfigImpl(solreVexSettings, readLicenseSetting(),
				licenseLostAction(), AltairLicenseDetection::reducedCoreCountDialog);
		try {
			AltairLicenseTools.detectLicenseManager(config);
			// The framework that detection actually settled on is stored, not the one that was
			// requested.
			saveLicenseFramework(StudioConstraintsManager.isSolreVexLicense() ? LicenseFramework.SOLREVEX
					: LicenseFramework.ALTAIR);
		} catch (AltairLicenseException ex) {
			initFailedDialog(ex);
		} catch (IOException e) {
			SwingTools.showSimpleErrorMessage("altair_store_preferences_failed", e);
		}
	}

	/**
	 * Shows the license selection wizard.
	 */
	private static void showLicenseSelection() {
		try {
			// The look and feel is set before the dialog is built. A failure only affects
			// appearance and is logged.
			UIManager.setLookAndFeel(new RapidLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
			LOGGER.log(Level.WARNING, "Failed to set look and feel, everything will be ugly now.", e);
		}
		final JDialog dialog = new JDialog((Dialog) null,
				I18N.getGUIMessage("gui.dialog.select_license.title"));
		dialog.setIconImage(
				SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.dialog.select_license.dialog_icon")).getImage());
		dialog.setSize(600, 400);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(null);

		final ButtonGroup licenseGroup = new ButtonGroup();
		final JRadioButton altairLicense = new JRadioButton(new ResourceAction("select_license.altair") {
		});
		// Altair is preselected, so Next without a change chooses Altair.
		altairLicense.setSelected(true);
		final JRadioButton solreVexLicense = new JRadioButton(new ResourceAction("select_license.solrevex") {
		});
		licenseGroup.add(solreVexLicense);
		licenseGroup.add(altairLicense);

		JPanel content = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.insets = new Insets(15, 15, 5, 15);
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.weightx = 1;
		gbc.gridy = 1;
		content.add(altairLicense, gbc);
		gbc.insets.top = 5;
		gbc.gridy++;
		content.add(solreVexLicense, gbc);

		JButton nextButton = new JButton(new ResourceAction("select_license.next") {

			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				try {
					if (altairLicense.isSelected()) {
						saveLicenseFramework(LicenseFramework.ALTAIR);
						// The wizard stays open when the configuration dialog is not saved, so
						// another choice can be made.
						if (showLicenseConfigFirst(dialog)) {
							dialog.dispose();
						}
					} else {
						saveLicenseFramework(LicenseFramework.SOLREVEX);
						dialog.dispose();
					}
				} catch (Exception ex) {
					SwingTools.showSimpleErrorMessage("altair_store_preferences_failed", ex);
				}
			}
		});
		gbc.weighty = 1;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		gbc.insets.bottom = 10;
		content.add(nextButton, gbc);

		dialog.setContentPane(content);

		dialog.setVisible(true);
	}

	private static ParameterChangeListener adjustBackgroundThreads() {
		return new ParameterChangeListener() {

			@Override
			public void informParameterChanged(String key, String value) {
				// ignore
			}

			@Override
			public void informParameterSaved() {
				// These defaults match the ones used in readUserLicensePreferencesSetting.
				int requiredCores = getParameterAsInt("solrevex.altair.license.cores", 8);
				int backgroundCores = getParameterAsInt("solrevex.altair.license.background.cores", 0);
				// Two threads are always kept for foreground work. For example, with cores 8 and
				// background 7, the maximum is 6 and the stored background value is lowered to 6.
				int maxBackgroundCores = requiredCores - 2;
				if (backgroundCores > maxBackgroundCores) {
					ParameterService.setParameterValue("solrevex.altair.license.background.cores",
							String.valueOf(maxBackgroundCores));
					LOGGER.warning(() -> String.format(
							"Reduced number of background threads from %d to %d in order to keep minimal foreground thread limit of %d",
							backgroundCores, maxBackgroundCores, 2));
					ParameterService.saveParametersSilently();
				}
			}
		};
	}

	private static int getParameterAsInt(String parameterKey, int defaultValue) {
		int value = defaultValue;
		try {
			// A missing parameter becomes the default text. An unparsable value leaves the default
			// in place.
			value = Integer.parseInt(
					Objects.toString(ParameterService.getParameterValue(parameterKey), Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			//ignore, will use default
		}
		return value;
	}

	/**
	 * Detects the configured Altair license manager without UI, falls back to a SolreVex license if no license
	 * framework was chosen yet, and exits if no license could be found.
	 */
	public static void detectLicenseMangerHeadless() {
		StudioAltairLicenseSettings solreVexSettings = readUserLicensePreferencesSetting(
				LicenseFramework.ALTAIR_FIRST);
		AltairLicenseSettings settings = readLicenseSetting();

		AltairLicenseConfig config = new AltairLicenseConfigImpl(solreVexSettings, settings,
				AltairLicenseDetection::connectionLostHeadless, AltairLicenseDetection::logReducedLicenseCores);
		try {
			AltairLicenseTools.detectLicenseManager(config);
		} catch (AltairLicenseException e) {
			if (LicenseFramework.ALTAIR_FIRST.equals(config.getPreferedLicenseFramework())) {
				// The headless fallback to a SolreVex license is tried only when no framework
				// was chosen. It keeps the thread settings already read.
				LOGGER.log(Level.WARNING, e, () -> String.format("Falling back to %s.%n", "SolreVex License"));
				solreVexSettings = new StudioAltairLicenseSettingsImpl(LicenseFramework.SOLREVEX,
						solreVexSettings.getThreads(), solreVexSettings.getReservedBackgroundThreads());
				config = new AltairLicenseConfigImpl(solreVexSettings, settings,
						AltairLicenseDetection::connectionLostHeadless, AltairLicenseDetection::logReducedLicenseCores);
				try {
					AltairLicenseTools.detectLicenseManager(config);
					return;
				} catch (AltairLicenseException e2) {
					System.err.printf("Failed to start with either a %s or %s.%n", "Altair Units",
							"SolreVex License");
				}
			} else {
				logInitFailedHeadless(e);
			}
			// Reached after logging the failure, or when both frameworks failed. A successful
			// fallback returns earlier.
			System.exit(1);
		}
	}

	/**
	 * Reads the {@link StudioAltairLicenseSettings} from the SolreVex Studio settings file, or creates a {@link StudioAltairLicenseSettings} with given default settings.
	 *
	 * @param defaultLicenseFramework
	 * 		the default license framework
	 * @return the {@link StudioAltairLicenseSettings}
	 */
	private static StudioAltairLicenseSettings readUserLicensePreferencesSetting(
			LicenseFramework defaultLicenseFramework) {
		// These defaults stay when the settings file, a key or a number cannot be read. Any other
		// failure keeps the given default framework.
		int maxThreads = 8;
		int maxBackgroundThreads = 0;
		LicenseFramework license = defaultLicenseFramework;
		Properties rmPreferences = new Properties();
		try {
			try (InputStream in = Files.newInputStream(DirectoryService.getStudioSettings())) {
				LOGGER.fine("Trying to read user setting for threads and altair license.");
				rmPreferences.load(in);
			}
			//Read user setting for maximum used threads
			String maxGeneralThreads = rmPreferences.getProperty("solrevex.altair.license.cores",
					String.valueOf(8));
			// getProperty already supplies a default for a missing key, so only an empty value
			// reaches the else branch and keeps 8.
			if (maxGeneralThreads != null && !maxGeneralThreads.isEmpty()) {
				try {
					maxThreads = Integer.parseInt(maxGeneralThreads);
					LOGGER.fine(String.format("User setting for maximum threads: %d", maxThreads));
				} catch (NumberFormatException ex) {
					LOGGER.warning("Failed to read RM preferences for user specified max threads: " + ex.getMessage());
				}
			} else {
				LOGGER.fine("No user setting for maximum threads found.");
			}
			//Read user setting for maximum background threads
			String backgroundThreads = rmPreferences.getProperty(
					"solrevex.altair.license.background.cores", "0");
			if (backgroundThreads != null && !backgroundThreads.isEmpty()) {
				try {
					maxBackgroundThreads = Integer.parseInt(backgroundThreads);
					LOGGER.fine(String.format("User setting for maximum background threads: %d",
							maxBackgroundThreads));
				} catch (NumberFormatException ex) {
					LOGGER.warning(
							() -> String.format("Failed to read RM preferences for user specified max background threads: %s",
									ex.getMessage()));
				}
			} else {
				LOGGER.fine("No user setting for maximum background threads found.");
			}
			//Read user setting for the preferred license framework
			String licenseFramework = rmPreferences.getProperty("solrevex.license.preferred_license");
			// Only exact matches count. Any other value falls through to the
			// prefer_solrevex_license flag.
			if ("SolreVex License".equals(licenseFramework)) {
				license = LicenseFramework.SOLREVEX;
			} else if ("Altair Units".equals(licenseFramework)) {
				license = LicenseFramework.ALTAIR;
			} else {
				// if user wants SolreVex Licenses and has not set Altair
				if (Boolean.parseBoolean(rmPreferences.getProperty("solrevex.general.prefer_solrevex_license"))) {
					license = LicenseFramework.SOLREVEX;
				}
			}
		} catch (Exception e) {
			LOGGER.severe(() -> String.format("Failed to read RM preferences for user specified license settings: %s", e.getMessage()));
		}
		return new StudioAltairLicenseSettingsImpl(license, maxThreads, maxBackgroundThreads);
	}

	/**
	 * Reads the {@link AltairLicenseSettings} with the {@link AltairLicenseSettingsHandler}.
	 *
	 * @return the {@link AltairLicenseSettings}
	 */
	private static AltairLicenseSettings readLicenseSetting() {
		return AltairLicenseSettingsHandler.INSTANCE.readAltairLicenseSettings();
	}

	/**
	 * Saves the {@link LicenseFramework} in the {@link DirectoryService} studio settings.
	 *
	 * @param licenseFramework
	 * 		the {@link LicenseFramework} to save
	 * @throws IOException
	 * 		thrown if an I/O-error occurs when opening or creating the file
	 */
	private static void saveLicenseFramework(LicenseFramework licenseFramework) throws IOException {
		boolean altairLicense = licenseFramework.isAltairLicense();
		Properties rmPreferences = new Properties();

		Path configFile = DirectoryService.getStudioSettings();
		// Existing entries are loaded first so that rewriting the file keeps all other settings.
		try (InputStream in = Files.newInputStream(configFile)) {
			rmPreferences.load(in);
		} catch (NoSuchFileException e) {
			// no preferences file available yet, so we'll create a new file
		} catch (IOException ex) {
			// Other read errors are rethrown, so the preference is never saved over a file that
			// could not be read.
			LOGGER.severe(() -> String.format("Failed to access RM preferences: %s", ex.getMessage()));
			throw ex;
		}

		// These strings must match the values readUserLicensePreferencesSetting compares against.
		String license = altairLicense ? "Altair Units" : "SolreVex License";
		LOGGER.fine(() -> String.format("Use %s on the next startup.", license));
		rmPreferences.setProperty("solrevex.license.preferred_license", license);
		try {
			savePreferences(rmPreferences);
		} catch (IOException e) {
			LOGGER.severe(() -> String.format("Failed to save RM preferences for user specified license settings: %s",
					e.getMessage()));
			throw e;
		}
	}

	/**
	 * Stores the given properties to the user settings using {@link StandardOpenOption#CREATE} and
	 * {@link StandardOpenOption#TRUNCATE_EXISTING}, so nothing of a longer old file is left over.
	 *
	 * @param preferences
	 * 		the preferences to save
	 * @throws IOException
	 * 		thrown if an I/O-error occurred writing or opening the file
	 */
	private static void savePreferences(Properties preferences) throws IOException {
		try (BufferedWriter bufferedWriter = Files.newBufferedWriter(DirectoryService.getStudioSettings(),
				StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
			preferences.store(bufferedWriter, "");
		}
	}

	/**
	 * Returns a consumer that displays a JDialog to reconnect to a currently active Altair license manager.
	 *
	 * @return the consumer of a "try reconnect call"
	 */
	private static Consumer<BooleanSupplier> licenseLostAction() {
		final AtomicBoolean dialogVisible = new AtomicBoolean(false);
		return tryReconnect -> {
			// show only one dialog at a time
			if (!dialogVisible.compareAndSet(false, true)) {
				return;
			}
			SwingTools.invokeLater(() -> {
				final AtomicBoolean retrySuccess = new AtomicBoolean(false);
				// These placeholder actions only let the buttons exist before the dialog is built;
				// the real actions set further down need the finished dialog, so they are swapped
				// in afterwards.
				ResourceAction resourceAction = new ResourceAction("altair_license_lost.retry") {
				};
				JButton retryButton = new JButton(resourceAction);
				JButton quitButton = new JButton(new ResourceAction("altair_license_lost.quit") {
				});
				JPanel panel = new JPanel(new BorderLayout());
				JLabel errorLabel = new ResourceLabel("altair_license_lost.reconnect_failed");
				errorLabel.setVisible(false);
				panel.add(errorLabel, BorderLayout.CENTER);

				ButtonDialog dialog = new ButtonDialog.ButtonDialogBuilder("altair_license_lost").setModalityType(
						Dialog.ModalityType.APPLICATION_MODAL).setContent(errorLabel, 4).setButtons(
						retryButton, quitButton).setOwner(SolreVexGUI.getMainFrame()).build();
				// Closing the window is routed to the quit button, so it can never be dismissed
				// without either quitting or reconnecting.
				dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				dialog.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(WindowEvent e) {
						quitButton.doClick();
					}
				});
				quitButton.setAction(new ResourceAction("altair_license_lost.quit") {

                    @Override
					protected void loggedActionPerformed(ActionEvent e) {
						// The dialog is hidden first so the main frame's close prompt can show. If
						// that close is refused, the dialog is shown again and blocks once more.
						SwingUtilities.invokeLater(() -> {
							dialog.setVisible(false);
							if (SolreVexGUI.getMainFrame().close(false)) {
								if (SolreVexGUI.getMainFrame().isChanged()) {
									// Keeps the autosave of an unsaved process for the next start.
									SolreVexGUI.getAutoSave().noDeleteOnExit();
								}
								SolreVexGUI.getMainFrame().dispose();
								SolreVex.quit(SolreVex.ExitMode.NORMAL);
							} else {
								dialog.setVisible(true);
							}
						});
					}
				});
				retryButton.setAction(new ResourceAction("altair_license_lost.retry") {

					@Override
					protected void loggedActionPerformed(ActionEvent e) {
						retryButton.setEnabled(false);
						errorLabel.setVisible(false);
						// The reconnect attempt runs off the event thread; every UI change it
						// makes goes back through invokeLater.
						ProgressThread retryThread = new ProgressThread("altair_license_lost.retrying") {
                            @Override
							public void run() {
								boolean successful = tryReconnect.getAsBoolean();
								if (successful) {
									retrySuccess.set(true);
									SwingTools.invokeLater(dialog::dispose);
								} else {
									JLabel label = errorLabel;
									JButton button = retryButton;
									SwingTools.invokeLater(() -> {
										label.setVisible(true);
										button.setEnabled(true);
									});
								}
							}
						};
						retryThread.setIndeterminate(true);
						retryThread.start();
					}
				});

				// The dialog is application modal, so this blocks until it is disposed. Without a
				// successful retry, Studio then closes and quits, and the result of close is not
				// checked on this path.
				dialog.setVisible(true);
				dialogVisible.set(false);
				if (!retrySuccess.get()) {
					SwingUtilities.invokeLater(() -> {
						SolreVexGUI.getMainFrame().close(false);
						if (SolreVexGUI.getMainFrame().isChanged()) {
							SolreVexGUI.getAutoSave().noDeleteOnExit();
						}
						SolreVexGUI.getMainFrame().dispose();
						SolreVex.quit(SolreVex.ExitMode.NORMAL);
					});
				}
			});
		};
	}

	/**
	 * Displays a confirmation dialog stating the checked out core count is too low
	 *
	 * @param required
	 *            the number of required cores
	 * @param available
	 *            the number of available cores
	 */
	private static void reducedCoreCountDialog(final Integer required, final Integer available) {
		// Queued on the event thread, so the caller reporting the reduced count is not blocked by
		// the dialog.
		SwingUtilities.invokeLater(() -> {
			ConfirmDialog dialog = new ConfirmDialog(ApplicationFrame.getApplicationFrame(),
					"altair_insufficient_units", -1, false, required, available) {

				@Override
				protected void layoutDefault(JComponent messageComponent, Collection<AbstractButton> buttons) {
					// only one button!
					super.layoutDefault(messageComponent, makeOkButton());
				}
			};
			dialog.setIconImage(
					SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.dialog.confirm.altair_insufficient_units.dialog_icon"))
							.getImage());
			dialog.setVisible(true);
		});
	}

	/**
	 * Opens a dialog that allows to continue with a {@link LicenseFramework#SOLREVEX} or with a valid {@link
	 * AltairLicenseConfig} of a {@link LicenseFramework#ALTAIR}.
	 *
	 * @param e
	 * 		the reason why loading the Altair license manager failed
	 */
	private static void initFailedDialog(AltairLicenseException e) {
		try {
			UIManager.setLookAndFeel(new RapidLookAndFeel());
		} catch (UnsupportedLookAndFeelException ex) {
			LOGGER.log(Level.WARNING, "Failed to set look and feel, everything will be ugly now.", ex);
		}
		List<String> causes = e.getTranslatedCauses();
		// Translated causes are shown as an HTML list. Without any, the plain exception message
		// and a different message key are used.
		String causeString = causes.isEmpty() ? e.getMessage()
				: "<ul>" + causes.stream().map(s -> "<li>" + s + "</li>").collect(Collectors.joining()) + "</ul>";
		String key = causes.isEmpty() ? "altair_license.draw_failed" : "altair_license.draw_failed_cause";
		// Names the environment variable the message refers to, depending on whether ALM_HHWU is
		// set.
		String envVariable = AltairLicenseTools.isAltairHHWUSet() ? "ALM_HHWU" : "ALTAIR_LICENSE_PATH";
		String detailMessage = e.getMessage();
		// This blocks until the dialog closes. The process then exits with status 0 unless a
		// button has relaunched it first.
		SwingTools.invokeAndWait(() -> {
			ExtendedErrorDialog dialog = new ExtendedErrorDialog(MainFrame.getApplicationFrame(), key, detailMessage, envVariable, causeString) {

				@Override
				protected void layoutDefault(JComponent messageComponent, int defaultOption, Collection<AbstractButton> buttons) {
					JButton preferSolreVex = new JButton(new ResourceAction("altair_license.prefer_solrevex_license") {

						@Override
						public void loggedActionPerformed(ActionEvent e) {
							try {
								// If saving fails, there is no relaunch and the dialog stays open.
								saveLicenseFramework(LicenseFramework.SOLREVEX);
							} catch (Exception ex) {
								SwingTools.showSimpleErrorMessage("altair_store_preferences_failed", ex);
								return;
							}
							new SafeMode().launchComplete();
							SolreVexGUI.relaunch();
						}
					});
					// Keeps the dialog reference, since inside the anonymous action below this
					// names the action.
					ExtendedErrorDialog ref = this;
					JButton configureAltairLicense = new JButton(new ResourceAction("license.configure_altair") {

						private static final long serialVersionUID = 1L;

						@Override
						public void loggedActionPerformed(ActionEvent e) {
							SwingUtilities.invokeLater(() -> {
								if (showLicenseConfigFailed(ref)) {
									// relaunch Studio with the saved configuration
									new SafeMode().launchComplete();
									SolreVexGUI.relaunch();
								}
							});
						}
					});
					// Order: configure Altair, prefer SolreVex, then the dialog's own buttons.
					List<AbstractButton> allButtons = new ArrayList<>();
					allButtons.add(configureAltairLicense);
					allButtons.add(preferSolreVex);
					allButtons.addAll(buttons);
					if (!causes.isEmpty()) {
						// use a larger dialog size when causes are listed
						defaultOption = 12;
					}
					super.layoutDefault(messageComponent, defaultOption, allButtons.toArray(new AbstractButton[0]));
				}
			};
			dialog.setIconImage(
					SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.altair_license.prefer_solrevex_license.icon")).getImage());
			dialog.setVisible(true);
		});
		LOGGER.log(Level.SEVERE, e, () -> "Failed to load Altair License: " + e.getMessage());
		System.exit(0);
	}

	/**
	 * Tries to reconnect to a currently active Altair license manager. Exits Studio if the client cannot reconnect.
	 *
	 * @param tryToReconnect
	 * 		the {@link BooleanSupplier} supplier to try a connection to the altair license manager
	 */
	private static void connectionLostHeadless(BooleanSupplier tryToReconnect) {
		// Headless mode makes a single reconnect attempt and exits with status 1 if it fails.
		if (!tryToReconnect.getAsBoolean()) {
			System.err.println("Lost connection to altair license server");
			System.exit(1);
		}
	}

	/**
	 * Logs a message to the error channel which states that fewer cores could be checked out.
	 *
	 * @param required
	 * 		the number of cores that would have been required
	 * @param available
	 * 		the number of cores that could be checked out
	 */
	private static void logReducedLicenseCores(final Integer required, final Integer available) {
		System.err.println(
				"Tried to checkout " + required + " cores, but only " + available
						+ " could be checked out with the available Altair Units.");
	}

	/**
	 * Logs the exception and a hint how to use a SolreVex License to the error channel.
	 *
	 * @param e
	 * 		the exception why checks fail
	 */
	private static void logInitFailedHeadless(final AltairLicenseException e) {
		// The stack trace and a hint on switching to a SolreVex license go to stderr, since no
		// UI exists here.
		e.printStackTrace();
		System.err.printf("Failed to load %s: %s%n", "Altair Units", e.getMessage());
		System.err.printf("To use a %s add \"%s=%s\" to %s%n", "SolreVex License", "solrevex.license.preferred_license",
				"SolreVex License",
				DirectoryService.getStudioSettings());
	}

	/**
	 * Shows a dialog with a configuration that covers all relevant options for Altair licensing. Overwrites manual license configuration with true.
	 *
	 * @param parent
	 * 		the parent dialog
	 * @return true if and only "save" was clicked successfully
	 */
	public static boolean showLicenseConfigFirst(final Dialog parent) {
		AltairUserLicenseConfig config = AltairLicenseTools.readLicenseConfig();
		// The flag is set on the copy being edited. It only persists if the dialog is saved.
		config.useManualLicenseConfiguration().setValue(true);
		return new AltairLicenseConfigDialog(config).showAndWait(parent);
	}

	/**
	 * Shows a dialog with a configuration that covers all relevant options of the stored license config.
	 *
	 * @param parent
	 * 		the parent dialog
	 * @return true if and only "save" was clicked successfully
	 */
	private static boolean showLicenseConfigFailed(final Dialog parent) {
		return new AltairLicenseConfigDialog(AltairLicenseTools.readLicenseConfig()).showAndWait(parent);
	}

	/**
	 * Shows a dialog with a configuration that covers all relevant options for Altair licensing.
	 *
	 * @param parent
	 * 		the parent dialog
	 * @return true if and only "save" was clicked successfully
	 */
	public static boolean showEditLicenseConfig(final Dialog parent) {
		return new AltairLicenseConfigDialog(AltairLicenseTools.readLicenseConfig()).showAndWait(parent,
				"altair_license_config.save");
	}

	/**
	 * Tries to detect a SolreVex license
	 *
	 * @return {@code true} if a SolreVex license was successfully found; {@code false} otherwise
	 */
	private static boolean doesSolreVexLicenseExist() {
		// Any entry in either directory counts as a license; file contents are not checked. The
		// user directory is checked before the installation directory.
		Path path = DirectoryService.getLicensesDir().resolve("solrevex-studio");
		try {
			if (Files.isDirectory(path)) {
				try (Stream<Path> fileList = Files.list(path)) {
					if (fileList.findAny().isPresent()) {
						return true;
					}
				}
			}
			path = DirectoryService.getLicensesInstallationDir();
			if (!Files.isDirectory(path)) {
				return false;
			}
			try (Stream<Path> fileList = Files.list(path)) {
				return fileList.findAny().isPresent();
			}
		} catch (IOException e) {
			// An I/O error counts as no license, which leads to the license wizard.
			LOGGER.log(Level.WARNING, "Failed to check for SolreVex License", e);
			return false;
		}
	}
}
