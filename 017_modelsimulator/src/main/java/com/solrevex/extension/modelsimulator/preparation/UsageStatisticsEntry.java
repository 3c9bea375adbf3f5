/*
 * Holds one parameter name and value pair and logs it as a turbo prep usage action.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.UsageStatistics;

public class UsageStatisticsEntry {
	private String parameterName;
	private String parameterValue;

	public UsageStatisticsEntry(String parameterName, String parameterValue) {
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
	}

	/**
	 * For log name t, parameter name k and value v, the logged text is t.k=v.
	 */
	void logUsageStatistics(UsageStatistics settingsType, String transformationLogName) {
		UsageStatistics.logTurboPrepAction(settingsType, transformationLogName + "." + parameterName + "="
				+ parameterValue);
	}
}
