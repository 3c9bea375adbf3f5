/*
 * Builds a MissingValuesPreprocessingModel from the example set and predicts in metadata that
 * every selected attribute leaves with no missing values. The PreprocessingOperator base class
 * calls these overrides to select attributes by value type, create the model and learn how it is
 * applied. It applies the model to the existing data, without a view and with attribute roles
 * supported.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.operator.preprocessing.PreprocessingOperator;
import com.solrevex.tools.Ontology;

import java.util.Collection;
import java.util.Collections;

@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class MissingValueHandling extends PreprocessingOperator {

    static {
        // Runs once at class load, before any instance exists.
        PluginInitModelSimulator.verifyInstallation();
    }

    public MissingValueHandling(final OperatorDescription description) {
        super(description);
    }

    @Override
    protected Collection<AttributeMetaData> modifyAttributeMetaData(final ExampleSetMetaData emd, final AttributeMetaData amd) {
        // The count is set to an exact zero whatever it was before. An attribute reported with 12
        // missing values leaves with 0. The same metadata object is changed and returned as the
        // only element.
        amd.setNumberOfMissingValues(new MDInteger(0));
        return Collections.singleton(amd);
    }

    @Override
    public PreprocessingModel createPreprocessingModel(final ExampleSet exampleSet) {
        return new MissingValuesPreprocessingModel(exampleSet);
    }

    @Override
    protected int[] getFilterValueTypes() {
        // Limits the attributes passed to the model to those whose type falls under this ontology
        // value type.
        return new int[]{Ontology.ATTRIBUTE_VALUE};
    }

    @Override
    public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
        return MissingValuesPreprocessingModel.class;
    }

    @Override
    public boolean writesIntoExistingData() {
        return true;
    }

    @Override
    public boolean isSupportingView() {
        // False means the model is not applied through a view over the data.
        return false;
    }

    @Override
    public boolean isSupportingAttributeRoles() {
        return true;
    }

}
