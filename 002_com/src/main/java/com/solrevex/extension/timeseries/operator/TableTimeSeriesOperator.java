package com.solrevex.extension.timeseries.operator;

import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * General operator to work with TimePeriodSeries data.
 *
 *
 */
public abstract class TableTimeSeriesOperator<S extends ISeries<?,?>> extends Operator {

    /**
     * Assigned once in the constructor from initTableTimeSeriesOperator.
     */
    protected TableTimeSeriesHelper<Operator, S> tableTimeSeriesHelper;

    /**
     * @see Operator#Operator(OperatorDescription)
     *
     * Also, initializes the class with the inheriting classes {@link #initTableTimeSeriesOperator()}.
     *
     * @param description The Operator description
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    public TableTimeSeriesOperator(OperatorDescription description) throws WrongConfiguredHelperException {
        super(description);
        // Called from the constructor before subclass fields are initialized, so implementations
        // must not depend on them.
        tableTimeSeriesHelper = initTableTimeSeriesOperator();
    }

    /**
     * The initialisation method to create the {@link #tableTimeSeriesHelper} in the constructor. Is called in the constructor.
     *
     * @return the initializated helper
     * @throws WrongConfiguredHelperException If the helper is configured wrong.
     */
    protected abstract TableTimeSeriesHelper<Operator, S> initTableTimeSeriesOperator() throws WrongConfiguredHelperException;
}
