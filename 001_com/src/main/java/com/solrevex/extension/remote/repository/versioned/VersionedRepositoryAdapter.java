package com.solrevex.extension.remote.repository.versioned;

import com.solrevex.SolreVex;
import com.solrevex.core.io.data.source.DataSourceFactoryRegistry;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.gui.VersionedRepositoryConfigurationPanel;
import com.solrevex.extension.remote.repository.versioned.gui.VersionedRepositoryGuiUtils;
import com.solrevex.git.GitStatus;
import com.solrevex.git.TrackingStatus;
import com.solrevex.git.exceptions.GitRemoteBranchMissingException;
import com.solrevex.git.exceptions.InvalidRemoteUrlException;
import com.solrevex.gui.actions.BrowseAction;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryConnectionFailedException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.repository.versioned.VersionedRepositoryStatus;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.SecurityTools;
import com.solrevex.tools.TempFileTools;
import com.solrevex.tools.Tools;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.config.jwt.JwtClaim;
import com.solrevex.tools.encryption.EncryptionProviderRegistry;
import com.solrevex.tools.encryption.EncryptionType;
import com.solrevex.versioning.repository.FileSystemRepository;
import com.solrevex.versioning.repository.GeneralRepository;
import com.solrevex.versioning.repository.RepositoryAuthenticator;
import com.solrevex.versioning.repository.RepositoryFolder;
import com.solrevex.versioning.repository.RepositoryUser;
import com.solrevex.versioning.repository.Versioning;
import com.solrevex.versioning.repository.exceptions.versioning.VersioningException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.Action;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VersionedRepositoryAdapter extends FilesystemRepositoryAdapter implements VersionedServerRepository {

	public static final String AUTHENTICATION_NOT_SUPPORTED_SERVER_MESSAGE = "authentication not supported";
	private static final String UNAUTHORIZED_SERVER_MESSAGE = "401: Unauthorized";
	private static final String UNAUTHORIZED_RESPONSE_MESSAGE = "HTTP response code: 401";
	/**
	 * Shared limit for the fetch and status error counters. Once a counter reaches it, the timer
	 * stops trying until connect() resets the counters. Setting a counter straight to this value
	 * means "give up now".
	 */
	private static final int FETCH_ERROR_THRESHOLD = 3;
	private final URL gitUrl;
	private final SolreVexServerConfiguration remoteConfig;
	private volatile ServerClient client;
	private final String uid;
	private final VersionedRepositoryGitStatus versioningStatus;
	private final StatusListener statusListener;

	/**
	 * File system repository whose editability can only be changed with internal permission.
	 */
	private static class GuardedFileSystemRepository extends FileSystemRepository {

		public GuardedFileSystemRepository(String alias, String baseFolder, URL gitRemoteURL,
										   boolean editable,
										   RepositoryUser currentUser, boolean largeFileStorageEnabled, boolean lightweight)
				throws FileNotFoundException, VersioningException {
			super(alias, Paths.get(baseFolder), gitRemoteURL, editable, currentUser, largeFileStorageEnabled, lightweight);
		}

		/**
		 * Final so that subclasses cannot bypass the permission check.
		 */
		@Override
		public final void setEditable(final boolean editable) {
			SecurityTools.requireInternalPermission();
			super.setEditable(editable);
		}
	}

	private final Object clientLock = new Object();

	/**
	 * Guards that keep timer-driven and manual runs of the same operation from overlapping.
	 */
	private final AtomicBoolean statusInProgress = new AtomicBoolean(false);
	private final AtomicBoolean fetchInProgress = new AtomicBoolean(false);
	private final AtomicBoolean connectionAttemptMade = new AtomicBoolean(false);

	private final AtomicInteger statusErrorCounter = new AtomicInteger(0);
	private final AtomicInteger fetchErrorCounter = new AtomicInteger(0);
	/**
	 * Stay null in headless mode.
	 */
	private Timer statusTimer;
	private Timer fetchTimer;

	/**
	 * Mark for special logging at startup/first git action of this session
	 */
	private final AtomicBoolean startupMark = new AtomicBoolean();

	/**
	 * Instantiates a Versioned SolreVex Remote Repository with the given {@code alias} (display name), pointing
	 * to the given {@code path} of the local clone, associated with the given {@link SolreVexServerConfiguration}
	 * and the git remote {@link URL URL}.
	 *
	 * @param alias                   The display name of this repository
	 * @param path                    The location of the repository in the associated local clone of the versioned project
	 * @param editable                Whether the repository has been set to editable
	 * @param remoteConfig            The corresponding server configuration this repository is associated with
	 * @param gitUrl                  the URL to the corresponding git remote
	 * @param encryptionContext       the encryption context of this repository
	 * @param uid                     The automatically generated, unique repository id
	 * @param largeFileStorageEnabled whether large file storage is enabled
	 * @param lightweight             whether the repository is lightweight
	 * @throws FileNotFoundException If there is no repository at the given {@code path}
	 * @throws VersioningException   If the versioning of that repository could not properly be initialized
	 */
	VersionedRepositoryAdapter(String alias, String path, boolean editable, SolreVexServerConfiguration remoteConfig,
							   URL gitUrl, String encryptionContext, String uid, boolean largeFileStorageEnabled, boolean lightweight) throws FileNotFoundException, VersioningException {
		super(encryptionContext);

		this.uid = uid;
		ValidationUtilV2.requireNonNull(remoteConfig, "remoteConfig");
		ValidationUtilV2.requireNonNull(gitUrl, "gitUrl");
		// Created before setRepository and the listener registration, which both rely on it.
		this.versioningStatus = new VersionedRepositoryGitStatus(this, largeFileStorageEnabled);
		this.gitUrl = gitUrl;
		this.remoteConfig = remoteConfig;
		final RepositoryAuthenticator auth;
		// SAML and BASIC supply a JWT lazily from the server client. null means no token, for
		// example when no client is logged in. Other types use no authentication.
		switch (remoteConfig.getAuthenticationType()) {
			case SAML:
			case BASIC:
				auth = new RepositoryAuthenticator(() -> {
					try {
						final BaseServerClient currentClient = getClient(remoteConfig);
						if (currentClient == null) {
							// no logged in client, no connection
							return null;
						}
						return currentClient.getJwtToken();
					} catch (RepositoryConnectionCancelledException e) {
						// Cancelled by user, so we don't need to try again.
						fetchErrorCounter.set(FETCH_ERROR_THRESHOLD);
						return null;
					} catch (RepositoryException | IOException e) {
						LogService.getRoot().log(Level.WARNING, I18N.getMessage(LogService.getRoot().getResourceBundle(), "com.solrevex.extension.remote.repository.versioned.jwt_failed", alias), e);
						fetchErrorCounter.incrementAndGet();
						return null;
					}
				});
				break;
			default:
				auth = RepositoryAuthenticator.NONE;
				break;
		}

		// No password is passed here; authentication goes through auth.
		final RepositoryUser repoUser = new RepositoryUser(remoteConfig.getUsername(), null, Tools.getPreferredTimeZone(), auth);

		// repository is connected to the local clone via the local repository path, and via the remote git URL
		this.setRepository(new GuardedFileSystemRepository(alias, path, gitUrl, editable, repoUser, largeFileStorageEnabled,lightweight));
		// In headless mode the timers are never created and stay null, which is why delete()
		// checks them for null.
		if (!SolreVex.getExecutionMode().isHeadless()) {
			// periodic git status checks only run in the gui
			prepareStatusObject();
		}

		// Fires an entry change on each status change so the icon and state text are refreshed.
		statusListener = new StatusListener() {
			@Override
			public void statusChanged(NewVersionedRepository repo, VersionedRepositoryStatus newStatus) {
				// to make sure the icon is updated when the status changes
				fireEntryChanged(VersionedRepositoryAdapter.this);
			}

			@Override
			public void versioningOperationWasStarted(NewVersionedRepository repo, StatusListener.VersioningOperation operation, CompletableFuture<Boolean> future) {

			}
		};
		versioningStatus.addStatusListener(statusListener);
	}

	@Override
	public String getIconName() {
		return I18N.getGUIMessage(versioningStatus.isConnected() ? "gui.repository.versioned_new.icon" : "gui.repository.versioned_new.inactive.icon");
	}

	public String getDescription() {
		return I18N.getGUIMessage("gui.repository.versioned_new.tip", getRMServerConfiguration().getBaseUrl());
	}

	public String getState() {
		StringBuilder sb = new StringBuilder();
		sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_project.label"))
				.append(": ");


		// The checks run in priority order and only the first failing one is shown, so a missing
		// remote hides connection state and commit counts.
		if (!versioningStatus.isEncryptionContextKnown()) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_encryption_unknown.label"));
			return sb.toString();
		} else if (!versioningStatus.isRemoteOriginExisting()) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_remote_origin_missing.label"));
			return sb.toString();
		} else if (!versioningStatus.isRemoteTrackingBranchExisting()) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_remote_tracking_branch_missing.label"));
			return sb.toString();
		} else if (!versioningStatus.isConnected()) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_not_connected.label"));
			return sb.toString();
		}

		if (versioningStatus.isUpToDate()) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_up_to_date.label"));
			return sb.toString();
		}

		// check if we are ahead
		boolean ahead = versioningStatus.getNumberOfLocalChanges() > 0 || versioningStatus.getNumberOfCommitsAhead() > 0;
		boolean behind = versioningStatus.getNumberOfCommitsBehind() > 0;

		if (behind) {
			sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_behind.label", versioningStatus.getNumberOfCommitsBehind()));
			if (ahead) {
				sb.append(", ");
			}
		}

		if (ahead) {
			// Read-only repositories show the read-only label instead of the ahead count.
			if (!isReadOnly()) {
				sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_ahead.label", versioningStatus.getNumberOfLocalChanges() + versioningStatus.getNumberOfCommitsAhead()));
			} else {
				sb.append(I18N.getGUIMessage("gui.repository.versioned_new.state_read_only.label"));
			}
		}

		return sb.toString();
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void delete() {
		// The listener is removed first so that status changes made while tearing down do not fire
		// entry events for a deleted repository.
		this.versioningStatus.removeStatusListener(statusListener);
		// Versioning is closed and the timers are stopped before the local files are deleted
		// below.
		versioning().close();
		if (statusTimer != null) {
			statusTimer.cancel();
		}
		if (fetchTimer != null) {
			fetchTimer.cancel();
		}

		if (encryptionContext != null) {
			try {
				EncryptionProviderRegistry.INSTANCE.unregisterKeysetForContext(encryptionContext, EncryptionType.SYMMETRIC);
			} catch (IOException e) {
				LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to remove encryption context for deleted repository %s.", getName()));
			}
		}

		// Invalidate and remove potentially cached credentials from the wallet
		SolreVexServerConfiguration rmServerConfig = getRMServerConfiguration();
		// Credentials are cleared only when a password was actually cached.
		if (rmServerConfig.getPassword() != null) {
			rmServerConfig.setUsername(null);
			rmServerConfig.setPassword(null);
		}

		Wallet.getInstance().removeEntry(getName(), rmServerConfig.getBaseUrl().toString());
		Wallet.getInstance().saveCache();
		versioningStatus.destroy();

		try {
			// delete local copy
			if (!FileUtils.deleteQuietly(getRoot().toFile())) {
				TempFileTools.registerCleanup(getRoot());
				LogService.getRoot().log(Level.WARNING, "Could not delete repository contents from disk at " + getRoot());
			}
		} finally {
			// Runs even if deleting the files throws, so the repository is always removed from the
			// manager.
			RepositoryManager.getInstance(null).removeRepository(this);
			VersionedRepositoryUtils.INSTANCE.logUsageStats(this, "removed");
		}
	}

	public Element createXML(Document doc) {
		return VersionedRepositoryFactory.toXml(this, doc);
	}

	@Override
	public Collection<Action> getCustomActions() {
		final Collection<Action> actions = super.getCustomActions();
		// Read-only repositories get no administer action.
		if (!isReadOnly()) {
			actions.add(new BrowseAction("versioning.administer", getWebInterfaceURI()));
		}
		return actions;
	}

	@Override
	public void refresh() {
		super.refresh();
		// A refresh also resets the error counters and starts a new fetch.
		connect();
	}

	public RepositoryConfigurationPanel makeConfigurationPanel() {
		return new VersionedRepositoryConfigurationPanel(null, false);
	}

	@Override
	public String getBaseUrl() {
		return remoteConfig.getBaseUrl().toString();
	}

	@Override
	public VersionedRepositoryGitStatus getStatus() {
		return versioningStatus;
	}

	@Override
	public SolreVexServerConfiguration getRMServerConfiguration() {
		return remoteConfig;
	}

	@Override
	public URL getGitUrl() {
		return gitUrl;
	}

	@Override
	public Versioning versioning() {
		return getGeneralRepository().getVersioning();
	}

	/**
	 * Resets the error counters and performs a fetch in the background to detect the remote status. Only done in the
	 * gui.
	 */
	public void connect() {
		if (!SolreVex.getExecutionMode().isHeadless()) {
			// Resetting both counters lets the timers try again after they gave up.
			statusErrorCounter.set(0);
			fetchErrorCounter.set(0);
			ProgressThread fetchThread = new ProgressThread("versioning.fetch", false, getName()) {
				@Override
				public void run() {
					// A manual connect prints the status and may show a login prompt.
					gitFetch(true, true);
				}
			};
			fetchThread.setIndeterminate(true);
			fetchThread.start();

		}
	}

	/**
	 * This method prevents unguarded repositories from being set.
	 *
	 * @param fileSystemRepository
	 * 		which is supposed to be a guarded filesystem repository. An {@link IllegalArgumentException} is thrown if this
	 *        precondition is not met.
	 */
	@Override
	protected final void setRepository(FileSystemRepository fileSystemRepository) {
		// Only guarded repositories are accepted, so changing editability always requires internal
		// permission. The override is final so subclasses cannot lift this rule.
		if (!(fileSystemRepository instanceof GuardedFileSystemRepository)) {
			throw new IllegalArgumentException("Unguarded repository not allowed for projects");
		}
		super.setRepository(fileSystemRepository);
	}

	@Override
	protected GeneralRepository<FileInputStream, FileOutputStream, RepositoryFolder> getGeneralRepository() {
		return super.getGeneralRepository();
	}

	void markForStartup() {
		if (!SolreVex.getExecutionMode().isHeadless()) {
			// Only marked in the GUI, where fetches run and clear the mark.
			startupMark.compareAndSet(false, true);
		}
	}

	private BaseServerClient getClient(final SolreVexServerConfiguration remoteConfig) throws RepositoryException {
		if (client != null) {
			// The cached client is reused only if it is a generated subclass. A plain ServerClient
			// is dropped and requested again, because that class is what comes back when the
			// password dialog was cancelled.
			if (client.getClass() != ServerClient.class) {
				// client was generated, no need to check further
				return client;
			}
			client = null; // get client freshly
		}

		// Double-checked creation under clientLock: several timer threads and the authenticator
		// can call this at once, and only one of them should request a client.
		synchronized (clientLock) {
			if (client == null) {
				try {
					ServerClient newClient = (ServerClient) RMServerClientProvider.INSTANCE.getClient(remoteConfig);
					if (newClient.getInstanceData() != null && newClient.getInstanceData().getResponseCode() != 200) {
						// The message starts with "HTTP response code: ", so a 401 here matches
						// UNAUTHORIZED_RESPONSE_MESSAGE in gitFetch, which then clears the
						// password and stops retrying.
						throw new RepositoryException("HTTP response code: " + newClient.getInstanceData().getResponseCode());
					}
					client = newClient;
					if (client.getClass() == ServerClient.class) {
						// must have cancelled the password dialog
						return null;
					}
				} catch (SocketTimeoutException ste) {
					// log more detailed
					LogService.getRoot().log(Level.WARNING,
							I18N.getMessage(LogService.getRoot().getResourceBundle(), "com.solrevex.extension.remote.repository.versioned.server_access_timeout", remoteConfig.getAlias()));
					throw new RepositoryConnectionFailedException("AI Hub access timeout");
				} catch (IOException e) {
					throw new RepositoryException(e);
				}
			}
		}
		return client;
	}

	/**
	 * @return The administer repositories URI of the associated RM Server or {@code null} if it is invalid
	 */
	private URI getWebInterfaceURI() {
		try {
			return getRMServerConfiguration().getBaseUrl().toURI().resolve("/faces/restricted/repositories.xhtml");
		} catch (URISyntaxException e) {
			LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.repository.versioned.administer_url_failed", e);
			return null;
		}
	}

	private void prepareStatusObject() {
		statusTimer = new Timer(true);
		statusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Checks local status every second after a one-second delay. Daemon timers do not
				// keep the JVM alive.
				if (statusErrorCounter.get() < FETCH_ERROR_THRESHOLD) {
					gitStatus(false);
				}
			}
		}, 1000, 1000L);

		fetchTimer = new Timer(true);
		// Fetches every ten seconds after a one-second delay, without printing or prompting for
		// login.
		fetchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// only fetch if the blob datasource is registered
				if (DataSourceFactoryRegistry.INSTANCE.lookUp("blob") == null) {
					return;
				}
				if (fetchErrorCounter.get() < FETCH_ERROR_THRESHOLD) {
					gitFetch(false, false);
				}
			}
		}, 1000L, 10000);
	}


	private void gitFetch(boolean print, boolean triggerLoginIfCredentialsNotSet) {
		if (SolreVex.getExecutionMode().isHeadless()) {
			// fetching is only done in the gui
			return;
		}

		// Only one fetch runs at a time. Every early return below must reset fetchInProgress and
		// call cleanStartup, or later fetches are skipped for good and the startup status is never
		// logged.
		if (!fetchInProgress.compareAndSet(false, true)) {
			return;
		}
		SolreVexServerConfiguration rmServerConfig = getRMServerConfiguration();

		if (rmServerConfig.getAuthenticationType() != RemoteRepository.AuthenticationType.SAML
				&& rmServerConfig.getPassword() == null) {
			if (triggerLoginIfCredentialsNotSet) {
				if (!VersionedRepositoryGuiUtils.INSTANCE.askForAuthenticationIfNecessaryAndSet(this)) {
					fetchInProgress.set(false);
					cleanStartup();
					return;
				}
			} else {
				fetchInProgress.set(false);
				cleanStartup();
				return;
			}
		}
		// A timer fetch for SAML is skipped until someone has made a connection attempt, so a
		// background fetch never starts a login.
		if (rmServerConfig.getAuthenticationType() == RemoteRepository.AuthenticationType.SAML
				&& !triggerLoginIfCredentialsNotSet) {
			if (!connectionAttemptMade.get()) {
				// no attempt was made yet, and no one wants to bother regarding login,
				// thus simply return
				fetchInProgress.set(false);
				cleanStartup();
				return;
			}
		}

		// The body can call setEditable on the guarded repository, which requires internal
		// permission.
		AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
			try {
				Versioning versioning = versioning();
				if (versioning == null) {
					return null;
				}

				// update the local status first
				gitStatus(print);

				try {
					final BaseServerClient currentClient = getClient(rmServerConfig);
					if (currentClient != null) {
						// if we have a client, check editability and whether the encryption context matches the one on the server

						VersionedRepositoryInformation repositoryInformation = currentClient
								.getVersionedRepository(VersionedRepositoryUtils.INSTANCE.getGitRepoName(getGitUrl().toString(), true));

						// With no information from the server, the local encryption context is
						// accepted and the fetch goes ahead.
						if (repositoryInformation == null) {
							// no information about the repository available from the server
							versioningStatus.setEncryptionContextKnown(true);
						} else {
							// repositoryInformation is not null here, so checkEditable skips its
							// own server read.
							getGeneralRepository().setEditable(checkEditable(repositoryInformation));

							String actualEncryptionContext = VersionedRepositoryUtils.INSTANCE.getEncryptionContextKey(repositoryInformation);
							// Objects.equals also treats two nulls as equal. On a mismatch nothing
							// is fetched, and after three mismatches the timer stops.
							if (!Objects.equals(getEncryptionContext(), actualEncryptionContext)) {
								// local encryption context differs from the server, do not fetch
								versioningStatus.setEncryptionContextKnown(false);
								fetchErrorCounter.incrementAndGet();
								return null;
							} else {
								versioningStatus.setEncryptionContextKnown(true);
							}
						}
					}
				} catch (RepositoryConnectionCancelledException e) {
					// no login, no fetch, do not try again
					versioningStatus.setConnected(false);
					fetchErrorCounter.set(FETCH_ERROR_THRESHOLD);
					return null;
				} catch (IOException | RepositoryException e) {
					// checks if the error message contains any of the messages indicating a 401 server response
					String message = e.getMessage();
					if (message != null && (message.endsWith(VersionedRepositoryAdapter.AUTHENTICATION_NOT_SUPPORTED_SERVER_MESSAGE)
							|| message.endsWith(VersionedRepositoryAdapter.UNAUTHORIZED_SERVER_MESSAGE)
							|| message.contains(VersionedRepositoryAdapter.UNAUTHORIZED_RESPONSE_MESSAGE))) {
						// With the password cleared, timer fetches for non-SAML servers return
						// early at the credentials check. Only connect(), which may prompt for
						// login, tries again.
						getRMServerConfiguration().setPassword(null); // either the credentials have been changed on the server or are wrong
						fetchErrorCounter.set(FETCH_ERROR_THRESHOLD); // give up
						LogService.getRoot().log(Level.WARNING, String.format("Failed to connect to Project %s: User not authorized. Wrong credentials?", getName()));
					} else {
						fetchErrorCounter.incrementAndGet();
						LogService.getRoot().log(Level.WARNING, String.format("Failed to connect to Project %s.", getName()), e);
					}
					versioningStatus.setConnected(false);
					return null;
				} catch (Exception e) {
					fetchErrorCounter.incrementAndGet();
					LogService.getRoot().log(Level.WARNING, String.format("Failed to connect to Project %s.", getName()), e);
				} finally {
					// Set even when the client lookup failed, so later SAML timer fetches are no
					// longer skipped.
					connectionAttemptMade.set(true);
				}

				// now check the fetch status
				TrackingStatus status = versioning.fetchAndGetBranchTrackingStatus();
				if (print) {
					if (status.getBehind() > 0 || status.getAhead() > 0) {
						LogService.getRoot().log(Level.INFO, "Found " + status.getBehind() + " remote commit(s) that need to pulled from the AI Hub.");
						LogService.getRoot().log(Level.INFO, "Found " + status.getAhead() + " local commit(s) that need to be pushed to the AI Hub.");
					}
				}
				//Set remote ready
				versioningStatus.setConnected(true);
				versioningStatus.setNumberOfCommitsBehind(status.getBehind());
				versioningStatus.setNumberOfCommitsAhead(status.getAhead());
				versioningStatus.setRemoteOriginExists(true);
				versioningStatus.setRemoteTrackingBranchExists(true);
				// A successful fetch clears earlier errors, so the limit counts consecutive
				// failures.
				fetchErrorCounter.set(0);

				return null;
			} catch (InvalidRemoteUrlException e) {
				versioningStatus.setConnected(false);
				versioningStatus.setRemoteOriginExists(false);
				fetchErrorCounter.incrementAndGet();
				return null;
			} catch (GitRemoteBranchMissingException ex) {
				versioningStatus.setConnected(true);
				versioningStatus.setRemoteOriginExists(true);
				versioningStatus.setRemoteTrackingBranchExists(false);
				fetchErrorCounter.incrementAndGet();
				return null;
			} catch (Exception ex) {
				versioningStatus.setConnected(false);
				// If ex has no cause, the root cause is null and the generic log branch is used.
				Throwable rootCause = ExceptionUtils.getRootCause(ex.getCause());
				if (rootCause instanceof ConnectException) {
					LogService.getRoot().log(Level.SEVERE, rootCause, () -> String.format("Error connecting to Project %s: %s", getName(), ex.getMessage() + "\n caused by " + rootCause.getMessage()));
				} else {
					LogService.getRoot().log(Level.SEVERE, String.format("Error connecting to Project %s: %s", getName(), ex.getMessage()), ex);
				}

				fetchErrorCounter.incrementAndGet();
				return null;
			} finally {
				fetchInProgress.set(false);
				cleanStartup();
			}
		});
	}

	private void gitStatus(boolean print) {
		if (SolreVex.getExecutionMode().isHeadless()) {
			return;
		}

		// Skips this call if a status check is still running, for example one started from
		// gitFetch while the timer fires.
		if (!statusInProgress.compareAndSet(false, true)) {
			return;
		}

		AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
			try {
				//Check if git is ready
				Versioning versioning = versioning();
				if (versioning == null) {
					return null;
				}

				//Check local status
				updateBranchName();
				GitStatus currentGitStatus = versioning.status();
				if (!currentGitStatus.isClean()) {
					int changeCounter =
							VersionedRepositoryUtils.INSTANCE.getTotalNumberOfChangedFiles(currentGitStatus);
					if (print) {
						LogService.getRoot().log(Level.INFO, "Status:");
						LogService.getRoot().log(Level.INFO,
								currentGitStatus.getUntracked().size()
										+ currentGitStatus.getAdded().size() + " new file(s).");
						LogService.getRoot().log(Level.INFO, currentGitStatus.getModified().size()
								+ currentGitStatus.getChanged().size() + " modified file(s).");
						LogService.getRoot().log(Level.INFO, currentGitStatus.getMissing().size()
								+ currentGitStatus.getRemoved().size() + " deleted file(s).");
					}
					versioningStatus.setNumberOfLocalChanges(changeCounter);

				} else {
					if (print) {
						LogService.getRoot().log(Level.INFO, "No local changes.");
					}
					versioningStatus.setNumberOfLocalChanges(0);
				}
				statusErrorCounter.set(0);

			} catch (Exception ex) {
				LogService.getRoot().log(Level.SEVERE, String.valueOf(ex.getMessage()), ex);
				// After three consecutive failures the status timer stops calling this method.
				// gitFetch still calls it directly, whatever the counter says.
				statusErrorCounter.incrementAndGet();
				return null;
			} finally {
				statusInProgress.set(false);
			}
			return null;
		});
	}

	/**
	 * Logs the project status once if the repository was marked for startup.
	 * <p>
	 * Synchronized to ensure callers passing through one at a time (threads should not cross).
	 */
	private synchronized void cleanStartup() {
		// compareAndSet makes sure the startup status is logged at most once per mark.
		if (startupMark.compareAndSet(true, false)) {
			VersionedRepositoryUtils.INSTANCE.logProjectStatus(this, true);
		}

	}

	/**
	 * @return whether write permission for the repository is granted by the server, or the current editability if that
	 * cannot be determined
	 */
	private boolean checkEditable(VersionedRepositoryInformation repoInfo) {
		// Kept as the fallback whenever the server cannot give a definite answer.
		final boolean currentState = getGeneralRepository().isEditable();
		try {
			BaseServerClient serverClient = getClient(remoteConfig);
			if (serverClient == null) {
				// no server access
				return currentState;
			} else {
				// Is there an entry for the repository at the server
				String gitRepoName = VersionedRepositoryUtils.INSTANCE.getGitRepoName(getGitUrl().toString(), true);
				// Without a repository name on the server, the editability is left unchanged.
				if (gitRepoName.isEmpty()) {
					return currentState;
				}

				if (repoInfo == null) {
					// read from server if not provided
					try {
						repoInfo = serverClient.getVersionedRepository(gitRepoName);
					} catch (IOException | RepositoryException e) {
						LogService.getRoot().log(Level.FINE,
								"com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter.could_not_update_editability", e);
						return currentState;
					}
				}
				if (repoInfo == null) {
					// do not know anything about this repository
					return currentState;
				} else {
					// get claim to check permission
					JwtClaim claim;
					try {
						claim = serverClient.getJwtClaim();
					} catch (RepositoryException | IOException e) {
						LogService.getRoot().log(Level.WARNING,
								"com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter.could_not_update_editability", e);
						return currentState;
					}
					if (claim == null) {
						// do not proceed if there is no valid claim
						return currentState;
					}
					// Write permission is decided from the groups in the current user's JWT claim.
					return VersionedRepositoryUtils.INSTANCE.isWritePermissionGranted(claim.getGrp(), repoInfo);
				}
			}
		} catch (RepositoryException e) {
			// do nothing, it could be that the user cancelled
			return currentState;
		}
	}

	/**
	 * Update the cached branch name for display in the gui
	 */
	private void updateBranchName() {
		try {
			// A failure here is only logged, and the status check goes on.
			versioningStatus.setCurrentBranch(versioning().shortBranchName());
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter.state_branch_name_failed", e);
		}
	}
}
