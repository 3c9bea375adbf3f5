/*
 * Stand-in for the absent host program: a set-up error found in the meta data at a port; its
 * message comes from an i18n key.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.SimpleProcessSetupError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.quickfix.QuickFix;

import java.util.Collections;
import java.util.List;

public class SimpleMetaDataError extends SimpleProcessSetupError {

	public SimpleMetaDataError(Severity severity, Port<?, ?> port, String i18nKey, Object... i18nArgs) {
		this(severity, port, Collections.emptyList(), i18nKey, i18nArgs);
	}

	public SimpleMetaDataError(Severity severity, Port<?, ?> port, List<? extends QuickFix> fixes, String i18nKey, Object... i18nArgs) {
		super(severity, port.getPorts().getOwner(), fixes, i18nKey, i18nArgs);
	}
}
