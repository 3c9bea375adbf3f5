package com.solrevex.extension.remote.repository.versioned;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.extension.remote.repository.remote.client.ClientUtil;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.git.FileChanges;
import com.solrevex.git.GitStatus;
import com.solrevex.repository.BinaryEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.ServerQueueInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.repository.versioned.BasicDataEntry;
import com.solrevex.repository.versioned.BasicFolder;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.LogService;
import com.solrevex.tools.SecurityTools;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.container.Pair;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;
import com.solrevex.versioning.repository.GeneralFile;
import com.solrevex.versioning.repository.exceptions.RepositoryFileMissingException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility methods and constants for working with versioned repositories.
 */
public enum VersionedRepositoryUtils {

	/**
	 * Single instance; the enum holds no state.
	 */
	INSTANCE;


	private static final String GIT_PATH_SUFFIX = ".git";
	private static final String GIT_URL_PATH_PREFIX = "/" + ServerClient.EXECUTION_BACKEND_PATH + "git" + "/";

	/**
	 * The prefix to use in the paths to be scheduled on Server.
	 */
	public static final String GIT_URL_PREFIX = "git://";

	/**
	 * The default branch of a git repository.
	 */
	public static final String DEFAULT_BRANCH = "master";

	/**
	 * Creates the full Server repository path for the given parameters. Optionally adds the ".rmp" suffix to the path if
	 * the given {@code entry} is a process.
	 *
	 * @param versionedRepo
	 * 		the versioned repository
	 * @param entry
	 * 		the entry to create the full path for
	 * @param repoLoc
	 * 		the repository location
	 * @return the full Server repository path for the given parameters
	 * @throws MalformedRepositoryLocationException
	 * 		if the git repository name is empty
	 */
	public String createFullSchedulingRepositoryPath(VersionedServerRepository versionedRepo, Entry entry, RepositoryLocation repoLoc) throws MalformedRepositoryLocationException {
		String gitRepoPath = versionedRepo.getGitUrl().getPath();
		String gitRepoName = getGitRepoName(gitRepoPath, false);
		if (gitRepoName.isEmpty()) {
			throw new MalformedRepositoryLocationException(gitRepoPath);
		}
		String fullSchedulingPath = GIT_URL_PREFIX + gitRepoName + repoLoc.getPath();
		if (entry instanceof ProcessEntry) {
			fullSchedulingPath += ".rmp";
		}
		return fullSchedulingPath;
	}

	/**
	 * Returns a list with all names of the available queues for this versioned repository.
	 *
	 * @param versionedRepo
	 * 		the versioned repository to check the queues for
	 * @return the queue names
	 */
	public List<String> getQueueNames(VersionedServerRepository versionedRepo) throws IOException, RepositoryException {
		return RMServerClientProvider.INSTANCE.getClient(versionedRepo.getRMServerConfiguration()).getAvailableQueues().stream()
				.map(ServerQueueInformation::getName)
				.collect(Collectors.toList());
	}

	/**
	 * Converts a filesystem path to a valid repository path and if possible guesses the type.
	 *
	 * @param path
	 * 		The filesystem path.
	 * @param removeSuffix
	 * 		Whether to remove the file suffix of the type. Example: {@code data.dat} will be converted to {@code data}.
	 * @return a pair with a repository path and class
	 */
	public Pair<String, Class<? extends DataEntry>> convertToRepositoryPath(VersionedRepositoryAdapter versionedRepo, Path path, boolean removeSuffix) {
		if (path == null) {
			throw new IllegalArgumentException("path must not be null!");
		}
		StringBuilder repoPathBuilder = new StringBuilder();
		// Every path element gets a leading '/', so the relative path "a/b.dat" becomes
		// "/a/b.dat".
		path.forEach(p -> repoPathBuilder.append('/').append(p.toString()));

		// find out what type of data entry this is
		Class<? extends DataEntry> expectedType = DataEntry.class;
		Path parentFolderPath = path.getParent();
		try {
			Object o = parentFolderPath != null ?
					versionedRepo.locateFolder(parentFolderPath.toString()) : versionedRepo.getRootFolder();
			if (o != null) {

				BasicFolder basicFolder;
				if (o instanceof BasicFolder) {
					basicFolder = (BasicFolder) o;
				} else {
					basicFolder = versionedRepo.getRootFolder();
				}
				GeneralFile<?> file = basicFolder.getFsFolder().getFile(path.getFileName().toString());
				// The detected class is returned only when an internal suffix is stripped.
				// Otherwise the entry is reported as BinaryEntry, the same as in the fallback
				// below.
				if (file instanceof BasicDataEntry) {
					expectedType = ((BasicDataEntry)file).getClass();
					if (removeSuffix && FilesystemRepositoryAdapter.getInternalSuffixes()
							.contains(FileUtils.getSuffixFromFilename(path.getFileName().toString()))) {
						return new Pair<>(FileUtils.removeSuffix(repoPathBuilder.toString()), expectedType);
					}
					return new Pair<>(repoPathBuilder.toString(), BinaryEntry.class);
				}
			}
		} catch (RepositoryException | RepositoryFileMissingException e) {
			// Lookup failures are logged only. Conversion continues below using suffixes alone,
			// with the generic DataEntry type.
			LogService.getRoot().log(Level.WARNING, String.format("Cannot convert '%s' to repository path.", path), e);
		}

		if (removeSuffix && FilesystemRepositoryAdapter.getInternalSuffixes()
				.contains(FileUtils.getSuffixFromFilename(path.getFileName().toString()))) {
			return new Pair<>(FileUtils.removeSuffix(repoPathBuilder.toString()), expectedType);
		}
		return new Pair<>(repoPathBuilder.toString(), BinaryEntry.class);
	}

