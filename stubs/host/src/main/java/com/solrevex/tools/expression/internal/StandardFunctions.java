/*
 * Stand-in for the absent host program: the program's own module of the expression language, with
 * the constants true, false, e and pi and plain mathematical, logical and text functions. Values
 * are as Function.compute gives them; a missing number is NaN, a missing text or truth value null.
 */
package com.solrevex.tools.expression.internal;

import com.solrevex.tools.expression.Constant;
import com.solrevex.tools.expression.ExpressionException;
import com.solrevex.tools.expression.ExpressionParserModule;
import com.solrevex.tools.expression.Function;
import com.solrevex.tools.expression.FunctionDescription;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class StandardFunctions implements ExpressionParserModule {

	private static final String MATH = "Mathematical Functions";
	private static final String LOGIC = "Logical Functions";
	private static final String TEXT = "Text Functions";
	private static final int ANY = FunctionDescription.UNFIXED_NUMBER_OF_ARGUMENTS;

	/** The computation of a function from its arguments. */
	private interface Computation {

		Object compute(Object[] arguments) throws ExpressionException;
	}

	private static final List<Function> FUNCTIONS = Arrays.asList(
			function(MATH, "abs", "The absolute value.", a -> Math.abs(number(a[0])), "number"),
			function(MATH, "sqrt", "The square root.", a -> Math.sqrt(number(a[0])), "number"),
			function(MATH, "exp", "e to the power of the number.", a -> Math.exp(number(a[0])), "number"),
			function(MATH, "ln", "The natural logarithm.", a -> Math.log(number(a[0])), "number"),
			function(MATH, "log", "The logarithm to base 10.", a -> Math.log10(number(a[0])), "number"),
			function(MATH, "pow", "The base to the power of the exponent.", a -> Math.pow(number(a[0]), number(a[1])), "base", "exponent"),
			function(MATH, "round", "The nearest whole number.", a -> Math.floor(number(a[0]) + 0.5), "number"),
			function(MATH, "floor", "The largest whole number not above the number.", a -> Math.floor(number(a[0])), "number"),
			function(MATH, "ceil", "The smallest whole number not below the number.", a -> Math.ceil(number(a[0])), "number"),
			function(MATH, "min", "The smallest of the numbers.", a -> Arrays.stream(a).mapToDouble(StandardFunctions::number).min().orElse(Double.NaN), ANY, "numbers"),
			function(MATH, "max", "The largest of the numbers.", a -> Arrays.stream(a).mapToDouble(StandardFunctions::number).max().orElse(Double.NaN), ANY, "numbers"),
			function(LOGIC, "if", "The second argument where the condition holds, else the third.", a -> condition(a[0]) == null ? null : condition(a[0]) ? a[1] : a[2], "condition", "then", "else"),
			function(LOGIC, "missing", "Whether the value is missing.", a -> a[0] == null || a[0] instanceof Double && ((Double) a[0]).isNaN(), "value"),
			function(TEXT, "concat", "The texts one after another, missing ones left out.", a -> {
				StringBuilder builder = new StringBuilder();
				for (Object argument : a) {
					builder.append(Objects.toString(text(argument), ""));
				}
				return builder.toString();
			}, ANY, "texts"),
			function(TEXT, "length", "The number of characters.", a -> text(a[0]) == null ? Double.NaN : text(a[0]).length(), "text"),
			function(TEXT, "lower", "The text in lower case.", a -> text(a[0]) == null ? null : text(a[0]).toLowerCase(), "text"),
			function(TEXT, "upper", "The text in upper case.", a -> text(a[0]) == null ? null : text(a[0]).toUpperCase(), "text"),
			function(TEXT, "contains", "Whether the text contains the other.", a -> text(a[0]) == null ? null : text(a[0]).contains(text(a[1])), "text", "part"),
			function(TEXT, "replace", "The text with each occurrence of a part replaced.", a -> text(a[0]) == null ? null : text(a[0]).replace(text(a[1]), text(a[2])), "text", "part", "replacement"),
			function(TEXT, "str", "The number as text.", a -> text(a[0]), "number"),
			function(TEXT, "parse", "The number a text holds.", a -> {
				try {
					return text(a[0]) == null ? Double.NaN : Double.parseDouble(text(a[0]).trim());
				} catch (NumberFormatException e) {
					throw new ExpressionException("Not a number: " + text(a[0]));
				}
			}, "text"));

	private static final List<Constant> CONSTANTS = Arrays.asList(constant("true", true), constant("false", false), constant("e", Math.E),
			constant("pi", Math.PI));

	@Override
	public String getKey() {
		return "standard";
	}

	@Override
	public List<Constant> getConstants() {
		return CONSTANTS;
	}

	@Override
	public List<Function> getFunctions() {
		return FUNCTIONS;
	}

	private static Function function(String group, String name, String help, Computation computation, String... parameterNames) {
		return function(group, name, help, computation, parameterNames.length, parameterNames);
	}

	private static Function function(String group, String name, String help, Computation computation, int numberOfArguments,
			String... parameterNames) {
		FunctionDescription description = new FunctionDescription(name, group, help, numberOfArguments, parameterNames);
		return new Function() {

			@Override
			public String getFunctionName() {
				return name;
			}

			@Override
			public FunctionDescription getFunctionDescription() {
				return description;
			}

			@Override
			public Object compute(Object... arguments) throws ExpressionException {
				return computation.compute(arguments);
			}
		};
	}

	private static Constant constant(String name, Object value) {
		return new Constant() {

			@Override
			public String getName() {
				return name;
			}

			@Override
			public Object getValue() {
				return value;
			}
		};
	}

	/** The number a value is; a truth value is 1 or 0, a text is an error. */
	static double number(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof String) {
			throw new IllegalArgumentException("Not a number: \"" + value + "\"");
		}
		return value == null ? Double.NaN : (Double) value;
	}

	/** The text of a value: a whole number without fraction; null where missing. */
	public static String text(Object value) {
		if (value instanceof Double) {
			double number = (Double) value;
			if (Double.isNaN(number)) {
				return null;
			}
			return number == Math.rint(number) && Math.abs(number) < 1e15 ? Long.toString((long) number) : Double.toString(number);
		}
		return value == null ? null : value.toString();
	}

	/** The truth value of a value: a number is true unless 0; null where missing. */
	static Boolean condition(Object value) {
		if (value instanceof Double) {
			return ((Double) value).isNaN() ? null : (Double) value != 0;
		}
		if (value instanceof String) {
			throw new IllegalArgumentException("Not a truth value: \"" + value + "\"");
		}
		return (Boolean) value;
	}
}
