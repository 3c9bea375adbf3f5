package com.solrevex.extension.timeseries.operator.helper;

/**
 * Shared definitions of the windowing operators.
 */
public final class WindowingHelper {

	private WindowingHelper() {
	}

	/**
	 * The unit in which window sizes are given. Its text is the value of the unit method parameter.
	 */
	public enum UnitMethod {
		INDICES("indices");

		private final String text;

		UnitMethod(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
