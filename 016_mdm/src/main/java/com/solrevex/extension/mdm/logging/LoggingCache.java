package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.mdm.Deployment;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a cache for the computed model statistics.
 * The cache entries expire after the corresponding {@code SURVIVAL_TIME_*} milliseconds.
 * <p>
 * By default, the {@code LoggingCache} instance of {@link MDMLogging} is used.
 */
public class LoggingCache {

    /**
     * This class is used to add a cached object with a creation timestamp.
     */
    private class CacheEntry<T> {

        /**
         * The time when the cache entry is created.
         */
        private long creationTime;

        /**
         * The cached object.
         */
        private T cachedObject;

        /**
         * Constructor setting {@link #cachedObject} and assigning the current time to {@link #creationTime}.
         * @param cachedObject {@link #cachedObject}
         */
        CacheEntry(T cachedObject) {
            // The object is kept as given. A null object is allowed, and a later read cannot tell
            // it apart from a cache miss.
            this.cachedObject = cachedObject;
            // The timestamp is taken when the entry is stored, not when the statistics were
            // computed. Storing again under the same key restarts the expiry.
            this.creationTime = System.currentTimeMillis();
        }

        /**
         * Returns the cached object.
         *
         * @return The cached object.
         */
        T getCachedObject() {
            return cachedObject;
        }

    }

    /**
     * Number of milliseconds an entry of the overview should be stored in the cache. ({30min; 0.5h})
     */
    private static final int SURVIVAL_TIME_OVERVIEW = 30 * 60 * 1000;

    /**
     * Number of milliseconds an entry of a deployment's statistics should be stored in the cache. ({30min; 0.5h})
     */
    private static final int SURVIVAL_TIME_DEPLOYMENT = 30 * 60 * 1000;

    /**
     * Number of milliseconds an entry of a deployment's drift statistics should be stored in the cache. ({30min; 0.5h})
     */
    private static final int SURVIVAL_TIME_DRIFT = 30 * 60 * 1000;

    /**
     * Number of milliseconds an entry of a deployment's performance statistics should be stored in the cache. ({30min; 0.5h})
     */
    private static final int SURVIVAL_TIME_PERFORMANCES = 30 * 60 * 1000;

    /**
     * Cached overview statistics.
     */
    private CacheEntry<OverviewStatistics> overviewCache = null;

    /**
     * Cached deployment statistics for every deployment given by their id.
     */
    private Map<String, CacheEntry<DeploymentStatistics>> deploymentsCache = new HashMap<>();

    /**
     * Cached drift statistics for every deployment given by their id.
     */
    private Map<String, CacheEntry<DriftStatistics>> driftsCache = new HashMap<>();

    /**
     * Cached performance statistics for every deployment given by their id.
     */
    private Map<String, CacheEntry<PerformanceStatistics>> performancesCache = new HashMap<>();

    /**
     * Creates a new {@link LoggingCache}.
     */
    LoggingCache() {
    }


    //-------------------------------------
    //----- Cache accessing and adding ----
    //-------------------------------------

