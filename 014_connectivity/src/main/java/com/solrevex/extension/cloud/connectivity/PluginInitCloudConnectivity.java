package com.solrevex.extension.cloud.connectivity;

import com.solrevex.SolreVex;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.extension.cloud.connectivity.operator.amazon.s3.AmazonS3ConnectionConfigurator;
import com.solrevex.extension.cloud.connectivity.operator.dropbox.DropboxConnectionConfigurator;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.SalesForceConnectionConfigurator;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;

import java.security.GeneralSecurityException;

/**
 * Initialization of the cloud connectivity extension: checks the installation and registers the
 * Salesforce, Amazon S3 and Dropbox connection types.
 */
public final class PluginInitCloudConnectivity {

	static {
		verifyInstallation();
	}

	private PluginInitCloudConnectivity() {}

	public static void initPlugin() {
		ConnectionHandlerRegistry registry = ConnectionHandlerRegistry.getInstance();
		registry.registerHandler(new SalesForceConnectionConfigurator());
		registry.registerHandler(new AmazonS3ConnectionConfigurator());
		registry.registerHandler(new DropboxConnectionConfigurator());
	}

	public static void initGui(MainFrame mainframe) {
	}

	public static void initFinalChecks() {
	}

	public static void initPluginManager() {
	}

	public static Boolean showAboutBox() {
		return false;
	}

	public static Boolean useExtensionTreeRoot() {
		return false;
	}

	/**
	 * Checks the jars of this extension and of those it relies on; an unchecked exception if they
	 * fail.
	 */
	public static void verifyInstallation() {
		try {
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class, PluginInitCloudConnectivity.class,
					PluginInitProfessional.class);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
