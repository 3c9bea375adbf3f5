/*
 * Stand-in for the absent host program: the operator that adds attributes computed by expressions
 * of the expression language: function_descriptions lists each new attribute's name and
 * expression, evaluated example by example with the standard functions, rand() and the process's
 * macros. A numerical result makes a real attribute, any other a nominal one. Without keep_all only
 * the new and the special attributes stay. Ports: "example set input"; "example set output" and
 * "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.features.construction;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.expression.Constant;
import com.solrevex.tools.expression.ExampleResolver;
import com.solrevex.tools.expression.ExpressionException;
import com.solrevex.tools.expression.ExpressionParserBuilder;
import com.solrevex.tools.expression.ExpressionParserModule;
import com.solrevex.tools.expression.ExpressionRegistry;
import com.solrevex.tools.expression.Function;
import com.solrevex.tools.expression.internal.ExpressionEvaluator;
import com.solrevex.tools.expression.internal.StandardFunctions;
import com.solrevex.tools.expression.internal.function.statistical.Random;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributeConstruction extends AbstractDataProcessing {

	public AttributeConstruction(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		List<Attribute> created = new ArrayList<>();
		ExpressionParserModule random = new ExpressionParserModule() {

			@Override
			public String getKey() {
				return "random";
			}

			@Override
			public List<Constant> getConstants() {
				return List.of();
			}

			@Override
			public List<Function> getFunctions() {
				return List.of(new Random(getProcess()));
			}
		};
		for (String[] description : getParameterList("function_descriptions")) {
			Object[] values = new Object[data.size()];
			try {
				ExpressionEvaluator expression = new ExpressionParserBuilder().withDynamics(new ExampleResolver(data))
						.withModules(ExpressionRegistry.INSTANCE.getAll()).withModule(random).build()
						.compile(description[1], getProcess() == null ? null : getProcess().getMacroHandler());
				for (int row = 0; row < values.length; row++) {
					values[row] = expression.evaluate(data.getExample(row));
				}
			} catch (ExpressionException e) {
				throw new UserError(this, e, "expression_evaluation_failed", e.getMessage());
			}
			boolean numerical = Arrays.stream(values).allMatch(value -> value == null || value instanceof Double);
			Attribute attribute = createAttribute(data, description[0], numerical ? Ontology.REAL : Ontology.NOMINAL);
			for (int row = 0; row < values.length; row++) {
				Example example = data.getExample(row);
				example.setValue(attribute, numerical ? values[row] == null ? Double.NaN : (Double) values[row]
						: nominalValue(attribute, StandardFunctions.text(values[row])));
			}
			Attribute previous = data.getAttributes().get(description[0]);
			if (previous != null) {
				data.getAttributes().replace(previous, attribute);
			} else {
				data.getAttributes().addRegular(attribute);
			}
			created.add(attribute);
		}
		if (!getParameterAsBoolean("keep_all")) {
			List<Attribute> others = new ArrayList<>();
			data.getAttributes().forEach(attribute -> {
				if (!created.contains(attribute)) {
					others.add(attribute);
				}
			});
			others.forEach(data.getAttributes()::remove);
		}
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeList("function_descriptions", "The new attributes: each a name and an expression.",
				new ParameterTypeString("attribute_name", "The name of the new attribute."),
				new ParameterTypeString("function_expressions", "The expression that computes it.")));
		types.add(new ParameterTypeBoolean("keep_all", "Whether the input attributes stay.", true));
		return types;
	}
}
