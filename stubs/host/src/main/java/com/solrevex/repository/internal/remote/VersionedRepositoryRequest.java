/*
 * Stand-in for the absent host program: the request to create a versioned (git) repository on a team
 * server.
 */
package com.solrevex.repository.internal.remote;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class VersionedRepositoryRequest {

	/** What a group may do in the repository. */
	public enum RepositoryPrivilege {
		READ, WRITE, OWNER
	}

	/** A group's privilege in the repository. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RepositoryPermission {

		private String groupName;
		private RepositoryPrivilege privilege;

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public RepositoryPrivilege getPrivilege() {
			return privilege;
		}

		public void setPrivilege(RepositoryPrivilege privilege) {
			this.privilege = privilege;
		}
	}

	/** The encryption keyset of the repository, kept as the JSON fields it has. */
	public static class RepositorySecret {

		private final Map<String, Object> fields = new LinkedHashMap<>();

		@JsonAnyGetter
		public Map<String, Object> getFields() {
			return fields;
		}

		@JsonAnySetter
		public void setField(String name, Object value) {
			fields.put(name, value);
		}
	}

	private String name;
	private String displayName;
	private String description;
	private List<RepositoryPermission> permissions;
	private RepositorySecret secret;
	private boolean lfsEnabled;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<RepositoryPermission> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<RepositoryPermission> permissions) {
		this.permissions = permissions;
	}

	public RepositorySecret getSecret() {
		return secret;
	}

	public void setSecret(RepositorySecret secret) {
		this.secret = secret;
	}

	public boolean isLfsEnabled() {
		return lfsEnabled;
	}

	public void setLfsEnabled(boolean lfsEnabled) {
		this.lfsEnabled = lfsEnabled;
	}
}
