package com.solrevex.extension.modelsimulator;

import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import org.apache.commons.lang.RandomStringUtils;

/**
 * All available usage statistics types for Model Simulator, Turbo Prep, and Auto Model.
 *
 */
public enum UsageStatistics {

	/** Usage statistics for Turbo Prep */
	TP_EXPORT_ACTION, //user clicked on export result button
	TP_REPOSITORY_ACTION, //user clicked on repository result button
	TP_PORT_ACTION, //user clicked on delivering port result button
	TP_RESULT_ACTION, //user clicked on turbo prep result button
	TP_LOAD_DATA_OPEN, //user opened the load data dialog
	TP_LOAD_DATA, //user finished the load data dialog
	/**
	 * This value may be logged several times for one user action, once per measured item. A count
	 * of these events is therefore not a count of clicks.
	 */
	TP_LOAD_DATA_SIZE, //measure the number of rows/columns loaded, can be several actions
	TP_HELP_OPEN, //user opened the help dialog
	TP_VIEW_OPEN, //user opened a view
	TP_STANDARD_DATA_MODEL, //user opened "add model" dialog
	TP_STANDARD_DATA_CHARTS, //user opened "add chart" dialog
	TP_STANDARD_DATA_PROCESS, //user opened "save back to process repository" dialog
	TP_STANDARD_DATA_HISTORY, //user opened history for a data set
	TP_STANDARD_DATA_EXPORT, //user exported a data set
	TP_STANDARD_DATA_RENAME, //user renamed a data set
	TP_STANDARD_DATA_COPY, //used copied a data set
	TP_STANDARD_DATA_REMOVE, //user removed a data set
	TP_STANDARD_DATA_REMOVE_ALL, //used removed all data sets
	TP_TRANSFORMATION_COMMIT, //user committed a transformation
	TP_TRANSFORMATION_CANCEL, //user cancelled a transformation
	TP_TRANSFORMATION_UNDO, //user undone a transformation
	TP_TRANSFORMATION_HISTORY, //user opened the history for a transformation
	TP_TRANSFORMATION_ACTION_OPEN, //user opened the dialog for a transformation
	TP_TRANSFORMATION_ACTION_APPLY, //user applied a transformation
	/**
	 * One event is logged per parameter of a single apply click. Three parameters give three
	 * events for one click.
	 */
	TP_TRANSFORMATION_ACTION_APPLY_PARAMETER, //user applied a transformation, this represents the number of parameters per transformation apply click, can be several actions
	TP_GENERATE_COMMIT, //user committed a generate columns transformation
	TP_GENERATE_CLEAR_ALL, //user cleared all attributes in a generate columns transformation
	TP_GENERATE_CANCEL, //user cancelled a generate columns transformation
	TP_GENERATE_UPDATE_PREVIEW, //user updated the preview in the generate columns transformation
	TP_PIVOT_COMMIT, //user committed a pivot table transformation
	TP_PIVOT_CLEAR_TABLE, //user cleard the table in the pivot table transformation
	TP_PIVOT_CANCEL, //user cancelled a pivot table transformation
	TP_PIVOT_ADD_GROUP_BY, //user added a group by attribute in the pivot table transformation
	TP_PIVOT_REMOVE_GROUP_BY, //user removed a group by attribute in the pivot table transformation
	TP_PIVOT_ADD_COLUMN_HEADER, //user added a column header in the pivot table transformation
	TP_PIVOT_REMOVE_COLUMN_HEADER, //user removed a column header in the pivot table transformation
	TP_PIVOT_ADD_AGGREGATE, //user added an aggregate in the pivot table transformation
	TP_PIVOT_REMOVE_AGGREGATE, //user removed an aggregate in the pivot table transformation
	TP_PIVOT_CHANGE_AGGREGATE_FUNCTION, //user changed an aggregrate function in the pivot table transformation
	TP_MERGE_COMMIT, //user committed a merge table transformation
	TP_MERGE_CANCEL, //user cancelled a merge table transformation
	TP_MERGE_CHANGE_TYPE, //user changed the join type in the merge table transformation
	TP_MERGE_ADD_JOIN_KEYS, //user added join keys in the merge table transformation
	TP_MERGE_REMOVE_JOIN_KEYS, //user removed join keys in the merge table transformation
	TP_MERGE_UPDATE_PREVIEW, //user update the preview in the merge table transformation
	TP_AUTO_CLEANSING_OPEN, //user started the auto cleanser
	TP_AUTO_CLEANSING_DEFINE_TARGET_NEXT, //user moved on after the define target page
	TP_AUTO_CLEANSING_IMPROVE_QUALITY_NEXT, //user moved on after the improve quality page
	TP_AUTO_CLEANSING_IMPROVE_QUALITY_BACK, //user moved back after the improve quality page
	TP_AUTO_CLEANSING_CHANGE_TYPES_NEXT, //user moved on after the change types page
	TP_AUTO_CLEANSING_CHANGE_TYPES_BACK, //user moved back after the change types page
	TP_AUTO_CLEANSING_HANDLE_NUMERIC_NEXT, //user moved on after the handle numeric page
	TP_AUTO_CLEANSING_HANDLE_NUMERIC_BACK, //user moved back after the handle numeric page
	TP_AUTO_CLEANSING_SUMMARY_COMMIT, //user committed all auto cleanser parameters
	TP_AUTO_CLEANSING_SUMMARY_BACK, //user moved back after the summary page
	TP_TRANSFORMATION_ROLLBACK_COMMIT, //user applied a transformation that was rolled back automatically due to errors
	TP_TRANSFORMATION_ROLLBACK_CANCEL, //user discarded the transformation instead
	TP_STANDARD_DATA_ROLLBACK_COMMIT, //user opened the original data after an error
	TP_STANDARD_DATA_ROLLBACK_COPY, //user opened a copy of the original data after an error
	TP_STANDARD_DATA_ROLLBACK_CANCEL, //user discarded the original data after an error
	TP_TEMPORARY_REPOSITORY_CREATE, //a temporary repository was created for storing intermediate results of preparation
	TP_ALL_TRANSFORMATIONS_PARAMETER, //measure how many transformations are used at the end, can be several actions


