/*
 * Stand-in for the absent host program: makes an action for the context menu of a port whose data
 * is of a class it accepts.
 */
package com.solrevex.gui.processeditor;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.Port;

public interface OperatorPortActionProducer {

	boolean accepts(Class<? extends IOObject> ioObjectClass);

	@SuppressWarnings("rawtypes")
	ResourceAction createAction(Port port);
}
