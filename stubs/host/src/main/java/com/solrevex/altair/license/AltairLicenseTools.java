/*
 * Stand-in for the absent host program: the units licence framework, whose licence server always
 * refuses. Detection with the units framework fails with the server's refusal of each licence source
 * the settings name; with the program's own framework it keeps the licence the program's licence
 * manager has, the free one. Applying a configuration stores it and answers the server's refusal.
 */
package com.solrevex.altair.license;

import static com.solrevex.altair.license.AltairLicenseSettings.FILE;
import static com.solrevex.altair.license.AltairLicenseSettings.MANUAL;
import static com.solrevex.altair.license.AltairLicenseSettings.SERVER;
import static com.solrevex.altair.license.AltairLicenseSettings.TOKEN;

import com.solrevex.tools.LogService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AltairLicenseTools {

	private AltairLicenseTools() {}

	/** Starts the licence framework the configuration prefers; the units one is always refused. */
	public static void detectLicenseManager(AltairLicenseConfig config) throws AltairLicenseException {
		if (!config.getPreferedLicenseFramework().isAltairLicense()) {
			StudioConstraintsManager.useSolreVexLicense();
			LogService.getRoot().info("Started on the SolreVex License.");
			return;
		}
		throw new AltairLicenseException("No Altair Units could be checked out.", refusals(config.getSettings(), null));
	}

	/** Stores the configuration and connects with it: null on success, else the error text. */
	public static String applyConfig(AltairUserLicenseConfig config) {
		try {
			AltairLicenseSettingsHandler.INSTANCE.store(config.toStoredValues());
		} catch (IOException e) {
			return "The licence settings could not be stored: " + e.getMessage();
		}
		return String.join(" ", refusals(AltairLicenseSettingsHandler.INSTANCE.readAltairLicenseSettings(), config));
	}

	/** The stored configuration, for editing. */
	public static AltairUserLicenseConfig readLicenseConfig() {
		return new AltairUserLicenseConfig(AltairLicenseSettingsHandler.INSTANCE.readAltairLicenseSettings());
	}

	/** True if the environment variable ALM_HHWU is set. */
	public static boolean isAltairHHWUSet() {
		return System.getenv("ALM_HHWU") != null;
	}

	/**
	 * The licence server's refusal of each licence source of the settings and, for an edited
	 * configuration, of its sign-in to the managed account.
	 */
	private static List<String> refusals(AltairLicenseSettings settings, AltairUserLicenseConfig edited) {
		List<String> causes = new ArrayList<>();
		if (!settings.isSet(MANUAL)) {
			String path = System.getenv("ALTAIR_LICENSE_PATH");
			causes.add(path == null ? "ALTAIR_LICENSE_PATH names no licence server or file."
					: "No licence server or file of ALTAIR_LICENSE_PATH (" + path + ") granted units.");
			return causes;
		}
		if (!settings.get(SERVER).isBlank()) {
			causes.add("The licence server " + settings.get(SERVER) + " refused to check units out.");
		}
		if (!settings.get(FILE).isBlank()) {
			causes.add("The licence file " + settings.get(FILE) + " grants no units.");
		}
		AltairOneLoginMethod method = edited == null ? null : edited.getAltairOneMethod().getValue();
		if (method == AltairOneLoginMethod.LOGIN && !edited.getAltairOneEmail().getValue().isBlank()) {
			causes.add("The managed account refused the sign-in of " + edited.getAltairOneEmail().getValue() + ".");
		} else if (method == AltairOneLoginMethod.TOKEN && !edited.getAuthCode().getValue().isBlank()) {
			causes.add("The managed account refused the authorization code.");
		} else if (!settings.get(TOKEN).isBlank()) {
			causes.add("The managed account refused the stored token.");
		}
		if (causes.isEmpty()) {
			causes.add("No licence server, licence file or managed account is set.");
		}
		return causes;
	}
}
