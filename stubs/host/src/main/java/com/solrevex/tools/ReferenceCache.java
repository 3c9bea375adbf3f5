/*
 * Stand-in for the absent host program: keeps the last objects strongly and older ones weakly, so
 * large objects can be freed.
 */
package com.solrevex.tools;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

public class ReferenceCache<T> {

	/** A reference to a cached object. */
	public class Reference {

		private final WeakReference<T> weak;

		private Reference(T object) {
			weak = new WeakReference<>(object);
		}

		/** The object, kept strongly again as one of the last used; null if it was freed. */
		public T get() {
			T object = weak.get();
			if (object != null) {
				keep(object);
			}
			return object;
		}

		/** The object if it was not freed, without keeping it. */
		public T weakGet() {
			return weak.get();
		}
	}

	private final int size;
	private final Deque<T> strong = new ArrayDeque<>();

	public ReferenceCache(int size) {
		this.size = size;
	}

	public Reference newReference(T object) {
		keep(object);
		return new Reference(object);
	}

	private synchronized void keep(T object) {
		strong.remove(object);
		strong.addFirst(object);
		while (strong.size() > size) {
			strong.removeLast();
		}
	}
}
