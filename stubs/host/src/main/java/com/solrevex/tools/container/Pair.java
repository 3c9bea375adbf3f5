/*
 * Stand-in for the absent host program: two values kept together; equal when both values are.
 */
package com.solrevex.tools.container;

import java.io.Serializable;
import java.util.Objects;

public class Pair<T, K> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T first;
	private final K second;

	public Pair(T first, K second) {
		this.first = first;
		this.second = second;
	}

	public T getFirst() {
		return first;
	}

	public K getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Pair && Objects.equals(first, ((Pair<?, ?>) other).first)
				&& Objects.equals(second, ((Pair<?, ?>) other).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return first + " : " + second;
	}
}
