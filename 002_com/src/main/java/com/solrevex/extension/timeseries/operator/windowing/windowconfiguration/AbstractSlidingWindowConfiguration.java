package com.solrevex.extension.timeseries.operator.windowing.windowconfiguration;

import com.solrevex.extension.timeseries.operator.helper.WindowingHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongTupelParameterException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.parameter.conditions.OrParameterCondition;
import com.solrevex.parameter.conditions.ParameterCondition;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.window.factory.WindowFactory;

import java.util.Collection;
import java.util.List;

/**
 * This abstract class is used for all operators that calculate sliding windows. It creates all basic
 * parameters. Not all operators use all of these parameters.
 *
 * @param <I>
 *            The class of the index.
 * @param <U>
 *              The class of the unit parameter, e.g. {@link Integer}
 */
public abstract class AbstractSlidingWindowConfiguration<I, U> extends AbstractWindowConfiguration {


    /**
     * The key for the parameter including the size of the windows.
     */
    public final String PARAMETER_WINDOW_SIZE;

    /**
     * The key for the parameter including the step size between the windows.
     */
    public final String PARAMETER_STEP_SIZE;

    /**
     * The key for the parameter including the size of the horizon.
     */
    public final String PARAMETER_HORIZON_SIZE;

    /**
     * The key for the parameter including the offset between windows and horizons.
     */
    public final String PARAMETER_HORIZON_OFFSET;

    /**
     * The key for the parameter including the custom start point of the series.
     */
    public final String PARAMETER_CUSTOM_START_POINT;

    /**
     * The key for the parameter including the custom end point of the series.
     */
    public final String PARAMETER_CUSTOM_END_POINT;

    /**
     * The window size of the current training set.
     */
    protected U windowSize;

    /**
     * The step size between the first observations of two consecutive windows of the current
     * training set.
     */
    protected U stepSize;

    /**
     * The width of the horizon of the current training set.
     */
    protected U horizonWidth;

    /**
     * The offset between the windows and their corresponding horizons of the current training set.
     */
    protected U horizonOffset;

    /**
     * The definition of the start point of the training windows, set by {@link #update}.
     */
    protected WindowFactory.WindowStartEndPointDefinition windowDefinition;

    /**
     * The value of the custom start or end point, if defined by the window definition given to
     * {@link #update}.
     */
    protected I startEndPoint;

    /**
     * The constructor for an {@link AbstractSlidingWindowConfiguration}. Creates all parameter names
     * using the given parameters.
     *
     * @param operator
     *         The operator this parameter object is created for.
     * @param renameWindowingParameters
     *         Indictes, if the parameter of all window parameter have to be changed.
     */
    public AbstractSlidingWindowConfiguration(Operator operator, boolean renameWindowingParameters) {
        // The operator must be stored first, because parameter conditions created later are built
        // against it.
        super(operator);
        // These abstract getters run inside the super constructor chain, before any field
        // initializer of the subclass has run. Overrides must therefore derive the key from the
        // rename flag alone and not from subclass instance fields.
        PARAMETER_WINDOW_SIZE = getWindowSizeParameter(renameWindowingParameters);
        PARAMETER_HORIZON_SIZE = getHorizonSizeParameter(renameWindowingParameters);
        PARAMETER_HORIZON_OFFSET = getHorizonOffsetParameter(renameWindowingParameters);
        PARAMETER_STEP_SIZE = getStepSizeParameter(renameWindowingParameters);
        PARAMETER_CUSTOM_START_POINT = getCustomStartPointParameter(renameWindowingParameters);
        PARAMETER_CUSTOM_END_POINT = getCustomEndPointParameter(renameWindowingParameters);
    }

