/*
 * Preprocessing model that drops configured attributes and replaces the remaining nominal,
 * non-text regular attributes with target encodings. The full constructor picks the candidate
 * attributes and chooses one encoding per attribute from the label: numeric encoding for a missing
 * or numeric label, two-class encoding when the statistics list exactly two label values, and
 * one-vs-rest otherwise. It trains each encoding right away. applyOnData first removes the
 * configured attributes and then, if encoding is enabled, applies every trained mapping in place
 * while reporting progress.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the model which performs all operations on attributes to be removed or transformed with a target encoding.
 *
 */
public class TargetEncodingModel extends PreprocessingModel {

    private static final long serialVersionUID = -4203775081616082145L;

    /**
     * When true, the names in attributesWithTooMany are removed and not encoded.
     */
    private boolean removeWithTooMany = false;
    private List<String> attributesWithTooMany = new LinkedList<>();
    /**
     * Names removed whenever the model is applied, regardless of the other flags.
     */
    private List<String> removeInAllCases = new LinkedList<>();
    /**
     * When false, applyOnData only removes attributes.
     */
    private boolean performEncoding = true;
    /**
     * Smoothing weight passed to every mapping; the constructor argument replaces this default.
     */
    private int smoothing = 100;

    /**
     * Trained mapping per attribute name, filled only by the full constructor.
     */
    private Map<String, TargetEncodingMapping> mappings = new HashMap<>();

    /**
     * Create empty model. Usually the other constructor is used.
     */
    public TargetEncodingModel(final ExampleSet exampleSet) {
        super(exampleSet);
    }

    /**
     * Creates a new model and calculates the needed values for its handlers.
     *
     * @param exampleSet                 the base example set
     * @param statistics                 the base example set's statistics
     * @param removeWithTooMany          the check for removing those with too many values
     * @param attributesWithTooMany      the list of attributes with more than n unique values
     * @param performEncoding            the check for performing encoding
     * @param removeInAllCases           the list of attributes to remove in any case
     * @param smoothing                  the smoothing factor
     * @throws OperatorException
     *             if something goes wrong
     */
    public TargetEncodingModel(final ExampleSet exampleSet,
                               final PreparationStatistics statistics,
                               final boolean removeWithTooMany,
                               final List<String> attributesWithTooMany,
                               final boolean performEncoding,
                               final List<String> removeInAllCases,
                               final int smoothing) throws OperatorException {
        // Delegates to the base constructor before the settings are stored.
        this(exampleSet);
        this.removeWithTooMany = removeWithTooMany;
        this.attributesWithTooMany = attributesWithTooMany;
        this.performEncoding = performEncoding;
        this.smoothing = smoothing;

        // Null lists are replaced with empty ones so later contains() calls and loops need no null
        // checks.
        if (this.attributesWithTooMany == null) {
            this.attributesWithTooMany = new LinkedList<>();
        }
        this.removeInAllCases = removeInAllCases;
        if (this.removeInAllCases == null) {
            this.removeInAllCases = new LinkedList<>();
        }

        List<String> nominalAttributes = new LinkedList<>();

        // Collects encoding candidates; attributes that will be removed are skipped, so they never
        // get a mapping.
        for (Attribute attribute : exampleSet.getAttributes()) {

            // ignore if the attribute has special role
            if (exampleSet.getAttributes().getRole(attribute).isSpecial()) {
                continue;
            }

            // ignore if the attribute has a configured remove condition
            if (this.removeInAllCases.contains(attribute.getName())) {
                continue;
            }
            if (this.removeWithTooMany && this.attributesWithTooMany.contains(attribute.getName())) {
                continue;
            }
            // ignore the attribute if it is not nominal or is a text attribute
            if (!attribute.isNominal() || Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.STRING)) {
                continue;
            }
            nominalAttributes.add(attribute.getName());
        }

