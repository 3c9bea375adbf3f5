/*
 * Records one detected problem as an operator, the process containing it and a ProblemType. The
 * operator and process must be non-null; the type may be null.
 */
package com.solrevex;

import com.solrevex.operator.Operator;

public class ProblemOperator {
	public static enum ProblemType {

		BLACKLISTED, 

		FILE_ACCESS, 

		INVALID_REPOSITORY_USED,

		EXCEPTION,

		NONSTANDARD_DATABASE_DRIVER,

		POTENTIAL_INFINITE_LOOP
	}

	private Operator operator;
	private Process process;
	private ProblemType type;

	/**
	 * Rejects a null operator first, then a null process, with IllegalArgumentException; a null
	 * type is stored as is.
	 */
	public ProblemOperator(Operator operator, Process process, ProblemType type) {
		if (operator == null) {
			throw new IllegalArgumentException("operator must not be null!");
		}
		if (process == null) {
			throw new IllegalArgumentException("process must not be null!");
		}
		this.operator = operator;
		this.process = process;
		this.type = type;
	}

	public Operator getOperator() {
		return operator;
	}

	public Process getProcess() {
		return process;
	}

	public ProblemType getProblemType() {
		return type;
	}
}
