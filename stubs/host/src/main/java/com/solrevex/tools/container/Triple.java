/*
 * Stand-in for the absent host program: three values kept together.
 */
package com.solrevex.tools.container;

import java.io.Serializable;

public class Triple<T, K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T first;
	private final K second;
	private final V third;

	public Triple(T first, K second, V third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public T getFirst() {
		return first;
	}

	public K getSecond() {
		return second;
	}

	public V getThird() {
		return third;
	}
}
