package com.solrevex.extension.remote.gui.versioning;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.extension.remote.gui.versioning.backend.HistoryEntry;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitDiscardLocalChangesAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitRestoreFileAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitRevertToCommitAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitViewFileAction;
import com.solrevex.git.FileChanges;
import com.solrevex.git.GitCommit;
import com.solrevex.git.GitStatus;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.repository.versioned.VersionedRepositoryStatus;
import com.solrevex.tools.LogService;
import com.solrevex.versioning.repository.Versioning;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * This class serves as a callback adapter for the versioning history view. It provides access to the SolreVex backend
 * for the versioning history view.
 * <p>
 * This class must also be annotated with {@link JsAccessible}, as otherwise it will be inaccessible from JavaScript.
 * </p>
 */
@JsAccessible
public class CallbackAdapterVersioning {

	/** String to describe the current page in history view. */
	public static final String DETAIL_PAGE = "DETAIL_PAGE";
	/** String to describe the current page in history view. */
	public static final String OVERVIEW_PAGE = "OVERVIEW_PAGE";
	/** String to describe the current page in history view. */
	public static final String LOCAL_CHANGES_DETAIL_PAGE = "LOCAL_CHANGES_DETAIL_PAGE";

	/** helper class that assists us with identifying the correct repository */
	private Supplier<VersionedServerRepository> repoSupplier;
	/** Consumer which is always called with the new hash when the displayed commit hash changes */
	private Consumer<String> displayedHashConsumer;
	/** Consumer which is always called with the new page name */
	private Consumer<String> displayedPageConsumer;

	/**
	 * One shared mapper produces every JSON string this adapter returns to the view.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The supplier is asked again on every call, so each call acts on whatever repository it
	 * returns at that moment. A null repository makes most methods return an empty default.
	 */
	CallbackAdapterVersioning(Supplier<VersionedServerRepository> repoSupplier, Consumer<String> displayedHashConsumer, Consumer<String> displayedPageConsumer) {
		this.repoSupplier = repoSupplier;
		this.displayedHashConsumer = displayedHashConsumer;
		this.displayedPageConsumer = displayedPageConsumer;
	}

