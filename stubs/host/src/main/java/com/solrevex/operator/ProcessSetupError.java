/*
 * Stand-in for the absent host program: a problem found while setting up a process.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.PortOwner;
import com.solrevex.operator.ports.quickfix.QuickFix;

import java.util.List;

public interface ProcessSetupError {

	enum Severity {
		INFORMATION, WARNING, ERROR
	}

	String getMessage();

	Severity getSeverity();

	PortOwner getOwner();

	List<? extends QuickFix> getQuickFixes();
}
