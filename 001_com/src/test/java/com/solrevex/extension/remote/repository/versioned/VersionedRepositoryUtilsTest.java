/*
 * Checks three helpers of VersionedRepositoryUtils against fixed inputs: taking the repository
 * name from a git URL, deciding write access from a user's groups and the repository's
 * permissions, and deriving an encryption context key from the clone URL and secret.
 */
package com.solrevex.extension.remote.repository.versioned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest.RepositoryPermission;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest.RepositoryPrivilege;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest.RepositorySecret;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules a versioned project rests on: which server repository a git URL names, who may write to it, and the
 * encryption context that must match the server's before the project is fetched.
 */
class VersionedRepositoryUtilsTest {

	private static final VersionedRepositoryUtils UTILS = VersionedRepositoryUtils.INSTANCE;

	/**
	 * Builds one permission entry; a null privilege is allowed and used below for a group that has
	 * no privilege.
	 */
	private static RepositoryPermission permission(String group, RepositoryPrivilege privilege) {
		RepositoryPermission permission = new RepositoryPermission();
		permission.setGroupName(group);
		permission.setPrivilege(privilege);
		return permission;
	}

	@Test
	void repositoryNameFromCloneUrlOrSchedulingPath() {
		assertEquals("sales", UTILS.getGitRepoName("http://127.0.0.1:8090/executions/git/sales.git", true));
		assertEquals("sales.git", UTILS.getGitRepoName("http://127.0.0.1:8090/executions/git/sales.git", false));
		assertEquals("sales", UTILS.getGitRepoName("git://sales.git/flows/load.rmp", true));
		assertEquals("", UTILS.getGitRepoName("http://127.0.0.1:8090/other/sales.git", true));
	}

	@Test
	void writeNeedsAGroupOfTheUserWithMoreThanRead() {
		VersionedRepositoryInformation repository = new VersionedRepositoryInformation();
		repository.setPermissions(Arrays.asList(permission("users", RepositoryPrivilege.READ), permission("admins", RepositoryPrivilege.OWNER),
				permission("guests", null)));
		// READ alone is not enough, any one group above READ grants write, and a group with a null
		// privilege or an empty group list never does.
		assertFalse(UTILS.isWritePermissionGranted(List.of("users"), repository));
		assertTrue(UTILS.isWritePermissionGranted(List.of("users", "admins"), repository));
		assertFalse(UTILS.isWritePermissionGranted(List.of("guests"), repository));
		assertFalse(UTILS.isWritePermissionGranted(List.of(), repository));
	}

	@Test
	void encryptionContextNamesTheRepositoryAndItsSecret() throws Exception {
		VersionedRepositoryInformation repository = new VersionedRepositoryInformation();
		repository.setCloneUrl("http://127.0.0.1:8090/executions/git/sales.git");
		RepositorySecret secret = new RepositorySecret();
		secret.setField("primaryKeyId", 1);
		repository.setSecret(secret);
		String context = UTILS.getEncryptionContextKey(repository);
		// The key is the repository name, a space and 40 lowercase hex characters.
		assertTrue(context.matches("sales [0-9a-f]{40}"), context);
		secret.setField("primaryKeyId", 2);
		// Changing only primaryKeyId in the secret must change the key, so the key depends on the
		// secret's fields.
		assertNotEquals(context, UTILS.getEncryptionContextKey(repository));
	}
}
