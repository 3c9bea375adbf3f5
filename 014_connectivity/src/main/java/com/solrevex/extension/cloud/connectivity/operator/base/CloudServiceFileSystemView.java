/*
 * Base for cloud file-system views that resolve macros in parameter values against an owning
 * operator. The operator given at construction is the only state. resolveMacros walks from that
 * operator to its process and then to the process's macro handler, so all three must be present at
 * resolution time. Resolution failures surface as the nested checked exception.
 * resolveMacrosUnsafe rewraps that exception in the nested unchecked type so it can pass through
 * methods without a throws clause.
 */
package com.solrevex.extension.cloud.connectivity.operator.base;

import com.solrevex.MacroHandler;
import com.solrevex.io.remote.RemoteFileSystemView;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.UndefinedParameterError;

public abstract class CloudServiceFileSystemView extends RemoteFileSystemView {

	private Operator op;

	/**
	 * Inside this class this checked type shadows java.lang.IllegalArgumentException, so
	 * unqualified uses here mean this one.
	 */
	public class IllegalArgumentException extends Exception {

		private static final long serialVersionUID = 8216291725738428068L;

		public IllegalArgumentException(String message) {
			super(message);
		}

		public IllegalArgumentException(String message, Throwable cause) {
			super(message, cause);
		}
	};

	public class WrappedIllegalArgumentException extends RuntimeException {

		private static final long serialVersionUID = -2866620322987708282L;

		public WrappedIllegalArgumentException(IllegalArgumentException e) {
			super(e.getMessage(), e);
		}
	};

	public CloudServiceFileSystemView(Operator op) {
		super();
		this.op = op;
	}

	protected Operator getOperator() {
		return op;
	}

	protected String resolveMacros(String parameterValue) throws IllegalArgumentException {
		// A null value is rejected with the unchecked wrapper rather than the declared checked
		// exception.
		if (parameterValue == null) {
			throw new WrappedIllegalArgumentException(
					new IllegalArgumentException("'null' value not allowed here for parameter."));
		} else {
			if (op == null) {
				throw new IllegalStateException("No operator set for file system chooser object.");
			} else if (op.getProcess() == null) {
				throw new IllegalStateException("Operator set for file chooser object has no associated process instance.");
			} else if (op.getProcess().getMacroHandler() == null) {
				throw new IllegalStateException("Operator set for file chooser object has no macro handler.");
			} else {
				MacroHandler mh = op.getProcess().getMacroHandler();
				String resolvedValue;
				try {
					// General macros are replaced first, and predefined macros for the operator
					// are then resolved in that output; an undefined parameter becomes the checked
					// exception, with the original value quoted in its message.
					resolvedValue = mh.resolvePredefinedMacros(mh.resolveMacros("dummy", parameterValue), op);
				} catch (UndefinedParameterError e) {
					throw new IllegalArgumentException("Error while resolving macros for parameter value '"
							+ parameterValue + "': " + e.getMessage(), e);
				}
				return resolvedValue;
			}
		}
	}

	protected String resolveMacrosUnsafe(String parameterValue) {
		try {
			return resolveMacros(parameterValue);
		} catch (IllegalArgumentException e) {
			throw new WrappedIllegalArgumentException(e);
		}
	}
}
