package com.solrevex.extension.timeseries.operator;

import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.concurrency.internal.ParallelOperatorChain;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * General operator chain to work with TimeSeries data. For detailed documentation see the {@link ParallelOperatorChain}.
 *
 *
 */
public abstract class TableTimeSeriesOperatorChain<S extends ISeries<?,?>> extends ParallelOperatorChain {

    /**
     * Assigned once in the constructor from initTableTimeSeriesOperator.
     */
    protected TableTimeSeriesHelper<OperatorChain, S> tableTimeSeriesHelper;

    /**
     * @see ParallelOperatorChain#ParallelOperatorChain(OperatorDescription, String...)
     *
     * Also, initializes the class with the inheriting classes {@link #initTableTimeSeriesOperator()}.
     *
     * @param description Operator Description
     * @param subprocessNames naming of subprocesses/
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    protected TableTimeSeriesOperatorChain(OperatorDescription description, String... subprocessNames) throws WrongConfiguredHelperException {
        super(description, subprocessNames);
        // The override runs before subclass field initializers. It may only use state set up by
        // the superclass constructor.
        tableTimeSeriesHelper = initTableTimeSeriesOperator();
    }

    /**
     * The initialisation method to create the {@link #tableTimeSeriesHelper} in the constructor. Is called in the constructor.
     *
     * @return the initializated helper
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    protected abstract TableTimeSeriesHelper<OperatorChain, S> initTableTimeSeriesOperator() throws WrongConfiguredHelperException;
}
