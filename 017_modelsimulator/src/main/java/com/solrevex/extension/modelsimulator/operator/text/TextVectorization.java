/*
 * Builds a text-vectorization preprocessing model from the selected nominal or string columns of
 * the incoming example set, applies it to that same set, and delivers three things: the
 * transformed data, the untouched input and the model. doWork reads the input and calls
 * createPreprocessingModel. That method turns the subset-selector and text parameters into a
 * TextVectorizationModel, which receives every setting. The operator is attached to the model only
 * for the duration of the first apply call. At design time, transformation rules predict the
 * metadata of all three output ports.
 */
package com.solrevex.extension.modelsimulator.operator.text;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.ConditionCreationException;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.GenerateModelTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.PassThroughRule;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilterCondition;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.ProcessTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Operator which preprocesses data by generating a text vector for the selected text columns. The text vector is
 * created using the full training set.
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class TextVectorization extends Operator {

    public static final String PARAMETER_ADD_SENTIMENT = "add sentiment";
    public static final String PARAMETER_ADD_LANGUAGE = "add language";
    public static final String PARAMETER_KEEP_ORIGINAL = "keep original";
    public static final String PARAMETER_STORE_TRAINING_DOCUMENTS = "store training documents";
    public static final String PARAMETER_STORE_SCORING_DOCUMENTS = "store scoring documents";
    public static final String PARAMETER_LABEL_NAME = "document class attribute";
    public static final String PARAMETER_TOKENIZATION_REG_EXP = "token split";
    public static final String PARAMETER_APPLY_PRUNING = "apply pruning";
    public static final String PARAMETER_PRUNING_NUMBER = "max number of new columns";

    static {
        // Runs once when the class is loaded, before any instance is constructed, so every use of
        // the operator passes through this installation check.
        PluginInitModelSimulator.verifyInstallation();
    }

    /**
     * Single input port; the three output ports below are filled together at the end of doWork.
     */
    private final InputPort exampleSetInput = getInputPorts().createPort("example set input");
    private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
    private final OutputPort originalOutput = getOutputPorts().createPort("original");
    private final OutputPort modelOutput = getOutputPorts().createPort("preprocessing model");

    /**
     * The selector offers only nominal and string columns. Its parameters, including
     * attribute_filter_type, are added in getParameterTypes and read back in
     * createPreprocessingModel.
     */
    private final AttributeSubsetSelector attributeSelector = new AttributeSubsetSelector(this, exampleSetInput,
            Ontology.NOMINAL, Ontology.STRING);

    /**
     * Creates a new preprocessing operator.
     */
    public TextVectorization(OperatorDescription description) {
        super(description);
        // Declares at design time that the model port carries a TextVectorizationModel built from
        // the input port's data.
        getTransformer()
                .addRule(new GenerateModelTransformationRule(exampleSetInput, modelOutput, TextVectorizationModel.class));
        exampleSetInput.addPrecondition(attributeSelector.makePrecondition());
        // The passed-through example-set metadata has its attribute-set relation merged with
        // SUBSET, since the text columns are transformed. Metadata that is not example-set
        // metadata passes through unchanged.
        getTransformer().addRule(new PassThroughRule(exampleSetInput, exampleSetOutput, false) {
            @Override
            public MetaData modifyMetaData(MetaData metaData) {
                if (metaData instanceof ExampleSetMetaData) {
                    ExampleSetMetaData exampleSetMetaData = (ExampleSetMetaData) metaData;
                    exampleSetMetaData.mergeSetRelation(SetRelation.SUBSET);
                    return exampleSetMetaData;
                } else {
                    return metaData;
                }
            }
        });
        // The original port gets the input metadata as is, matching the untouched example set
        // delivered in doWork.
        getTransformer().addPassThroughRule(exampleSetInput, originalOutput);
    }

    @Override
    public final void doWork() throws OperatorException {
        // Order matters: the model is built and first applied here, so this apply call is the one
        // that makes the model clean up its processor.
        ExampleSet inputExampleSet = exampleSetInput.getData(ExampleSet.class);
        TextVectorizationModel preprocessingModel = createPreprocessingModel(inputExampleSet);
        // Attaching the operator lets the model report progress and log through it. Setting it
        // back to null afterwards keeps the delivered model from holding this operator.
        preprocessingModel.setOperator(TextVectorization.this);
        ExampleSet result = preprocessingModel.apply(inputExampleSet);
        preprocessingModel.setOperator(null);
        exampleSetOutput.deliver(result);
        originalOutput.deliver(inputExampleSet);
        modelOutput.deliver(preprocessingModel);
    }

    /**
     * Creates a new preprocessing model from the input example set.
     */
    private TextVectorizationModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException {
        // create attribute filter conditions
        Set<Attribute> attributesToWorkOn = new HashSet<>();
        try {
            // The filter-type parameter is an index into CONDITION_NAMES. Each attribute, special
            // ones included, is kept only if the check made before any data scan returns KEEP. Any
            // other scan result leaves the attribute out.
            AttributeFilterCondition condition = AttributeSubsetSelector.createCondition(
                    AttributeSubsetSelector.CONDITION_NAMES[getParameterAsInt("attribute_filter_type")], this);
            Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
            while (attributeIterator.hasNext()) {
                Attribute attribute = attributeIterator.next();
                AttributeFilterCondition.ScanResult result = condition.beforeScanCheck(attribute);
                if (result.equals(AttributeFilterCondition.ScanResult.KEEP)) {
                    attributesToWorkOn.add(attribute);
                }
            }
        } catch (ConditionCreationException e) {
            // A UserError wrapped in the creation failure is rethrown unchanged. Any other cause
            // becomes error 904, naming the chosen filter type and the exception message.
            Throwable cause = e.getCause();
            if (cause instanceof UserError) {
                throw (UserError) cause;
            } else {
                throw new UserError(this, e, 904,
                        AttributeSubsetSelector.CONDITION_NAMES[getParameterAsInt("attribute_filter_type")],
                        e.getMessage());
            }
        }

        // The column limit is read only when pruning is on. Otherwise 0 is passed, and pruning is
        // off anyway.
        boolean applyPruning = getParameterAsBoolean(PARAMETER_APPLY_PRUNING);
        int desiredNumberOfColumns = 0;
        if (applyPruning) {
            desiredNumberOfColumns = getParameterAsInt(PARAMETER_PRUNING_NUMBER);
        }

        // The document-class attribute is optional. If it is null or empty, labelAttribute stays
        // null and the model gets no class column.
        String attributeName = getParameterAsString(PARAMETER_LABEL_NAME);
        Attribute labelAttribute = null;
        if (attributeName != null && attributeName.length() > 0) {
            labelAttribute = exampleSet.getAttributes().get(attributeName);
            // A name that is missing from the data raises error 160. An existing attribute that is
            // not nominal raises error 120, reporting its actual type against the expected
            // "nominal".
            if (labelAttribute == null) {
                throw new UserError(this, 160, new Object[]{attributeName});
            } else if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(labelAttribute.getValueType(), Ontology.NOMINAL)) {
                throw new UserError(this, 120, attributeName, Ontology.ATTRIBUTE_VALUE_TYPE.mapIndex(labelAttribute.getValueType()), "nominal");
            }
        }

        // The budget is two progress units per selected column per example. For example, 3 text
        // columns over 100 rows gives 600.
        getProgress().setTotal(attributesToWorkOn.size() * exampleSet.size() * 2);
        // The model constructor receives the selected attributes, the class attribute and all text
        // settings, plus this operator, which it passes to the processor's initialization.
        return new TextVectorizationModel(exampleSet, attributesToWorkOn, labelAttribute, getParameterAsBoolean(PARAMETER_ADD_SENTIMENT),
                getParameterAsBoolean(PARAMETER_ADD_LANGUAGE), getParameterAsBoolean(PARAMETER_KEEP_ORIGINAL),
                getParameterAsString(PARAMETER_TOKENIZATION_REG_EXP), applyPruning, desiredNumberOfColumns,
                getParameterAsBoolean(PARAMETER_STORE_TRAINING_DOCUMENTS), getParameterAsBoolean(PARAMETER_STORE_SCORING_DOCUMENTS),
                this);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        // The subset-selector parameters come first and are flagged as primary through
        // ProcessTools.
        types.addAll(ProcessTools.setSubsetSelectorPrimaryParameter(attributeSelector.getParameterTypes(), true));

        ParameterType type = new ParameterTypeBoolean(PARAMETER_ADD_SENTIMENT, "Indicates if a column with the most likely sentiment (positive, negative, neutral) should be added for each of the processed text columns.", false);
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_ADD_LANGUAGE, "Indicates if a column with the most likely content language should be added for each of the processed text columns.", false);
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_KEEP_ORIGINAL, "Indicates if the original text attributes should be kept or removed.", false);
        type.setExpert(false);
        types.add(type);

        // Storing the training documents defaults to true. Storing the scoring documents, below,
        // defaults to false, because that list can keep growing with every scoring call.
        type = new ParameterTypeBoolean(PARAMETER_STORE_TRAINING_DOCUMENTS, "Indicates if the documents used for building the word vectors should be stored as part of the model. This is useful for visualizations but will increase memory usage.", true);
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_STORE_SCORING_DOCUMENTS, "Indicates if the documents which are transformed during scoring should also be stored as part of the model. This is useful for visualizations but will increase memory usage especially in continous use.", false);
        type.setExpert(false);
        types.add(type);

        // The trailing true makes the class attribute optional, matching the null or empty check
        // in createPreprocessingModel. Only nominal attributes from the input port are offered.
        type = new ParameterTypeAttribute(PARAMETER_LABEL_NAME,
                "The name of the nominal attribute which should be used for deriving the document classes (typically the label attribute).",
                exampleSetInput, true, Ontology.NOMINAL);
        type.setExpert(false);
        types.add(type);

        // The default pattern "\\s+" splits on runs of whitespace.
        type = new ParameterTypeRegexp(PARAMETER_TOKENIZATION_REG_EXP, "This regular expression is used to split the tokens from each other.  Default is word boundaries.", "\\s+");
        type.setExpert(true);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_APPLY_PRUNING, "Indicates if pruning should be applied to the resulting columns.", true);
        type.setExpert(true);
        types.add(type);

        // Allowed range is 0 to Integer.MAX_VALUE, with a default of 1000 columns per input text
        // column.
        type = new ParameterTypeInt(PARAMETER_PRUNING_NUMBER, "The maximum number of columns after pruning generated for each of the input " +
                "text columns.", 0, Integer.MAX_VALUE, 1000);
        // The column limit is shown only while apply pruning is set to true.
        type.registerDependencyCondition(new BooleanParameterCondition(TextVectorization.this, PARAMETER_APPLY_PRUNING, false, true));
        type.setExpert(true);
        types.add(type);

        return types;
    }
}
