/*
 * Runs an inner subprocess once for each selected label attribute of an input example set, and
 * makes that attribute the label for that run. At setup time, a port precondition reports an error
 * when the input already has a label and a warning when the selection is empty. A pass-through
 * rule shows the inner port meta data with the first selected attribute as label. At run time,
 * prepareArguments clones the input once, repeats those checks and fixes the iteration list; each
 * iteration then gets its own clone, optional name and type macros, and a collectIterationResults
 * hook after it runs.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.MacroHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.concurrency.operator.process_control.loops.AbstractLoopOperator;
import com.solrevex.extension.timeseries.operator.tools.TimeSeriesAttributeSubsetSelector;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetPrecondition;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.PassThroughRule;
import com.solrevex.operator.ports.quickfix.OperatorInsertionQuickFix;
import com.solrevex.operator.ports.quickfix.QuickFix;
import com.solrevex.operator.preprocessing.filter.ChangeAttributeRole;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.parameter.conditions.ParameterCondition;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The loop's data type is Attribute: each iteration is keyed by the label attribute it handles.
 */
public abstract class AbstractMultiLabelOperator extends AbstractLoopOperator<Attribute> {

    /**
     * Outer input port; its example set is read once per execution in prepareArguments.
     */
    protected InputPort exampleSetInput;
    /**
     * Inner source port; prepareExampleSet delivers the relabelled clone here before each
     * iteration.
     */
    protected OutputPort innerExampleSource;

    /**
     * Clone of the input taken in prepareArguments. Iterations clone it again, so one run's label
     * change never reaches the next; it stays null until the first execution.
     */
    protected ExampleSet originalExampleSet = null;

    public static final String PARAMETER_ADD_MACROS = "add_macros";
    public static final String PARAMETER_CURRENT_LABEL_NAME_MACRO = "current_label_name_macro";
    public static final String PARAMETER_CURRENT_LABEL_TYPE_MACRO = "current_label_type_macro";

    public static final String PARAMETER_CURRENT_LABEL_NAME_MACRO_DEFAULT = "current_label_attribute";
    public static final String PARAMETER_CURRENT_LABEL_TYPE_MACRO_DEFAULT = "current_label_type";

    /**
     * Default key for the setup warning when the selection is empty; subclasses swap it through
     * getSelectionIsEmptyMetaDataErrorKey.
     */
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY = "attribute_selection_empty";
    public static final String ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY = "111";

    /**
     * When false, getParameterTypes leaves out the subset selector's parameters; the horizon
     * subclasses set it false after calling this constructor.
     */
    protected boolean useSubsetSelector;
    /**
     * createPorts replaces this instance with one bound to the input port it has just created.
     */
    protected TimeSeriesAttributeSubsetSelector attributeSubsetSelector = new TimeSeriesAttributeSubsetSelector(this,
            exampleSetInput, true);

    /**
     * Constructor.
     *
     * @param description description of the operator
     */
    protected AbstractMultiLabelOperator(final OperatorDescription description) {
        // getSubprocessName is static because no instance method can be called before the super
        // constructor returns.
        super(description, getSubprocessName());
        useSubsetSelector = true;
    }

