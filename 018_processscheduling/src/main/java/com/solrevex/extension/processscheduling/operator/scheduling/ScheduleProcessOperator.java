/*
 * Operator that submits a process stored in a repository to the process scheduler and passes its
 * own inputs through unchanged. `getParameterTypes` declares the process location, lists of input
 * and output locations, macros, a queue and a schedule mode. Dependency conditions on the mode
 * show the run date, the offset and unit, or the cron fields. `performAdditionalChecks` reports
 * setup errors and ignores lookup failures. `doWork` re-checks the location, builds a
 * `ProcessSchedulerConfig` with `createProcessSchedulerConfig`, submits it with the process's
 * repository accessor and logs the first run time. It then forwards data over the dummy "through"
 * ports. Loading the class runs the plugin's jar verification.
 */
package com.solrevex.extension.processscheduling.operator.scheduling;

import com.solrevex.ProcessContext;
import com.solrevex.extension.processscheduling.PluginInitProcessScheduling;
import com.solrevex.extension.processscheduling.parameter.ParameterTypeProcessExecutionQueue;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerConfig;
import com.solrevex.extension.remote.repository.remote.ProcessSchedulerFactory;
import com.solrevex.extension.remote.repository.remote.SchedulerResponse;
import com.solrevex.extension.remote.repository.remote.SchedulingException;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.SimpleProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.DummyPortPairExtender;
import com.solrevex.operator.ports.PortPairExtender;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeCronExpression;
import com.solrevex.parameter.ParameterTypeDate;
import com.solrevex.parameter.ParameterTypeEnumeration;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeProcessLocation;
import com.solrevex.parameter.ParameterTypeRepositoryLocation;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.tools.container.Pair;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * This operator schedules the execution of the given process located in a remote or versioned
 * repository.
 * <p>
 * ({@link #PARAMETER_PROCESS_LOCATION} The repository location the process is located at that
 * should be scheduled.
 * <p>
 * ({@link #PARAMETER_SCHEDULE_MODE} The mode in which the process should be scheduled. "now" - the
 * process will be scheduled for immediate execution. "once" - the process will be scheduled at the
 * date selected at {@link ScheduleProcessOperator#NOW_DATE}. "offset" - the process will be
 * scheduled after a given amount of time specified at {@link ScheduleProcessOperator#PARAMETER_OFFSET}
 * in units specified by {@link ScheduleProcessOperator#PARAMETER_TIME_UNIT}. "cron schedule" - the
 * schedule will be modeled by the given cron expression with an optional start and end date bound.
 * <p>
 * ({@link ScheduleProcessOperator#NOW_DATE} used for scheduling at a certain moment in time.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_OFFSET} used for scheduling after a given amount of
 * time.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_TIME_UNIT} used for interpreting the offset.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_CRON_EXPRESSION} used for setting the schedule as a
 * cron expression.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_SELECT_START} if true the user can specify a
 * {@link ScheduleProcessOperator#PARAMETER_START_DATE} as a starting date for schedule defined by
 * the cron expression.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_START_DATE} can be used to specify a time the cron
 * expression should start executing from.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_SELECT_END} if true the user can specify a
 * {@link ScheduleProcessOperator#PARAMETER_END_DATE} as an end date for schedule defined by the
 * cron expression.
 * <p>
 * ({@link ScheduleProcessOperator#PARAMETER_END_DATE} can be used to specify a time the cron
 * expression should stop executing at.
 * <p>
 * ({@link #PARAMETER_MACROS} Used for setting process macros.
 * <p>
 * ({@link #PARAMETER_MACRO_NAME} The name of the macro.
 * <p>
 * ({@link #PARAMETER_MACRO_VALUE} The value of the macro.
 */
public class ScheduleProcessOperator extends Operator {


    /**
     * Static block to ensure running the init of the plugin
     */
    static {
        // Calling into the init class also initialises it, and a verification failure escapes as a
        // `RuntimeException`, so this operator class cannot load.
        PluginInitProcessScheduling.verifyInstallation();
    }

    public static final String PARAMETER_PROCESS_LOCATION = "process_location";
    public static final String PARAMETER_EXECUTION_QUEUE_NAME = "execution_queue";
    public static final String PARAMETER_SCHEDULE_MODE = "schedule_mode";
    public static final String NOW = "now";
    public static final String ONCE = "once";
    public static final String CRON_SCHEDULE = "cron schedule";
    public static final String OFFSET = "offset";
    /**
     * Order must match the `*_INDEX` constants below. The dependency conditions and the category
     * default select modes by index, while `createProcessSchedulerConfig` switches on these string
     * values.
     */
    final static String[] SCHEDULE_MODES = new String[]{NOW, ONCE, OFFSET, CRON_SCHEDULE};
    public static final int NOW_INDEX = 0;
    public static final int ONCE_INDEX = 1;
    public static final int OFFSET_INDEX = 2;
    public static final int CRON_SCHEDULE_INDEX = 3;
    /**
     * Key of the single run date read only in the `ONCE` mode.
     */
    public static final String NOW_DATE = "date";
    public static final String PARAMETER_CRON_EXPRESSION = "expression";
    public static final String PARAMETER_SELECT_START = "set_start_date";
    public static final String PARAMETER_START_DATE = "start_date";
    public static final String PARAMETER_SELECT_END = "set_end_date";
    public static final String PARAMETER_END_DATE = "end_date";
    public static final String PARAMETER_MACROS = "macros";
    public static final String PARAMETER_MACRO_NAME = "macro_name";
    public static final String PARAMETER_MACRO_VALUE = "macro_value";
    public static final String PARAMETER_FORWARD_MACROS = "forward_macros";
    public static final String PARAMETER_PROCESS_INPUT = "process_input";
    public static final String PARAMETER_INPUT_LOCATION = "input_location";
    public static final String PARAMETER_PROCESS_OUTPUT = "process_output";
    public static final String PARAMETER_OUTPUT_LOCATION = "output_location";
    /**
     * Same text as the `OFFSET` mode value, but used as a parameter key. `getParameterTypes`
     * creates this parameter with the literal "offset", so the constant and that literal must stay
     * equal.
     */
    public static final String PARAMETER_OFFSET = "offset";
    public static final String PARAMETER_TIME_UNIT = "time_unit";
    public static final String SECONDS = "seconds";
    public static final String MINUTES = "minutes";
    public static final String HOURS = "hours";
    public static final String DAYS = "days";
    /**
     * Order must match the `*_INDEX` constants. `SECONDS_INDEX` is the category default.
     */
    final static String[] TIME_UNITS = new String[]{SECONDS, MINUTES, HOURS, DAYS};
    public static final int SECONDS_INDEX = 0;
    public static final int MINUTES_INDEX = 1;
    public static final int HOURS_INDEX = 2;
    public static final int DAYS_INDEX = 3;

    /**
     * Port pairs named "through". Together with the pass-through rule and `passDataThrough`, they
     * forward the operator's inputs to its outputs unchanged, so the operator can sit inside a
     * chain.
     */
    private PortPairExtender dummyPorts = new DummyPortPairExtender("through", getInputPorts(), getOutputPorts());

    /**
     * Cache where null means unknown. The parameter observer registered in the constructor resets
     * it to null on every parameter change.
     */
    private Boolean isProcessEntry = null;

    public ScheduleProcessOperator(OperatorDescription description) {
        super(description);
        // The extender is started before its pass-through rule is added to the transformer, so the
        // rule is built from an extender that is already running.
        dummyPorts.start();
        getTransformer().addRule(dummyPorts.makePassThroughRule());
        // Fires on any parameter change, whichever parameter it is, and drops the cached value.
        getParameters().addObserver((ob, a) -> {
            isProcessEntry = null;
        }, false);

    }

    /**
     * Setup-time validation. The branches are chained with else-if, so at most one error is added
     * per call. The date order is only checked once the repository type is valid and the location
     * resolves to data.
     */
    @Override
    protected void performAdditionalChecks() {


        // `RepositoryException` and `UserError` from any step here are ignored. `doWork` checks
        // the location again at run time and reports the failure there.
        try {
            RepositoryLocation repositoryLocation = getParameterAsRepositoryLocationData(ScheduleProcessOperator.PARAMETER_PROCESS_LOCATION, ProcessEntry.class);
            if (repositoryLocation != null) {
                Repository repository = repositoryLocation.getRepository();
                // Accepts only remote repositories and versioned adapters, matching the two
                // sources the queue editor can ask for names.
                if (!(repository instanceof RemoteRepository) && !(repository instanceof VersionedRepositoryAdapter)) {
                    addError(new SimpleProcessSetupError(ProcessSetupError.Severity.ERROR, getPortOwner(), "no_remote_process", new Object[]{repository.getName()}));
                } else if (repositoryLocation.locateData() == null) {
                    addError(new SimpleProcessSetupError(ProcessSetupError.Severity.ERROR, getPortOwner(), "no_process_selected", new Object[]{repositoryLocation.getName()}));
                } else if (getParameterAsBoolean(PARAMETER_SELECT_START) && getParameterAsBoolean(PARAMETER_SELECT_END)) {
                    Date start = ParameterTypeDate.getParameterAsDate(PARAMETER_START_DATE, this);
                    Date end = ParameterTypeDate.getParameterAsDate(PARAMETER_END_DATE, this);
                    // Equal dates pass, because `before` is strict. An end date one day before the
                    // start adds `end_date_before_start_date`.
                    if (end.before(start)) {
                        addError(new SimpleProcessSetupError(ProcessSetupError.Severity.ERROR, getPortOwner(), "end_date_before_start_date", new Object[]{end, start}));
                    }
                }
            }
        } catch (RepositoryException | UserError e) {
            // ignore
        }
    }

    @Override
    public void doWork() throws OperatorException {

        // check repository location
        RepositoryLocation repositoryLocation = getParameterAsRepositoryLocationData(PARAMETER_PROCESS_LOCATION, ProcessEntry.class);
        Repository repo;
        try {
            // Confirms the location points at existing data before anything is sent to the
            // scheduler. `repo` is kept so the failure message below can depend on the repository
            // type.
            if (repositoryLocation.locateData() == null) {
                throw new UserError(this, "no_process_selected", new Object[]{repositoryLocation.getPath()});
            } else {
                repo = repositoryLocation.getRepository();
            }
        } catch (RepositoryException e) {
            // A lookup failure becomes a numbered `UserError` that carries the location text and
            // the cause.
            throw new UserError(this, 302, new Object[]{repositoryLocation.toString(), e});
        }

        // schedule the process with the config created from the parameters
        try {
            // `createProcessSchedulerConfig` runs first and can throw `OperatorException` or
            // `UserError` before any scheduling request is made.
            SchedulerResponse response = ProcessSchedulerFactory.getInstance().getProcessScheduler().scheduleProcess(
                    createProcessSchedulerConfig(),
                    getProcess().getRepositoryAccessor());
            Date runFirst = response.getFirstExecution();

            // The first execution time comes from the scheduler's response, not from the
            // operator's parameters.
            getLogger().log(Level.INFO, "Process scheduled. Will run first on " + runFirst);
        } catch (SchedulingException e) {
            // A specific message is chosen only when the repository is a `NewVersionedRepository`
            // and the scheduling failure was caused by a `RepositoryException`. Every other
            // failure gets the generic message.
            if (repo instanceof NewVersionedRepository && (e.getCause() instanceof RepositoryException)) {
                throw new UserError(this, "schedule_failed_versioned_repo_regular", new Object[]{repositoryLocation.toString(), e});
            } else {
                throw new UserError(this, "schedule_failed_other", new Object[]{repositoryLocation.toString(), e});
            }

        }
        // Runs only after scheduling succeeds, because any exception above leaves the method
        // first.
        dummyPorts.passDataThrough();

    }


    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = new LinkedList<ParameterType>();

        // Marked primary. `doWork` and the editor both read this location as a `ProcessEntry`.
        ParameterType locParam = new ParameterTypeProcessLocation(PARAMETER_PROCESS_LOCATION, "The process that should be scheduled.", true, false, false, false);
        locParam.setPrimary(true);
        types.add(locParam);

        //process input
        types.add(new ParameterTypeEnumeration(PARAMETER_PROCESS_INPUT, "Defines process inputs.",
                new ParameterTypeRepositoryLocation(PARAMETER_INPUT_LOCATION,
                        "Location of the process input.",
                        true,
                        false,
                        false,
                        false),
                true));


        //process output
        types.add(new ParameterTypeEnumeration(PARAMETER_PROCESS_OUTPUT, "Defines locations for storing process output.",
                new ParameterTypeRepositoryLocation(PARAMETER_OUTPUT_LOCATION,
                        "Location the process output should be stored at.",
                        true,
                        false,
                        false,
                        false),
                true));


        //macros
        types.add(new ParameterTypeList(PARAMETER_MACROS, "Defines macros for the process to schedule.",
                new ParameterTypeString(PARAMETER_MACRO_NAME, "The name of the macro.", false),
                new ParameterTypeString(PARAMETER_MACRO_VALUE, "The value of the macro.", false),
                true));

        // Defaults to false, so macros of the current context are forwarded only when this box is
        // checked.
        types.add(new ParameterTypeBoolean(PARAMETER_FORWARD_MACROS, "If checked, the macros defined in the " +
                "current context are forwarded to the process to schedule.", false, true));

        //process execution queue name
        types.add(new ParameterTypeProcessExecutionQueue(PARAMETER_EXECUTION_QUEUE_NAME,
                "The execution queue for the process to schedule",
                true,
                false));

        //scheduling mode
        types.add(new ParameterTypeCategory(PARAMETER_SCHEDULE_MODE,
                "Select the schedule mode", SCHEDULE_MODES,
                NOW_INDEX,
                false));

        //once
        ParameterTypeDate onceDate = new ParameterTypeDate(NOW_DATE,
                "The date the process should be run.",
                true,
                false);
        // The date field is shown only while the mode index equals `ONCE_INDEX`.
        onceDate.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{ONCE_INDEX}));
        types.add(onceDate);

        //offset
        ParameterTypeInt duration = new ParameterTypeInt("offset", "Offset to schedule the process with."
                , 1, Integer.MAX_VALUE, 10, false);
        duration.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{OFFSET_INDEX}));
        types.add(duration);

        ParameterTypeCategory timeUnits = new ParameterTypeCategory(PARAMETER_TIME_UNIT, "Time unit the offset should be interpreted as."
                , TIME_UNITS, SECONDS_INDEX, false);
        // The unit is shown under the same condition as the offset, so the two always appear
        // together.
        timeUnits.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{OFFSET_INDEX}));
        types.add(timeUnits);

        //cron expression
        ParameterTypeCronExpression cronParameter = new ParameterTypeCronExpression(PARAMETER_CRON_EXPRESSION,
                "The cron expression that should be used to schedule the process");
        // The cron expression is shown only in the cron schedule mode.
        cronParameter.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{CRON_SCHEDULE_INDEX}));
        types.add(cronParameter);

        //start date
        ParameterTypeBoolean selectStart = new ParameterTypeBoolean(PARAMETER_SELECT_START, "Set a start date for the cron schedule to start.",
                false,
                false);
        // The start toggle appears only in cron mode, and the start date depends on that toggle. A
        // start date can only be entered when both conditions hold.
        selectStart.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{CRON_SCHEDULE_INDEX}));
        types.add(selectStart);
        ParameterTypeDate startDate = new ParameterTypeDate(PARAMETER_START_DATE, "Date the cron schedule should start.",
                true,
                false);
        // Visible only while `set_start_date` is true.
        startDate.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_SELECT_START, true, true));
        types.add(startDate);

        //end date
        ParameterTypeBoolean selectEnd = new ParameterTypeBoolean(PARAMETER_SELECT_END, "Set a end date for the cron schedule to end.",
                false,
                false);
        // Mirrors the start toggle: visible only in cron mode.
        selectEnd.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SCHEDULE_MODE, SCHEDULE_MODES, true, new int[]{CRON_SCHEDULE_INDEX}));
        types.add(selectEnd);

        ParameterTypeDate endDate = new ParameterTypeDate(PARAMETER_END_DATE, "Date the cron schedule should end.",
                true,
                false);
        // Visible only while `set_end_date` is true.
        endDate.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_SELECT_END, true, true));
        types.add(endDate);

        return types;
    }


    /**
     * Creates the process scheduler config from this operators parameter
     *
     * @return the config as configured by this operators parameter
     * @throws OperatorException if the process scheduler config could not be created
     */
    public ProcessSchedulerConfig createProcessSchedulerConfig() throws OperatorException {

        // repository location of the process to schedule
        RepositoryLocation repositoryLocation = getParameterAsRepositoryLocationData(PARAMETER_PROCESS_LOCATION, ProcessEntry.class);


        // Read as a string, because the switch below compares against the mode names, not the
        // indexes.
        String scheduleMode = getParameterAsString(PARAMETER_SCHEDULE_MODE);
        // Left null when no queue is set, rather than passing an empty name.
        String queueName = isParameterSet(PARAMETER_EXECUTION_QUEUE_NAME) ? getParameterAsString(PARAMETER_EXECUTION_QUEUE_NAME) : null;


        // A new context collects the user macros, any forwarded macros and the input and output
        // locations for the scheduled run.
        ProcessContext context = new ProcessContext();
        List<String[]> macros = getParameterList(PARAMETER_MACROS);
        HashSet<String> userMacros = new HashSet<>();
        // Each row is a name and value pair. The names go into `userMacros` so that forwarded
        // macros with the same name are dropped and the user's value wins. Repeated rows keep
        // every pair in `macroList`, but the set holds each name once.
        if (macros != null) {
            List<Pair<String, String>> macroList = new LinkedList<Pair<String, String>>();
            for (String[] macroPair : macros) {
                macroList.add(new Pair<String, String>(macroPair[0], macroPair[1]));
                userMacros.add(macroPair[0]);
            }
            context.setMacros(macroList);
        }
        // Runs after `setMacros`, so the parent's macros are added after the user's macros and
        // never replace them.
        if (getParameterAsBoolean(PARAMETER_FORWARD_MACROS)) {
            forwardMacros(context, userMacros);
        }
        // Copied into a `LinkedList` because, unlike the fixed-size view that `Arrays.asList`
        // returns, it can grow.
        List<String> processInput = Arrays.asList(ParameterTypeEnumeration.transformString2Enumeration(getParameter(PARAMETER_PROCESS_INPUT)));
        context.setInputRepositoryLocations(new LinkedList<>(processInput));
        List<String> processOutput = Arrays.asList(ParameterTypeEnumeration.transformString2Enumeration(getParameter(PARAMETER_PROCESS_OUTPUT)));
        context.setOutputRepositoryLocations(new LinkedList<>(processOutput));

        ProcessSchedulerConfig config;

        // Each mode uses a different `ProcessSchedulerConfig` constructor: none for now, a `Date`
        // for once, a `long` in milliseconds for offset, and the cron expression with optional
        // bounds for cron schedule.
        switch (scheduleMode) {
            case NOW:
                config = new ProcessSchedulerConfig(repositoryLocation, context, queueName);
                break;
            case ONCE:
                Date onceDate = ParameterTypeDate.getParameterAsDate(NOW_DATE, this);
                config = new ProcessSchedulerConfig(repositoryLocation, onceDate, context, queueName);
                break;
            case OFFSET:
                // Held as a `long`, so the multiplications below use long arithmetic. Even
                // `Integer.MAX_VALUE` days, about 1.86e17 ms, cannot overflow. For example, 10
                // hours gives 10 × 3600000 = 36000000 ms.
                long offset = getParameterAsInt(PARAMETER_OFFSET);
                String unitString = getParameterAsString(PARAMETER_TIME_UNIT);
                // convert the offset to milliseconds
                switch (unitString) {
                    case SECONDS:
                        offset = offset * 1000;
                        break;
                    case MINUTES:
                        offset = offset * 60000;
                        break;
                    case HOURS:
                        offset = offset * 3600000;
                        break;
                    case DAYS:
                        offset = offset * 86400000;
                        break;
                    default:
                        // A unit string outside `TIME_UNITS` stops config creation with an
                        // `OperatorException`.
                        throw new OperatorException("Unknown time unit: " + unitString);
                }
                config = new ProcessSchedulerConfig(repositoryLocation, offset, context, queueName);
                break;
            case CRON_SCHEDULE:
                boolean useStart = getParameterAsBoolean(PARAMETER_SELECT_START);
                // Stays null when its toggle is off, which leaves that side of the cron schedule
                // unbounded.
                Date start = null;
                if (useStart) {
                    start = ParameterTypeDate.getParameterAsDate(PARAMETER_START_DATE, this);
                }
                boolean useEnd = getParameterAsBoolean(PARAMETER_SELECT_END);
                Date end = null;
                if (useEnd) {
                    end = ParameterTypeDate.getParameterAsDate(PARAMETER_END_DATE, this);
                }
                // The same date-order rule as `performAdditionalChecks`, but it throws at run
                // time. Equal dates are accepted.
                if (useStart && useEnd) {
                    if (end != null && end.before(start)) {
                        throw new UserError(this, "end_date_before_start_date", new Object[]{end, start});
                    }
                }
                config = new ProcessSchedulerConfig(repositoryLocation,
                        getParameterAsString(PARAMETER_CRON_EXPRESSION),
                        start, end, context, queueName);
                break;
            default:
                // Any mode string outside `SCHEDULE_MODES` ends up here.
                throw new OperatorException("Unkown schedule mode: " + scheduleMode);
        }


        return config;
    }

    /**
     * Forwards all macros from the parent process of this process, except those in {@code dropThese}
     * to the given {@link ProcessContext}
     *
     * @param context   the context receiving the macros
     * @param dropThese names of macros that are not forwarded
     */
    private void forwardMacros(ProcessContext context, Set<String> dropThese) {
        // With no enclosing process, nothing is forwarded and the context keeps only the user's
        // macros.
        com.solrevex.Process process = getProcess();
        if (process != null) {
            List<Pair<String, String>> macros = process.getContext().getMacros();
            // Keeps the parent's order and drops each macro whose name is in `dropThese` before
            // adding the rest to the context.
            macros.stream().filter(macro -> !dropThese.contains(macro.getFirst())).forEach(context::addMacro);
        }
    }
}
