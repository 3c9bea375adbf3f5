/*
 * Disconnects remote repositories when either of two administrator-set parameters is present: a
 * session timeout and an inactivity timeout, both read as whole seconds. The single enum instance
 * keeps its state in fields. For the session timeout, a connection listener is attached to each
 * DefaultRemoteRepository; every new connection starts a one-shot Timer that later calls
 * disconnect. For the inactivity timeout, an AWT listener records the time of the last mouse move
 * or key press, and a repeating Timer compares it against the limit. initialize must be called
 * once; it reacts to the parameters already set and to later changes of either parameter.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.gui.SolreVexGUI;
import com.solrevex.repository.ConnectionListener;
import com.solrevex.repository.ConnectionRepository;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.RepositoryManagerListener;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.parameter.ParameterChangeListener;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.tree.TreePath;

/**
 * Service for repository disconnect / inactivity disconnect / similar actions.
 */
public enum  RepositoryDisconnectionService {
	INSTANCE;

	private static final String ADMIN_ENFORCED_SERVER_SESSION_TIMEOUT = "solrevex.remote.session_timeout";
	private static final String ADMIN_ENFORCED_SERVER_INACTIVITY_TIMEOUT = "solrevex.remote.inactivity_timeout";
	/**
	 * Longest period, in milliseconds, between two inactivity checks.
	 */
	private static final int INACTIVITY_CHECK_TIMEOUT = 5_000;

	/**
	 * Time of the last user input, written by awtEventListener on mouse-motion and key events and
	 * read by checkInactivity; it starts at construction time.
	 */
	private long lastInteraction = System.currentTimeMillis();
	/**
	 * Repeating inactivity-check timer; null while the inactivity timeout is switched off.
	 */
	private Timer inactivityChecker;
	/**
	 * Pending session-timeout timer per connected repository, so the timer can be cancelled on
	 * connection loss or repository removal. Each entry owns its own Timer thread.
	 */
	private Map<RemoteRepository, Timer> incomingDisconnections = new ConcurrentHashMap<>();
	private final AWTEventListener awtEventListener = event -> lastInteraction = System.currentTimeMillis();

	/**
	 * Shared by both features: added repositories get the connection listener, and removed
	 * repositories have their pending session timer cancelled.
	 */
	private RepositoryManagerListener updateOnRepoManagerListener = new RepositoryManagerListener() {
		@Override
		public void repositoryWasAdded(Repository repository) {
			if (repository instanceof DefaultRemoteRepository) {
				((DefaultRemoteRepository)repository).addConnectionListener(repoConnectionListener);
			}
		}

		@Override
		public void repositoryWasRemoved(Repository repository) {
			if (repository instanceof RemoteRepository) {
				cancelTimer((RemoteRepository) repository);
			}
		}
	};