	/**
	 * Returns the total number of changed files.
	 *
	 * @param gitStatus
	 * 		the git status
	 * @return the total number of changed files
	 */
	public int getTotalNumberOfChangedFiles(GitStatus gitStatus) {
		if (gitStatus == null) {
			throw new IllegalArgumentException("gitStatus must not be null!");
		}
		// Sum of the category sizes; null status is rejected above.
		int counter = 0;
		counter += gitStatus.getAdded().size();
		counter += gitStatus.getUntracked().size();
		counter += gitStatus.getChanged().size();
		counter += gitStatus.getModified().size();
		counter += gitStatus.getRemoved().size();
		counter += gitStatus.getMissing().size();
		return counter;
	}

	/**
	 * Returns the total number of changed files.
	 *
	 * @param fileChanges
	 * 		the file changes
	 * @return the total number of changed files
	 */
	public int getTotalNumberOfChangedFiles(FileChanges fileChanges) {
		if (fileChanges == null) {
			throw new IllegalArgumentException("fileChanges must not be null!");
		}
		int counter = 0;
		counter += fileChanges.getAdded().size();
		counter += fileChanges.getModified().size();
		counter += fileChanges.getCopied().size();
		counter += fileChanges.getRenamed().size();
		counter += fileChanges.getRemoved().size();
		return counter;
	}

	/**
	 * Returns a list of all registered versioned repositories.
	 *
	 * @return a list of all registered versioned repositories
	 */
	public List<VersionedServerRepository> getAllVersionedRepositories() {
		return RepositoryManager.getInstance(null).getRepositories().stream()
				.filter(r -> r instanceof VersionedServerRepository)
				.map(r -> (VersionedServerRepository) r)
				.collect(Collectors.toList());
	}

	/**
	 * Parses the Git repository name from the given {@code gitUrl}.
	 *
	 * @param gitUrl
	 * 		the Git repository url
	 * @param removeGitSuffix
	 * 		whether to remove the '.git' suffix or not
	 * @return the simple repository name or an empty string if the name cannot be determined
	 */
	public String getGitRepoName(String gitUrl, boolean removeGitSuffix) {
		int apiStartIndex = gitUrl.indexOf(GIT_URL_PATH_PREFIX);
		int gitSuffixIndex = gitUrl.lastIndexOf(GIT_PATH_SUFFIX);
		boolean startsWithGitPrefix = gitUrl.startsWith(GIT_URL_PREFIX);
		if (apiStartIndex >= 0 && (gitSuffixIndex > apiStartIndex) && (gitUrl.length() > apiStartIndex)) {
			return gitUrl.substring(apiStartIndex + GIT_URL_PATH_PREFIX.length(), removeGitSuffix ? gitSuffixIndex : gitSuffixIndex + GIT_PATH_SUFFIX.length());
		} else if (startsWithGitPrefix && (gitSuffixIndex > GIT_URL_PREFIX.length()) && (gitUrl.length() > apiStartIndex)) {
			return gitUrl.substring(GIT_URL_PREFIX.length(), removeGitSuffix ? gitSuffixIndex : gitSuffixIndex + GIT_PATH_SUFFIX.length());
		}
		// Neither form matched, or no name precedes ".git". Callers treat the empty result as "no
		// name".
		return "";
	}

	/**
	 * Returns an encryption key for the given {@code repoInfo}.
	 *
	 * @param repoInfo
	 *            the repository information
	 * @return an encryption key
	 * @throws IOException
	 *            if the repository secret cannot be serialized
	 */
	public String getEncryptionContextKey(VersionedRepositoryInformation repoInfo) throws IOException {
		VersionedRepositoryRequest.RepositorySecret secret = repoInfo.getSecret();
		ObjectMapper mapper = new ObjectMapper();
		String keysetJSON = mapper.writeValueAsString(secret);
		// The key is the repository name without ".git", a space, then the 40-character SHA-1 hex
		// of the secret's JSON. It changes whenever the secret or the name changes.
		String sha1EncryptionJson = DigestUtils.sha1Hex(keysetJSON);
		return getGitRepoName(repoInfo.getCloneUrl(), true) + " " + sha1EncryptionJson;
	}

