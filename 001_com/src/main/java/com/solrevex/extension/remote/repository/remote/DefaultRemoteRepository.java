/*
 * Connects lazily and once. Under a lock, connect checks whether a client exists, gets a password
 * where basic authentication lacks one, and checks the server instance against the local licence
 * edition. It then builds the server client and the facades for the repository, info and process
 * services. Every getter of a client or facade runs connect first, and scheduleDisconnect drops
 * them all again, so the next access connects anew. The configuration is turned into XML and back,
 * with the password kept in the wallet rather than in the XML.
 */
package com.solrevex.extension.remote.repository.remote;

import com.ralvonor.repository.wsimport.ProcessService;
import com.ralvonor.repository.wsimport.ProcessService_Service;
import com.ralvonor.repository.wsimport.RAInfoService;
import com.ralvonor.repository.wsimport.RAInfoService_Service;
import com.ralvonor.repository.wsimport.RepositoryService;
import com.ralvonor.repository.wsimport.RepositoryService_Service;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.remote.repository.gui.RemoteRepositoryPanel;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.saml.TokenStore;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.PasswordDialog;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.io.process.XMLTools;
import com.solrevex.repository.ConnectionListener;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryListener;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteContentManager;
import com.solrevex.repository.internal.remote.RemoteInfoService;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.RemoteScheduler;
import com.solrevex.repository.internal.remote.RemoteVaultEntry;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.XMLException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A repository on a server, read and written through the server's repository service (SOAP) and its
 * REST resources. It is the root folder of its entries. The connection is made on first use: the
 * password is taken from the configuration, the wallet or the user (or a SAML token is used), the
 * server's instance data is checked against the local licence, and the services' clients are made.
 */
public class DefaultRemoteRepository extends DefaultRemoteFolder implements RemoteRepository {

    /**
     * Name of the element createXML writes; the constants below name its child elements.
     */
    public static final String XML_TAG = "remoteRepository";
    private static final String XML_URL = "url";
    private static final String XML_ALIAS = "alias";
    private static final String XML_USER = "user";
    private static final String XML_AUTHENTICATION = "authentication";
    private static final String XML_HOME = "isHome";

    /**
     * Holds the URL, alias, user, password and authentication type; connect and rename change it
     * in place.
     */
    private final SolreVexServerConfiguration configuration;
    private final boolean isHome;
    /**
     * Copy-on-write lists let listeners be added or removed while events are being sent, because
     * each loop runs over a snapshot.
     */
    private final List<RepositoryListener> repositoryListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Guards connect and scheduleDisconnect so that a connection and a disconnection never
     * interleave.
     */
    private final Object connectLock = new Object();

    /**
     * Volatile for the unlocked first check in connect; null means not connected.
     */
    private volatile BaseServerClient client;
    private volatile RepositoryServiceFacade contentManager;
    private volatile RAInfoServiceFacade infoService;
    private volatile ProcessServiceFacade scheduler;
    /**
     * Set when the user cancels the password prompt, and cleared after a successful connection.
     */
    private volatile boolean passwordInputCanceled;

    public DefaultRemoteRepository(URL baseUrl, String alias, String username, char[] password, boolean isHome) {
        this(baseUrl, alias, username, password, AuthenticationType.BASIC, isHome);
    }

    public DefaultRemoteRepository(URL baseUrl, String alias, String username, char[] password,
                                   AuthenticationType authenticationType, boolean isHome) {
        // The repository is its own root folder, at location "/".
        super("/");
        this.configuration = new SolreVexServerConfiguration(baseUrl, alias, username, password, authenticationType);
        this.isHome = isHome;
    }

    /**
     * Reads a repository from the XML the repository configuration keeps; the password comes from the
     * wallet.
     */
    public static DefaultRemoteRepository fromXML(Element element) throws RepositoryException, XMLException {
        String url = XMLTools.getTagContents(element, XML_URL, true);
        String alias = XMLTools.getTagContents(element, XML_ALIAS, true);
        String user = XMLTools.getTagContents(element, XML_USER, false);
        // A missing authentication element means BASIC; an unknown name makes valueOf throw
        // IllegalArgumentException.
        AuthenticationType authenticationType = AuthenticationType.valueOf(
                XMLTools.getTagContents(element, XML_AUTHENTICATION, AuthenticationType.BASIC.name()));
        // Looked up by alias and URL, matching the credential postInstall registers. Without an
        // entry the password is null, and connect will ask for it.
        UserCredential credential = Wallet.getInstance().getEntry(alias, url);
        try {
            return new DefaultRemoteRepository(new URL(url), alias, user, credential != null ? credential.getPassword() : null,
                    authenticationType, Boolean.parseBoolean(XMLTools.getTagContents(element, XML_HOME, "false")));
        } catch (MalformedURLException e) {
            throw new XMLException("Illegal server URL " + url, e);
        }
    }

