/*
 * Trains one inner prediction model per selected label attribute and bundles them into a single
 * MultiLabelModel. additionalPrepareArguments runs a capability check and creates
 * labelRoleModelMap with a null slot for each selected label, so it must run before any iteration.
 * After each iteration, collectIterationResults stores the model delivered to the inner "model"
 * sink under that label's name. finishRun then wraps the filled map, through learn and
 * createModel, and delivers it at the "model" output. At design time a transformation rule builds
 * the model metadata from the input example set metadata and the inner model metadata.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.concurrency.operator.process_control.loops.AbstractLoopOperator;
import com.solrevex.extension.timeseries.metadata.MultiLabelModelMetaData;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.CapabilityCheck;
import com.solrevex.operator.learner.Learner;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.PassThroughOrGenerateRule;
import com.solrevex.operator.ports.metadata.PredictionModelMetaData;
import com.solrevex.operator.ports.metadata.SimplePrecondition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This operator generates a multi label model with an arbitrary learner for multivariate label attributes.
 */
public class MultiLabelModelLearner extends AbstractMultiLabelOperator implements Learner {

    /**
     * Output port for the multi label model
     */
    protected final OutputPort modelOutput = getOutputPorts().createPort("model");

    /**
     * Input port for the inner model.
     */
    protected final InputPort innerModelSink = getSubprocess(0).getInnerSinks().createPort("model");
    /**
     * Maps label attribute names to their trained models in selection order; values stay null
     * until the matching iteration has reported its model.
     */
    protected Map<String, PredictionModel> labelRoleModelMap;

    /**
     * This is the constructor of the MultiLabelModelLearner.
     * @param description
     * OperatorDescription of the learner
     */
    public MultiLabelModelLearner(OperatorDescription description) {
        super(description);
        // Lets design-time checks report an inner learner that does not deliver a prediction model
        // to the inner sink.
        innerModelSink.addPrecondition(
                new SimplePrecondition(innerModelSink, new PredictionModelMetaData(PredictionModel.class,
                        new ExampleSetMetaData())));
        // Passes example set metadata through to the model output as multi-label model metadata,
        // or generates empty model metadata when no example set metadata arrives.
        getTransformer().addRule(new PassThroughOrGenerateRule(exampleSetInput, modelOutput,
                new MultiLabelModelMetaData(new ExampleSetMetaData())) {

            @Override
            public MetaData transformPassedThrough(MetaData md) {
                if (md instanceof ExampleSetMetaData && innerModelSink.isConnected()) {
                    MetaData innerModelSinkMD = innerModelSink.getMetaData();
                    // Inner sink metadata that is not prediction model metadata, such as none at
                    // all, yields empty metadata instead of failing the cast below.
                    if (!(innerModelSinkMD instanceof PredictionModelMetaData)) {
                        return new MultiLabelModelMetaData(new ExampleSetMetaData());
                    }
                    ExampleSetMetaData emd = (ExampleSetMetaData) md;
                    PredictionModelMetaData modelMD = (PredictionModelMetaData) innerModelSinkMD;
                    // Combines the selected labels' metadata, the incoming example set metadata
                    // and the inner model metadata into the outgoing model metadata.
                    return new MultiLabelModelMetaData(getSelectedLabelAttributesMetaData(emd), emd, modelMD);
                } else {
                    return new MultiLabelModelMetaData(new ExampleSetMetaData());
                }
            }
        });
    }

    /**
     * This method allows subclasses to modify the meta data of the outgoing model.
     */
    protected MetaData modifyGeneratedModelMetaData(PredictionModelMetaData unmodifiedMetaData) {
        // Default hook returns the metadata unchanged; subclasses may override it.
        return unmodifiedMetaData;
    }

    @Override
    protected void additionalPrepareArguments(ExampleSet exampleSet, Set<Attribute> selectedLabelAttributes,
            boolean onlyWarn) throws OperatorException {

        // check capability
        CapabilityCheck check =  new CapabilityCheck(this, onlyWarn);
        check.checkLearnerCapabilities(this, exampleSet);

        // A new map for every run keeps models from a previous run out. Insertion order is the
        // order in which MultiLabelModel.apply later runs the models. Two attributes with the same
        // name share one entry.
        labelRoleModelMap = Collections.synchronizedMap(new LinkedHashMap<>());
        for (Attribute att: selectedLabelAttributes) {
            labelRoleModelMap.put(att.getName(), null);
        }
    }

    @Override
    public Model learn(ExampleSet exampleSet) throws OperatorException {
        // Trains nothing itself; it only wraps the models already collected, so it depends on
        // every iteration having run first.
        return createModel(exampleSet, labelRoleModelMap);
    }

    /**
     * This method creates the MultiLabelModel.
     */
    protected Model createModel(ExampleSet exampleSet, Map<String, PredictionModel> labelRoleModelMap) {
        return new MultiLabelModel(exampleSet, labelRoleModelMap);
    }

    /**
     * This method returns true for nominal, numerical, weighted examples, without label and with missing values.
     */
    @Override
    public boolean supportsCapability(OperatorCapability capability) {
        // Any capability not listed here, including the label type capabilities, returns false.
        switch (capability) {
            /* supported */
            case POLYNOMINAL_ATTRIBUTES:
            case BINOMINAL_ATTRIBUTES:
            case NUMERICAL_ATTRIBUTES:
            case WEIGHTED_EXAMPLES:
            case NO_LABEL:
            case MISSING_VALUES:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean shouldEstimatePerformance() {
        return false;
    }

    @Override
    public boolean shouldCalculateWeights() {
        return false;
    }

    @Override
    public PerformanceVector getEstimatedPerformance() throws OperatorException {
        // shouldEstimatePerformance returns false, so this is only reached if a caller ignores
        // that flag.
        throw new UserError(this, 912, getName(), "estimation of performance not supported.");
    }

    @Override
    public AttributeWeights getWeights(ExampleSet exampleSet) throws OperatorException {
        // Matches shouldCalculateWeights returning false.
        throw new UserError(this, 916, getName(), "calculation of weights not supported.");
    }

    @Override
    protected void collectIterationResults(Attribute att, AbstractMultiLabelOperator operator)
            throws OperatorException {
        // Casts the given operator to this class and reads that operator's inner model, replacing
        // the null placeholder for this label name.
        labelRoleModelMap.put(att.getName(), ((MultiLabelModelLearner) operator).getTrainedPredictionModel());
    }

    @Override
    protected void finishRun(AbstractLoopOperator.LoopArguments<Attribute> arguments) throws OperatorException {
        // The model keeps this example set as its training header, which MultiLabelModel.apply
        // remaps test data against.
        modelOutput.deliver(learn(originalExampleSet));
    }

    @Override
    protected String getInnerPortName() {
        return "training set";
    }

    @Override
    protected String getInputPortName() {
        return "training set";
    }

    /**
     * This method returns the inner model.
     */
    public PredictionModel getTrainedPredictionModel() throws UserError {
        // Reads whatever prediction model the inner subprocess delivered in the current iteration.
        return innerModelSink.getData(PredictionModel.class);
    }
}
