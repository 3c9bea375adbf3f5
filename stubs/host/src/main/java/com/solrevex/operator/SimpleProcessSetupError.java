/*
 * Stand-in for the absent host program: a set-up error whose message comes from an i18n key.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.PortOwner;
import com.solrevex.operator.ports.quickfix.QuickFix;
import com.solrevex.tools.I18N;

import java.util.Collections;
import java.util.List;

public class SimpleProcessSetupError implements ProcessSetupError {

	private final Severity severity;
	private final PortOwner owner;
	private final List<? extends QuickFix> fixes;
	private final String message;

	public SimpleProcessSetupError(Severity severity, PortOwner owner, String i18nKey, Object... i18nArgs) {
		this(severity, owner, Collections.emptyList(), i18nKey, i18nArgs);
	}

	public SimpleProcessSetupError(Severity severity, PortOwner owner, List<? extends QuickFix> fixes, String i18nKey, Object... i18nArgs) {
		this(severity, owner, fixes, false, i18nKey, i18nArgs);
	}

	/** With absoluteKey the key is taken as given, else it is prefixed with "metadata.error.". */
	public SimpleProcessSetupError(Severity severity, PortOwner owner, List<? extends QuickFix> fixes, boolean absoluteKey, String i18nKey, Object... i18nArgs) {
		this.severity = severity;
		this.owner = owner;
		this.fixes = fixes == null ? Collections.emptyList() : fixes;
		this.message = I18N.getErrorMessage(absoluteKey ? i18nKey : "metadata.error." + i18nKey, i18nArgs);
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public PortOwner getOwner() {
		return owner;
	}

	@Override
	public List<? extends QuickFix> getQuickFixes() {
		return fixes;
	}

	@Override
	public String toString() {
		return severity + ": " + message;
	}
}
