package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.RemappedExampleSet;
import com.solrevex.operator.AbstractModel;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.learner.meta.MetaModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of the model that contains prediction models for multiple label attributes.
 */
public class MultiLabelModel extends AbstractModel implements MetaModel {

    /**
     * Changing this value prevents previously serialized models from being read back.
     */
    private static final long serialVersionUID = -8367352195574457943L;
    protected LinkedHashMap<String, PredictionModel> labelModelMap;

    /**
     * This is the constructor for the MultiLabelModel.
     */
    protected MultiLabelModel(ExampleSet exampleSet, Map<String, PredictionModel> labelRoleModelMap) {
        super(exampleSet);
        // Copying keeps the insertion order of the given map. Later puts into the argument do not
        // affect this model.
        labelModelMap = new LinkedHashMap<>(labelRoleModelMap);
    }

    /**
     * This method applies all models on the given example set.
     */
    @Override
    public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
        // The test set is remapped against the training header once, before any inner model runs.
        ExampleSet testSet = RemappedExampleSet.create(exampleSet, getTrainingHeader(), false, true);
        for (Map.Entry<String, PredictionModel> entry : labelModelMap.entrySet()) {
            String labelName = entry.getKey();
            PredictionModel model = entry.getValue();

            // Each model's output is moved to label-specific roles before the next model runs.
            // Without that, the next model's standard prediction and confidence roles would
            // collide with this one's. Models run in the map's order.
            testSet = model.apply(testSet);
            testSet = MultiLabelHelper.resetPrediction(getOperator(), labelName, testSet);
        }

        return testSet;
    }

    /**
     * This method transforms the model into a string representation.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Multi Label Model:\n");
        builder.append("This model contains prediction models for ").append(labelModelMap.size())
                .append(" label attributes.")
                .append("\n")
                .append("---------")
                .append("\n");
        int i = 0;
        for (Map.Entry<String, PredictionModel> entry : labelModelMap.entrySet()) {
            // Numbering starts at 0.
            builder.append("Number  ").append(i).append("\n");
            builder.append("Label:  ").append(entry.getKey()).append("\n");
            builder.append("Model:  ").append(entry.getValue().getName()).append("\n");
            i++;
        }
        return builder.toString();
    }

    /**
     * This method returns the name of the model.
     */
    @Override
    public String getName() {
        return "Multi Label Model";
    }

    /**
     * This method returns all models in a list.
     */
    @Override
    public List<? extends Model> getModels() {
        // Returns an empty list when the map is null.
        List<PredictionModel> result = new ArrayList<>();
        if (labelModelMap != null) {
            for (Map.Entry<String, PredictionModel> entry : labelModelMap.entrySet()) {
                result.add(entry.getValue());
            }
        }

        return result;
    }

    /**
     * This method returns the names of all models.
     */
    @Override
    public List<String> getModelNames() {
        List<String> result = new ArrayList<>();
        if (labelModelMap != null) {
            for (Map.Entry<String, PredictionModel> entry : labelModelMap.entrySet()) {
                result.add(entry.getKey() + " (" + entry.getValue().getName() + ")");
            }
        }
        return result;
    }

    /**
     * This method returns the LinkedHashMap with all label names and prediction models.
     */
    public LinkedHashMap<String, PredictionModel> getLabelModelMap() {
        // This returns the live map, so changes made by callers alter this model.
        return labelModelMap;
    }
}
