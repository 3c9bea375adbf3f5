/*
 * Stand-in for the absent host program: parses expressions of the expression language (see
 * FunctionExpressionParser.g4) with the functions and constants of its modules and the attributes of
 * its example resolver, and compiles them for evaluation (see ExpressionEvaluator).
 */
package com.solrevex.tools.expression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import com.solrevex.MacroHandler;
import com.solrevex.tools.expression.internal.ExpressionEvaluator;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionLexer;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionParser;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionParserBaseListener;

public class ExpressionParser {

	private final Map<String, Function> functions = new LinkedHashMap<>();
	private final Map<String, Constant> constants = new LinkedHashMap<>();
	private final List<FunctionInput> inputs = new ArrayList<>();
	private final ExampleResolver exampleResolver;

	ExpressionParser(List<ExpressionParserModule> modules, ExampleResolver exampleResolver) {
		this.exampleResolver = exampleResolver;
		for (ExpressionParserModule module : modules) {
			for (Function function : module.getFunctions()) {
				functions.put(function.getFunctionName(), function);
			}
			for (Constant constant : module.getConstants()) {
				constants.put(constant.getName(), constant);
				inputs.add(new FunctionInput(module.getKey(), constant.getName()));
			}
		}
		if (exampleResolver != null) {
			inputs.addAll(exampleResolver.getAllVariables());
		}
	}

	public ExpressionContext getExpressionContext() {
		return new ExpressionContext() {

			@Override
			public List<FunctionDescription> getFunctionDescriptions() {
				List<FunctionDescription> descriptions = new ArrayList<>();
				functions.values().forEach(function -> descriptions.add(function.getFunctionDescription()));
				return descriptions;
			}

			@Override
			public List<FunctionInput> getFunctionInputs() {
				return inputs;
			}
		};
	}

	/**
	 * The parse tree of the whole expression.
	 *
	 * @throws ExpressionException
	 *             if it is not an expression of the language
	 */
	private ParseTree parse(String expression) throws ExpressionException {
		FunctionExpressionLexer lexer = new FunctionExpressionLexer(CharStreams.fromString(expression));
		FunctionExpressionParser parser = new FunctionExpressionParser(new CommonTokenStream(lexer));
		BaseErrorListener failing = new BaseErrorListener() {

			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int position, String message,
					RecognitionException e) {
				throw new ParseCancellationException("Syntax error at position " + (position + 1) + ": " + message);
			}
		};
		lexer.removeErrorListeners();
		lexer.addErrorListener(failing);
		parser.removeErrorListeners();
		parser.addErrorListener(failing);
		try {
			return parser.expression();
		} catch (ParseCancellationException e) {
			throw new ExpressionException(e.getMessage(), e);
		}
	}

	/**
	 * Checks that the expression parses, calls only known functions with a fitting number of
	 * arguments, and uses only known inputs as bare names.
	 *
	 * @throws ExpressionException
	 *             describing the first problem found
	 */
	public void checkSyntax(String expression) throws ExpressionException {
		checked(expression);
	}

	/** The parse tree of the expression, checked as by checkSyntax. */
	private ParseTree checked(String expression) throws ExpressionException {
		ParseTree tree = parse(expression);
		List<String> problems = new ArrayList<>();
		new ParseTreeWalker().walk(new FunctionExpressionParserBaseListener() {

			@Override
			public void enterFunction(FunctionExpressionParser.FunctionContext ctx) {
				String name = ctx.NAME().getText();
				Function function = functions.get(name);
				int arguments = ctx.operationExp().size();
				if (function == null) {
					problems.add("Unknown function: " + name);
				} else if (function.getFunctionDescription().getNumberOfArguments() != FunctionDescription.UNFIXED_NUMBER_OF_ARGUMENTS
						&& function.getFunctionDescription().getNumberOfArguments() != arguments) {
					problems.add("Wrong number of arguments for " + name + ": " + arguments);
				}
			}

			@Override
			public void enterVariable(FunctionExpressionParser.VariableContext ctx) {
				String name = ctx.getText();
				if (inputs.stream().noneMatch(input -> input.getName().equals(name))) {
					problems.add("Unknown name: " + name);
				}
			}
		}, tree);
		if (!problems.isEmpty()) {
			throw new ExpressionException(problems.get(0));
		}
		return tree;
	}

	/**
	 * The expression, checked as by checkSyntax, ready to be evaluated on the examples of the
	 * example resolver's data; macros resolve by the handler (none without one).
	 */
	public ExpressionEvaluator compile(String expression, MacroHandler macroHandler) throws ExpressionException {
		return new ExpressionEvaluator(checked(expression), functions, constants, exampleResolver, macroHandler);
	}
}
