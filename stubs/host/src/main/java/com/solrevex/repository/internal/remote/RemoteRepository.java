/*
 * Stand-in for the absent host program: a repository on a team server, which an extension
 * implements (see RemoteRepositoryFactory).
 */
package com.solrevex.repository.internal.remote;

import java.io.IOException;
import java.net.URL;

import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.repository.ConnectionListener;
import com.solrevex.repository.ConnectionRepository;
import com.solrevex.repository.RepositoryException;

public interface RemoteRepository extends ConnectionRepository {

	/** How the user signs in to the server. */
	enum AuthenticationType {
		BASIC, SAML;

		/** The name under which the usage statistics count this type. */
		public String getActionStatisticsType() {
			return getActionStatisticsType(false);
		}

		/** As {@link #getActionStatisticsType()}, marked as a global (all sessions) action if asked. */
		public String getActionStatisticsType(boolean global) {
			return name().toLowerCase() + (global ? "_global" : "");
		}
	}

	/** Which stream of an entry is read or written. */
	enum EntryStreamType {
		IOOBJECT, METADATA, BLOB, PROCESS, CONNECTION_INFORMATION, CONNECTION_METADATA
	}

	String getAlias();

	URL getBaseUrl();

	String getUsername();

	AuthenticationType getAuthenticationType();

	/** The client for the server's REST services. */
	BaseServerClient getClient() throws RepositoryException;

	/** The version of the server, or null if it is not known. */
	VersionNumber getServerVersion() throws IOException, RepositoryException;

	RemoteContentManager getContentManager() throws RepositoryException;

	/** The server's information service, or null if the server cannot be reached. */
	RemoteInfoService getInfoService();

	RemoteScheduler getScheduler() throws RepositoryException;

	/** The secret values stored for the connection at the location. */
	RemoteVaultEntry[] loadVaultInfo(String location) throws RepositoryException;

	/** Whether the server answers. */
	boolean isReachable();

	boolean isPasswordInputCanceled();

	void setPasswortInputCanceled(boolean canceled);

	void addConnectionListener(ConnectionListener listener);

	void removeConnectionListener(ConnectionListener listener);
}
