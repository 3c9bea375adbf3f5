/*
 * Stand-in for the absent host program: reads and stores the units licence settings, kept in the
 * file units-license.properties of the user's licence folder.
 */
package com.solrevex.altair.license;

import com.solrevex.tools.DirectoryService;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;

public enum AltairLicenseSettingsHandler {
	INSTANCE;

	private static Path file() {
		return DirectoryService.getLicensesDir().resolve("units-license.properties");
	}

	/** The stored settings; none where the file is missing or cannot be read. */
	public AltairLicenseSettings readAltairLicenseSettings() {
		Properties values = new Properties();
		if (Files.isRegularFile(file())) {
			try (InputStream in = Files.newInputStream(file())) {
				values.load(in);
			} catch (IOException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot read the units licence settings", e);
			}
		}
		return new AltairLicenseSettings(values);
	}

	void store(Properties values) throws IOException {
		Files.createDirectories(file().getParent());
		try (OutputStream out = Files.newOutputStream(file())) {
			values.store(out, "units licence settings");
		}
	}
}
