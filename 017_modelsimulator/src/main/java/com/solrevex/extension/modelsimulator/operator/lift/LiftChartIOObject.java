/*
 * Result object that holds the scored test data and the target class; the lift chart is rebuilt
 * from these two values when it is displayed, and toString gives a text form that includes the
 * data's result string.
 */
package com.solrevex.extension.modelsimulator.operator.lift;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ResultObjectAdapter;

public class LiftChartIOObject extends ResultObjectAdapter {

	private static final long serialVersionUID = -5542461763429916126L;

	private ExampleSet testData;
	private String targetClass;

	LiftChartIOObject(ExampleSet testData, String targetClass) {
		this.testData = testData;
		this.targetClass = targetClass;
	}

	public ExampleSet getTestData() {
		return testData;
	}

	public String getTargetClass() {
		return targetClass;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Lift chart for: " + this.getTargetClass() + ".\n\n");
		builder.append("Test data:\n");
		builder.append(testData.toResultString());
		return builder.toString();
	}

}
