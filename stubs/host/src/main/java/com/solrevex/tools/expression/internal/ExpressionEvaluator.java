/*
 * Stand-in for the absent host program: evaluates a parsed expression of the expression language
 * (see FunctionExpressionParser.g4) on an example. Values are as Function.compute gives them: a
 * numerical or date attribute gives a Double (NaN where missing), a nominal one a String (null
 * where missing). + joins texts, the other arithmetic takes numbers; comparisons and logic give
 * truth values, missing where a side is missing.
 */
package com.solrevex.tools.expression.internal;

import com.solrevex.MacroHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.tools.expression.Constant;
import com.solrevex.tools.expression.ExampleResolver;
import com.solrevex.tools.expression.ExpressionException;
import com.solrevex.tools.expression.Function;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionParser;

import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExpressionEvaluator {

	private final ParseTree tree;
	private final Map<String, Function> functions;
	private final Map<String, Constant> constants;
	private final ExampleResolver resolver;
	private final MacroHandler macroHandler;

	public ExpressionEvaluator(ParseTree tree, Map<String, Function> functions, Map<String, Constant> constants, ExampleResolver resolver,
			MacroHandler macroHandler) {
		this.tree = tree;
		this.functions = functions;
		this.constants = constants;
		this.resolver = resolver;
		this.macroHandler = macroHandler;
	}

	/** The value of the expression for the example. */
	public Object evaluate(Example example) throws ExpressionException {
		try {
			return value(tree, example);
		} catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
			throw new ExpressionException(e.getMessage(), e);
		}
	}

	private Object value(ParseTree node, Example example) throws ExpressionException {
		if (node instanceof FunctionExpressionParser.FunctionContext) {
			FunctionExpressionParser.FunctionContext call = (FunctionExpressionParser.FunctionContext) node;
			List<FunctionExpressionParser.OperationExpContext> argumentNodes = call.operationExp();
			Object[] arguments = new Object[argumentNodes.size()];
			for (int i = 0; i < arguments.length; i++) {
				arguments[i] = value(argumentNodes.get(i), example);
			}
			return functions.get(call.NAME().getText()).compute(arguments);
		}
		if (node instanceof FunctionExpressionParser.AttributeContext) {
			String text = node.getText();
			return attributeValue(text.substring(1, text.length() - 1).replace("\\[", "[").replace("\\]", "]").replace("\\\\", "\\"), example);
		}
		if (node instanceof FunctionExpressionParser.VariableContext) {
			Constant constant = constants.get(node.getText());
			return constant != null && resolver.getAttribute(node.getText()) == null ? constant.getValue() : attributeValue(node.getText(), example);
		}
		if (node instanceof FunctionExpressionParser.StringContext) {
			String text = node.getText();
			return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		}
		if (node instanceof FunctionExpressionParser.RealContext || node instanceof FunctionExpressionParser.IntegerContext) {
			return Double.parseDouble(node.getText());
		}
		if (node instanceof FunctionExpressionParser.ScopeConstantContext) {
			if (macroHandler == null) {
				throw new ExpressionException("No macros here: " + node.getText());
			}
			return macroHandler.resolveMacros(null, node.getText());
		}
		ParserRuleContext context = (ParserRuleContext) node;
		int children = context.getChildCount();
		if (children == 1 || children == 2 && context.getChild(1) instanceof TerminalNode
				&& ((TerminalNode) context.getChild(1)).getSymbol().getType() == FunctionExpressionParser.EOF) {
			return value(context.getChild(0), example);
		}
		if (context.getChild(0) instanceof TerminalNode) {
			int type = ((TerminalNode) context.getChild(0)).getSymbol().getType();
			if (type == FunctionExpressionParser.LPARENTHESIS) {
				return value(context.getChild(1), example);
			}
			Object operand = value(context.getChild(1), example);
			if (type == FunctionExpressionParser.NOT) {
				Boolean condition = StandardFunctions.condition(operand);
				return condition == null ? null : !condition;
			}
			return type == FunctionExpressionParser.MINUS ? -StandardFunctions.number(operand) : StandardFunctions.number(operand);
		}
		Object result = value(context.getChild(0), example);
		for (int i = 1; i < children; i += 2) {
			int type = ((TerminalNode) context.getChild(i)).getSymbol().getType();
			result = binary(type, result, value(context.getChild(i + 1), example));
		}
		return result;
	}

	private Object attributeValue(String name, Example example) throws ExpressionException {
		Attribute attribute = resolver.getAttribute(name);
		if (attribute == null) {
			throw new ExpressionException("Unknown attribute: " + name);
		}
		double value = example.getValue(attribute);
		return attribute.isNominal() ? (Double.isNaN(value) ? null : attribute.getMapping().mapIndex((int) value)) : (Object) value;
	}

	private static Object binary(int type, Object left, Object right) {
		switch (type) {
			case FunctionExpressionParser.OR:
			case FunctionExpressionParser.AND:
				Boolean first = StandardFunctions.condition(left);
				Boolean second = StandardFunctions.condition(right);
				if (first == null || second == null) {
					return null;
				}
				return type == FunctionExpressionParser.OR ? first || second : first && second;
			case FunctionExpressionParser.PLUS:
				if (left instanceof String || right instanceof String) {
					String leftText = StandardFunctions.text(left);
					String rightText = StandardFunctions.text(right);
					return leftText == null || rightText == null ? null : leftText + rightText;
				}
				return StandardFunctions.number(left) + StandardFunctions.number(right);
			case FunctionExpressionParser.MINUS:
				return StandardFunctions.number(left) - StandardFunctions.number(right);
			case FunctionExpressionParser.MULTIPLY:
				return StandardFunctions.number(left) * StandardFunctions.number(right);
			case FunctionExpressionParser.DIVIDE:
				return StandardFunctions.number(left) / StandardFunctions.number(right);
			case FunctionExpressionParser.MODULO:
				return StandardFunctions.number(left) % StandardFunctions.number(right);
			case FunctionExpressionParser.POWER:
				return Math.pow(StandardFunctions.number(left), StandardFunctions.number(right));
			default:
				return compare(type, left, right);
		}
	}

	private static Boolean compare(int type, Object left, Object right) {
		if (left == null || right == null || left instanceof Double && ((Double) left).isNaN() || right instanceof Double && ((Double) right).isNaN()) {
			return null;
		}
		int comparison;
		if (left instanceof String || right instanceof String) {
			comparison = StandardFunctions.text(left).compareTo(StandardFunctions.text(right));
		} else {
			comparison = Double.compare(StandardFunctions.number(left), StandardFunctions.number(right));
		}
		switch (type) {
			case FunctionExpressionParser.LESS:
				return comparison < 0;
			case FunctionExpressionParser.LESS_EQUAL:
				return comparison <= 0;
			case FunctionExpressionParser.GREATER:
				return comparison > 0;
			case FunctionExpressionParser.GREATER_EQUAL:
				return comparison >= 0;
			case FunctionExpressionParser.EQUALS:
				return comparison == 0;
			default:
				return comparison != 0;
		}
	}
}
