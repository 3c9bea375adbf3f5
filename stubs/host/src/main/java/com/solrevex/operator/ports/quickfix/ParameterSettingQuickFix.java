/*
 * Stand-in for the absent host program: a quick fix that lets the user set an operator's parameter.
 * The stand-in has no parameter editor, so applying it changes nothing.
 */
package com.solrevex.operator.ports.quickfix;

import com.solrevex.operator.Operator;

public class ParameterSettingQuickFix implements QuickFix {

	public ParameterSettingQuickFix(Operator operator, String parameterKey) {
	}

	@Override
	public void apply() {
	}
}
