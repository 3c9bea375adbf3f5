/*
 * Stand-in for the absent host program: makes the team server repositories; an extension registers
 * it in the RemoteRepositoryFactoryRegistry.
 */
package com.solrevex.repository.internal.remote;

import java.net.URL;

import org.w3c.dom.Element;

import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.tools.XMLException;

public interface RemoteRepositoryFactory {

	RepositoryConfigurationPanel getRepositoryConfigurationPanel();

	RemoteRepository fromXML(Element element) throws RepositoryException, XMLException;

	RemoteRepository create(URL baseUrl, String alias, String username, char[] password,
			RemoteRepository.AuthenticationType authenticationType, boolean isHome) throws RepositoryException;

	RemoteRepository create(URL baseUrl, String alias, String username, char[] password, boolean isHome)
			throws RepositoryException;

	/** The error text for the configuration, or null if it is fine. */
	String checkConfiguration(String aliasName, String repositoryURL, String userName, char[] password);

	String getXMLTag();

	String getI18NKey();

	Class<? extends Repository> getRepositoryClass();

	boolean enableRepositoryConfiguration();
}