	/** Usage statistics for Auto Model */
	AM_REPOSITORY_ACTION, //user clicked on repository result button
	AM_PORT_ACTION, //user clicked on delivering port result button
	AM_RESULT_ACTION, //user clicked on open result button
	AM_SELECT_DATA_IMPORT, //user opened select data page
	AM_SELECT_DATA_NEXT, //user moved on after select data page
	AM_LOAD_PREVIOUS_RESULT, //user opened previous result
	AM_DEFINE_TASK_PREDICT_SELECTED, //user selected predict task
	AM_DEFINE_TASK_CLUSTERING_SELECTED, //user selected clustering task
	AM_DEFINE_TASK_OUTLIER_SELECTED, //user selected anomaly detection task
	AM_DEFINE_TASK_BACK, //user moved back after define task page
	AM_DEFINE_TASK_NEXT, //user moved on after define task page
	AM_PREPARE_TARGET_MAP_CLASSES, //user opened the map classes dialog
	AM_PREPARE_TARGET_DISCRETIZE, //user opened the discretize dialog
	AM_PREPARE_TARGET_NUMBER_OF_BINS, //user selected a certain number of bins
	AM_PREPARE_TARGET_CLASS_OF_INTEREST_CHANGED, //user changed the class of interest
	AM_PREPARE_TARGET_BACK, //user moved back after prepare target page
	AM_PREPARE_TARGET_NEXT, //user moved on after prepare target page
	AM_SELECT_INPUTS_DESELECT_RED, //user disselected attributes with "red" quality
	AM_SELECT_INPUTS_DESELECT_YELLOW, //user disselected attributes with "yellow" quality
	AM_SELECT_INPUTS_SELECT_ALL, //user selected all attributes
	AM_SELECT_INPUTS_DESELECT_ALL, //user deselected all attributes
	AM_SELECT_INPUTS_ROW_SELECTED, //user changed the selection of a row
	AM_SELECT_INPUTS_BACK, //user moved back after select inputs page
	AM_SELECT_INPUTS_NEXT, //user moved on after select inputs page
	AM_EXECUTION_LOCATION_SELECTION, //user selects execution location of AutoModel
	AM_SELECT_MODELS_MODEL_SELECTED, //user selected a model as "primary"
	AM_SELECT_MODELS_CHECKBOX_SELECTED, //user selected a model for later execution
	AM_FEATURE_ENGINEERING_REMOVE_TOO_MANY_VALUES, //user selected Remove too many values
	AM_FEATURE_ENGINEERING_EXTRACT_DATE_NUMBERS, //user selected Extract date numbers
	AM_FEATURE_ENGINEERING_EXTRACT_TEXT_FEATURES, //user selected Extract text features
	AM_FEATURE_ENGINEERING_SELECTION, //user selected Selection
	AM_FEATURE_ENGINEERING_GENERATION, //user selected Generation
	AM_FEATURE_ENGINEERING_ACCURACY_BALANCE, //user selected accuracy balance
	AM_FEATURE_ENGINEERING_FUNCTION_COMPLEXITY, //user selected function complexity
	AM_SELECT_MODELS_BACK, //user moved back after select models page
	AM_SELECT_MODELS_RUN, //user ran AutoModel
	AM_RUN_PARAMETER, //details of the run process of AutoModel
	AM_RUN_FINISHED_PARAMETER, //details of the finished run, inputs, costs, selector, predict, cluster
	AM_RUN_STOPPED_PARAMETER, //details of the stopped run
	AM_RESULTS_RESULT_SELECTED, //user selected result from result page
	AM_RESULTS_OPEN_PROCESS, //user opened process
	AM_RESULTS_EXPORT, //user exported a result
	AM_RESULTS_STOP, //user stopped execution
	AM_RESULTS_EXCEPTION, //starting the model failed
	AM_RESULTS_BACK, //user moved back from the results page

