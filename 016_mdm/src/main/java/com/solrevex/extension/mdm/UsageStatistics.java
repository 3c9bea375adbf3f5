/*
 * Lists model operation events and logs each one through the shared usage statistics collector as
 * type "model_operations_action", with the constant's lower-case name as value and an optional
 * argument string.
 */
package com.solrevex.extension.mdm;

import java.util.Locale;

import com.solrevex.tools.usagestats.ActionStatisticsCollector;

/**
 * Log usage statistics
 */
public enum UsageStatistics {

	LOCATION_LOADED,
	LOCATION_COUNT,
	LOCATION_NEW,
	LOCATION_CONNECT,
	DEPLOYMENT_NEW,
	DEPLOYMENT_COPY,
	MODEL_DEPLOYED,
	CUSTOM_MODEL_DEPLOYED,
	ACTIVATE_DEPLOYMENT,
	EXPLAIN_PREDICTIONS,
	MODEL_SHOW_DETAILS,
	MODEL_STATE_CHANGE,
	MODEL_STATE_CHANGE_USER,
	ALERT_CREATED,
	ALERT_DELETED,
	ALERT_CHECK_NOW,
	ALERT_ACKNOWLEDGE,
	SCORING_BULK,
	SCORING_WEB_SERVICE_TEST,
	DEFINE_ACTUALS,
	COST_MATRIX_OPEN,
	DRIFTS_RESET,
	DEPLOYMENT_VIEW_OPEN,
	DEPLOYMENT_SELECTED,
	BACK_TO_OVERVIEW;

	private static final String MODEL_OPS_ACTION_STRING = "model_operations_action";

	/**
	 * Log this usage statistics event
	 */
	public static void logModelOpsAction(UsageStatistics stat) {
		// With no extra arguments, null is passed as the argument, e.g. MODEL_DEPLOYED logs value
		// "model_deployed"; Locale.ROOT keeps the lowercasing independent of the default locale.
		log(MODEL_OPS_ACTION_STRING, stat.name().toLowerCase(Locale.ROOT), null);
	}

	public static void logModelOpsAction(UsageStatistics stat, String additionalArguments) {
		log(MODEL_OPS_ACTION_STRING, stat.name().toLowerCase(Locale.ROOT), additionalArguments);
	}

	public static void log(String type, String value, String arg) {
		// Passes the values unchanged to the collector singleton.
		ActionStatisticsCollector.getInstance().log(type, value, arg);
	}
}