    /**
     * Creates the window size, step size, horizon width and horizon offset. HandlesNoOverlapping.
     *
     * @param createLabels
     *         Indicates, whether labels should be created.
     * @param noOverlapping
     *         Indicated, whether no overlapping is selected by the user.
     * @param addHorizonOffsetParameter
     *         Indicated, whether an additional horizon offset parameter is available.
     * @param windowDefinition
     *         Defines which start and end point of the windows is used.
     * @throws UndefinedParameterError
     *         Thrown if a parameter value cannot be retrieved from the operator.
     * @throws NoOverlappingNeedsSameUnitException
     *         Thrown if no overlapping is selected for different units and therefore step size
     *         cannot be derived.
     * @throws WrongTupelParameterException
     *         Thrown if a tuple parameter is set wrong.
     */
    @Override
    public void update(boolean createLabels, boolean noOverlapping, boolean addHorizonOffsetParameter, WindowFactory.WindowStartEndPointDefinition windowDefinition) throws UndefinedParameterError, NoOverlappingNeedsSameUnitException, WrongTupelParameterException {
        // Window size is read on every call, whatever the other flags are; only the horizon and
        // step values depend on createLabels and noOverlapping.
        this.windowSize = getParameterValue(PARAMETER_WINDOW_SIZE);
        if (createLabels) {
            horizonWidth = getParameterValue(PARAMETER_HORIZON_SIZE);
            if (addHorizonOffsetParameter) {
                horizonOffset = getParameterValue(PARAMETER_HORIZON_OFFSET);
            } else {
                // The horizon offset parameter is not offered for this operator, so the offset is
                // fixed at zero.
                horizonOffset = getZeroValue();
            }
        } else {
            // Without labels, the horizon width and offset are zero rather than left from an
            // earlier call. Subclasses can then sum all four values without null checks.
            horizonWidth = getZeroValue();
            horizonOffset = getZeroValue();
        }
        // This must run after the horizon values are set, because the derived step size is
        // computed from them. When noOverlapping is true, the step size parameter is never read.
        if (noOverlapping) {
            stepSize = getStepSizeFromValues(createLabels, windowSize, horizonWidth, horizonOffset);
        } else {
            stepSize = getParameterValue(PARAMETER_STEP_SIZE);
        }
        this.windowDefinition = windowDefinition;
        // startEndPoint is assigned only for CUSTOM_START and CUSTOM_END. For any other definition
        // it keeps the value from an earlier update call.
        if (windowDefinition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_START) {
            startEndPoint = getStartEndPointParameterValue(PARAMETER_CUSTOM_START_POINT);
        } else if (windowDefinition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_END) {
            startEndPoint = getStartEndPointParameterValue(PARAMETER_CUSTOM_END_POINT);
        }

    }

    /**
     * Creates the window parameter. Depends on expert settings and the selected unit method.
     *
     * @param types
     *         The current list of {@link ParameterType} objects.
     * @param expertSettingsCond
     *         The condition for the expert settings.
     * @param unitMethodKey
     *         The key of the attribute that defines the unit of the window.
     * @param unitMethod
     *         The {@link WindowingHelper.UnitMethod} the parameter should be dependent on.
     * @param windowDefinitionKey
     *         The key of the parameter that defines the window definition.
     * @return The list of {@link ParameterType}s is returned.
     */
    @Override
    public List<ParameterType> getTrainingWindowParameter(List<ParameterType> types, BooleanParameterCondition expertSettingsCond, String unitMethodKey, WindowingHelper.UnitMethod unitMethod, String windowDefinitionKey) {
        // The start and end point types are added before the window size, so they come first in
        // the parameter list the user sees.
        types.addAll(createStartEndPointParameterTypes(PARAMETER_CUSTOM_START_POINT, PARAMETER_CUSTOM_END_POINT, expertSettingsCond, unitMethodKey, unitMethod, windowDefinitionKey));
        ParameterType type = createUnitParameterType(PARAMETER_WINDOW_SIZE, getWindowSizeParamDescr());
        // The window size is shown only while the unit method parameter equals this
        // configuration's unit method string. Other unit methods' configurations can therefore add
        // their own window size parameters to the same list.
        type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
        types.add(type);
        return types;
    }

