package com.solrevex.extension.remote.repository.remote.client;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.model.InstanceData;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Factory class for the {@link BaseServerClient} implementations.
 * <strong>Criteria:</strong>
 * <ul>
 *     <li>
 *     The returned {@link BaseServerClient} is based on the server version, or returns a default client for general version independent calls.
 *     </li>
 *     <li>
 *     The client registered for version X is used for servers of version X or higher, up to the next registered version.
 *     </li>
 *     <li>
 *     The returned BaseServerClient will be set with the InstanceData upon creation, so {@link BaseServerClient#setInstanceData(InstanceData)} does not need to be called.
 *     </li>
 * </ul>
 *
 */
public enum RMServerClientProvider {

    INSTANCE;

    private static final String SNAPSHOT = "SNAPSHOT";

    /**
     * Sorted map: keys iterate in ascending version order, and getClient relies on that to stop at
     * the first version above the server's.
     */
    private static final Map<VersionNumber, Function<SolreVexServerConfiguration, BaseServerClient>> versionedClientsFactoryMap =
            Collections.synchronizedSortedMap(new TreeMap<>());

    static {
        // all versions of the server clients should be registered here
        registerServerClient(new VersionNumber(9, 0, 0, SNAPSHOT), ServerClient_9_0_0::new);
        // Registration order does not matter, since the tree map keeps the keys sorted.
        registerServerClient(new VersionNumber(9, 0, 2, SNAPSHOT), ServerClient_9_0_2::new);
        registerServerClient(new VersionNumber(9, 0, 3, SNAPSHOT), ServerClient_9_0_3::new);
        registerServerClient(new VersionNumber(9, 3, 0, SNAPSHOT), ServerClient_9_3_0::new);
        registerServerClient(new VersionNumber(9, 5, 0, SNAPSHOT), ServerClient_9_5_0::new);
        registerServerClient(new VersionNumber(9, 7, 0, SNAPSHOT), ServerClient_9_7_0::new);
        registerServerClient(new VersionNumber(9, 9, 0, SNAPSHOT), ServerClient_9_9_0::new);
    }

    /**
     * Register a new {@link BaseServerClient} implementation for a certain minimum server version. If the map already contains the version's client, its setup will be overwritten.
     *
     * @param versionNumber    the server version to use the client for. Use SNAPSHOT version numbers for this implementation's master.
     * @param instantiationFun the instantiation function to use for effective creation of the resp. {@link BaseServerClient}
     */
    public static void registerServerClient(VersionNumber versionNumber, Function<SolreVexServerConfiguration, BaseServerClient> instantiationFun) {
        // Keys are matched by the map's ordering, so an equal version replaces the existing
        // factory.
        versionedClientsFactoryMap.put(versionNumber, instantiationFun);
    }

    /**
     * Unregister a certain {@link BaseServerClient} for a certain server version. The default setup will still work.
     *
     * @param versionNumber the server version to free of client use
     */
    public static void unregisterServerClient(VersionNumber versionNumber) {
        // Servers in the removed range then fall back to the next lower registered version, or to
        // plain ServerClient if none is lower.
        versionedClientsFactoryMap.remove(versionNumber);
    }

    /**
     * Retrieves the {@link BaseServerClient} implementation best matching to the server connected to indicated by the
     * the configuration's hostname. A request to the server is done to determine the server version.
     *
     * @param configuration
     *         the configuration
     * @return the client
     */
    public BaseServerClient getClient(SolreVexServerConfiguration configuration) throws IOException, RepositoryException {
        if (configuration == null) {
            return null;
        }
        // This is a network call to the server and may throw before any client is built.
        InstanceData instanceData = ServerClient.loadInstanceData(configuration);
        return getClient(configuration, instanceData);
    }

    /**
     * Retrieves the {@link BaseServerClient} implementation best matching to the server connected to indicated by the
     * the configuration's hostname.
     *
     * @param configuration
     *         the configuration
     * @param instanceData
     *         the instancedata
     * @return the client
     */
    public BaseServerClient getClient(SolreVexServerConfiguration configuration, InstanceData instanceData) {
        if (configuration == null || instanceData == null) {
            return null;
        }
        VersionNumber versionNumber = instanceData.getServerVersion();

        // 0.0.0 is not a registered key, so an unknown server version, or one below every
        // registered version, falls back to plain ServerClient.
        VersionNumber bestMatch = new VersionNumber(0, 0, 0);
        if (versionNumber != null) {
            for (VersionNumber clientVersion : versionedClientsFactoryMap.keySet()) {
                // Keys ascend, so the first one above the server version ends the scan. For a
                // 9.4.1 server the scan stops at 9.5.0 and keeps 9.3.0.
                if (clientVersion.isAbove(versionNumber)) {
                    break;
                }
                bestMatch = clientVersion;
            }
        }

        // the highest registered version not above the server version, or the default client
        BaseServerClient baseServerClient = versionedClientsFactoryMap.getOrDefault(bestMatch, ServerClient::new).apply(configuration);
        // Set here so callers never have to call setInstanceData themselves.
        baseServerClient.setInstanceData(instanceData);
        return baseServerClient;
    }
}
