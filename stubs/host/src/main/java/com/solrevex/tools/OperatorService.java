/*
 * Stand-in for the absent host program: creates operators by class or key. The operators are those
 * declared in every META-INF/solrevex/operators.properties on the class path (key=operator class).
 */
package com.solrevex.tools;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public final class OperatorService {

	public static final String OPERATORS_DESCRIPTOR = "META-INF/solrevex/operators.properties";

	private static Map<String, OperatorDescription> descriptions;

	private OperatorService() {}

	private static synchronized Map<String, OperatorDescription> descriptions() {
		if (descriptions == null) {
			refreshOperatorDescriptions();
		}
		return descriptions;
	}

	/** Reads the operator descriptors on the class path again. */
	public static synchronized void refreshOperatorDescriptions() {
		Map<String, OperatorDescription> read = new LinkedHashMap<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = OperatorService.class.getClassLoader();
		}
		try {
			Enumeration<URL> descriptors = loader.getResources(OPERATORS_DESCRIPTOR);
			while (descriptors.hasMoreElements()) {
				URL url = descriptors.nextElement();
				Properties declared = new Properties();
				try (InputStream in = url.openStream()) {
					declared.load(in);
				}
				for (String key : declared.stringPropertyNames()) {
					String className = declared.getProperty(key).trim();
					try {
						Class<?> clazz = Class.forName(className, false, loader);
						read.put(key, new OperatorDescription(key, clazz.asSubclass(Operator.class)));
					} catch (ClassNotFoundException | ClassCastException e) {
						LogService.getRoot().log(Level.WARNING, "Cannot register operator " + key + " of " + url, e);
					}
				}
			}
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot read operator descriptors", e);
		}
		descriptions = read;
	}

	public static OperatorDescription getOperatorDescription(String key) {
		return descriptions().get(key);
	}

	public static Operator createOperator(String key) throws OperatorCreationException {
		OperatorDescription description = getOperatorDescription(key);
		if (description == null) {
			throw new OperatorCreationException("No operator is declared with the key '" + key + "'");
		}
		return description.createOperatorInstance();
	}

	/** An operator of the description; an error for none (an operator not declared). */
	public static Operator createOperator(OperatorDescription description) throws OperatorCreationException {
		if (description == null) {
			throw new OperatorCreationException("No operator is declared for this description");
		}
		return description.createOperatorInstance();
	}

	private static final java.util.List<Class<?>> IO_OBJECTS = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Makes the IO object classes known (for the repository and the result views). */
	public static void registerIOObjects(java.util.Collection<? extends Class<?>> ioObjectClasses) {
		IO_OBJECTS.addAll(ioObjectClasses);
	}

	public static <T extends Operator> T createOperator(Class<T> clazz) throws OperatorCreationException {
		for (OperatorDescription description : descriptions().values()) {
			if (description.getOperatorClass() == clazz) {
				return clazz.cast(description.createOperatorInstance());
			}
		}
		throw new OperatorCreationException("No operator is declared for " + clazz.getName());
	}
}