    /**
     * Checks a configuration of a server repository: the alias must be new and valid, the URL valid,
     * and the server must let the user in.
     *
     * @return the error message, or {@code null} if the configuration works
     */
    public static String checkConfiguration(String alias, String url, String user, char[] password,
                                            AuthenticationType authenticationType) {
        // The checks run cheapest first: the name, then duplicates among the registered
        // repositories, and only then the server.
        if (alias == null || !RepositoryLocation.isNameValid(alias)) {
            return I18N.getMessage(I18N.getErrorBundle(), "repository.illegal_entry_name", alias, "");
        }
        for (com.solrevex.repository.Repository repository : RepositoryManager.getInstance(null).getRepositories()) {
            // Names are compared exactly and case-sensitively.
            if (repository.getName().equals(alias)) {
                return I18N.getMessage(I18N.getErrorBundle(), "repository.repository_creation_duplicate_alias", alias);
            }
        }
        try {
            // Reaching the server and the licence check both happen in this call; any failure's
            // message is returned as the error.
            ServerClient.checkInstanceAccess(new SolreVexServerConfiguration(new URL(url), alias, user, password,
                    authenticationType), localProductEdition());
            return null;
        } catch (MalformedURLException e) {
            return I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.repositorydialog.error.invalid_url");
        } catch (IOException | RepositoryException e) {
            return e.getMessage();
        }
    }

    private static String localProductEdition() {
        return ProductConstraintManager.INSTANCE.getActiveLicense().getProductEdition();
    }

    @Override
    public DefaultRemoteRepository getRepository() {
        return this;
    }

    @Override
    public String getName() {
        return configuration.getAlias();
    }

    @Override
    public String getAlias() {
        return configuration.getAlias();
    }

    @Override
    public URL getBaseUrl() {
        return configuration.getBaseUrl();
    }

    @Override
    public String getUsername() {
        return configuration.getUsername();
    }

    @Override
    public AuthenticationType getAuthenticationType() {
        return configuration.getAuthenticationType();
    }

    /**
     * The configuration the repository connects with.
     */
    public SolreVexServerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean isConnected() {
        return client != null;
    }

