/*
 * Checks the multi-label and multi-horizon learners with a mean-or-mode learner inside, and the
 * evaluator that scores each horizon. The chain helper puts the inner operator into the first
 * subprocess and connects its first ports to the inner source and the named inner sink. The local
 * run returns any IOObject, because models and performance vectors are not tables. AbsoluteError
 * stands in as the inner performance operator of the evaluator.
 */
package com.solrevex.extension.timeseries;

import static com.solrevex.extension.timeseries.Tables.operator;
import static com.solrevex.extension.timeseries.Tables.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.tools.belt.BeltConversionTools;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The learners that train one model of their subprocess per label, their models and the evaluator. */
class MultiLabelOperatorsTest {

	@Test
	void multiLabelModelPredictsEachLabel() throws Exception {
		OperatorChain learner = chain(operator("time_series.multi_label_model_learner", "attribute_filter_type", "subset",
				"attributes", "y1|y2"), operator("mean_or_mode_learner"), "model");
		// Trained on these labels, the inner learner predicts the mean 3 for y1 and the mode b for
		// y2.
		Model model = (Model) run(learner, table("x", new double[] { 1, 2, 3 }, "y1", new double[] { 1, 2, 6 },
				"y2", new String[] { "a", "b", "b" }), "model");
		// The table to score has only x, so each label is predicted from the model alone.
		ExampleSet applied = model.apply(BeltConversionTools.asExampleSetOrNull(table("x", new double[] { 5, 6 })));
		Attributes attributes = applied.getAttributes();
		Example example = applied.getExample(1);
		assertEquals(3, example.getValue(attributes.getRole("prediction_y1").getAttribute()));
		assertEquals("prediction(y2)", attributes.getRole("prediction_y2").getAttribute().getName());
		// The mode model gives full confidence to b and none to a.
		assertEquals(1, example.getValue(attributes.get("confidence(y2 = b)")));
		assertEquals(0, example.getValue(attributes.get("confidence(y2 = a)")));
		// The filter now names w, which the one-column input lacks.
		learner.setParameter("attributes", "w");
		assertThrows(UserError.class, () -> run(learner, table("x", new double[] { 1 }), "model"));
	}

	@Test
	void multiHorizonForecastIsEvaluatedPerHorizon() throws Exception {
		ExampleSet training = BeltConversionTools.asExampleSetOrNull(table("x", new double[] { 1, 2, 3 },
				"h2", new double[] { 2, 3, 7 }, "h1", new double[] { 1, 2, 6 }));
		// The horizon roles mark which column is which horizon; the expected model names put h1
		// first although h2 comes first in the table.
		training.getAttributes().setSpecialAttribute(training.getAttributes().get("h2"), "horizon + 2");
		training.getAttributes().setSpecialAttribute(training.getAttributes().get("h1"), "horizon + 1");
		Model model = (Model) run(chain(operator("time_series.multi_horizon_forecast_learner"), operator("mean_or_mode_learner"),
				"model"), training, "model");
		assertEquals(List.of("h1 (Mean or Mode Model)", "h2 (Mean or Mode Model)"),
				((com.solrevex.operator.learner.meta.MetaModel) model).getModelNames());
		ExampleSet applied = model.apply(training);
		// Both detection modes must find the same two horizons.
		for (String autoDetect : new String[] { "true", "false" }) {
			OperatorChain evaluator = chain(operator("time_series.multi_horizon_performance_evaluator",
					"auto_detect_horizon_and_prediction_attributes", autoDetect), new AbsoluteError(), "performance");
			PerformanceVector performance = (PerformanceVector) run(evaluator, applied, "performance");
			// One criterion per horizon, named by the inner criterion with the horizon attribute
			// in brackets.
			assertEquals(2, performance.getSize());
			// predictions 3 and 4 (the means) against 1, 2, 6 and 2, 3, 7
			assertEquals(2, performance.getCriterion("absolute_error (h1)").getAverage(), 1e-9);
			assertEquals(2, performance.getCriterion("absolute_error (h2)").getAverage(), 1e-9);
		}
	}

	/** The chain with the inner operator between its inner source and the inner sink of that name. */
	private static OperatorChain chain(Operator chain, Operator inner, String innerSink) {
		// The chain argument must be an OperatorChain, or the cast fails.
		OperatorChain operatorChain = (OperatorChain) chain;
		operatorChain.getSubprocess(0).addOperator(inner);
		// The inner source 0 gets the training data of the subprocess.
		operatorChain.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(inner.getInputPorts().getPortByIndex(0));
		inner.getOutputPorts().getPortByIndex(0).connectTo(operatorChain.getSubprocess(0).getInnerSinks().getPortByName(innerSink));
		return operatorChain;
	}

	private static IOObject run(Operator operator, IOObject input, String output) throws OperatorException {
		operator.getInputPorts().getPortByIndex(0).receive(input);
		operator.execute();
		return operator.getOutputPorts().getPortByName(output).getData(IOObject.class);
	}

	/** The mean absolute difference of label and prediction, as a performance operator of the host would give it. */
	private static class AbsoluteError extends Operator {

		/**
		 * Ports are created as the fields are set up, so they exist before doWork runs.
		 */
		private final InputPort input = getInputPorts().createPort("labelled data");
		private final OutputPort output = getOutputPorts().createPort("performance");

		AbsoluteError() {
			super(new OperatorDescription("absolute_error", AbsoluteError.class));
		}

		@Override
		public void doWork() throws OperatorException {
			ExampleSet data = input.getData(ExampleSet.class);
			double sum = 0;
			// Sums |label - prediction| over all rows; an empty set gives 0 / 0, which is NaN.
			for (Example example : data) {
				sum += Math.abs(example.getValue(data.getAttributes().getLabel())
						- example.getValue(data.getAttributes().getPredictedLabel()));
			}
			PerformanceVector performance = new PerformanceVector();
			// The single criterion is named absolute_error, which the evaluator suffixes per
			// horizon.
			performance.addCriterion(new PerformanceCriterion("absolute_error", sum / data.size()));
			output.deliver(performance);
		}
	}
}
