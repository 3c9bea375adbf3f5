package com.solrevex.repository;

import com.solrevex.repository.entity.RepositoryEntry;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.GuiUtilities;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.nexus.NexusCommunicationException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The cloud repository. It's a subclass of {@link CloudFolder} with specific overriding methods.
 * 
 * 
 */
public class CloudRepository extends CloudFolder implements Repository {

	private static class UpdateUserInfoTask extends TimerTask {

		@Override
		public void run() {
			try {
				// send update request to the server and stop timer
				CloudClient.INSTANCE.updateUserInfo();
				cancelUpdateTimer();
			} catch (CloudClientException e) {
				// update failed; the timer is cancelled so a later change schedules a new update
				cancelUpdateTimer();
			}
		}
	}

	/**
	 *
	 * Just tells us when the {@link UserInfo} gets fetched.
	 *
	 */
	private class QuotaObserver implements Observer<UserInfo> {

		@Override
		public void update(Observable<UserInfo> observable, UserInfo userInfo) {
			// Uses the entry matching this instance, else the first repository entry, the same one
			// loadCloudRepositories binds to this instance.
			if (userInfo != null && userInfo.getRepositories() != null && userInfo.getRepositories().length > 0) {
				RepositoryEntry ownEntry = userInfo.getRepositories()[0];
				for (RepositoryEntry entry : userInfo.getRepositories()) {
					if (repositoryEntry != null && Objects.equals(entry.getId(), repositoryEntry.getId())) {
						ownEntry = entry;
					}
				}
				updateSize(ownEntry.getSize(), userInfo.getQuota());
			}
		}
	}

	private static final Object REPOSITORY_LOCK = new Object();

	private static final Object TIMER_LOCK = new Object();

	/**
	 * 1000 * 60 = 60,000 ms, one minute.
	 */
	private static final int UPDATE_USER_INFO_TIMER_DELAY = 1000 * 60;

	private final EventListenerList listeners = new EventListenerList();

	private final QuotaObserver quotaObserver = new QuotaObserver();

	private RepositoryEntry repositoryEntry;

	/**
	 * A timer which updates the user info on the server {@value #UPDATE_USER_INFO_TIMER_DELAY}
	 * milliseconds after it is scheduled. It is cancelled after a successful update; while it
	 * exists, no further update is scheduled.
	 */
	private static Timer updateUserInfoTimer;

	private String name;

	private String repositoryStorage;

	public CloudRepository(String name) {
		this(name, null);
	}

	public CloudRepository(String name, RepositoryEntry repositoryEntry) {
		// "/" is the root path, and setRepository(this) makes this folder its own repository.
		super("/");
		this.name = name;
		this.repositoryEntry = repositoryEntry;
		setRepository(this);
		// Registered for every instance and removed again in preRemove.
		CloudClient.INSTANCE.addUserInfoObserver(quotaObserver);
	}

	/**
	 * Load all available cloud repositories for the user. If any is found, the first one is destined
	 * as the user's cloud repository.
	 * 
	 * @return true if the repositories are loaded or if the one cloud repository is already loaded;
	 *         false if the login failed or no user info is available.
	 * @throws CloudRepositoryException
	 *             if the login is rejected
	 */
	public boolean loadCloudRepositories() throws CloudRepositoryException {
		// The unlocked check lets an already bound instance return at once; it only skips work
		// once repositoryEntry has been set.
		if (repositoryEntry != null) { // already loaded. I.e. we have the cloud repository further
										// specified
			return true;
		}
		synchronized (REPOSITORY_LOCK) {
			try {
				CloudClient.INSTANCE.login();
			} catch (ServerAPILevelIncompatibleException | CredentialsInvalidException | NexusCommunicationException | EULAException e) {
				throw new CloudRepositoryException(e.getMessage());
			} catch (CloudClientException e) {
				return false;
			}

			// get repositories from user info
			UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
			if (userInfo == null) {
				return false;
			}

			// create repository entries
			RepositoryEntry[] repoEntries = userInfo.getRepositories();
			if (repoEntries != null) {
				// Runs before the extra entries are added, so a repeated load replaces earlier
				// instances instead of duplicating them.
				removeAllOtherCloudRepositories();  // Remove any other cloud repositories if they have been added

				if (repoEntries.length > 0) {
					repositoryEntry = repoEntries[0];
					// create CloudRepository instances
					for (int i = 1; i < repoEntries.length; i++) {
						RepositoryManager.getInstance(null).addRepository(
								new CloudRepository(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_repository.name"),
										repoEntries[i]));
					}
				}
			}

			return true;
		}
	}

	public static void unloadCloudRepositories() {
		synchronized (REPOSITORY_LOCK) {
			RepositoryManager repoManager = RepositoryManager.getInstance(null);
			for (Repository repository : repoManager.getRepositories()) {
				// Also matches subclasses, so every cloud repository is removed, this one
				// included.
				if (CloudRepository.class.isAssignableFrom(repository.getClass())) {
					repoManager.removeRepository(repository);
				}
			}
		}
	}

