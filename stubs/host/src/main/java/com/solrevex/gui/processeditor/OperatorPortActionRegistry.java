/*
 * Stand-in for the absent host program: the actions parts add to the context menus of ports; the
 * stand-in's process view shows no port menus.
 */
package com.solrevex.gui.processeditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solrevex.operator.ports.Port;

public final class OperatorPortActionRegistry {

	public static final OperatorPortActionRegistry INSTANCE = new OperatorPortActionRegistry();

	private static final class Registration {

		private final Class<?> portClass;
		private final OperatorPortActionProducer producer;

		private Registration(Class<?> portClass, OperatorPortActionProducer producer) {
			this.portClass = portClass;
			this.producer = producer;
		}
	}

	private final List<Registration> registrations = new CopyOnWriteArrayList<>();

	private OperatorPortActionRegistry() {}

	@SuppressWarnings("rawtypes")
	public void addPortAction(Class<? extends Port> portClass, OperatorPortActionProducer producer) {
		registrations.add(new Registration(portClass, producer));
	}
}