	/**
	 * Helper method that checks if given {@code userGroups} of a user have access to write to the repository.
	 *
	 * @param userGroups
	 * 		the access control groups of a user
	 * @param repoInfo
	 * 		the information of the Versioned repository
	 * @return {@code true} if {@code userGroups} contains at least one user group with a non-null access privilege
	 * that is not {@code READ}; {@code false} otherwise.
	 */
	public boolean isWritePermissionGranted(List<String> userGroups, VersionedRepositoryInformation repoInfo) {
		// A null or empty group list never grants write access, and repoInfo is then not checked.
		if (userGroups == null || userGroups.isEmpty()) {
			return false;
		}

		List<VersionedRepositoryRequest.RepositoryPermission> permissions = ValidationUtilV2.requireNonNull(repoInfo, "repoInfo").getPermissions();
		if (permissions == null || permissions.isEmpty()) {
			return false;
		}
		// Any group of the user with a non-null privilege other than READ grants write access.
		// Permissions with a null privilege are ignored.
		return permissions.stream()
				.filter(p -> userGroups.contains(p.getGroupName()))
				.map(VersionedRepositoryRequest.RepositoryPermission::getPrivilege)
				.anyMatch(perm -> perm != null && perm != VersionedRepositoryRequest.RepositoryPrivilege.READ);
	}

	/**
	 * Returns an entity UID for usage statistics logging.
	 *
	 * @param repo
	 * 		the repository
	 * @return a unique string identifier
	 */
	public String getLoggingUID(VersionedServerRepository repo) {
		// A null repository yields a null UID rather than an exception.
		return repo == null ? null : getLoggingUID(repo.getBaseUrl(), repo.getUid());
	}

	/**
	 * Returns an entity UID for usage statistics logging.
	 *
	 * @param baseUrl
	 * 		the base url to the server
	 * @param uid
	 * 		the unique id of the repository on the server
	 * @return a unique string identifier
	 */
	public String getLoggingUID(String baseUrl, String uid) {
		// Format: "<server uuid>-<repository uid>".
		return ClientUtil.createServerUUID(baseUrl) + '-' + uid;
	}

	/**
	 * Logs an action with the given {@code logValue} using the logging UID of the {@code versionedRepo}.
	 *
	 * @param versionedRepo
	 * 		the repository
	 * @param logValue
	 * 		the log value
	 */
	public void logUsageStats(VersionedServerRepository versionedRepo, String logValue) {
		logUsageStats(versionedRepo, logValue, null);
	}

	/**
	 * Logs an action with the given {@code logValue} using the logging UID of the {@code versionedRepo} plus
	 * {@code additionalArg}, under the statistics type of the server's authentication type.
	 *
	 * @param versionedRepo
	 * 		the repository
	 * @param logValue
	 * 		the log value
	 * @param additionalArg
	 * 		the additional value to log
	 */
	public void logUsageStats(VersionedServerRepository versionedRepo, String logValue, String additionalArg) {
		// Nothing is logged for a null repository or an empty log value.
		if (versionedRepo == null || StringUtils.isEmpty(logValue)) {
			return;
		}

		String args = getLoggingUID(versionedRepo);
		if (!StringUtils.isEmpty(additionalArg)) {
			args += '|' + additionalArg;
		}

		ActionStatisticsCollector.INSTANCE.log(versionedRepo.getRMServerConfiguration().getAuthenticationType()
				.getActionStatisticsType(true), logValue, args);
	}

	/**
	 * Logs the current status of the given {@code repo}.
	 *
	 * @param repo
	 * 		the Versioned Repository
	 */
	public void logProjectStatus(VersionedRepositoryAdapter repo) {
		logProjectStatus(repo, false);
	}

	/**
	 * Logs the current status for a project repository, i.e. the number of commits ahead and commits behind.
	 *
	 * @param repo
	 * 		the Versioned repository
	 * @param startup
	 * 		set to {@code true} if on startup of the extension; set to {@code false} if on shutdown.
	 */
	public void logProjectStatus(VersionedRepositoryAdapter repo, boolean startup) {
		VersionedRepositoryGitStatus status = repo.getStatus();
		// Example result: "startup|connected=true|ahead=2|behind=0". After the logging UID it ends
		// up as "<uid>|startup|connected=true|...".
		String additional = (startup ? "startup" : "shutdown")  + "|"
				+ "connected=" + status.isConnected() + "|"
				+ "ahead=" + status.getNumberOfCommitsAhead() + "|"
				+ "behind=" + status.getNumberOfCommitsBehind();
		logUsageStats(repo, "git_status", additional);
	}

	/**
	 * Calls {@link VersionedRepositoryAdapter#markForStartup()} if the caller has the proper permissions. This method
	 * does nothing if the caller does not have sufficient permissions.
	 *
	 * @param repo
	 * 		the Versioned repository to mark
	 */
	public void logProjectStatusLater(VersionedRepositoryAdapter repo) {
		// The permission check runs first, so markForStartup is never reached without internal
		// permission. Any exception, including one from markForStartup, is swallowed.
		try {
			SecurityTools.requireInternalPermission();
			repo.markForStartup();
		} catch (Exception e) {
			// ignored, if we don't have permission to access the method no-op is ok
		}
	}
}