	/**
	 * Removes all cloud repositories except this instance if they are attached to the repository
	 * manager
	 */
	private void removeAllOtherCloudRepositories() {
		RepositoryManager repoManager = RepositoryManager.getInstance(null);
		for (Repository repository : repoManager.getRepositories()) {
			if (CloudRepository.class.isAssignableFrom(repository.getClass()) && (CloudRepository) repository != this) {
				repoManager.removeRepository(repository);
			}
		}
	}

	@Override
	protected void fireRefreshed(Folder folder) {
		// Listeners are notified before the update timer is triggered, here and in the other fire
		// methods.
		for (RepositoryListener l : listeners.getListeners(RepositoryListener.class)) {
			l.folderRefreshed(folder);
		}
		triggerUpdateTimer();
	}

	@Override
	protected void fireEntryAdded(Entry newEntry, Folder parent) {
		for (RepositoryListener l : listeners.getListeners(RepositoryListener.class)) {
			l.entryAdded(newEntry, parent);
		}
		triggerUpdateTimer();
	}

	@Override
	protected void fireEntryChanged(Entry entry) {
		for (RepositoryListener l : listeners.getListeners(RepositoryListener.class)) {
			l.entryChanged(entry);
		}
		triggerUpdateTimer();
	}

	@Override
	protected void fireEntryRemoved(Entry removedEntry, Folder parent, int index) {
		for (RepositoryListener l : listeners.getListeners(RepositoryListener.class)) {
			l.entryRemoved(removedEntry, parent, index);
		}
		triggerUpdateTimer();
	}

	protected String getId() throws CloudRepositoryException {
		if (repositoryEntry == null) {
			throw new CloudRepositoryException("Repository id is empty.");
		} else {
			return repositoryEntry.getId();
		}
	}

	@Override
	public void addRepositoryListener(RepositoryListener l) {
		listeners.add(RepositoryListener.class, l);
	}

	@Override
	public void removeRepositoryListener(RepositoryListener l) {
		listeners.remove(RepositoryListener.class, l);
	}

	@Override
	public Entry locate(String entry) throws RepositoryException {
		// The length check guards the substring; "//a/b" becomes "/a/b", and a null entry throws.
		if (entry.length() > 1 && (entry.substring(0, 2).equals("//"))) {
			entry = entry.substring(1);
		}
		// blocking
		return RepositoryManager.getInstance(null).locate(this, entry, false);
	}

	@Override
	public String getState() {
		return CloudClient.INSTANCE.isLoggedIn() ? I18N.getGUILabel("cloud_repository.status.connected") : I18N
				.getGUILabel("cloud_repository.status.disconnected");
	}

	@Override
	public String getDescription() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_repository.description");
	}

	@Override
	public String getIconName() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_repository.icon");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		// Null until the first user info with a repository entry reaches QuotaObserver.
		return repositoryStorage;
	}

	@Override
	public Element createXML(Document doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete() throws CloudRepositoryException {
		throw new CloudRepositoryException(("Cannot delete Cloud Repository!"));
	}

	@Override
	public boolean shouldSave() {
		// Never saved, which matches createXML being unsupported.
		return false;
	}

	@Override
	public void postInstall() {
		// nothing to do here
	}

	@Override
	public void preRemove() {
		CloudClient.INSTANCE.removeUserInfoObserver(quotaObserver);
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public RepositoryConfigurationPanel makeConfigurationPanel() {
		return null;
	}

	@SuppressFBWarnings(value = {"LI_LAZY_INIT_UPDATE_STATIC"})
	private static void triggerUpdateTimer() {
		// Checked outside the lock, so every fire* call pays no locking cost while an update is
		// pending.
		if (updateUserInfoTimer != null) {
			return;
		}
		synchronized (TIMER_LOCK) {
			if (updateUserInfoTimer != null) {
				return;
			}
			updateUserInfoTimer = new Timer();
			// One-shot task: it runs once, 60,000 ms after the first change since the last
			// successful update.
			updateUserInfoTimer.schedule(new UpdateUserInfoTask(), UPDATE_USER_INFO_TIMER_DELAY);
		}
	}

	private static void cancelUpdateTimer() {
		synchronized (TIMER_LOCK) {
			if (updateUserInfoTimer != null) {
				updateUserInfoTimer.cancel();
				updateUserInfoTimer = null;
			}
		}
	}

	private void updateSize(long currentSize, long maxSize) {
		double maxSizeInByteAsDouble = (double) maxSize; // remember for cleaner if cases
		GuiUtilities.StorageUnit unit;
		// With integer division, this equals maxSize >= GB factor when that factor is a multiple
		// of 1024; both sizes then share one unit.
		if ((maxSizeInByteAsDouble / (GuiUtilities.StorageUnit.GB.getFactor() / 1024L) >= 1024)) {
			unit = GuiUtilities.StorageUnit.GB;
		} else {
			unit = GuiUtilities.StorageUnit.MB;
		}
		repositoryStorage = I18N.getGUILabel("cloud_repository.storage",
				GuiUtilities.formatByte(currentSize, unit, GuiUtilities.StorageUnitFormat.NONE),
				GuiUtilities.formatByte(maxSize, unit, GuiUtilities.StorageUnitFormat.NORMAL));
		// Lets listeners pick up the new owner label; it also triggers the user info update timer.
		fireEntryChanged(this);
	}
}