	private final ConnectionListener repoConnectionListener = new ConnectionListener() {
		@Override
		public void connectionLost(ConnectionRepository repository) {
			if (repository instanceof RemoteRepository) {
				cancelTimer(repository);
			}
		}

		@Override
		public void connectionEstablished(ConnectionRepository repository) {
			if (repository instanceof DefaultRemoteRepository) {
				Long delay = getSessionTimeoutMilliSeconds();
				// The containsKey check stops a repeated connectionEstablished from starting a
				// second timer while one is still pending. A null delay means the session
				// parameter is missing or not numeric, so no timer is started.
				if (delay != null && !incomingDisconnections.containsKey(repository)) {
					incomingDisconnections.put((RemoteRepository) repository, setupTimer((DefaultRemoteRepository) repository, delay));
				}
			}
		}

		private Timer setupTimer(DefaultRemoteRepository repository, long delay) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					disconnect(repository);
					// Removing the entry after firing lets the next connection of the same
					// repository schedule a fresh timer.
					incomingDisconnections.remove(repository);
				}
			}, delay);
			return timer;
		}

		private Long getSessionTimeoutMilliSeconds() {
			Long sessionTimeout = getParameterAsLong(ADMIN_ENFORCED_SERVER_SESSION_TIMEOUT);
			// Converts seconds to milliseconds, e.g. a parameter value of "3600" gives 3600000 ms.
			return sessionTimeout != null ? TimeUnit.SECONDS.toMillis(sessionTimeout) : null;
		}
	};


	public void initialize() {
		ParameterService.registerParameterChangeListener(new ParameterChangeListener() {
			@Override
			public void informParameterChanged(String key, String value) {
				switch (key) {
					case ADMIN_ENFORCED_SERVER_SESSION_TIMEOUT:
						// Listeners are always removed first, so re-adding them on a changed value
						// never registers them twice. A blank or null value leaves the feature
						// switched off.
						removeSessionTimeoutListeners();
						if (value != null && !value.trim().isEmpty()) {
							addSessionTimeoutListeners();
						}
						break;
					case ADMIN_ENFORCED_SERVER_INACTIVITY_TIMEOUT:
						removeInactivityTimeoutListeners();
						if (value != null && !value.trim().isEmpty()) {
							addInactivityTimeoutListeners();
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void informParameterSaved() {
			}
		});
		// Only the presence of a raw value is checked here. The add methods, or the timer set up
		// on connect, parse the value later and do nothing if it is not a number.
		if (ParameterService.getParameterValue(ADMIN_ENFORCED_SERVER_SESSION_TIMEOUT) != null) {
			addSessionTimeoutListeners();
		}
		if (ParameterService.getParameterValue(ADMIN_ENFORCED_SERVER_INACTIVITY_TIMEOUT) != null) {
			addInactivityTimeoutListeners();
		}
	}

	private void addInactivityTimeoutListeners() {
		Long inactivityTimeoutMilliSeconds = getInactivityTimeoutMilliSeconds();
		if (inactivityTimeoutMilliSeconds != null) {
			// Only mouse motion and key events count as interaction. Clicks without movement do
			// not reset lastInteraction.
			Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
			// The check period is capped at INACTIVITY_CHECK_TIMEOUT. For example, 600 s becomes
			// 600000 ms and is checked every 5000 ms, while 2 s is checked every 2000 ms.
			long timeout = Math.min(INACTIVITY_CHECK_TIMEOUT, inactivityTimeoutMilliSeconds);
			createOrUpdateInactivityChecker(timeout);
			// The manager listener is registered here as well, so repositories added while only
			// the inactivity timeout is set still receive the connection listener.
			RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
			repositoryManager.addRepositoryManagerListener(updateOnRepoManagerListener);
		}
	}

	private void removeInactivityTimeoutListeners() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(awtEventListener);
		if (inactivityChecker != null) {
			inactivityChecker.cancel();
			inactivityChecker = null;
		}
		RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
		repositoryManager.removeRepositoryManagerListener(updateOnRepoManagerListener);
	}

	private void addSessionTimeoutListeners() {
		RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
		repositoryManager.addRepositoryManagerListener(updateOnRepoManagerListener);
		for (RemoteRepository remoteRepository : repositoryManager.getRemoteRepositories()) {
			if (remoteRepository instanceof DefaultRemoteRepository) {
				remoteRepository.addConnectionListener(repoConnectionListener);
			}
		}
	}

	private void removeSessionTimeoutListeners() {
		RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
		repositoryManager.removeRepositoryManagerListener(updateOnRepoManagerListener);
		for (RemoteRepository remoteRepository : repositoryManager.getRemoteRepositories()) {
			if (remoteRepository instanceof DefaultRemoteRepository) {
				remoteRepository.removeConnectionListener(repoConnectionListener);
			}
		}
	}

	private void createOrUpdateInactivityChecker(long timeout) {
		// Any previous checker is cancelled before a new one is created, so at most one repeating
		// check runs.
		if (inactivityChecker != null) {
			inactivityChecker.cancel();
		}
		inactivityChecker = new Timer();
		inactivityChecker.schedule(new TimerTask() {
			@Override
			public void run() {
				checkInactivity();
			}
		}, timeout, timeout);
	}

	private void checkInactivity() {
		Long inactivityTimeoutMilliSeconds = getInactivityTimeoutMilliSeconds();
		// The parameter is re-read on every tick, so a changed value takes effect without
		// rescheduling. Inactivity is strictly greater than the limit: with a 600000 ms limit,
		// input at time T disconnects at the first check after T + 600000.
		if (inactivityTimeoutMilliSeconds != null && System.currentTimeMillis() > lastInteraction + inactivityTimeoutMilliSeconds) {
			RepositoryManager repositoryManager = RepositoryManager.getInstance(null);
			for (RemoteRepository remoteRepository : repositoryManager.getRemoteRepositories()) {
				if(remoteRepository instanceof DefaultRemoteRepository) {
					// Only repositories that are currently connected are disconnected.
					if (remoteRepository.isConnected()) {
						disconnect((DefaultRemoteRepository) remoteRepository);
					}
				}
			}
		}
	}

	private void disconnect(DefaultRemoteRepository repository) {
		RepositoryTree tree = SolreVexGUI.getMainFrame().getRepositoryBrowser().getRepositoryTree();
		// Collapses the repository node directly under the tree root in the repository browser
		// before the disconnect is scheduled.
		tree.collapsePath(new TreePath(new Object[]{tree.getModel().getRoot(), repository}));
		LogService.getRoot().log(Level.INFO, "com.solrevex.extension.remote.repository.remote.RepositoryDisconnectionService.inactivity_disconnection", repository.getName());
		repository.scheduleDisconnect();
	}

	private void cancelTimer(ConnectionRepository repository) {
		// Removing the entry before cancelling keeps the map free of cancelled timers. A
		// repository with no pending timer is ignored.
		Timer timer = incomingDisconnections.remove(repository);
		if(timer != null) {
			timer.cancel();
		}
	}


	private Long getInactivityTimeoutMilliSeconds() {
		Long inactivityTimeout = getParameterAsLong(ADMIN_ENFORCED_SERVER_INACTIVITY_TIMEOUT);
		return inactivityTimeout != null ? TimeUnit.SECONDS.toMillis(inactivityTimeout) : null;
	}

	/**
	 * Returns null for a null key, a missing value or a non-numeric value. For example, "abc" is
	 * logged with its key and yields null, which callers treat as "no timeout".
	 */
	private Long getParameterAsLong(String parameterKey) {
		if (parameterKey == null) {
			return null;
		}
		String parameterValue = ParameterService.getParameterValue(parameterKey);
		if (parameterValue == null) {
			return null;
		}
		try {
			return Long.parseLong(parameterValue);
		} catch (NumberFormatException nfe) {
			LogService.getRoot().log(Level.INFO, "com.solrevex.extension.remote.repository.remote.RepositoryDisconnectionService.parse_parametervalue", new String[]{parameterKey, parameterValue});
			return null;
		}
	}
}
