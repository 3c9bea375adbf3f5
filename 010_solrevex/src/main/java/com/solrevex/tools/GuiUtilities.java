package com.solrevex.tools;

import com.solrevex.gui.tools.SwingTools;

import java.awt.Dimension;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javax.swing.JComponent;

/**
 * Utilities mostly for the GUI.
 *
 */
public class GuiUtilities {

	/**
	 * NumberFormat is not thread-safe, and formatByte changes its fraction digits, so each thread
	 * gets its own instance.
	 */
	private static final ThreadLocal<NumberFormat> NUMBER_FORMAT = new ThreadLocal<NumberFormat>() {

		@Override
		protected NumberFormat initialValue() {
			// Uses the default locale, so grouping and decimal separators follow the JVM locale.
			NumberFormat formatter = NumberFormat.getNumberInstance();
			// FLOOR never rounds up: 2,086,666 bytes (1.99 MB) shows as 1.9 MB.
			formatter.setRoundingMode(RoundingMode.FLOOR);
			return formatter;
		}

	};

	/** The length of the prefix in stripped text */
	public static final int DEFAULT_PREFIX_LENGTH = 50;

	/** The length of the suffix in stripped text */
	public static final int DEFAULT_SUFFIX_LENGTH = 10;

	/** The separator between prefix and suffix */
	public static final String SEPARATOR = "[...]";

	/**
	 * When the suffix length is higher than this value only the last {@link #DEFAULT_SUFFIX_LENGTH}
	 * characters are kept as suffix
	 */
	private static final int MAX_SUFFIX_LENGTH = 15;

	/** The step width for the resizing of the first part of the text */
	private static final int RESIZE_STEP_WIDTH = 3;

	public static enum StorageUnit {

		/**
		 * Factors are powers of 1024.
		 */
		B(1L, "B", " B"), KB(1L << 10, "K", " KB"), MB(1L << 20, "M", " MB"), GB(1L << 30, "G", " GB");

		private long factor;

		private String description;

		private String shortDescription;

		StorageUnit(long factor, String shortDescription, String description) {
			this.factor = factor;
			this.description = description;
			this.shortDescription = shortDescription;
		}

		public long getFactor() {
			return factor;
		}

		public String getUnit(StorageUnitFormat unitFormat) {
			switch (unitFormat) {
				case SHORT:
					return shortDescription;
				case NORMAL:
					return description;
				default:
					// NONE yields an empty unit, leaving the bare number.
					return "";
			}
		}
	}

	public static enum StorageUnitFormat {
		NONE, SHORT, NORMAL;
	}

	/**
	 * This utility method can be used to strip JComponent text which cannot be displayed completely
	 * due to its lack of space. The core function of this method is the removal of characters that
	 * exceed the screen and adding {@link #SEPARATOR}. The intended use is a placeholder for the
	 * deleted text that lies in between the text blocks which are displayed. For this method the
	 * location is organized as follows: Prefix{@link #SEPARATOR}Suffix. When the suffix length
	 * exceeds {@value #MAX_SUFFIX_LENGTH}, only the last {@value #DEFAULT_SUFFIX_LENGTH} characters
	 * are kept as suffix and the rest is treated as prefix.
	 *
	 * @param prefix
	 *            The prefix of the {@link String} value of the JComponent
	 * @param suffix
	 *            The suffix of the {@link String} value of the JComponent
	 * @param jComponent
	 *            The JComponent of which the value will be stripped
	 * @param maxWidth
	 *            The maximum width of the place where the prefix and suffix shall be added. This
	 *            method removes elements from the prefix until {@link String} value of the
	 *            JComponent (prefix + suffix) can be displayed completely in the specified
	 *            dimensions
	 * @return the action location with {@link #SEPARATOR} (prefix + {@link #SEPARATOR} + suffix)
	 * @throws IllegalArgumentException
	 *             when any argument is <code>null</code> or <code>maxWidth</code> negative
	 */
	public static String getStrippedJComponentText(final String prefix, final String suffix,
			final JComponent jComponent, final int maxWidth) {

		if (prefix == null) {
			throw new IllegalArgumentException("No prefix given");
		}
		if (suffix == null) {
			throw new IllegalArgumentException("No suffix given");
		}
		if (jComponent == null) {
			throw new IllegalArgumentException("JComponent object missing");
		}
		if (maxWidth < 0) {
			throw new IllegalArgumentException("Maximum width of JComponent object has to be positive");
		}

		// If prefix plus suffix already fits, this text is returned unchanged, without SEPARATOR.
		String text = prefix + suffix;

		// adapt prefix and suffix if the suffix is longer than allowed
		String adaptedPrefix = prefix;
		String adaptedSuffix = suffix;
		// Example: a 20-character suffix is longer than 15, so the last 10 characters of the whole
		// text become the suffix and everything before them the prefix.
		if (adaptedSuffix.length() > MAX_SUFFIX_LENGTH) {
			adaptedPrefix = text.substring(0, text.length() - DEFAULT_SUFFIX_LENGTH);
			adaptedSuffix = text.substring(text.length() - DEFAULT_SUFFIX_LENGTH);
		}

		// resize the prefix as long as the whole action string exceeds the maximum width
		int j = adaptedPrefix.length();
		// Each pass keeps 3 fewer prefix characters and always passes the full suffix length, until
		// none is left.
		while (SwingTools.getStringWidth(jComponent, text) > maxWidth && j > 0) {
			j = Math.max(0, j - RESIZE_STEP_WIDTH);
			text = SwingTools.stripString(text, j, adaptedSuffix.length());
		}
		return text;
	}

