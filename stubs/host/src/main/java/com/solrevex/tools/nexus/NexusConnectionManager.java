/*
 * Stand-in for the absent host program: the program's link to the account server. The account
 * server is not rebuilt; the stand-in keeps, per user, whether the cloud's terms of service were
 * accepted, in the file cloud-eula.properties in the user's folder of the program.
 */
package com.solrevex.tools.nexus;

import com.solrevex.tools.FileSystemService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public enum NexusConnectionManager {

	INSTANCE;

	public static final String EULA_FILE = "cloud-eula.properties";

	public synchronized boolean hasUserAcceptedCloudEULA(String user, char[] password) throws NexusCommunicationException {
		return Boolean.parseBoolean(readAcceptances().getProperty(user));
	}

	public synchronized void storeUserAcceptedCloudEULA(String user, char[] password) throws NexusCommunicationException {
		Properties acceptances = readAcceptances();
		acceptances.setProperty(user, "true");
		try (OutputStream out = Files.newOutputStream(FileSystemService.getUserConfigFile(EULA_FILE).toPath())) {
			acceptances.store(out, "accepted cloud terms of service");
		} catch (IOException e) {
			throw new NexusCommunicationException("Cannot store the acceptance of the terms", e);
		}
	}

	private Properties readAcceptances() throws NexusCommunicationException {
		Properties acceptances = new Properties();
		File file = FileSystemService.getUserConfigFile(EULA_FILE);
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				acceptances.load(in);
			} catch (IOException e) {
				throw new NexusCommunicationException("Cannot read the acceptances of the terms", e);
			}
		}
		return acceptances;
	}
}
