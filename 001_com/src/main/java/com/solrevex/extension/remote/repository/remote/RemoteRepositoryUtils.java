package com.solrevex.extension.remote.repository.remote;

import com.solrevex.SolreVex;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.ServerQueueInformation;
import com.solrevex.repository.internal.remote.exception.NotYetSupportedServiceException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

public enum RemoteRepositoryUtils {
	INSTANCE;

	public List<String> getQueueNames(RemoteRepository remoteRepo) throws IOException, RepositoryException, PasswordInputCanceledException {
		List<String> queues;
		VersionNumber serverVersion = remoteRepo.getServerVersion();
		// Servers from 9.7.0 list queues through the client; older servers and an unknown (null)
		// version fall back to the scheduler.
		if (serverVersion != null && serverVersion.isAtLeast(9, 7, 0)) {
			queues = remoteRepo.getClient().getAvailableQueues().stream()
					.map(ServerQueueInformation::getName)
					.collect(Collectors.toList());
		} else {
			queues = remoteRepo.getScheduler().getQueueNames();
		}
		return queues;
	}

	/**
	 * Checks if Hub is old. And if it is, asks the user whether to continue.
	 *
	 * @param hubVersion the hub version
	 * @param serverClient the server client to check for incompatible operators
	 * @param fullLocation the full location of the process, used to detect versioned repositories
	 * @param processLocation the location of the process to check for incompatible operators
	 * @return {@code true} if the process submission should cancel
	 */
	public static boolean checkForCancelSubmission(VersionNumber hubVersion, BaseServerClient serverClient, String fullLocation, String processLocation) {
		String serverVersionString = "?";
		boolean studioIsFeatureVersionAbove = false;
		boolean isVersionedRepo = fullLocation.startsWith("git://");

		List<String> incompatibleOperators = Collections.emptyList();
		// With no hub version, no check runs and no question is asked, so the method returns
		// false.
		if (hubVersion != null) {
			serverVersionString = hubVersion.getShortVersion();
			studioIsFeatureVersionAbove = SolreVex.getVersion().isAtLeastMinorVersionAbove(hubVersion);

			if (!isVersionedRepo && hubVersion.isAtLeast(9, 5, 0)) {
				try {
					incompatibleOperators = serverClient.checkProcessCompatibility(processLocation);
				} catch (IOException | RepositoryException | NotYetSupportedServiceException e) {
					LogService.getRoot().log(Level.WARNING, "Failed to check process for incompatible operators", e);
				}
			} else if (isVersionedRepo && hubVersion.isAtLeastMinorVersionAbove(new VersionNumber(9, 8, 0))) {
				try {
					// Versioned processes are always checked on the "master" branch.
					incompatibleOperators = serverClient.checkProcessCompatibilityInProject(fullLocation, processLocation, "master");
				} catch (IOException | RepositoryException | NotYetSupportedServiceException e) {
					LogService.getRoot().log(Level.WARNING, "Failed to check process for incompatible operators", e);
				}
			}
		}
		// Incompatible operators always cancel, even if the version question would have applied.
		if (!incompatibleOperators.isEmpty()) {
			SwingTools.showVerySimpleErrorMessage("remote.old_server.incompatible", String.join(", ", incompatibleOperators));
			return true;
		} else if (studioIsFeatureVersionAbove) {
			// option type 0 is yes/no; answer 1 is "no"
			return SwingTools.showConfirmDialog("remote.old_server.run_anyway", 0, serverVersionString) == 1;
		} else {
			return false;
		}
	}


}
