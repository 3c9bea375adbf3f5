/*
 * Stand-in for the absent host program: the program's folders and files: the studio settings file
 * (settings.cfg in the user's folder, the file of the ParameterService), the user's licence folder
 * and the licence folder of the installation (the folder the program is started in).
 */
package com.solrevex.tools;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class DirectoryService {

	private DirectoryService() {}

	public static Path getStudioSettings() {
		return FileSystemService.getUserConfigFile(ParameterService.SETTINGS_FILE).toPath();
	}

	public static Path getLicensesDir() {
		return FileSystemService.getUserSolreVexDir().toPath().resolve("licenses");
	}

	public static Path getLicensesInstallationDir() {
		return Paths.get(System.getProperty("user.dir")).resolve("licenses");
	}
}