	/**
	 * Sets the preferred height of a given {@link JComponent} to a certain size.
	 *
	 * @param jComponent
	 *            The JComponent on which the height shall be set
	 * @throws IllegalArgumentException
	 *             when the {@link JComponent} is <code>null</code> or the height is negative
	 */
	public static void setPreferredHeight(final JComponent jComponent, final int height) {
		if (jComponent == null) {
			throw new IllegalArgumentException("No JComponent object given");
		}
		if (height < 0) {
			throw new IllegalArgumentException("Height has to be positive");
		}
		// Keeps the current preferred width; a height of zero is accepted.
		jComponent.setPreferredSize(new Dimension(jComponent.getPreferredSize().width, height));
	}

	/**
	 * Sets the minimum height of a given {@link JComponent} to a certain size.
	 *
	 * @param jComponent
	 *            The JComponent on which the height shall be set
	 * @throws IllegalArgumentException
	 *             when the {@link JComponent} is <code>null</code> or the height is negative
	 */
	public static void setMinimumHeight(final JComponent jComponent, final int height) {
		if (jComponent == null) {
			throw new IllegalArgumentException("No JComponent object given");
		}
		if (height < 0) {
			throw new IllegalArgumentException("Height has to be positive");
		}
		jComponent.setMinimumSize(new Dimension(jComponent.getMinimumSize().width, height));
	}

	public static String formatByte(long sizeInByte) {
		return formatByte(sizeInByte, null, null);
	}

	/**
	 * A null unitFormat means NORMAL, and a null unit means the unit is chosen from the size.
	 */
	public static String formatByte(long sizeInByte, StorageUnit unit, StorageUnitFormat unitFormat) {
		NumberFormat formatter = NUMBER_FORMAT.get();
		if (unitFormat == null) {
			unitFormat = StorageUnitFormat.NORMAL;
		}
		switch (unitFormat) {
			case SHORT:
				// Set on every call because the per-thread formatter keeps the last setting.
				formatter.setMaximumFractionDigits(0);
				break;
			default:
				formatter.setMaximumFractionDigits(1);
				break;
		}
		double sizeInByteAsDouble = sizeInByte;
		if (unit != null) {
			// A fixed unit gets no range check: 500 bytes in GB formats as "0 GB".
			return formatter.format(sizeInByteAsDouble / unit.getFactor()) + unit.getUnit(unitFormat);
		}

		for (StorageUnit currUnit : new StorageUnit[] { StorageUnit.GB, StorageUnit.MB }) {
			// Dividing the factor by 1024 gives the next smaller unit, so this tests size >= 1
			// currUnit. GB applies from 1,073,741,824 bytes and MB from 1,048,576 bytes.
			if (sizeInByte / (currUnit.getFactor() / 1024) >= 1024) {
				return formatter.format(sizeInByteAsDouble / currUnit.getFactor()) + currUnit.getUnit(unitFormat);
			}
		}

		// Anything below 1 MB is shown in KB, even under 1024 bytes: 512 bytes gives "0.5 KB", or
		// "0K" with SHORT.
		return formatter.format(sizeInByteAsDouble / StorageUnit.KB.getFactor()) + StorageUnit.KB.getUnit(unitFormat);
	}
}