	/** Usage statistics for Model Simulator and Optimizer */
	SELECTED_EXPORT_TYPE, //user selected export type
	SIMULATOR_COMBOBOX_CHANGED, //user changed attribute selection
	SIMULATOR_SLIDER_CHANGED, //user changed attribute values
	SIMULATOR_OPTIMIZER_STARTED, //user opened optimizer from Model Simulator
	OPTIMIZER_DEFINE_TARGETS_COMBOBOX_CHANGED, //user selected a different target in define targets
	OPTIMIZER_DEFINE_TARGETS_SPECIFIC_VALUE_CHANGED, //user changed the specific value as target
	OPTIMIZER_DEFINE_TARGETS_NEXT, //user moved on after define targets page
	OPTIMIZER_DEFINE_CONSTRAINTS_COMBOBOX_CHANGED, //user changed constraint type
	OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, //user changed whether constraint is used
	OPTIMIZER_DEFINE_CONSTRAINTS_CONSTANT_ADDED, //user changed a constant constraint
	OPTIMIZER_DEFINE_CONSTRAINTS_CONSTANT_DELETED, //user deleted a constant constraint
	OPTIMIZER_DEFINE_CONSTRAINTS_BACK, //user moved back after define constraints page
	OPTIMIZER_DEFINE_CONSTRAINTS_NEXT, //user moved on after define constraints page
	OPTIMIZER_OPTIMIZATION_PARAMETERS_LIMIT_SELECTED, //user changed the limit for attributes without constraints, so exhaustive approach can finish
	OPTIMIZER_OPTIMIZATION_PARAMETERS_BACK, //user moved back after optimizer parameters page
	OPTIMIZER_OPTIMIZATION_PARAMETERS_RUN; //user started an optimizer run


	/** Prefixes for the event types */
	private static final String SIMULATOR_ACTION_STRING = "model_simulator_action";
	/**
	 * The log method that is called picks the category prefix, not the constant. Any constant can
	 * be logged under any prefix: logTurboPrepAction(AM_RESULTS_BACK) is recorded as
	 * turbo_prep_action with value am_results_back.
	 */
	private static final String OPTIMIZER_ACTION_STRING = "ms_optimizer_action";
	private static final String AM_ACTION_STRING = "auto_model_action";
	private static final String TP_ACTION_STRING = "turbo_prep_action";

	/** Prefixes for the timer types */
	private static final String AM_TIMER_STRING = "auto_model_timer";
	private static final String OPTIMIZER_TIMER_STRING = "ms_optimizer_timer";

