/*
 * Stand-in for the absent host program: the client of a team server's REST services; an extension
 * implements it.
 */
package com.solrevex.repository.internal.remote;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.model.InstanceData;
import com.solrevex.tools.config.jwt.JwtClaim;

public interface BaseServerClient {

	InstanceData getInstanceData();

	void setInstanceData(InstanceData instanceData);

	VersionNumber getServerVersion() throws IOException, RepositoryException;

	/** The names of the operators of the stored process that the server cannot run. */
	List<String> checkProcessCompatibility(String location) throws IOException, RepositoryException;

	/** As {@link #checkProcessCompatibility}, for a process in a versioned project. */
	List<String> checkProcessCompatibilityInProject(String fullRepoPath, String relativePath, String branch)
			throws IOException, RepositoryException;

	List<ServerQueueInformation> getAvailableQueues() throws IOException, RepositoryException;

	/**
	 * Schedules the process at the path on the queue: now if there is no cron expression, else by the
	 * cron expression between startAt and endAt (epoch milliseconds, may be null).
	 */
	JobScheduleInformation scheduleJob(String path, String queue, String cronExpression, Map<String, String> macros,
			List<String> inputLocations, List<String> outputLocations, Long startAt, Long endAt, Long maxTTL)
			throws IOException, RepositoryException;

	VersionedRepositoryInformation getVersionedRepository(String name) throws IOException, RepositoryException;

	JwtClaim getJwtClaim() throws RepositoryException, IOException;

	/** The JWT for the server's services, with the "Bearer " prefix. */
	String getJwtToken() throws RepositoryException, IOException;

	RemoteVaultEntry[] loadVaultInfo(String location) throws RepositoryException;

	ResponseContainer loadRepositoryEntryHistory(String location) throws RepositoryException, IOException;

	boolean supportsSSOAuthentication();

	boolean canDifferentiateAuthentication();
}
