/*
 * Stand-in for the absent H2O extension's logistic regression: the host's learners are not
 * rebuilt, so this is the stand-in's plain learner under the H2O name.
 */
package com.solrevex.h2o.operator;

import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.learner.MeanOrModeLearner;

public class LogisticRegressionOperator extends MeanOrModeLearner {

	public LogisticRegressionOperator(OperatorDescription description) {
		super(description);
	}
}
