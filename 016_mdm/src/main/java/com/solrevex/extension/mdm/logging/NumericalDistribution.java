package com.solrevex.extension.mdm.logging;

import com.solrevex.tools.Tools;

/**
 * Summarizes various statistics about a numerical variable.
 */
public class NumericalDistribution {

    /**
     * Statistics parameters.
     */
    private double mean, stdDev;

    NumericalDistribution(double mean, double stdDev) {
        this.mean = mean;
        this.stdDev = stdDev;
    }

    /**
     * Count must be at least 2. A count of 0 gives a NaN mean, and a count of 1 gives 0/0, so
     * stdDev becomes NaN. Example: the values 1, 2, 3 give sum 6, sum2 14, mean 2, var (14-12)/2 =
     * 1, stdDev 1.
     */
    NumericalDistribution(double sum, double sum2, long count) {
        mean = sum / count;

        // Sample variance computed from the sum, the sum of squares and the count.
        double var = (sum2 - (sum * sum) / count) / (count - 1.0);

        // Rounding errors can make the variance negative; the deviation is then 0.
        if (var < 0) {
            stdDev = 0.0;
        }
        else {
            stdDev = Math.sqrt(var);
        }
    }

    //Getters

    public double getMean() {
        return mean;
    }

    public double getStandardDeviation() {
        return stdDev;
    }

    @Override public String toString() {
        return Tools.formatIntegerIfPossible(mean) + " (+/- " + Tools.formatIntegerIfPossible(stdDev) + ")";
    }

}
