/*
 * Stand-in for the absent host program: an input port expects an example set; makeAdditionalChecks
 * adds checks of its meta data, whose errors createError notes at the port.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.quickfix.QuickFix;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.Collections;
import java.util.List;

public class ExampleSetPrecondition extends SimplePrecondition {

	public ExampleSetPrecondition(InputPort inputPort) {
		super(inputPort, new ExampleSetMetaData());
	}

	@Override
	public void check(MetaData metaData) {
		super.check(metaData);
		if (metaData instanceof ExampleSetMetaData) {
			try {
				makeAdditionalChecks((ExampleSetMetaData) metaData);
			} catch (UndefinedParameterError e) {
				// a parameter not yet set: nothing to check
			}
		}
	}

	/** Further checks of the example set's meta data; none by default. */
	public void makeAdditionalChecks(ExampleSetMetaData metaData) throws UndefinedParameterError {}

	protected void createError(Severity severity, String i18nKey, Object... i18nArgs) {
		createError(severity, Collections.emptyList(), i18nKey, i18nArgs);
	}

	protected void createError(Severity severity, List<? extends QuickFix> fixes, String i18nKey, Object... i18nArgs) {
		getInputPort().addError(new SimpleMetaDataError(severity, getInputPort(), fixes, i18nKey, i18nArgs));
	}
}
