/*
 * Learner that picks its label attributes with an AttributeRoleSelector instead of the inherited
 * subset selector, and remembers the order map that the selector returns with them.
 * getSelectedLabelAttributes stores that map in orderHorizonMap as a side effect. createModel
 * later passes it to MultiHorizonForecastModel, so a model is ordered only if a selection ran on
 * this instance first. Parameter keys, macro names and empty-selection error keys are swapped for
 * horizon-specific ones.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.timeseries.operator.tools.AttributeRoleSelector;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.tools.container.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Learner that uses an inner learning sub process to generate a prediction model for each horizon attribute
 * selected by an attribute role selector, and combines them into a {@link MultiHorizonForecastModel} ordered by
 * horizon.
 */
public class MultiHorizonForecastLearner extends MultiLabelModelLearner {

    // Member variables parameter stuff
    public static final String PARAMETER_CURRENT_HORIZON_NAME_MACRO = "current_horizon_name_macro";
    public static final String PARAMETER_CURRENT_HORIZON_TYPE_MACRO = "current_horizon_type_macro";
    public static final String PARAMETER_CURRENT_HORIZON_NAME_MACRO_DEFAULT = "current_horizon_attribute";
    public static final String PARAMETER_CURRENT_HORIZON_TYPE_MACRO_DEFAULT = "current_horizon_type";
    /**
     * Setup warning key used when the role selector matches no attribute in the meta data; the
     * next key is the run-time error for the same case.
     */
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY = "time_series_extension.multi_horizon_forecast_learner.regular_expression_does_not_match_any_attribute_role";
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY = "time_series_extension.attribute_role_selector.regular_expression_does_not_match_any_attribute_role";
    /**
     * Integer keys mapped to attribute names, as returned by the last selection; null until
     * getSelectedLabelAttributes has run.
     */
    private LinkedHashMap<Integer, String> orderHorizonMap = null;
    /**
     * Chooses the label attributes by role and contributes its own parameters in place of the
     * subset selector's.
     */
    private AttributeRoleSelector selector = new AttributeRoleSelector(this, exampleSetInput);

    /**
     * The constructor.
     *
     * @param description
     *            Operator description
     */
    public MultiHorizonForecastLearner(final OperatorDescription description) {
        super(description);
        // Turns off the base class's subset selector parameters, so only the role selector's
        // parameters choose labels.
        this.useSubsetSelector = false;
    }

    @Override
    protected Collection<AttributeMetaData> getSelectedLabelAttributesMetaData(ExampleSetMetaData unmodifiedMetaData) {
        // The setup-time check and the pass-through rule both go through this role-based meta data
        // subset.
        return selector.getMetaDataSubset(unmodifiedMetaData, true, false).getAllAttributes();
    }

    @Override
    protected String getSelectionIsEmptyMetaDataErrorKey() {
        return ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY;
    }

    @Override
    protected String getSelectionIsEmptyErrorKey() {
        return ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY;
    }

    @Override
    protected Set<Attribute> getSelectedLabelAttributes(final ExampleSet exampleSet) throws OperatorException {
        // The pair carries the selected attributes and the order map; keeping the map here is what
        // lets createModel pass it on later.
        Pair<Set<Attribute>, LinkedHashMap<Integer, String>> result = selector.getAttributeSubset(exampleSet, false);
        orderHorizonMap = result.getSecond();
        return result.getFirst();
    }

    @Override
    protected Model createModel(final ExampleSet exampleSet, final Map<String, PredictionModel> labelRoleModelMap) {
        // If no selection has run, orderHorizonMap is null and the model keeps the inherited model
        // order.
        return new MultiHorizonForecastModel(exampleSet, labelRoleModelMap, orderHorizonMap);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        // Role selector parameters come first, ahead of all inherited ones.
        List<ParameterType> types = new ArrayList<ParameterType>();

        types.addAll(selector.getParameterTypes());
        types.addAll(super.getParameterTypes());
        return types;
    }

    @Override
    protected String getMacroNameParameter() {
        // This and the next three overrides rename the macro parameters and their defaults from
        // label to horizon wording.
        return PARAMETER_CURRENT_HORIZON_NAME_MACRO;
    }

    @Override
    protected String getMacroTypeParameter() {
        return PARAMETER_CURRENT_HORIZON_TYPE_MACRO;
    }

    @Override
    protected String getMacroNameParameterDefaultValue() {
        return PARAMETER_CURRENT_HORIZON_NAME_MACRO_DEFAULT;
    }

    @Override
    protected String getMacroTypeParameterDefaultValue() {
        return PARAMETER_CURRENT_HORIZON_TYPE_MACRO_DEFAULT;
    }

}
