/*
 * Stand-in for the absent host program: one value of the units licence settings as the user edits
 * it; it knows whether it differs from the stored value and tells its listeners of each change.
 */
package com.solrevex.altair.license;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class UserConfig<T> {

	private final T storedValue;
	private volatile T value;
	private final List<BiConsumer<T, T>> listeners = new CopyOnWriteArrayList<>();

	UserConfig(T storedValue) {
		this.storedValue = storedValue;
		this.value = storedValue;
	}

	public T getValue() {
		return value;
	}

	/** Sets the value and tells the listeners the old and the new one, if they differ. */
	public void setValue(T newValue) {
		T oldValue = value;
		value = newValue;
		if (!Objects.deepEquals(oldValue, newValue)) {
			for (BiConsumer<T, T> listener : listeners) {
				listener.accept(oldValue, newValue);
			}
		}
	}

	/** True if the value differs from the stored one. */
	public boolean hasChanged() {
		return !Objects.deepEquals(storedValue, value);
	}

	public void addValueChangeListener(BiConsumer<T, T> listener) {
		listeners.add(listener);
	}
}
