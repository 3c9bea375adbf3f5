/*
 * Stand-in for the absent host program: a pair ordered by its first, then its second element.
 */
package com.solrevex.tools.container;

import java.io.Serializable;
import java.util.Objects;

public class Tupel<T1 extends Comparable<T1>, T2> implements Comparable<Tupel<T1, T2>>, Serializable {

	private static final long serialVersionUID = 1L;

	private final T1 first;
	private final T2 second;

	public Tupel(T1 first, T2 second) {
		this.first = first;
		this.second = second;
	}

	public T1 getFirst() {
		return first;
	}

	public T2 getSecond() {
		return second;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Tupel<T1, T2> other) {
		int result = first.compareTo(other.first);
		if (result == 0 && second instanceof Comparable) {
			result = ((Comparable<T2>) second).compareTo(other.second);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tupel && Objects.equals(first, ((Tupel<?, ?>) o).first) && Objects.equals(second, ((Tupel<?, ?>) o).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
