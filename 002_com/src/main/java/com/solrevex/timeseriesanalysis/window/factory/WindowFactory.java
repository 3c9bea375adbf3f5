package com.solrevex.timeseriesanalysis.window.factory;

/**
 * Entry point to the window factories.
 */
public final class WindowFactory {

	/** Where the sliding windows are anchored. */
	public enum WindowStartEndPointDefinition {
		/** the first window starts at the first position */
		FROM_START("from start"),
		/** the last window ends at the last position */
		FROM_END("from end"),
		/** the first window starts at a custom position */
		CUSTOM_START("custom start"),
		/** the last window ends before a custom position */
		CUSTOM_END("custom end");

		private final String text;

		WindowStartEndPointDefinition(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public static final SlidingWindowFactory slidingWindow = new SlidingWindowFactory();

	public static final CustomWindowFactory customWindow = new CustomWindowFactory();

	private WindowFactory() {
	}
}
