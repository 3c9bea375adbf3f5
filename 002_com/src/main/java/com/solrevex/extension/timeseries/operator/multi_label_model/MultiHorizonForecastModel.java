/*
 * Holds one prediction model per label and lazily puts them in horizon order before they are
 * applied or listed. The constructor copies the given order map into a TreeMap, whose keys iterate
 * in ascending integer order. apply, getModels and getModelNames each call sortlabelRoleModelMap
 * until one reorder has succeeded, which is tracked by sorted. Without an order map, the inherited
 * map order is used unchanged.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Result of {@link MultiHorizonForecastLearner}. Might contain prediction models for some or all,
 * even 0, redefined label attributes with a label value type.
 *
 *
 * @see MultiLabelModelLearner
 */
public class MultiHorizonForecastModel extends MultiLabelModel {

    /** Ordered map by forecast horizon for prediction attribute label**/
    private final TreeMap<Integer, String> orderHorizonMap;
    /**
     * Becomes true after the first reorder that succeeds; while a reorder fails it stays false, so
     * the next call tries again.
     */
    private boolean sorted = false;

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 3350669261204344005L;

    /**
     * Creates the model without a horizon order.
     */
    protected MultiHorizonForecastModel(final ExampleSet exampleSet, final Map<String, PredictionModel> labelRoleModelMap) {
        // With a null order map the model never reorders.
        this(exampleSet, labelRoleModelMap, null);
    }

    /**
     * The constructor.
     */
    protected MultiHorizonForecastModel(final ExampleSet exampleSet, final Map<String, PredictionModel> labelRoleModelMap,
                                        final Map<Integer, String> orderHorizonMap) {
        super(exampleSet, labelRoleModelMap);
        if (orderHorizonMap != null) {
            // Copying into a TreeMap sorts by key and keeps later changes to the caller's map from
            // affecting the model.
            this.orderHorizonMap = new TreeMap<Integer, String>(orderHorizonMap);
        } else {
            this.orderHorizonMap = null;
        }

    }

    @Override
    public String getName() {
        return "Multi Horizon Forecast Model";
    }

    @Override
    public ExampleSet apply(final ExampleSet testSet) throws OperatorException {
       // The reorder runs before the superclass applies the models, so they are applied in horizon
       // order.
       if (orderHorizonMap != null && !sorted) {
           labelModelMap = sortlabelRoleModelMap();
        }
        return super.apply(testSet);
    }

    @Override
    public List<? extends Model> getModels() {
        if (orderHorizonMap != null && !sorted) {
            labelModelMap = sortlabelRoleModelMap();
        }
        return super.getModels();
    }

    @Override
    public List<String> getModelNames() {
        if (orderHorizonMap != null && !sorted) {
            labelModelMap = sortlabelRoleModelMap();
        }
        return super.getModelNames();
    }

    /**
     * Example: order {3:"h3", 1:"h1"} and models {h3, h1} iterate as 1 then 3, giving h1 then h3.
     * Models whose names do not appear in the order map are not copied into the result.
     */
    private LinkedHashMap<String, PredictionModel> sortlabelRoleModelMap() {
        if (orderHorizonMap == null) {
            return labelModelMap;
        }
        LinkedHashMap<String, PredictionModel> result = new LinkedHashMap<String, PredictionModel>();

        for (Map.Entry<Integer, String> entry : orderHorizonMap.entrySet()) {
            // If any ordered name has no model, the current map is returned as it stands and
            // sorted stays false.
            if (labelModelMap.containsKey(entry.getValue())) {
                result.put(entry.getValue(), labelModelMap.get(entry.getValue()));
            } else {
                return labelModelMap;
            }
        }
        sorted = true;
        return result;
    }
}
