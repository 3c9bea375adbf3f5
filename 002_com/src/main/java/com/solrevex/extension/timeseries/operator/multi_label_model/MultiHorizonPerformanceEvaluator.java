/*
 * Performance evaluator that chooses its label attributes in one of two ways, switched by the
 * auto_detect_horizon_and_prediction_attributes parameter. With that parameter off, both the
 * setup-time meta data check and the run-time selection use an AttributeRoleSelector and keep only
 * the attribute set, not its order map. With it on, both defer to the inherited selection. The
 * selector's parameters are placed before the inherited ones and shown only while auto detection
 * is off, and macro names and empty-selection error keys are replaced with horizon-specific ones.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.timeseries.operator.tools.AttributeRoleSelector;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.conditions.BooleanParameterCondition;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Evaluator variant in which a role selector can replace the inherited choice of label attributes.
 */
public class MultiHorizonPerformanceEvaluator extends MultiLabelPerformanceEvaluator {

    // Member variables parameter stuff
    public static final String PARAMETER_CURRENT_HORIZON_NAME_MACRO = "current_horizon_name_macro";
    public static final String PARAMETER_CURRENT_HORIZON_TYPE_MACRO = "current_horizon_type_macro";
    public static final String PARAMETER_CURRENT_HORIZON_NAME_MACRO_DEFAULT = "current_horizon_attribute";
    public static final String PARAMETER_CURRENT_HORIZON_TYPE_MACRO_DEFAULT = "current_horizon_type";

    /** Empty selection error keys **/
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY = "time_series_extension.multi_horizon_forecast_learner.regular_expression_does_not_match_any_attribute_role";
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY = "time_series_extension.attribute_role_selector.regular_expression_does_not_match_any_attribute_role";

    /**
     * Parameter to auto detect horizon and prediction attributes
     */
    public static final String PARAMETER_AUTO_DETECT_LABEL_AND_PREDICTION_ATTRIBUTES = "auto_detect_horizon_and_prediction_attributes";


    /**
     * Used only while auto detection is off.
     */
    private AttributeRoleSelector selector = new AttributeRoleSelector(this, exampleSetInput);


    /**
     * Constructor
     *
     * @param description
     *            Operator description
     */
    public MultiHorizonPerformanceEvaluator(OperatorDescription description) {
        super(description);
        // Keeps the base subset selector's parameters out of getParameterTypes, so the role
        // selector's parameters take their place.
        useSubsetSelector = false;
    }

    @Override
    protected Collection<AttributeMetaData> getSelectedLabelAttributesMetaData(ExampleSetMetaData unmodifiedMetaData) {
        // The meta data path follows the same switch as the run-time path, so setup checks and
        // execution select the same way.
        if (!getParameterAsBoolean(getAutoDetectParameter())) {
            return selector.getMetaDataSubset(unmodifiedMetaData, false, false).getAllAttributes();
        } else {
            return super.getSelectedLabelAttributesMetaData(unmodifiedMetaData);
        }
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
    protected Set<Attribute> getSelectedLabelAttributes (final ExampleSet exampleSet) throws OperatorException {
        if (!getParameterAsBoolean(getAutoDetectParameter())){
            // getFirst keeps the attribute set and drops the order map that the learner keeps for
            // its model.
            return selector.getAttributeSubset(exampleSet, false).getFirst();
        } else {
            return super.getSelectedLabelAttributes(exampleSet);
        }
    }

    @Override
    protected List<ParameterType> getParameterTypesBefore() {
        // Adds the selector's parameters to whatever the superclass puts first.
        List<ParameterType> types = super.getParameterTypesBefore();

        List<ParameterType> selectorTypes = selector.getParameterTypes();
        for (ParameterType type : selectorTypes) {
            // Each selector parameter depends on the auto-detect parameter being false, matching
            // the branch that uses the selector.
            type.registerDependencyCondition(new BooleanParameterCondition(this, getAutoDetectParameter(), false, false));
        }

        types.addAll(selectorTypes);
        return types;
    }

    @Override
    protected String getAutoDetectParameter (){
        // Overrides the inherited key with the horizon-specific auto-detect parameter.
        return PARAMETER_AUTO_DETECT_LABEL_AND_PREDICTION_ATTRIBUTES;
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
