/*
 * Supplies connection parameter values from the server-side vault of the repository that stores
 * the connection. validate accepts only RemoteRepository or VersionedServerRepository storage.
 * injectValues loads the vault entries for the connection's location, and returns only those whose
 * group-qualified name was requested and whose value is non-null. Failures are logged as warnings,
 * and the method then returns whatever was collected instead of throwing.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ValidationResult;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.connection.valueprovider.handler.BaseValueProviderHandler;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.operator.Operator;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.RemoteVaultEntry;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Retrieves the parameters from an AI Hub Vault (as part of the server repository).
 */
public final class VaultValueProviderHandler  extends BaseValueProviderHandler {

	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * obtain it.
	 */
	private static final VaultValueProviderHandler INSTANCE = new VaultValueProviderHandler();

	public static VaultValueProviderHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Type key under which this handler is registered and which value providers refer to.
	 */
	public static final String TYPE = "remote_repository:solrevex_vault";

	private VaultValueProviderHandler() {
		super(TYPE);
	}

	@Override
	public boolean isConfigurable() {
		// Nothing to configure: values come entirely from the server.
		return false;
	}

	@Override
	public ValidationResult validate(ValueProvider object, ConnectionInformation information) {
		// A missing provider or connection is reported as nullable, not as a failure.
		if (object != null && information != null) {
			if (information.getRepository() instanceof RemoteRepository || information.getRepository() instanceof VersionedServerRepository) {
				return ValidationResult.success("validation.success");
			}
			return ValidationResult.failure("validation.solrevex_vault_local", Collections.emptyMap());
		}
		return ValidationResult.nullable();
	}


	@Override
	public Map<String, String> injectValues(ValueProvider valueProvider,
											Map<String, String> injectables, Operator operator, ConnectionInformation connection) {
		// Nothing requested means no server round trip and an immutable empty map.
		if (injectables == null || injectables.isEmpty()){
			return Collections.emptyMap();
		}
		Map<String, String> result = new LinkedHashMap<>();
		try {
			RemoteVaultEntry[] vaultInfo;
			Repository repository = connection.getRepository();
			if (repository instanceof RemoteRepository) {
				// For a connection named "db", the location is "/Connections/db".
				String repositoryLocation = "/" + "Connections" + "/" + connection.getConfiguration().getName();
				vaultInfo = ((RemoteRepository) repository).loadVaultInfo(repositoryLocation);
			} else if (repository instanceof VersionedServerRepository) {
				VersionedServerRepository versionedRepo = (VersionedServerRepository) repository;
				BaseServerClient client = RMServerClientProvider.INSTANCE.getClient(versionedRepo.getRMServerConfiguration());
				String repositoryLocation = "git://" + VersionedRepositoryUtils.INSTANCE.getGitRepoName(versionedRepo.getGitUrl().toString(), false) + '/'
						+ "Connections" + '/' + connection.getConfiguration().getName() + ".conninfo";
				vaultInfo = client.loadVaultInfo(repositoryLocation);
			} else {
				LogService.getRoot().log(Level.WARNING, "Cannot use SolreVex AI Hub Source, connection is not stored in an AI Hub repository.");
				return Collections.emptyMap();
			}

			for (RemoteVaultEntry info : vaultInfo) {
				// Keys are matched as group plus "." plus parameter name, e.g. group "basic" and
				// name "password" give "basic.password". Vault entries that were not requested, or
				// that have no value, are skipped.
				String fullyQualifiedName = info.getParameter().getKey().getGroup() + '.' + info.getParameter().getName();
				if (injectables.containsKey(fullyQualifiedName) && info.getValue() != null) {
					result.put(fullyQualifiedName, info.getValue());
				}
			}
		} catch (RepositoryException | IOException e) {
			// On a load failure the warning is logged and the map filled so far is returned; when
			// loading itself fails, that map is empty.
			LogService.getRoot().log(Level.WARNING, "Retrieving values from SolreVex AI Hub Source failed.", e);
		}
		return result;
	}
}
