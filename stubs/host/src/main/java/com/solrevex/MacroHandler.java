/*
 * Stand-in for the absent host program: the macros of a process; %{name} in a parameter value is
 * replaced by the macro's value.
 */
package com.solrevex;

import com.solrevex.operator.Operator;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroHandler {

	private static final Pattern MACRO = Pattern.compile("%\\{([^}]*)\\}");

	private final Map<String, String> macros = new ConcurrentHashMap<>();

	public void addMacro(String name, String value) {
		if (name != null && value != null) {
			macros.put(name, value);
		}
	}

	/** Replaces each defined macro in the value of the given parameter; undefined ones stay. */
	public String resolveMacros(String parameterKey, String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = MACRO.matcher(value);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String macro = macros.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(macro == null ? matcher.group() : macro));
		}
		return matcher.appendTail(result).toString();
	}

	/** Replaces the predefined macros that the operator gives: %{n}, its name. */
	public String resolvePredefinedMacros(String value, Operator operator) throws UndefinedParameterError {
		return value == null ? null : value.replace("%{n}", operator.getName());
	}
}
