/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the
 * callbacks (one per type) and observers of an engine, browser, navigation or network, kept and
 * called.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Listeners {

	private final Map<Class<?>, Callback> callbacks = new ConcurrentHashMap<>();
	private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();

	/** Sets the callback of that type, in place of the one set before. */
	public <C extends Callback> void set(Class<C> type, C callback) {
		callbacks.put(type, callback);
	}

	public void remove(Class<? extends Callback> type) {
		callbacks.remove(type);
	}

	/** The callback set for that type, or null. */
	public <C extends Callback> C callback(Class<C> type) {
		return type.cast(callbacks.get(type));
	}

	public <E extends Event> Subscription on(Class<E> type, Observer<E> observer) {
		List<Observer<?>> typeObservers = observers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
		typeObservers.add(observer);
		return () -> typeObservers.remove(observer);
	}

	/** Tells the event to the observers of its type, in the order they subscribed. */
	@SuppressWarnings("unchecked")
	protected <E extends Event> void fire(E event) {
		for (Observer<?> observer : observers.getOrDefault(event.getClass(), List.of())) {
			((Observer<E>) observer).on(event);
		}
	}
}