    /**
     * Creates the step size parameter. Depends on expert settings, if step size should be equal to
     * window plus horizon size and the selected unit method.
     *
     * @param types
     *         The current list of {@link ParameterType} objects.
     * @param expertSettingsCond
     *         The condition for the expert settings.
     * @param noOverlappingKey
     *         The key of the parameter defining whether no overlapping is selected.
     * @param unitMethodKey
     *         The key of the attribute that defines the unit of the window.
     * @param unitMethod
     *         The {@link WindowingHelper.UnitMethod} the parameter should be dependent on.
     * @return The list of {@link ParameterType} object is returned.
     */
    @Override
    public List<ParameterType> getTrainingWindowParameterAfterNoOverlapp(List<ParameterType> types, BooleanParameterCondition expertSettingsCond, String noOverlappingKey, String unitMethodKey, WindowingHelper.UnitMethod unitMethod) {
        ParameterType type = createUnitParameterType(PARAMETER_STEP_SIZE, getStepSizeParamDescr());
        // Visible when either expert_settings is false or the no-overlapping parameter is false.
        // It is hidden only when both are true, which is the case where update derives the step
        // size instead of reading it. The hard-coded key expert_settings must match the key the
        // operator uses.
        type.registerDependencyCondition(new OrParameterCondition(operator, false, new BooleanParameterCondition(operator, "expert_settings", false, false), new BooleanParameterCondition(operator, noOverlappingKey, false, false)));
        // Each registered condition must hold for the parameter to be shown. So the step size also
        // appears only while the unit method parameter has this configuration's unit method.
        type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
        types.add(type);
        return types;
    }

    /**
     * Creates the horizon width and horizon offset parameter. Depends on the labeling capabilities
     * of the corresponding operator, expert settings, the selected unit method and if an additional
     * horizon offset parameter should be addded.
     *
     * @param types
     *         The current list of {@link ParameterType} objects.
     * @param expertSettingsCond
     *         The condition for the expert settings.
     * @param mandatoryHorizon
     *         Indicates, if labeling is mandatory for the corresponding operator.
     * @param addHorizonOffsetParameter
     *         Indicates if an additional horizon offset parameter should be created.
     * @param createLabelsParameterKey
     *         The key of the parameter indicating whether labels should be created.
     * @param unitMethodKey
     *         The key of the attribute that defines the unit of the window.
     * @param unitMethod
     *         The {@link WindowingHelper.UnitMethod} the parameter should be dependent on.
     * @return The list of {@link ParameterType} object is returned.
     */
    @Override
    public List<ParameterType> getHorizonWindowParameterTypes(List<ParameterType> types, BooleanParameterCondition expertSettingsCond, boolean mandatoryHorizon, boolean addHorizonOffsetParameter, String createLabelsParameterKey, String unitMethodKey, WindowingHelper.UnitMethod unitMethod) {

        ParameterType type = createUnitParameterType(PARAMETER_HORIZON_SIZE, getHorizonSizeParamDescr());
        // When labeling is mandatory, the horizon size does not depend on the create-labels
        // parameter and is always shown for this unit method.
        if (!mandatoryHorizon) {
            type.registerDependencyCondition(new BooleanParameterCondition(operator, createLabelsParameterKey, false, true));
        }
        type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
        types.add(type);

        if (addHorizonOffsetParameter) {
            // The same local variable is reused, because the horizon size type has already been
            // added to the list.
            type = createUnitParameterType(PARAMETER_HORIZON_OFFSET, getHorizonOffsetParamDescr());
            if (!mandatoryHorizon) {
                type.registerDependencyCondition(new BooleanParameterCondition(operator, createLabelsParameterKey, false, true));
            }
            // Unlike the horizon size, the offset also requires the expert settings condition.
            // With expert settings off it stays hidden, although update still reads it when
            // addHorizonOffsetParameter and createLabels are set.
            type.registerDependencyCondition(expertSettingsCond);
            type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
            types.add(type);
        }

        return types;
    }

