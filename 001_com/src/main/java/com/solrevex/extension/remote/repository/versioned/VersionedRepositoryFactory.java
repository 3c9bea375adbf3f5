package com.solrevex.extension.remote.repository.versioned;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.versioned.gui.VersionedRepositoryConfigurationPanel;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.io.process.XMLTools;
import com.solrevex.repository.CustomRepositoryFactory;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.I18N;
import com.solrevex.tools.XMLException;
import com.solrevex.versioning.repository.exceptions.versioning.VersioningException;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates and loads the versioned repositories
 */
public class VersionedRepositoryFactory implements CustomRepositoryFactory {

	private static final String VERSIONED_REPOSITORY_TAG = "versionedRepository";
	private static final String XML_SERVER_URL = "server-base-url";
	private static final String XML_GIT_URL = "git-url";
	private static final String XML_PATH = "path";
	private static final String XML_READONLY = "read-only";
	private static final String XML_ALIAS = "alias";
	private static final String XML_ENCRYPTION_CONTEXT = "encryption-context";
	private static final String XML_UID = "uid";
	private static final String XML_USER = "user";
	private static final String XML_AUTH = "authentication";
	private static final String XML_LFS = "lfs";


	public boolean enableRepositoryConfiguration() {
		return true;
	}

	public boolean showRepositoryConfigurationInNewRepositoryDialog() {
		return false;
	}

	public RepositoryConfigurationPanel getRepositoryConfigurationPanel() {
		return new VersionedRepositoryConfigurationPanel(null, true);
	}

	/**
	 * Required tags are git-url, server-base-url, path, alias, user and read-only. The uid tag
	 * defaults to "" and authentication defaults to BASIC.
	 */
	public Repository fromXML(Element element) throws RepositoryException, XMLException {
		URL gitUrl;
		try {
			gitUrl = new URL(XMLTools.getTagContents(element, XML_GIT_URL, true));
		} catch (MalformedURLException e) {
			// Any malformed git-url is reported as undefined.
			throw new XMLException("git-url was not defined!");
		}
		String serverUrl = XMLTools.getTagContents(element, XML_SERVER_URL, true);
		String path = XMLTools.getTagContents(element, XML_PATH, true);
		String alias = XMLTools.getTagContents(element, XML_ALIAS, true);
		String encryptionContext = XMLTools.getTagContents(element, XML_ENCRYPTION_CONTEXT, false);
		String uid = XMLTools.getTagContents(element, XML_UID, "");
		String user = XMLTools.getTagContents(element, XML_USER, true);
		String authentication = XMLTools.getTagContents(element, XML_AUTH, RemoteRepository.AuthenticationType.BASIC.toString());
		// The XML stores read-only, which is negated here into editable.
		boolean editable = !Boolean.parseBoolean(XMLTools.getTagContents(element, XML_READONLY, true));
		// LFS is enabled only when the tag reads "true", ignoring case.
		boolean lfsEnabled = Boolean.parseBoolean(XMLTools.getTagContents(element, XML_LFS, false));

		// The duplicate check runs before the adapter is built, so a path or alias already in use
		// makes loading fail instead of registering a second repository.
		checkConfiguration(Paths.get(path), alias);

		try {
			// The password is never read from the XML. It comes from the wallet entry keyed by
			// alias and server URL, and is null when there is no entry.
			UserCredential credentials = Wallet.getInstance().getEntry(alias, serverUrl);
			char[] pw = credentials != null ? credentials.getPassword() : null;
			// An unknown authentication name makes valueOf throw IllegalArgumentException, which
			// is not converted to an XMLException here.
			SolreVexServerConfiguration remoteConfig = new SolreVexServerConfiguration(new URL(serverUrl), alias, user, pw, RemoteRepository.AuthenticationType.valueOf(authentication));
			// Loaded repositories are never created in lightweight mode.
			return new VersionedRepositoryAdapter(alias, path, editable, remoteConfig, gitUrl, encryptionContext, uid, lfsEnabled, false);
		} catch (MalformedURLException e) {
			throw new XMLException("Illegal server url '" + serverUrl + "': " + e, e);
		} catch (FileNotFoundException | VersioningException e) {
			throw new RepositoryException(e);
		}

	}

	public String getXMLTag() {
		return VERSIONED_REPOSITORY_TAG;
	}

	public String getI18NKey() {
		return "new_versioned_repository";
	}

	public Class<? extends Repository> getRepositoryClass() {
		return VersionedRepositoryAdapter.class;
	}