	/** Log functions for turbo prep */

	public static void logTurboPrepAction(UsageStatistics stat) {
		// The logged value is the constant name in lower case, so TP_RESULT_ACTION becomes
		// tp_result_action. Renaming a constant changes the recorded event name, while nothing
		// here depends on the order in which constants are declared.
		log(TP_ACTION_STRING, stat.name().toLowerCase(), null);
	}

	/**
	 * The overload without arguments is this same call with a null argument, so the collector
	 * receives either null or the given string.
	 */
	public static void logTurboPrepAction(UsageStatistics stat, String additionalArguments) {
		log(TP_ACTION_STRING, stat.name().toLowerCase(), additionalArguments);
	}

	/** Log functions for auto model */

	public static void logAutoModelAction(UsageStatistics stat) {
		log(AM_ACTION_STRING, stat.name().toLowerCase(), null);
	}

	public static void logAutoModelAction(UsageStatistics stat, String additionalArguments) {
		log(AM_ACTION_STRING, stat.name().toLowerCase(), additionalArguments);
	}

	/** Log functions for simulator */

	public static void logSimulatorAction(UsageStatistics stat) {
		log(SIMULATOR_ACTION_STRING, stat.name().toLowerCase(), null);
	}

	public static void logSimulatorAction(UsageStatistics stat, String additionalArguments) {
		log(SIMULATOR_ACTION_STRING, stat.name().toLowerCase(), additionalArguments);
	}

	/** Log functions for optimizer */

	public static void logOptimizerAction(UsageStatistics stat) {
		log(OPTIMIZER_ACTION_STRING, stat.name().toLowerCase(), null);
	}

	public static void logOptimizerAction(UsageStatistics stat, String additionalArguments) {
		log(OPTIMIZER_ACTION_STRING, stat.name().toLowerCase(), additionalArguments);
	}

	/** Start/stop for the process execution timer of AutoModel */

	public static Object startAutoModelTimer() {
		// A random 64-character alphanumeric key identifies this timer run, so overlapping runs
		// get separate timers. The caller must keep the returned object and pass it back to
		// stopAutoModelTimer. The return type is Object, so callers treat it as an opaque handle.
		String identifier = RandomStringUtils.randomAlphanumeric(64);
		// The timer type is the AutoModel prefix, and the timer name is fixed, so every run is
		// recorded under total_process_execution_timer.
		ActionStatisticsCollector.getInstance().startTimer(identifier, AM_TIMER_STRING, "total_process_execution_timer", null);
		return identifier;
	}

	/**
	 * Expects the exact object returned by startAutoModelTimer. It is passed to the collector
	 * unchanged.
	 */
	public static void stopAutoModelTimer(Object identifier) {
		ActionStatisticsCollector.getInstance().stopTimer(identifier);
	}

	/** Start/stop for the optimization run timer */

	public static Object startOptimizerTimer() {
		// Same scheme as the AutoModel timer, but with the optimizer timer prefix and the fixed
		// name optimization_run_timer.
		String identifier = RandomStringUtils.randomAlphanumeric(64);
		ActionStatisticsCollector.getInstance().startTimer(identifier, OPTIMIZER_TIMER_STRING, "optimization_run_timer", null);
		return identifier;
	}

	/**
	 * Both stop methods make the identical collector call, so only the identifier decides which
	 * timer stops. An identifier from startAutoModelTimer passed here stops the AutoModel timer.
	 */
	public static void stopOptimizerTimer(Object identifier) {
		ActionStatisticsCollector.getInstance().stopTimer(identifier);
	}


	/**
	 * Default log method, passes the information on to the action statistics collector.
	 *
	 * @param type
	 *            the string describing the component of the GUI we use
	 * @param value
	 *            the string describing the action
	 * @param argument
	 *            additional information about the action
	 */
	public static void log(String type, String value, String argument) {
		// When called through the helpers above, type is one of the action prefixes and argument
		// is null for the overloads without additional arguments. Callers of this public method
		// directly can pass any strings, and these reach the collector unchanged.
		ActionStatisticsCollector.getInstance().log(type, value, argument);
	}
}