    /**
     * Handles an illegal argument exception thrown when a wrong parameter setting leads to creation
     * of wrong windows.
     *
     * @param exception
     *         The thrown {@link IllegalArgumentException}.
     * @param timeSeriesNames
     *         The string describing the time series names of the series for which windows were
     *         created.
     * @param inputISeries
     *         The series the windows were created for.
     * @param createLabels
     *         Indicates if labels should be created.
     * @param mandatoryHorizon
     *         Indicates, if labeling was mandatory for the corresponding operator.
     * @return An {@link UserError} is returned.
     */
    @Override
    public UserError handleWrongParameterValueException(IllegalArgumentException exception, String timeSeriesNames, ISeries<?, ?> inputISeries, boolean createLabels, boolean mandatoryHorizon) {
        StringBuilder userErrorString3Builder = new StringBuilder("Length of series is: ");
        // Without a series, no length is appended and the message reads "Length of series is: ,
        // sum ...".
        if (inputISeries != null) {
            userErrorString3Builder.append(inputISeries.getLength());
        }
        // Parameter keys are shown with underscores turned into spaces, e.g. a key window_size
        // appears as "window size".
        userErrorString3Builder.append(", sum of window parameters ( ").append(PARAMETER_WINDOW_SIZE.replace("_", " "));
        if (createLabels) {
            userErrorString3Builder.append(" + ").append(PARAMETER_HORIZON_SIZE.replace("_", " "));
            // The offset term is listed only for operators where labeling is optional. The text
            // must match what getSumOfWindowParamString actually sums.
            if (!mandatoryHorizon) {
                userErrorString3Builder.append(" + ").append(PARAMETER_HORIZON_OFFSET.replace("_", " "));
            }
        }
        // The subclass supplies the sum text, so the listed names and the shown total come from
        // different methods and have to be kept consistent.
        userErrorString3Builder.append(" ) is: ").append(getSumOfWindowParamString());
        // Every IllegalArgumentException is reported as the sum of window parameters exceeding the
        // series length.
        return new UserError(operator, "time_series_extension.parameter.parameter_combination_not_allowed", "for the window creation", "Sum of windowing parameters is larger than length of series.", userErrorString3Builder.toString());
    }

    /**
     * This method must return the key of the parameter defining the windows size.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getWindowSizeParameter(boolean rename);

    /**
     * This method must return the key of the parameter defining the horizon size.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getHorizonSizeParameter(boolean rename);

    /**
     * This method must return the key of the parameter defining the horizon offset.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getHorizonOffsetParameter(boolean rename);

    /**
     * This method must return the key of the parameter defining the step size.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getStepSizeParameter(boolean rename);

    /**
     * This method must return the key of the parameter defining the custom start point.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getCustomStartPointParameter(boolean rename);

    /**
     * This method must return the key of the parameter defining the custom end point.
     *
     * @param rename
     *         Indicates, if the parameter must be renamed.
     * @return The parameter key is returned as a string.
     */
    protected abstract String getCustomEndPointParameter(boolean rename);

    /**
     * This method derives the step size from the given window size, horizon width and horizon
     * offset. If labels should not be created, the horizon width is not relevant.
     *
     * @param createLabels
     *         Indicated whether labels should be created.
     * @param windowSize
     *         The width of the window different from the step size.
     * @param horizonWidth
     *         The width of the horizon.
     * @param horizonOffset
     *         The offset of the horizon.
     * @return The derived step size is returned.
     * @throws NoOverlappingNeedsSameUnitException
     *         If units are different, the no overlapping option cannot be used.
     */
    protected abstract U getStepSizeFromValues(boolean createLabels, U windowSize, U horizonWidth, U horizonOffset) throws NoOverlappingNeedsSameUnitException;


