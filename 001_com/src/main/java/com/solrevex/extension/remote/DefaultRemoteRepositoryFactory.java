/*
 * Supplies the default remote repository implementation through the RemoteRepositoryFactory
 * interface, so callers get its configuration panel, XML restoration, construction and
 * configuration checks from one place. Every method either returns a constant or delegates to
 * DefaultRemoteRepository or RemoteRepositoryPanel. The factory holds no state, so each create
 * call builds a new repository. The overloads without an authentication type use BASIC.
 */
package com.solrevex.extension.remote;

import com.solrevex.extension.remote.repository.gui.RemoteRepositoryPanel;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.RemoteRepositoryFactory;
import com.solrevex.tools.XMLException;

import java.net.URL;

import org.w3c.dom.Element;

/**
 * Factory for creation of default RemoteRepository Implementation
 * 
 * 
 */
public class DefaultRemoteRepositoryFactory implements RemoteRepositoryFactory {

	@Override
	public RepositoryConfigurationPanel getRepositoryConfigurationPanel() {
		return new RemoteRepositoryPanel();
	}
	
	/**
	 * Delegates to the static DefaultRemoteRepository.fromXML, so its RepositoryException or
	 * XMLException reaches the caller unchanged.
	 */
	@Override
	public RemoteRepository fromXML(Element element) throws RepositoryException, XMLException {
		return DefaultRemoteRepository.fromXML(element);
	}
	@Override
	public RemoteRepository create(URL baseUrl, String alias, String username, char[] password, RemoteRepository.AuthenticationType authenticationType, boolean isHome) throws RepositoryException {
		return new DefaultRemoteRepository(baseUrl, alias, username, password, authenticationType, isHome);
	}

	/**
	 * Same as the full create overload, with AuthenticationType.BASIC filled in.
	 */
	@Override
	public RemoteRepository create(URL baseUrl, String alias, String username, char[] password, boolean isHome) throws RepositoryException {
		return new DefaultRemoteRepository(baseUrl, alias, username, password, RemoteRepository.AuthenticationType.BASIC, isHome);
	}

	@Override
	public String checkConfiguration(String aliasName, String repositoryURL, String userName, char[] password) {
		return DefaultRemoteRepository.checkConfiguration(aliasName, repositoryURL, userName, password, RemoteRepository.AuthenticationType.BASIC);
	}
	
	/**
	 * This overload is not declared by the interface, so only callers holding this concrete type
	 * can check a non-BASIC authentication type.
	 */
	public String checkConfiguration(String aliasName, String repositoryURL, String userName, char[] password, RemoteRepository.AuthenticationType authenticationType) {
		return DefaultRemoteRepository.checkConfiguration(aliasName, repositoryURL, userName, password, authenticationType);
	}
	
	@Override
	public String getXMLTag() {
		return "remoteRepository";
	}

	@Override
	public String getI18NKey() {
		return "new_remote_repository";
	}

	@Override
	public Class<? extends Repository> getRepositoryClass() {
		return DefaultRemoteRepository.class;
	}

	/**
	 * Returns a constant true, so configuration is enabled for every repository this factory
	 * makes.
	 */
	@Override
	public boolean enableRepositoryConfiguration() {
		return true;
	}

}
