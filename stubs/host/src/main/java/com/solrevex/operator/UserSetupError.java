/*
 * Stand-in for the absent host program: a user error raised while running for a problem that is a
 * set-up error of the process; its message is that of the set-up error.
 */
package com.solrevex.operator;

public class UserSetupError extends UserError {

	private static final long serialVersionUID = 1L;

	public UserSetupError(Operator operator, ProcessSetupError setupError) {
		super(operator, "process_setup_error", setupError.getMessage());
	}
}