    /**
     * Returns the zero value for the generic type U.
     *
     * @return The zero value of U is returned.
     */
    protected abstract U getZeroValue();

    /**
     * This method must return the value of the specified parameter. The parameter must not be set
     * to neither null nor "".
     *
     * @param parameterKey
     *         The key of the parameter of interest.
     * @return The value of the parameter is returned.
     * @throws UndefinedParameterError
     *         Thrown, if the parameter is not set, set to null or "".
     * @throws WrongTupelParameterException
     *         Thrown, if the parameter is set incorrectly.
     */
    protected abstract U getParameterValue(String parameterKey) throws UndefinedParameterError, WrongTupelParameterException;

    /**
     * This method must return the value of the specified parameter. The parameter must not be set
     * to neither null nor "".
     *
     * @param parameterKey
     *         The key of the parameter of interest.
     * @return The value of the parameter is returned.
     * @throws UndefinedParameterError
     *         Thrown, if the parameter is not set, set to null or "".
     */
    protected abstract I getStartEndPointParameterValue(String parameterKey) throws UndefinedParameterError;

    /**
     * This method must create a {@link ParameterType} with the specified keys. If the key should be
     * used for unspecified unit, the given key should be set. If it should be used for a specified
     * unit, method should append the name of the unit of the sliding window.
     *
     * @param parameterKey
     *         The unit key given to the method.
     * @param description
     *         The description of the parameter.
     * @return The newly created {@link ParameterType} is returned.
     */
    protected abstract ParameterType createUnitParameterType(String parameterKey, String description);

    /**
     * This method must create all parameter types, which are necessary for defining the start and
     * end point of the series.
     *
     * @param customStartPointParameterKey
     *         The key of the parameter defining the custom start point.
     * @param customEndPointParameterKey
     *         The key of the parameter defining the custom end point.
     * @param expertSettingsCond
     *         The condition for the expert settings.
     * @param unitMethodKey
     *         The key of the attribute that defines the unit of the window.
     * @param unitMethod
     *         The {@link WindowingHelper.UnitMethod} the parameter should be dependent on.
     * @param windowDefinitionKey
     *         The key of the parameter that defines the window definition.
     * @return A collection including all created {@link ParameterType}s.
     */
    protected abstract Collection<ParameterType> createStartEndPointParameterTypes(String customStartPointParameterKey, String customEndPointParameterKey, BooleanParameterCondition expertSettingsCond, String unitMethodKey, WindowingHelper.UnitMethod unitMethod, String windowDefinitionKey);

    /**
     * This method should just return the description of the window size parameter. May be
     * overriden. Otherwise, a default parameter description is returned.
     *
     * @return The description of the window size parameter is returned.
     */
    protected String getWindowSizeParamDescr() {
        return "The size of the window.";
    }

    /**
     * This method should just return the description of the step size parameter. May be
     * overriden. Otherwise, a default parameter description is returned.
     *
     * @return The description of the step size parameter is returned.
     */
    protected String getStepSizeParamDescr() {
        return "The step size between the first values of two consecutive windows.";
    }

    /**
     * This method should just return the description of the horizon size parameter. May be
     * overriden. Otherwise, a default parameter description is returned.
     *
     * @return The description of the horizon size parameter is returned.
     */
    protected String getHorizonSizeParamDescr() {
        return "The size of the horizon window.";
    }

    /**
     * This method should just return the description of the horizon offset parameter. May be
     * overriden. Otherwise, a default parameter description is returned.
     *
     * @return The description of the horizon offset parameter is returned.
     */
    protected String getHorizonOffsetParamDescr() {
        return "The offset between the windows and their corresponding horizons.";
    }

    /**
     * This method must just return a string describing all parameters that should contribute to the
     * sum of all window parameters for error description.
     *
     * @return The string describing all parameters is returned.
     */
    protected abstract String getSumOfWindowParamString();
}