	/**
	 * Returns the name of the repository to which the history corresponds to and to which command will be send
	 *
	 * @return name of the repository
	 */
	public String getRepositoryName() {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			return versionedRepo.getName();
		}
		// An empty name rather than null when no repository is supplied.
		return "";
	}

	/**
	 * Should be called by the versioning history view when the current page changes.
	 * @param pageName pageName of the new page, see {@link #DETAIL_PAGE} and similar
	 * @param details additional details for the page, e.g. the commit id of the detail page
	 */
	public void pageChanged(String pageName, String details) {
		// The page is reported before the hash. Only the detail page carries a commit hash; every
		// other page clears it with null.
		displayedPageConsumer.accept(pageName);
		if (DETAIL_PAGE.equals(pageName)) {
			displayedHashConsumer.accept(details);
		} else {
			displayedHashConsumer.accept(null);
		}
	}

	/**
	 * Retrieves the total number of commits in the history of the repository. May take some time for large repositories.
	 *
	 * @return the total number of commits
	 */
	public long getTotalHistorySize() {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			try {
				// Counts by walking the whole log stream, which is why this is slow on large
				// histories.
				return versionedRepo.versioning().log().count();
			} catch (GitException e) {
				LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.gui.versioning.CallbackAdapterVersioning.error_history_size", e);
				// Errors are logged and reported as an empty history instead of reaching
				// JavaScript.
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Retrieves a JSON representation of a distinct set of commits of the history, shown on one page.
	 *
	 * @param page the page to display, where {@literal 0} is the first page, must be non-negative
	 * @param size the desired page size, must be non-negative
	 * @return a JSON string representation of the entries
	 */
	public String getHistory(int page, int size) {
		List<HistoryEntry> list = new ArrayList<>();

		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			// calculate how many entries must be skipped
			int n = page * size;

			Versioning versioning = versionedRepo.versioning();
			try {
				// Page 2 with size 25 skips 50 commits and returns at most 25. A page past the end
				// yields an empty list. List entries are built without changed files, so their
				// JSON has no "files" property.
				list = versioning.log().skip(n).limit(size).map(c -> new HistoryEntry(c, null)).collect(Collectors.toList());
			} catch (GitException e) {
				// The list stays empty here, so the view still receives "[]".
				LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.gui.versioning.CallbackAdapterVersioning.error_history_calculation", e);
			}
		}

		try {
			// directly return a JSON string representation, since many calls to the translation layer with small amounts
			// of data are relatively slow
			return MAPPER.writeValueAsString(list);
		} catch (JsonProcessingException e) {
			LogService.getRoot().log(Level.WARNING, "Unexpected JSON error when parsing history!", e);
			// This is the same shape as an empty history, so the view needs no special case.
			return "[]";
		}

	}

	/**
	 * Retrieves a detailed JSON representation of a specified commit, shown on one page.
	 *
	 * @param commitHash the hash value of the commit
	 * @return a JSON string representation of the entry, or {@code null} if it could not be found
	 */
	public String getHistoryEntryForHash(String commitHash) {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			try {
				Versioning versioning = versionedRepo.versioning();
				// Linear scan of the log for an exact hash match; a hash that is not found gives
				// null.
				Optional<GitCommit> commit = versioning.log().filter(c -> commitHash.equals(c.getCommitHash())).findFirst();
				if (!commit.isPresent()) {
					return null;
				}
				// Changed files are loaded only for this single detail entry, not for list pages.
				HistoryEntry historyEntry = new HistoryEntry(commit.get(), versioning.getChangedFiles(commit.get().getCommitHash()));
				return MAPPER.writeValueAsString(historyEntry);
			} catch (GitException e) {
				LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.gui.versioning.CallbackAdapterVersioning.error_history_calculation", e);
			} catch (JsonProcessingException e) {
				LogService.getRoot().log(Level.WARNING, "Unexpected JSON error when parsing history details!", e);
			}
		}
		// Null covers both a hash that is not found and any logged error.
		return null;
	}

	/**
	 * Returns {@code true} if there are uncommitted changes in the local repository.
	 *
	 * @return {@code true} iff there are uncommitted changes in the local repository, {@code false} otherwise
	 */
	public boolean checkUncommittedChanges() {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			// Uses the repository's status count, as does loadUncommittedChanges.
			return versionedRepo.getStatus().getNumberOfLocalChanges() > 0;
		}
		return false;
	}

	/**
	 * Removes all uncommitted changes in the local repository. This method may <b>never</b> be called unless the user
	 * has explicitly asked to discard the changes.
	 */
	public void discardUncommittedChanges() {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		// Only adapter repositories are reset; any other repository is left untouched without
		// notice.
		if (versionedRepo instanceof VersionedRepositoryAdapter) {
			GitDiscardLocalChangesAction.gitResetHard((VersionedRepositoryAdapter)versionedRepo);
		}
	}

	/**
	 * Retrieves a JSON representation of the uncommitted local changes, shown on one page.
	 *
	 * @return a JSON string representation of the entry, or {@code null} if there are no local changes
	 */
	public String loadUncommittedChanges() throws GitException {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo == null) {
			return null;
		}
		VersionedRepositoryStatus currentGitStatus = versionedRepo.getStatus();
		String json = null;
		try {
			if (currentGitStatus.getNumberOfLocalChanges() > 0) {
				// A placeholder commit. Wrapping it in UncommittedChangesHistoryEntry adds the
				// uncommitted flag to its JSON.
				GitCommit gitCommit = new UncommittedGitCommit();
				// The count check above uses the repository status, while the file list comes from
				// the versioning status.
				UncommittedChangesHistoryEntry historyEntry = new UncommittedChangesHistoryEntry(gitCommit, asLocalFileChanges(versionedRepo.versioning().status()));
				json = MAPPER.writeValueAsString(historyEntry);
			}
		} catch (JsonProcessingException e) {
			LogService.getRoot().log(Level.WARNING, "Unexpected JSON error when parsing history details!", e);
		}
		return json;
	}

	/**
	 * Tries to restore a snapshot for the given hash
	 *
	 * @param commitHash id of the commit to restore
	 */
	public void restoreSnapshot(String commitHash) {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			GitRevertToCommitAction.gitRevertToCommit((VersionedRepositoryAdapter)versionedRepo, commitHash);
		}
	}

	/**
	 * Tries to view a file from a certain commit, identified by the given hash code
	 *
	 * @param hash     hash code of the commit for which to get the file
	 * @param location path in the repository of the file to view
	 */
	public void viewFileFromCommit(String hash, String location) {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			GitViewFileAction.loadAndViewFile((VersionedRepositoryAdapter)versionedRepo, hash, location);
		}
	}

	/**
	 * Tries to restore a file from a certain commit, identified by the given hash code
	 *
	 * @param hash     hash code of the commit for which to get the file
	 * @param location path in the repository of the file to revert to
	 */
	public void restoreFileFromCommit(String hash, String location) {
		VersionedServerRepository versionedRepo = repoSupplier.get();
		if (versionedRepo != null) {
			GitRestoreFileAction.restoreFile((VersionedRepositoryAdapter)versionedRepo, hash, location);
		}
	}

	/**
	 * Cleanup, sets the variables backing the delegation methods to {@code null}.
	 */
	void destroy() {
		// Calls from the view must stop before this. Afterwards, methods using the supplier or
		// hash consumer throw NullPointerException.
		repoSupplier = null;
		displayedHashConsumer = null;
	}


	/**
	 * Wraps a {@link GitStatus} to support access following the {@link FileChanges} interface.
	 *
	 * @param gitStatus
	 * 		the status to wrap
	 * @return a {@link FileChanges} representation of the {@link GitStatus}
	 */
	private FileChanges asLocalFileChanges(GitStatus gitStatus) {
		// Maps the status onto the commit-change shape. No renames or copies are reported, so
		// uncommitted moves appear as separate removals and additions.
		return new FileChanges() {
			@Override
			public List<PathPair> getRenamed() {
				return Collections.emptyList();
			}

			@Override
			public List<PathPair> getCopied() {
				return Collections.emptyList();
			}

			@Override
			public List<Path> getAdded() {
				// Untracked files are listed as additions together with added ones.
				return joinLists(gitStatus.getAdded(), gitStatus.getUntracked());
			}

			@Override
			public List<Path> getRemoved() {
				// Missing files are listed as deletions together with removed ones.
				return joinLists(gitStatus.getRemoved(), gitStatus.getMissing());
			}

			@Override
			public List<Path> getModified() {
				return joinLists(gitStatus.getModified(), gitStatus.getChanged());
			}

			@Override
			public boolean isClean() {
				return gitStatus.isClean();
			}

			/**
			 * Joins the given list in a single list
			 *
			 * @param lists
			 * 		1..n lists to join
			 * @param <E>
			 * 		type of the list to concat
			 * @return a new list with all items of the others joined
			 */
			private <E> List<E> joinLists(List<E>... lists) {
				// Always a new list in argument order, so changing it never touches the status
				// lists.
				List<E> result = new ArrayList<>();
				if (lists == null || lists.length == 0) {
					return result;
				}
				Arrays.stream(lists).forEach(result::addAll);
				return result;
			}
		};

	}

}
