package com.solrevex.extension.blending.operator.pivot;

import com.solrevex.math.aggregation.AggregationManager;
import com.solrevex.math.aggregation.manager.AggregationManagers;
import com.solrevex.operator.OperatorVersion;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Helper class for retrieving the aggregation functions (keys and corresponding implementations)
 * depending on the operator version.
 */
final class AggregationSelector {

    /**
     * Throwing keeps the class from being instantiated, even through reflection.
     */
    private AggregationSelector() {
        throw new UnsupportedOperationException("Cannot instantiate static utility class");
    }

    /**
     * Returns the map of aggregation function implementations matching the operators version.
     * @param version - the version of the operator for which those aggregation function implementations
     *                  are returned
     * @return Map of aggregation function implementations
     */
    static Map<String, Supplier<AggregationManager>> getAggregationManagers (OperatorVersion version) {
        // Versions up to and including MODE_LEAST_IMPROVEMENT get the legacy managers, so older
        // processes keep the aggregation behaviour of their version. All later versions get the
        // current managers.
        if (version.isAtMost(PivotOperator.MODE_LEAST_IMPROVEMENT)) {
            return AggregationManagers.INSTANCE.getLegacyAggregationManagers();
        } else {
            return AggregationManagers.INSTANCE.getAggregationManagers();
        }
    }
}