	/**
	 * Saves the versioned repository to XML
	 *
	 * @param repositoryAdapter
	 * 		repository to be saved
	 * @param doc
	 * 		document to be used
	 * @return XML element for repository
	 */
	public static Element toXml(VersionedRepositoryAdapter repositoryAdapter, Document doc) {
		// Tag names and meanings must stay in step with fromXML. Encryption-context and uid are
		// omitted when null; on reading, a missing uid becomes "".
		Element repositoryElement = doc.createElement(VERSIONED_REPOSITORY_TAG);

		Element file = doc.createElement(XML_PATH);
		// The absolute path is stored, so reloading does not depend on the working directory.
		file.appendChild(doc.createTextNode(repositoryAdapter.getRoot().toAbsolutePath().toString()));
		repositoryElement.appendChild(file);

		Element gitUrl = doc.createElement(XML_GIT_URL);
		gitUrl.appendChild(doc.createTextNode(repositoryAdapter.getGitUrl().toString()));
		repositoryElement.appendChild(gitUrl);

		Element serverUrl = doc.createElement(XML_SERVER_URL);
		serverUrl.appendChild(doc.createTextNode(repositoryAdapter.getRMServerConfiguration().getBaseUrl().toString()));
		repositoryElement.appendChild(serverUrl);

		Element name = doc.createElement(XML_ALIAS);
		name.appendChild(doc.createTextNode(repositoryAdapter.getName()));
		repositoryElement.appendChild(name);


		String encryptionContext = repositoryAdapter.getEncryptionContext();
		if (encryptionContext != null) {
			Element encryptionContextElement = doc.createElement(XML_ENCRYPTION_CONTEXT);
			encryptionContextElement.appendChild(doc.createTextNode(encryptionContext));
			repositoryElement.appendChild(encryptionContextElement);
		}

		String uid = repositoryAdapter.getUid();
		if (uid != null) {
			Element uidElement = doc.createElement(XML_UID);
			uidElement.appendChild(doc.createTextNode(uid));
			repositoryElement.appendChild(uidElement);
		}

		Element editable = doc.createElement(XML_READONLY);
		// This writes the read-only flag; fromXML negates it back to editable.
		editable.appendChild(doc.createTextNode(String.valueOf(repositoryAdapter.isReadOnly())));
		repositoryElement.appendChild(editable);

		Element lfsEnabled = doc.createElement(XML_LFS);
		lfsEnabled.appendChild(doc.createTextNode(String.valueOf(repositoryAdapter.getStatus().isLfsEnabled())));
		repositoryElement.appendChild(lfsEnabled);

		SolreVexServerConfiguration remoteConfig = repositoryAdapter.getRMServerConfiguration();
		Element user = doc.createElement(XML_USER);
		user.appendChild(doc.createTextNode(remoteConfig.getUsername()));
		repositoryElement.appendChild(user);

		Element authentication = doc.createElement(XML_AUTH);
		authentication.appendChild(doc.createTextNode(String.valueOf(remoteConfig.getAuthenticationType())));
		repositoryElement.appendChild(authentication);

		return repositoryElement;
	}

	/**
	 * Checks if the new repository location and alias have already been taken.
	 *
	 * @param path
	 * 		target path of repository
	 * @param alias
	 * 		alias of repository
	 * @throws RepositoryException
	 * 		if the location or alias already exists
	 */
	public static void checkConfiguration(Path path, String alias) throws RepositoryException {
		// The first clash found throws. The location check applies only to versioned adapters,
		// while the alias check applies to every repository. Path.equals compares paths as given,
		// so a relative and an absolute form of the same directory do not match.
		for (Repository repo : RepositoryManager.getInstance(null).getRepositories()) {
			if (repo instanceof VersionedRepositoryAdapter && ((VersionedRepositoryAdapter) repo).getRoot().equals(path)) {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.repository_creation_duplicate_location", repo.getName()));
			} else if (repo.getName().equals(alias)) {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.repository_creation_duplicate_alias"));
			}
		}
	}

	/**
	 * Creates a new versioned repository. The {@code gitUrl} is used to switch between a filesystem and versioned repository.
	 *
	 * @param alias
	 * 		alias for the repository, if {@code null} or empty, the folder name will be used
	 * @param targetPath
	 * 		target location where it should be cloned or created
	 * @param gitUrl
	 * 		url to the git repository, if {@code null} a filesystem repository is created
	 * @param rmServerConfig
	 * 		the configuration for the SolreVex Server and user information
	 * @param editable
	 * 		whether the versioned repository is editable
	 * @param encryptionContext
	 * 		context for the encryption of files
	 * @param uid
	 * 		unique id of the versioned repository
	 * @param lfsEnabled
	 * 		if {@code true} Large File Storage support will be activated
	 * @param lightweight
	 * 		passed on to the versioned repository to create it in lightweight mode
	 * @return the repository
	 * @throws RepositoryException
	 * 		in case of issues while cloning or creating the repository
	 */
	public static Repository createRepository(String alias, Path targetPath, String gitUrl, SolreVexServerConfiguration rmServerConfig, boolean editable, String encryptionContext, String uid, boolean lfsEnabled, boolean lightweight) throws RepositoryException {
		// A missing alias is derived from the last path element; e.g. "/data/repos/analytics"
		// gives "analytics".
		if (alias == null || alias.length() == 0) {
			alias = targetPath.getFileName().toString();
		}
		// The check runs after the alias has been derived, so a derived alias is checked too.
		checkConfiguration(targetPath, alias);
		if (gitUrl != null) {
			URL repositoryUrl;
			try {
				repositoryUrl = new URL(gitUrl);
			} catch (MalformedURLException e) {
				throw new RepositoryException(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.repositorydialog.error.invalid_url"), e);
			}
			try {
				return new VersionedRepositoryAdapter(alias, targetPath.toString(), editable, rmServerConfig, repositoryUrl, encryptionContext, uid, lfsEnabled, lightweight);
			} catch (FileNotFoundException | VersioningException e) {
				throw new RepositoryException(e);
			}
		} else {
			try {
				// The filesystem branch ignores the server configuration, editable, uid, LFS and
				// lightweight, and always passes true.
				return new FilesystemRepositoryAdapter(alias, targetPath.toString(), true, encryptionContext);
			} catch (FileNotFoundException e) {
				throw new RepositoryException(e);
			}
		}
	}

}
