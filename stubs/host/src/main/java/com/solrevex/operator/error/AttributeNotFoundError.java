/*
 * Stand-in for the absent host program: a user error naming an attribute (column) that the data at
 * hand does not hold, and the parameter that asked for it.
 */
package com.solrevex.operator.error;

import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

public class AttributeNotFoundError extends UserError {

	private static final long serialVersionUID = 1L;

	public AttributeNotFoundError(Operator operator, String parameterKey, String attributeName) {
		super(operator, "attribute_not_found", attributeName, parameterKey);
	}
}
