/*
 * Contract for an R session: values go into named R variables, R code runs through execute, eval
 * or interpret, and registered listeners receive notifications.
 */
package com.solrevex.tools.r;

import com.solrevex.operator.OperatorException;

import org.rosuda.REngine.REXP;

public interface RSession {

	public void assign(String variableName, String value) throws OperatorException;
	public void assign(String variableName, double value) throws OperatorException;
	public void assign(String variableName, REXP value) throws OperatorException;
	public void execute(String action) throws OperatorException;
    public REXP eval(String action) throws OperatorException;
	public void interpret(String command) throws OperatorException;
	public String[] getDefinedVariables() throws OperatorException;

	public void registerSessionListener(RSessionListener listener);
    public void removeSessionListener(RSessionListener listener);
    public boolean isSupportingHelp();
	/**
	 * RSessionManager calls this last when handing out a session, after setting encoding and
	 * library paths.
	 */
	public void initialize() throws OperatorException;
}
