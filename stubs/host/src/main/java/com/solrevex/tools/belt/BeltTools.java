/*
 * Stand-in for the absent host program: belt helpers for operators.
 */
package com.solrevex.tools.belt;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.execution.Context;
import com.solrevex.operator.Operator;

public final class BeltTools {

	/** The stand-in computes in the calling thread, so one context serves every operator. */
	private static final Context CONTEXT = new Context() {};

	private BeltTools() {}

	public static Context getContext(Operator operator) {
		return CONTEXT;
	}

	/** True for the types beyond numbers, nominal values, dates and times: the object types. */
	public static boolean isAdvanced(ColumnType<?> type) {
		return type.id() == Column.TypeId.OBJECT;
	}
}
