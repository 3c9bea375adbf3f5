package com.solrevex.charts.adapter;

import com.solrevex.charts.data.ChartData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Turns objects into {@link ChartData} through the adapters registered for their classes. An
 * adapter registered for a class or interface serves its subclasses and implementations too.
 */
public enum ChartDataAdapterFactory {

	INSTANCE;

	private final Map<Class<?>, Function<Object, ChartData>> adapters = new ConcurrentHashMap<>();

	/**
	 * Registers the adapter for objects of the given class; a later registration for the same class
	 * replaces it.
	 *
	 * @param type
	 *            the class of the objects
	 * @param adapter
	 *            creates the chart data of such an object
	 */
	public <T> void registerAdapter(Class<T> type, Function<T, ChartData> adapter) {
		adapters.put(type, object -> adapter.apply(type.cast(object)));
	}

	/**
	 * @param object
	 *            the object to chart
	 * @return true if an adapter is registered for the object's class
	 */
	public boolean hasAdapterFor(Object object) {
		return adapterFor(object) != null;
	}

	/**
	 * @param object
	 *            the object to chart
	 * @return the chart data of the object
	 * @throws IllegalArgumentException
	 *             if no adapter is registered for its class
	 */
	public ChartData forObject(Object object) {
		Function<Object, ChartData> adapter = adapterFor(object);
		if (adapter == null) {
			throw new IllegalArgumentException("No chart data adapter for " + (object == null ? null : object.getClass().getName()));
		}
		return adapter.apply(object);
	}

	private Function<Object, ChartData> adapterFor(Object object) {
		if (object == null) {
			return null;
		}
		Function<Object, ChartData> adapter = adapters.get(object.getClass());
		if (adapter == null) {
			for (Map.Entry<Class<?>, Function<Object, ChartData>> entry : adapters.entrySet()) {
				if (entry.getKey().isInstance(object)) {
					return entry.getValue();
				}
			}
		}
		return adapter;
	}
}
