/*
 * A preprocessing model that wraps a TextProcessor, trained when the model is constructed,
 * together with a header copy of the training data. The constructor initializes the processor with
 * the training set and the text settings, then stores a materialized header whose nominal mappings
 * are emptied. apply delegates to the processor. Only the first apply call passes true and then
 * cleans the processor up, so later scoring calls run against the reduced state. The operator
 * reference is transient and optional; it only supplies progress and logging.
 */
package com.solrevex.extension.modelsimulator.operator.text;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.HeaderExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.tools.Tools;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * {@link Model} for preprocessing
 */
public class TextVectorizationModel extends ResultObjectAdapter implements Model {

    private static final long serialVersionUID = -5512727419519985677L;

    /**
     * Holds all learned text state. It is serialized with the model, unlike the operator.
     */
    private TextProcessor processor;

    private HeaderExampleSet headerExampleSet;
    /**
     * Stays false until the first apply call, which triggers the processor's one-time cleanup.
     */
    private boolean cleaned = false;

    /**
     * Set by TextVectorization only around its own apply call. When it is null, apply runs without
     * progress or logging.
     */
    private transient Operator operator;

    /**
     * Creates a new model.
     *
     * @throws ProcessStoppedException if the process is stopped during initialization
     */
    TextVectorizationModel(ExampleSet exampleSet, Set<Attribute> attributesToWorkOn, Attribute labelAttribute,
                           boolean addSentiment, boolean addLanguage, boolean keepOriginal, String tokenSplitRegExp,
                           boolean applyPruning, int desiredNumberOfColumns, boolean storeTrainingDocuments,
                           boolean storeScoringDocuments, Operator operator) throws ProcessStoppedException {
        this.operator = operator;
        this.processor = new TextProcessor(addSentiment, addLanguage, keepOriginal,
                storeTrainingDocuments, storeScoringDocuments);
        // The processor is initialized from the full example set before the header copy is taken.
        processor.init(exampleSet, attributesToWorkOn, labelAttribute, tokenSplitRegExp, applyPruning,
                desiredNumberOfColumns, operator);
        // The set is materialized and wrapped as a header, which is returned as the training
        // header.
        this.headerExampleSet = new HeaderExampleSet(MaterializeDataInMemory.materializeExampleSet(exampleSet));
        Iterator<Attribute> attributeIterator = headerExampleSet.getAttributes().allAttributes();
        while (attributeIterator.hasNext()) {
            Attribute attribute = attributeIterator.next();
            if (attribute.isNominal()) {
                // clear out mappings such that the model does not keep all values
                attribute.getMapping().clear();
            }
        }
    }

    void setOperator(Operator operator) {
        this.operator = operator;
    }

    public TextProcessor getProcessor() {
        return processor;
    }

    @Override
    public HeaderExampleSet getTrainingHeader() {
        return headerExampleSet;
    }

    @Override
    public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
        // Without an attached operator, both the progress handle and the logger are passed to the
        // processor as null.
        Logger log = null;
        OperatorProgress operatorProgress = null;
        if (operator != null) {
            operatorProgress = operator.getProgress();
            log = operator.getLogger();
        }
        // The flag is true only on the first call. Once that call returns, cleanUp runs and
        // cleaned is set, so every later call passes false and skips the cleanup.
        ExampleSet result = processor.apply(exampleSet, !cleaned, operatorProgress, log);
        if (!cleaned) {
            processor.cleanUp();
            cleaned = true;
        }
        return result;
    }

    /**
     * Parameters cannot be changed after training. Likewise, isUpdatable returns false and
     * updateModel does nothing.
     */
    public void setParameter(String key, Object value) throws OperatorException {
        // intentionally left blank - model parameters are not updatable
    }

    public boolean isUpdatable() {
        return false;
    }

    public void updateModel(ExampleSet updateExampleSet) throws OperatorException {
        // not used
    }

    public boolean isInTargetEncoding() {
        return false;
    }

    @Override
    public String toResultString() {
        // For two attributes, this produces "Text Vectorization Model for 2 attributes:" followed
        // by one "- name" line per attribute. Exactly one attribute gives the singular
        // "attribute:".
        StringBuilder builder = new StringBuilder("Text Vectorization Model for " + processor.getAttributeNames().size());
        if (processor.getAttributeNames().size() == 1) {
            builder.append(" attribute:");
        } else {
            builder.append(" attributes:");
        }
        builder.append(Tools.getLineSeparator());
        for (String name : processor.getAttributeNames()) {
            builder.append("- ").append(name);
            builder.append(Tools.getLineSeparator());
        }
        return builder.toString();
    }
}
