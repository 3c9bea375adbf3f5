/*
 * Stand-in for the absent host program: a versioned (git) repository as a team server describes it.
 */
package com.solrevex.repository.internal.remote;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionedRepositoryInformation {

	private String name;
	private String displayName;
	private String uid;
	private String cloneUrl;
	private Boolean lfsEnabled;
	private VersionedRepositoryRequest.RepositorySecret secret;
	private List<VersionedRepositoryRequest.RepositoryPermission> permissions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCloneUrl() {
		return cloneUrl;
	}

	public void setCloneUrl(String cloneUrl) {
		this.cloneUrl = cloneUrl;
	}

	public Boolean getLfsEnabled() {
		return lfsEnabled;
	}

	public void setLfsEnabled(Boolean lfsEnabled) {
		this.lfsEnabled = lfsEnabled;
	}

	public VersionedRepositoryRequest.RepositorySecret getSecret() {
		return secret;
	}

	public void setSecret(VersionedRepositoryRequest.RepositorySecret secret) {
		this.secret = secret;
	}

	public List<VersionedRepositoryRequest.RepositoryPermission> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<VersionedRepositoryRequest.RepositoryPermission> permissions) {
		this.permissions = permissions;
	}
}