        // create model for got attributes
        mappings.clear();
        for (String toTransform : nominalAttributes) {
            // With no label the numeric encoding is chosen, and its train throws the no-label
            // error as soon as there is one candidate.
            if (exampleSet.getAttributes().getLabel() == null || exampleSet.getAttributes().getLabel().isNumerical()) {
                TargetEncodingMapping mapping = new TargetEncodingMappingRegression(toTransform, this.smoothing);
                mapping.train(exampleSet, statistics);
                mappings.put(toTransform, mapping);
            } else if (exampleSet.getAttributes().getLabel().isNominal()) {
                Map<String, Integer> counts = statistics.getNominalValueCountHandler().getValueCounts(exampleSet.getAttributes().getLabel().getName());
                // The class count comes from the statistics, so a nominal label with exactly two
                // counted values gets the two-class encoding even if its type is not binominal.
                if (counts.size() == 2) {
                    TargetEncodingMapping mapping = new TargetEncodingMappingBinominal(toTransform, this.smoothing);
                    mapping.train(exampleSet, statistics);
                    mappings.put(toTransform, mapping);
                } else {
                    TargetEncodingMapping mapping = new TargetEncodingMappingPolynominal(toTransform, this.smoothing);
                    mapping.train(exampleSet, statistics);
                    mappings.put(toTransform, mapping);
                }
            }
        }
    }

    @Override
    public ExampleSet applyOnData(final ExampleSet exampleSet) throws OperatorException {
        // Removals run before encoding, so removed attributes are gone before any mapping looks
        // them up.
        for (String name : removeInAllCases) {
            Attribute attribute = exampleSet.getAttributes().get(name);
            // Missing attributes and special-role attributes are skipped rather than failing.
            if (attribute != null && !exampleSet.getAttributes().getRole(attribute).isSpecial()) {
                exampleSet.getAttributes().remove(attribute);
            }
        }
        if (removeWithTooMany) {
            for (String name : attributesWithTooMany) {
                Attribute attribute = exampleSet.getAttributes().get(name);
                if (attribute != null && !exampleSet.getAttributes().getRole(attribute).isSpecial()) {
                    exampleSet.getAttributes().remove(attribute);
                }
            }
        }
        // get the progress if it is set
        OperatorProgress progress = null;
        // Progress is reported only when enabled and when an operator with a progress object is
        // attached.
        if (getShowProgress() && getOperator() != null && getOperator().getProgress() != null) {
            progress = getOperator().getProgress();
            // One progress step per trained mapping.
            progress.setTotal(mappings.size());
        }

        if (performEncoding) {
            int progressCounter = 0;
            for (Map.Entry<String, TargetEncodingMapping> mappingEntry : mappings.entrySet()) {
                // Each mapping adds its encoded columns and removes its source attribute in the
                // same example set.
                mappingEntry.getValue().apply(exampleSet);
                if (progress != null) {
                    progressCounter++;
                    progress.setCompleted(progressCounter);
                }
            }
        }
        return exampleSet;
    }

    @Override
    public boolean isSupportingAttributeRoles() {
        return true;
    }

    @Override
    protected boolean isCreateView() {
        // Together with writesIntoExistingData returning true below, the model changes the given
        // example set directly rather than working on a view.
        return false;
    }

    @Override
    public Attributes getTargetAttributes(final ExampleSet parentSet) {
        return null;
    }

    @Override
    public double getValue(final Attribute targetAttribute, final double value) {
        return Double.NaN;
    }

    @Override
    protected boolean writesIntoExistingData() {
        return true;
    }

    @Override
    public String getName() {
        return "Target Encoding Model";
    }

    @Override
    public String toResultString() {
        // Builds a readable summary: removed attributes, whether encoding is on and which
        // attributes it covers, and the smoothing setting.
        StringBuilder builder = new StringBuilder();
        builder.append(getName()).append(Tools.getLineSeparators(2));
        if (removeWithTooMany) {
            builder.append(attributesWithTooMany.size()).append(" attributes will be removed because of too many values.").append(Tools.getLineSeparators(2));
            for (String name : attributesWithTooMany) {
                builder.append(" - ").append(name).append(Tools.getLineSeparator());
            }
        }
        builder.append(Tools.getLineSeparator());
        builder.append("Perform Encoding: ").append(this.performEncoding ? "yes" : "no").append(Tools.getLineSeparators(2));
        if (this.performEncoding) {
            builder.append("Model covering ").append(mappings.size()).append(" attributes:").append(Tools.getLineSeparator());
            for (String name : mappings.keySet()) {
                // Names in either removal list are left out of the covered list.
                if (!(removeWithTooMany && attributesWithTooMany.contains(name)) && !removeInAllCases.contains(name))
                    builder.append(" - ").append(name).append(Tools.getLineSeparator());
            }
        }
        builder.append(Tools.getLineSeparator());
        // Smoothing is reported as active only for a factor above 0; for example, factor 100 shows
        // "yes (with factor 100)".
        builder.append("Perform Smoothing: ").append(this.smoothing > 0 ? "yes (with factor " + this.smoothing + ")" : "no");
        return builder.toString();
    }

}
