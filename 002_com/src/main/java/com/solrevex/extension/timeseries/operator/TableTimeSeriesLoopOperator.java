package com.solrevex.extension.timeseries.operator;

import com.solrevex.extension.concurrency.operator.process_control.loops.AbstractLoopOperator;
import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

import shadow.apache.commons.math3.util.Pair;

/**
 * General loop operator to work with TimeSeries data. It processes one timeseries (column) in every loop. For detailed documentation see the {@link AbstractLoopOperator}.
 *
 * The model (or the ports) uses the pair of the timestamp series as generic.
 *
 */
public abstract class TableTimeSeriesLoopOperator<S extends ISeries<?, ?>> extends AbstractLoopOperator<Pair<S, S>> {

    /**
     * Set once in the constructor from initTableTimeSeriesOperator. The pair generic holds series
     * of the same type S.
     */
    protected TableTimeSeriesHelper<OperatorChain, S> tableTimeSeriesHelper;

    /**
     * @see AbstractLoopOperator#AbstractLoopOperator(OperatorDescription, String...)
     *
     * Also, initializes the class with the inheriting classes {@link #initTableTimeSeriesOperator()}.
     *
     * @param description Operator Description
     * @param subprocessNames naming of loop step
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    protected TableTimeSeriesLoopOperator(OperatorDescription description, String... subprocessNames) throws WrongConfiguredHelperException {
        super(description, subprocessNames);
        // Runs inside this constructor, before subclass field initializers. Implementations must
        // not rely on subclass instance fields, which are still unset here.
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
