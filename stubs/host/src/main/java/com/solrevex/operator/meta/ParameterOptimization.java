/*
 * Stand-in for the absent host program: the grid optimisation of parameters (optimize_parameters_grid).
 * Its list parameter parameters names "OPERATOR.PARAMETER" and the values to try, separated by
 * commas. For each combination the values are set on the operators of its subprocess, which gets
 * the data of "input 1" and delivers a performance at its inner sink "performance"; the combination
 * whose main criterion is fittest is set again and run once more. Outputs: that "performance", the
 * "parameter set" of its values, and the "log": one row per combination, a column per parameter
 * (values that are no numbers are missing) and "Performance", the main criterion's value. Set
 * Parameters (set_parameters) sets the values of a parameter set at "parameter set" on the operators
 * that its list name_map names for the operators of the set.
 */
package com.solrevex.operator.meta;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

public class ParameterOptimization extends OperatorChain {

	public static final String PARAMETER_PARAMETERS = "parameters";

	private final InputPort input = getInputPorts().createPort("input 1");
	private final OutputPort performanceOutput = getOutputPorts().createPort("performance");
	private final OutputPort parameterSetOutput = getOutputPorts().createPort("parameter set");
	private final OutputPort logOutput = getOutputPorts().createPort("log");
	private final OutputPort innerInput = getSubprocess(0).getInnerSources().createPort("input 1");
	private final InputPort innerPerformance = getSubprocess(0).getInnerSinks().createPort("performance");

	public ParameterOptimization(OperatorDescription description) {
		super(description, "Subprocess");
	}

	@Override
	public void doWork() throws OperatorException {
		List<String[]> parameters = getParameterList(PARAMETER_PARAMETERS);
		List<Attribute> columns = new ArrayList<>();
		for (String[] parameter : parameters) {
			columns.add(AttributeFactory.createAttribute(parameter[0].substring(parameter[0].indexOf('.') + 1), Ontology.REAL));
		}
		Attribute performanceColumn = AttributeFactory.createAttribute("Performance", Ontology.REAL);
		columns.add(performanceColumn);
		ExampleSetBuilder log = ExampleSets.from(columns);
		List<String> best = null;
		double bestFitness = Double.NEGATIVE_INFINITY;
		int[] choice = new int[parameters.size()];
		do {
			List<String> values = new ArrayList<>();
			for (int i = 0; i < choice.length; i++) {
				values.add(parameters.get(i)[1].split(",")[choice[i]].trim());
			}
			PerformanceVector performance = run(parameters, values);
			double[] row = new double[columns.size()];
			for (int i = 0; i < values.size(); i++) {
				row[i] = number(values.get(i));
			}
			row[values.size()] = performance.getMainCriterion().getAverage();
			log.addRow(row);
			if (best == null || performance.getMainCriterion().getFitness() > bestFitness) {
				best = values;
				bestFitness = performance.getMainCriterion().getFitness();
			}
		} while (next(choice, parameters));
		PerformanceVector performance = run(parameters, best);
		List<ParameterValue> bestValues = new ArrayList<>();
		for (int i = 0; i < best.size(); i++) {
			String[] name = parameters.get(i)[0].split("\\.", 2);
			bestValues.add(new ParameterValue(name[0], name[1], best.get(i)));
		}
		performanceOutput.deliver(performance);
		parameterSetOutput.deliver(new ParameterSet(bestValues, performance));
		logOutput.deliver(log.build());
	}

	/** Sets the values on the inner operators and runs the subprocess once. */
	private PerformanceVector run(List<String[]> parameters, List<String> values) throws OperatorException {
		for (int i = 0; i < values.size(); i++) {
			String[] name = parameters.get(i)[0].split("\\.", 2);
			Operator operator = getAllInnerOperators().stream().filter(inner -> inner.getName().equals(name[0])).findFirst()
					.orElseThrow(() -> new UserError(this, 109, name[0]));
			operator.setParameter(name[1], values.get(i));
		}
		innerInput.deliver(input.getData(com.solrevex.operator.IOObject.class));
		getSubprocess(0).execute();
		return innerPerformance.getData(PerformanceVector.class);
	}

	/** Moves to the next combination; false after the last. */
	private static boolean next(int[] choice, List<String[]> parameters) {
		for (int i = 0; i < choice.length; i++) {
			if (++choice[i] < parameters.get(i)[1].split(",").length) {
				return true;
			}
			choice[i] = 0;
		}
		return false;
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeList(PARAMETER_PARAMETERS, "The parameters (OPERATOR.PARAMETER) and their values, separated by commas.",
				new ParameterTypeString("parameter", "The operator and parameter."), new ParameterTypeString("values", "The values.")));
		return types;
	}

	/** set_parameters. */
	public static class SetParameters extends Operator {

		private final InputPort parameterSetInput = getInputPorts().createPort("parameter set");
		private final OutputPort parameterSetOutput = getOutputPorts().createPort("parameter set");

		public SetParameters(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			ParameterSet parameterSet = parameterSetInput.getDataOrNull(ParameterSet.class);
			if (parameterSet == null) {
				return;
			}
			for (String[] names : getParameterList("name_map")) {
				Operator target = getProcess().getOperator(names[1]);
				if (target == null) {
					throw new UserError(this, 109, names[1]);
				}
				parameterSet.getParameterValues().forEachRemaining(value -> {
					if (value.getOperator().equals(names[0])) {
						target.setParameter(value.getParameterKey(), value.getParameterValue());
					}
				});
			}
			parameterSetOutput.deliver(parameterSet);
		}

		@Override
		public List<ParameterType> getParameterTypes() {
			List<ParameterType> types = super.getParameterTypes();
			types.add(new ParameterTypeList("name_map", "The operators of the parameter set and those to set.", new ParameterTypeString(
					"set_operator_name", "The operator in the set."), new ParameterTypeString("operator_name", "The operator to set.")));
			return types;
		}
	}
}
