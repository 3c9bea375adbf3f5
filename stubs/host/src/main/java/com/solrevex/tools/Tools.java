/*
 * Stand-in for the absent host program: small helpers for values read from settings, and for
 * streams and resources on the class path, and for formatting numbers, dates and times (in the
 * machine's time zone and locale).
 */
package com.solrevex.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Tools {

	private Tools() {}

	/** "true" or "false" in any case as that value; anything else, null included, as the default. */
	public static boolean booleanValue(String value, boolean defaultValue) {
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		return "false".equalsIgnoreCase(value) ? false : defaultValue;
	}

	/** Copies the input to its end into the output, which is closed afterwards if asked. */
	public static void copyStreamSynchronously(InputStream in, OutputStream out, boolean closeOutputStream) throws IOException {
		in.transferTo(out);
		if (closeOutputStream) {
			out.close();
		}
	}

	/** The stream's text in UTF-8; the stream is closed. */
	public static String readTextFile(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readInputStream(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	/** Opens the resource of that path (such as "com/solrevex/a/page.html") on the program's class path. */
	public static InputStream openStreamFromResources(String path) throws IOException {
		InputStream in = Tools.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException("No resource " + path);
		}
		return in;
	}

	/** Writes the stream to the file at the path below the folder, making missing folders. */
	public static void forceWriteFile(InputStream in, java.nio.file.Path folder, java.nio.file.Path relativePath) throws IOException {
		java.nio.file.Path target = folder.resolve(relativePath);
		java.nio.file.Files.createDirectories(target.getParent());
		java.nio.file.Files.copy(in, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** The time zone dates and times are shown in. */
	public static TimeZone getPreferredTimeZone() {
		return TimeZone.getDefault();
	}

	/** The number with at most three decimals, "." as decimal point and no grouping; "?" for NaN. */
	public static String formatNumber(double value) {
		if (Double.isNaN(value)) {
			return "?";
		}
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** A whole number without decimals, any other as by {@link #formatNumber(double)}. */
	public static String formatIntegerIfPossible(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return formatNumber(value);
	}

	/** As {@link #formatIntegerIfPossible(double)}, other numbers with at most the digits (all if negative). */
	public static String formatIntegerIfPossible(double value, int fractionDigits) {
		return formatIntegerIfPossible(value, fractionDigits, false);
	}

	/** As {@link #formatIntegerIfPossible(double, int)}, with thousands grouped if wanted. */
	public static String formatIntegerIfPossible(double value, int fractionDigits, boolean groupingSeparators) {
		if (Double.isNaN(value)) {
			return "?";
		}
		DecimalFormat format = new DecimalFormat(groupingSeparators ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setMaximumFractionDigits(value == Math.rint(value) ? 0 : fractionDigits < 0 ? 340 : fractionDigits);
		return format.format(value);
	}

	/** The share as a percentage with two decimals, such as "12.50%". */
	public static String formatPercent(double share) {
		return Double.isNaN(share) ? "?" : String.format(Locale.US, "%.2f%%", share * 100);
	}

	/** Whether the numbers are equal up to the precision of doubles. */
	public static boolean isEqual(double first, double second) {
		return first == second || Math.abs(first - second) < 1e-10;
	}

	public static boolean isZero(double value) {
		return isEqual(value, 0);
	}

	public static String getLineSeparator() {
		return System.lineSeparator();
	}

	/** The line separator the number of times. */
	public static String getLineSeparators(int count) {
		return getLineSeparator().repeat(Math.max(0, count));
	}

	/** The text for HTML: &lt;, &gt;, &amp; and quotes escaped. */
	public static String escapeHTML(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The text with the escape character put before itself and each special character. */
	public static String escape(String text, char escapeChar, char[] specialChars) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == escapeChar || new String(specialChars).indexOf(c) >= 0) {
				builder.append(escapeChar);
			}
			builder.append(c);
		}
		return builder.toString();
	}

	/** The parts of an escaped text split at unescaped split characters, each unescaped. */
	public static java.util.List<String> unescape(String text, char escapeChar, char[] specialChars, char splitChar) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == escapeChar && i + 1 < text.length()) {
				part.append(text.charAt(++i));
			} else if (c == splitChar) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString());
		return parts;
	}

	/** The resource of the prefix (a folder below the class path root) and name, or null. */
	public static java.net.URL getResource(ClassLoader loader, String prefix, String name) {
		String folder = prefix.endsWith("/") ? prefix : prefix + "/";
		return loader.getResource((folder.startsWith("/") ? folder.substring(1) : folder) + name);
	}

	public static String formatDate(Date date) {
		return inPreferredZone(DateFormat.getDateInstance(DateFormat.MEDIUM)).format(date);
	}

	public static String formatTime(Date date) {
		return inPreferredZone(DateFormat.getTimeInstance(DateFormat.MEDIUM)).format(date);
	}

	/** The date and time in the pattern of {@link SimpleDateFormat}. */
	public static String formatDateTime(Date date, String pattern) {
		return inPreferredZone(new SimpleDateFormat(pattern)).format(date);
	}

	public static String formatLocalTime(LocalTime time) {
		return DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).format(time);
	}

	private static DateFormat inPreferredZone(DateFormat format) {
		format.setTimeZone(getPreferredTimeZone());
		return format;
	}
}