    /**
     * Connects if not connected yet: asks for the password where it is missing, checks the server
     * against the local licence and makes the clients of the services.
     */
    private void connect() throws RepositoryException {
        if (client != null) {
            return;
        }
        synchronized (connectLock) {
            if (client != null) {
                return;
            }
            // Only basic authentication needs a password here; SAML connects without one.
            if (configuration.getAuthenticationType() == AuthenticationType.BASIC && configuration.getPassword() == null) {
                PasswordAuthentication authentication;
                try {
                    authentication = PasswordDialog.getPasswordAuthentication(getBaseUrl().toString(), false);
                } catch (PasswordInputCanceledException e) {
                    // Recorded so that isPasswordInputCanceled reports the cancellation.
                    passwordInputCanceled = true;
                    throw new RepositoryConnectionCancelledException(
                            I18N.getMessage(I18N.getErrorBundle(), "repository.login_canceled", getName()), e);
                }
                // The dialog may give another user name, which replaces the configured one. Both
                // stay in the configuration for later connects.
                configuration.setUsername(authentication.getUserName());
                configuration.setPassword(authentication.getPassword());
            }
            try {
                // Runs before any client is made, so a server that fails the check leaves the
                // repository disconnected.
                ServerClient.checkInstanceAccess(configuration, localProductEdition());
                ServerClient newClient = (ServerClient) RMServerClientProvider.INSTANCE.getClient(configuration);
                // Each service's WSDL URL goes through jwtAuth, and each port gets the client's
                // binding settings before use.
                RepositoryService repositoryService = new RepositoryService_Service(
                        newClient.jwtAuth(newClient.getRepositoryServiceWSDLUrl())).getRepositoryServicePort();
                newClient.setupBindingProvider((BindingProvider) repositoryService);
                RAInfoService raInfoService = new RAInfoService_Service(
                        newClient.jwtAuth(newClient.getRAInfoServiceWSDLUrl())).getRAInfoServicePort();
                newClient.setupBindingProvider((BindingProvider) raInfoService);
                contentManager = new RepositoryServiceFacade(repositoryService, this);
                infoService = new RAInfoServiceFacade(raInfoService);
                scheduler = new ProcessServiceFacade(newClient, this);
                // Assigned last: because client is volatile, another thread that sees it non-null
                // in the unlocked check also sees the facades set above.
                client = newClient;
            } catch (IOException | WebServiceException e) {
                LogService.getRoot().log(Level.WARNING, "com.solrevex.repository.remote.RemoteRepository.creating_webservice_error", e);
                throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.cannot_be_reached", getName()), e);
            }
            passwordInputCanceled = false;
            // Listeners are told while the lock is held, after all fields are set.
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionEstablished(this);
            }
        }
    }

    /**
     * The client of the SOAP process service, for servers before 9.7 (made on first use).
     */
    ProcessService makeProcessService(ServerClient serverClient) throws RepositoryException {
        try {
            ProcessService processService = new ProcessService_Service(
                    serverClient.jwtAuth(new URL(getBaseUrl(), "api/soap/ProcessService?wsdl"))).getProcessServicePort();
            serverClient.setupBindingProvider((BindingProvider) processService);
            return processService;
        } catch (MalformedURLException | WebServiceException e) {
            throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.cannot_be_reached", getName()), e);
        }
    }

    @Override
    public BaseServerClient getClient() throws RepositoryException {
        connect();
        return client;
    }

    @Override
    public RemoteContentManager getContentManager() throws RepositoryException {
        connect();
        return contentManager;
    }

    @Override
    public RemoteInfoService getInfoService() {
        // Unlike the other getters, a failure to connect gives null here instead of an exception.
        try {
            connect();
            return infoService;
        } catch (RepositoryException e) {
            return null;
        }
    }

    @Override
    public RemoteScheduler getScheduler() throws RepositoryException {
        connect();
        return scheduler;
    }

    @Override
    public VersionNumber getServerVersion() throws IOException, RepositoryException {
        return getClient().getServerVersion();
    }

    @Override
    public RemoteVaultEntry[] loadVaultInfo(String location) throws RepositoryException {
        return getClient().loadVaultInfo(location);
    }

    /**
     * Runs a call of a SOAP service: a failure of the web service (e.g. an unreachable server or a
     * refused login) becomes a repository exception.
     */
    public <V> V handleExceptionsForService(Callable<V> callable) throws RepositoryException, PasswordInputCanceledException {
        try {
            return callable.call();
        } catch (RepositoryException | PasswordInputCanceledException | RuntimeException e) {
            // WebServiceException is a RuntimeException, so it reaches this branch and gets the
            // "cannot be reached" message. Other repository, cancel and runtime exceptions pass
            // through unchanged.
            if (e instanceof WebServiceException) {
                throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.cannot_be_reached", getName())
                        + ": " + e.getMessage(), e);
            }
            throw e;
        } catch (Exception e) {
            // Any other checked exception from the call is wrapped with its own message.
            throw new RepositoryException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isReachable() {
        try {
            // This is an unauthenticated HEAD request, so it needs no connection or password.
            HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl(), "api/rest/public/instance").openConnection();
            connection.setRequestMethod("HEAD");
            // Any 2xx code counts: 200 / 100 is 2, while 401 / 100 is 4 and gives false. An I/O
            // error gives false too.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isPasswordInputCanceled() {
        return passwordInputCanceled;
    }

    @Override
    public void setPasswortInputCanceled(boolean canceled) {
        this.passwordInputCanceled = canceled;
    }

    /**
     * Disconnects: the clients and the loaded content are dropped, the next access connects anew.
     */
    @Override
    public void scheduleDisconnect() {
        scheduleDisconnect(false);
    }

    /**
     * Disconnects; a SAML sign-in is ended too, for all sessions of the sign-in if global.
     */
    public void scheduleDisconnect(boolean global) {
        synchronized (connectLock) {
            if (configuration.getAuthenticationType() == AuthenticationType.SAML) {
                // Ends the SAML session for this base URL before the clients are dropped.
                TokenStore.INSTANCE.disconnect(getBaseUrl(), global);
            }
            boolean wasConnected = client != null;
            client = null;
            contentManager = null;
            infoService = null;
            scheduler = null;
            // These fields are inherited from DefaultRemoteFolder; nulling them makes the folder's
            // content load again after the next connect.
            folders = null;
            entries = null;
            // Listeners hear of a lost connection only if there was one.
            if (wasConnected) {
                for (ConnectionListener listener : connectionListeners) {
                    listener.connectionLost(this);
                }
            }
        }
        // Runs outside the lock and always, so views refresh even when nothing was connected.
        fireRefreshed(this);
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addRepositoryListener(RepositoryListener listener) {
        repositoryListeners.add(listener);
    }

    @Override
    public void removeRepositoryListener(RepositoryListener listener) {
        repositoryListeners.remove(listener);
    }

    public void fireRefreshed(Folder folder) {
        repositoryListeners.forEach(l -> l.folderRefreshed(folder));
    }

    public void fireEntryAdded(Entry entry, Folder parent) {
        repositoryListeners.forEach(l -> l.entryAdded(entry, parent));
    }

    public void fireEntryRemoved(Entry entry, Folder parent, int index) {
        repositoryListeners.forEach(l -> l.entryRemoved(entry, parent, index));
    }

    public void fireEntryChanged(Entry entry) {
        repositoryListeners.forEach(l -> l.entryChanged(entry));
    }

    @Override
    public String getState() {
        // Gives either "connected" or "disconnected".
        return (isConnected() ? "" : "dis") + "connected";
    }

    @Override
    public String getIconName() {
        return I18N.getMessage(I18N.getGUIBundle(), "gui.repository.remote.icon");
    }

    @Override
    public String getDescription() {
        return getBaseUrl() + " (" + getUsername() + ")";
    }

    @Override
    public String getOwner() {
        return getUsername();
    }

    @Override
    public Element createXML(Document doc) {
        Element element = doc.createElement(XML_TAG);
        String[][] values = {{XML_URL, getBaseUrl().toString()}, {XML_ALIAS, getAlias()}, {XML_USER, getUsername()},
                {XML_AUTHENTICATION, getAuthenticationType().name()}, {XML_HOME, String.valueOf(isHome)}};
        for (String[] value : values) {
            // Null values are left out: a repository with no user name writes no user element,
            // which fromXML reads as optional.
            if (value[1] != null) {
                Element child = doc.createElement(value[0]);
                child.setTextContent(value[1]);
                element.appendChild(child);
            }
        }
        return element;
    }

    @Override
    public boolean shouldSave() {
        // The home repository is not written to the configuration.
        return !isHome;
    }

    /**
     * Keeps the password in the wallet.
     */
    @Override
    public void postInstall() {
        // Registered under the alias with the URL and user name. Without a password, nothing is
        // stored.
        if (configuration.getPassword() != null) {
            Wallet.getInstance().registerCredentials(getAlias(),
                    new UserCredential(getBaseUrl().toString(), getUsername(), configuration.getPassword()));
        }
    }

    @Override
    public void preRemove() {
        scheduleDisconnect();
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public RepositoryConfigurationPanel makeConfigurationPanel() {
        RemoteRepositoryPanel panel = new RemoteRepositoryPanel();
        panel.configureUIElementsFrom(this);
        return panel;
    }

    @Override
    public String getEncryptionContext() {
        return null;
    }

    /**
     * Removes the repository from the program; its content on the server stays.
     */
    @Override
    public void delete() {
        RepositoryManager.getInstance(null).removeRepository(this);
    }

    @Override
    public boolean rename(String newName) throws RepositoryException {
        // Only the local alias changes; the server and its content are untouched.
        configuration.setAlias(newName);
        fireEntryChanged(this);
        return true;
    }

    @Override
    public boolean move(Folder newParent) throws RepositoryException {
        // Always refused, because the repository is the root and has no parent.
        throw new RepositoryException("A repository cannot be moved");
    }

    @Override
    public boolean move(Folder newParent, String newName) throws RepositoryException {
        throw new RepositoryException("A repository cannot be moved");
    }
}