    @Override
    protected void createPorts() {
        exampleSetInput = getInputPorts().createPort(getInputPortName());
        innerExampleSource = getSubprocess(0).getInnerSources().createPort(getInnerPortName());

        // Rebinds the selector to exampleSetInput, which exists only from the line above on.
        this.attributeSubsetSelector = new TimeSeriesAttributeSubsetSelector(this, exampleSetInput, true);
        exampleSetInput.addPrecondition(new ExampleSetPrecondition(exampleSetInput) {

            @Override
            public void makeAdditionalChecks(final ExampleSetMetaData metaData) throws UndefinedParameterError {
                super.makeAdditionalChecks(metaData);

                // A label already present is an error, because each iteration assigns the label
                // role itself and would clash with it.
                AttributeMetaData labelAttribute = metaData.getLabelMetaData();
                if (labelAttribute != null) {
                    // get the quickfix
                    List<QuickFix> quickFixes = new ArrayList<QuickFix>();
                    // The quick fix inserts a role-changing operator that moves the existing label
                    // to the "Old label" role, which frees the label role for the loop.
                    quickFixes.add(new OperatorInsertionQuickFix("insert_set_role_to_change_special_role",
                            new Object[] { "label", labelAttribute.getName() }, 10, getInputPort()) {

                        @Override
                        public Operator createOperator() throws OperatorCreationException {
                            Operator op = OperatorService.createOperator(ChangeAttributeRole.class);
                            op.setParameter("attribute_name", labelAttribute.getName());
                            op.setParameter("target_role", "Old label");
                            return op;
                        }
                    });

                    // add error to port
                    createError(ProcessSetupError.Severity.ERROR, quickFixes,
                            "time_series_extension.special_role_not_allowed",
                            new Object[] { getOperatorClassName(), "label", labelAttribute.getName() });
                }

                // warn if no label attribute is selected
                if (getSelectedLabelAttributesMetaData(metaData).isEmpty()) {
                    // Only a warning at setup time; prepareArguments turns an empty selection into
                    // a hard UserError at run time.
                    createError(ProcessSetupError.Severity.WARNING, getSelectionIsEmptyMetaDataErrorKey());

                }
            }

        });

        // Inner sources see the input meta data with the first selected attribute as label, so
        // inner operators can be validated against the label they will get.
        getTransformer().addRule(new PassThroughRule(exampleSetInput, innerExampleSource, true) {

            @Override
            public MetaData modifyMetaData(final MetaData unmodifiedMetaData) {
                if (unmodifiedMetaData instanceof ExampleSetMetaData) {
                    return modifyExampleSetMetaData((ExampleSetMetaData) unmodifiedMetaData);
                }
                // Meta data that is not example set meta data passes through unchanged.
                return unmodifiedMetaData;
            }

        });

        // Called only after this class's ports, precondition and rule exist.
        super.createPorts();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected AbstractLoopOperator.LoopArguments<Attribute> prepareArguments(final boolean executeParallely)
            throws OperatorException {
        // Forced to true on every run before the subset is read, so the parameter reads as true
        // whatever the user set.
        setParameter("include_special_attributes", "true");
        // The clone decouples the loop's base copy from the object on the input port.
        originalExampleSet = exampleSetInput.getData(ExampleSet.class).clone();

        // An example set with zero attributes is rejected before any selection is tried.
        if (originalExampleSet.getAttributes().size() == 0) {
            throw new UserError(this, 106);
        }

        // Check for label attributes assuring only one is selected
        final boolean onlyWarn = Tools.booleanValue(ParameterService.getParameterValue("solrevex.general.capabilities.warn"),
                true);

        // The global capabilities-warn setting, true when unset, decides whether an existing label
        // aborts the run or is only logged. The meta data check reports the same case as an error
        // either way.
        if (originalExampleSet.getAttributes().getLabel() != null) {
            UserError error = new UserError(this, "time_series_extension.special_role_not_allowed",
                    new Object[] { getOperatorClassName(), "label",
                            originalExampleSet.getAttributes().getLabel().getName() });
            if (!onlyWarn) {
                throw error;
            } else {
                logWarning(error.getMessage());
            }
        }

        // Subclasses override this selection; the horizon learner also records its horizon order
        // here as a side effect.
        Set<Attribute> selectedLabelAttributes = getSelectedLabelAttributes(originalExampleSet);
        if (selectedLabelAttributes.isEmpty()) {
            throw new UserError(this, getSelectionIsEmptyErrorKey());
        }

        // Hook for subclasses, called once with the base clone and the final selection before the
        // iteration list is built.
        additionalPrepareArguments(originalExampleSet, selectedLabelAttributes, onlyWarn);

        // The list keeps the set's iteration order, and setMacros indexes into it. Example: a
        // selection {temp, load} gives [temp, load], 2 iterations, and iteration 1 handles load.
        LoopArguments<Attribute> arguments = new LoopArguments<Attribute>();
        arguments.setDataForIteration(new ArrayList<Attribute>(selectedLabelAttributes));
        arguments.setNumberOfIterations(selectedLabelAttributes.size());
        return arguments;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void setMacros(final AbstractLoopOperator.LoopArguments<Attribute> arguments,
            final MacroHandler macroHandler, final int iteration) throws OperatorException {
        // With add_macros on, the name macro receives the attribute name and the type macro its
        // value type name, which is looked up in Ontology.VALUE_TYPE_NAMES by the attribute's
        // value type index. The macro names come from the overridable parameter keys.
        if (getParameterAsBoolean(PARAMETER_ADD_MACROS)) {
            Attribute labelAttribute = arguments.getDataForIteration().get(iteration);
            macroHandler.addMacro(getParameterAsString(getMacroNameParameter()), labelAttribute.getName());
            macroHandler.addMacro(getParameterAsString(getMacroTypeParameter()),
                    Ontology.VALUE_TYPE_NAMES[labelAttribute.getValueType()]);
        }
    }

    /**
     * Each iteration gets a fresh clone of originalExampleSet with its attribute as label,
     * delivered to the given operator's inner port before the superclass prepares the run.
     */
    @Override
    protected void prepareSingleRun(final Attribute dataForIteration, final AbstractLoopOperator<Attribute> operator)
            throws OperatorException {
        ((AbstractMultiLabelOperator) operator).prepareExampleSet(dataForIteration,
                originalExampleSet.clone());
        super.prepareSingleRun(dataForIteration, operator);
    }

    @Override
    protected void processSingleRun(final Attribute dataForIteration, final List<IOObject> results,
            final boolean reuseResults, final AbstractLoopOperator<Attribute> operator) throws OperatorException {

        // The subclass hook sees the iteration's attribute before the superclass stores the inner
        // results.
        collectIterationResults(dataForIteration, (AbstractMultiLabelOperator) operator);
        super.processSingleRun(dataForIteration, results, reuseResults, operator);

    }

    /**
     * Returns false, so results are never reused across iterations; each iteration runs with a
     * different label attribute.
     */
    @Override
    protected boolean canReuseResults() {
        return false;
    }

    /**
     * Order: the subclass's leading types, then the subset selector's (only if useSubsetSelector),
     * then add_macros and the two macro name parameters, then the superclass's.
     */
    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = new ArrayList<>(getParameterTypesBefore());

        // attribute subset selector
        if (useSubsetSelector) {
            types.addAll(attributeSubsetSelector.getParameterTypes());
        }

        types.add(new ParameterTypeBoolean(PARAMETER_ADD_MACROS,
                "If selected macros containing the name and the value type of the current label attribute are added in"
                        + " each iteration of the subprocess.",
                false, true));

        ParameterType type = new ParameterTypeString(getMacroNameParameter(),
                "Name of the macro holding the current label attribute name.", getMacroNameParameterDefaultValue(),
                true);
        // A single condition serves both macro name parameters; it ties each of them to add_macros
        // being true.
        ParameterCondition addMacrosCondition = new BooleanParameterCondition(this, PARAMETER_ADD_MACROS, false, true);
        type.registerDependencyCondition(addMacrosCondition);
        types.add(type);

        type = new ParameterTypeString(getMacroTypeParameter(),
                "Name of the macro holding the current label attribute type.", getMacroTypeParameterDefaultValue(),
                true);
        type.registerDependencyCondition(addMacrosCondition);
        types.add(type);

        types.addAll(super.getParameterTypes());
        return types;
    }

    /**
     * Extendable list type parameters to add before auto detect and macros parameters.
     */
    protected List<ParameterType> getParameterTypesBefore() {
        // Returns an empty list by default; the horizon evaluator puts its role selector
        // parameters here.
        return new ArrayList<>();
    }

    /**
     * Meta data counterpart of getSelectedLabelAttributes; both the precondition and the
     * pass-through rule use it.
     */
    protected Collection<AttributeMetaData> getSelectedLabelAttributesMetaData(
            ExampleSetMetaData unmodifiedMetaData) {
        return attributeSubsetSelector.getMetaDataSubset(unmodifiedMetaData, false).getAllAttributes();
    }

    /**
     * Sets the first selected attribute as label in the given meta data.
     *
     * This method is invoked by the pass through rule added in createPorts().
     *
     * @param unmodifiedMetaData
     *            the meta data of the input example set
     * @return ExampleSetMetaData
     */
    protected MetaData modifyExampleSetMetaData(ExampleSetMetaData unmodifiedMetaData) {
        // Example: if the selection yields [temp, load], temp becomes the label in the returned
        // meta data. With an empty selection the meta data is returned as given.
        Collection<? extends AttributeMetaData> selectedEMDColl = getSelectedLabelAttributesMetaData(
                unmodifiedMetaData);

        if (!selectedEMDColl.isEmpty()) {
            unmodifiedMetaData = MultiLabelHelper.setLabelMetaData(selectedEMDColl.toArray(new AttributeMetaData[1])[0],
                    unmodifiedMetaData);
        }
        return unmodifiedMetaData;
    }

    /**
     * Run-time selection on the cloned example set; its result fixes the iteration count.
     */
    protected Set<Attribute> getSelectedLabelAttributes(final ExampleSet exampleSet) throws OperatorException {
        return attributeSubsetSelector.getAttributeSubset(exampleSet, false, true);
    }

    /**
     * The method defined to add some initial attribute manipulations, if necessary
     *
     * This method is called just after fetching the selected label attributes for the first time.
     */
    protected void additionalPrepareArguments(ExampleSet exampleSet, Set<Attribute> selectedLabelAttributes,
            boolean onlyWarn) throws OperatorException {
    }

    /**
     * Sets the current attribute as label and delivers the example set to the inner process before it starts
     * executing.
     *
     * @param att
     *            the current parameter attribute at iteration.
     * @param exampleSet
     *            the original example set cloned for writing security.
     * @throws UserError
     */
    protected void prepareExampleSet(final Attribute att, ExampleSet exampleSet) throws UserError {
        // The helper's result is what gets delivered; the caller's clone is only the source.
        exampleSet = MultiLabelHelper.setLabel(this, att.getName(), exampleSet);
        innerExampleSource.deliver(exampleSet);
    }

    /**
     * This method is called when inner process finishes execution and returns results.
     */
    protected void collectIterationResults(final Attribute att, AbstractMultiLabelOperator operator)
            throws OperatorException {
    }

    /**
     * Name of the one subprocess, passed to the super constructor.
     */
    protected static String getSubprocessName() {
        return "Multi Label";
    }

    /**
     * Subclasses implement this method to name the example set output port for the inner process.
     *
     * @return the name of the example set inner port.
     */
    protected abstract String getInnerPortName();

    /**
     * Subclasses implement this method to name the example set input port of the operator.
     *
     * @return the name of the example set input port.
     */
    protected abstract String getInputPortName();

    /**
     * The four key getters below and the two macro default getters let the horizon subclasses
     * rename keys and macros without touching the loop logic.
     */
    protected String getSelectionIsEmptyMetaDataErrorKey() {
        return ATTRIBUTE_SELECTION_IS_EMPTY_METADATA_ERROR_KEY;
    }

    protected String getSelectionIsEmptyErrorKey() {
        return ATTRIBUTE_SELECTION_IS_EMPTY_ERROR_KEY;
    }

    protected String getMacroNameParameter() {
        return PARAMETER_CURRENT_LABEL_NAME_MACRO;
    }

    protected String getMacroTypeParameter() {
        return PARAMETER_CURRENT_LABEL_TYPE_MACRO;
    }

    protected String getMacroNameParameterDefaultValue() {
        return PARAMETER_CURRENT_LABEL_NAME_MACRO_DEFAULT;
    }

    protected String getMacroTypeParameterDefaultValue() {
        return PARAMETER_CURRENT_LABEL_TYPE_MACRO_DEFAULT;
    }
}