    /**
     * Returns the cached overview statistics or {@code null} if there are no overview statistics stored.
     *
     * @return The cached {@link OverviewStatistics} or {@code null}.
     */
    OverviewStatistics getOverviewStatistics() {
        if (overviewCache != null) {
            // An entry expires only when it is read. The check is strictly greater-than, so at
            // exactly creationTime + 1,800,000 ms it is still returned. The int constant is
            // widened to long here, so the sum cannot overflow.
            if (System.currentTimeMillis() > overviewCache.creationTime + SURVIVAL_TIME_OVERVIEW) {
                // An expired entry is dropped on read, so every later read is a miss until
                // setOverviewStatistics stores a new one.
                overviewCache = null;
                return null;
            } else {
                return overviewCache.getCachedObject();
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the given {@link OverviewStatistics} to the cache.
     *
     * @param overviewStatistics The new overview statistics.
     */
    void setOverviewStatistics(OverviewStatistics overviewStatistics) {
        // Only one overview entry exists. It replaces any previous one, whatever location or day
        // range it was computed for.
        overviewCache = new CacheEntry<>(overviewStatistics);
    }

    /**
     * Clears the cached overview statistics.
     */
    public void clearOverviewStatistics() {
        overviewCache = null;
    }

    /**
     * Returns the cached deployment statistics for the given deployment or {@code null} if there are no deployment
     * statistics stored for the given deployment.
     *
     * @param deployment The deployment whose statistics should be returned.
     * @return The cached {@link DeploymentStatistics} for the given deployment or {@code null}.
     */
    DeploymentStatistics getDeploymentStatistics(Deployment deployment) {
        // The deployment must be non-null. Entries are keyed by its ID alone, so two Deployment
        // objects with the same ID share one entry.
        CacheEntry<DeploymentStatistics> cacheEntry = deploymentsCache.get(deployment.getID());
        if (cacheEntry != null) {
            // Expired deployment entries that are never read again stay in the map until they are
            // removed or cleared.
            if (System.currentTimeMillis() > cacheEntry.creationTime + SURVIVAL_TIME_DEPLOYMENT) {
                deploymentsCache.remove(deployment.getID());
                return null;
            } else {
                return cacheEntry.getCachedObject();
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the given {@link DeploymentStatistics} to the cache for the given deployment.
     *
     * @param deployment           The deployment whose statistics are added.
     * @param deploymentStatistics The {@link DeploymentStatistics} to be added.
     */
    void addDeploymentStatistics(Deployment deployment, DeploymentStatistics deploymentStatistics) {
        // Any earlier entry for this ID is replaced and its 30-minute lifetime starts over.
        deploymentsCache.put(deployment.getID(), new CacheEntry<>(deploymentStatistics));
    }

    /**
     * Removes the {@link DeploymentStatistics} for the given deployment from the cache.
     *
     * @param deployment The deployment whose statistics should be removed from the cache.
     */
    public void removeDeploymentStatistics(Deployment deployment) {
        deploymentsCache.remove(deployment.getID());
    }

    /**
     * Clears the cached Deployment statistics.
     */
    public void clearDeploymentStatistics() {
        deploymentsCache.clear();
    }

    /**
     * Returns the cached performance statistics for the given deployment or {@code null} if there are no performance
     * statistics stored for the given deployment.
     *
     * @param deployment The deployment whose statistics should be returned.
     * @return The cached {@link PerformanceStatistics} for the given deployment or {@code null}.
     */
    PerformanceStatistics getPerformanceStatistics(Deployment deployment) {
        // Same expiry rule as the deployment cache: a lazy check on read, strictly greater-than.
        CacheEntry<PerformanceStatistics> cacheEntry = performancesCache.get(deployment.getID());
        if (cacheEntry != null) {
            if (System.currentTimeMillis() > cacheEntry.creationTime + SURVIVAL_TIME_PERFORMANCES) {
                performancesCache.remove(deployment.getID());
                return null;
            } else {
                return cacheEntry.getCachedObject();
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the given {@link PerformanceStatistics} to the cache for the given deployment.
     *
     * @param deployment The deployment whose statistics are added.
     * @param performanceStatistics The {@link PerformanceStatistics} to be added.
     */
    void addPerformanceStatistics(Deployment deployment, PerformanceStatistics performanceStatistics) {
        performancesCache.put(deployment.getID(), new CacheEntry<>(performanceStatistics));
    }

    /**
     * Removes the {@link PerformanceStatistics} for the given deployment from the cache.
     *
     * @param deployment The deployment whose statistics should be removed from the cache.
     */
    public void removePerformanceStatistics(Deployment deployment) {
        performancesCache.remove(deployment.getID());
    }

    /**
     * Clears the cached performance statistics.
     */
    public void clearPerformanceStatistics() {
        performancesCache.clear();
    }

    /**
     * Returns the cached drift statistics for the given deployment or {@code null} if there are no drift
     * statistics stored for the given deployment.
     *
     * @param deployment The deployment whose statistics should be returned.
     * @return The cached {@link DriftStatistics} for the given deployment or {@code null}.
     */
    DriftStatistics getDriftStatistics(Deployment deployment) {
        // Same expiry rule as the deployment cache: a lazy check on read, strictly greater-than.
        CacheEntry<DriftStatistics> cacheEntry = driftsCache.get(deployment.getID());
        if (cacheEntry != null) {
            if (System.currentTimeMillis() > cacheEntry.creationTime + SURVIVAL_TIME_DRIFT) {
                driftsCache.remove(deployment.getID());
                return null;
            } else {
                return cacheEntry.getCachedObject();
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the given {@link DriftStatistics} to the cache for the given deployment.
     *
     * @param deployment The deployment whose statistics are added.
     * @param driftStatistics The {@link DriftStatistics} to be added.
     */
    void addDriftStatistics(Deployment deployment, DriftStatistics driftStatistics) {
        driftsCache.put(deployment.getID(), new CacheEntry<>(driftStatistics));
    }

    /**
     * Removes the {@link DriftStatistics} for the given deployment from the cache.
     *
     * @param deployment The deployment whose statistics should be removed from the cache.
     */
    public void removeDriftStatistics(Deployment deployment) {
        driftsCache.remove(deployment.getID());
    }

    /**
     * Clears the cached drift statistics.
     */
    public void clearDriftStatistics() {
        driftsCache.clear();
    }

    /**
     * Clears the complete cache.
     */
    public void clearAll() {
        // The four caches are independent, so the order of these calls does not matter.
        clearOverviewStatistics();
        clearDeploymentStatistics();
        clearDriftStatistics();
        clearPerformanceStatistics();
    }

}
