package com.solrevex.extension.dataeditor.gui.settings;

import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * DataEditorSettings capsules all user dependent settings like format for dates and undo stack
 * sizes.
 */
public class DataEditorSettings {

	/**
	 * All four keys share the same user config file, which is also rewritten as a whole by save.
	 */
	private static final String DATE_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.date_format";
	private static final String TIME_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.time_format";
	private static final String DATE_TIME_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.date_time_format";
	private static final String MAX_UNDO_STACK_SIZE_KEY = "plugin.enterprise.rc.dataeditor.undo_size";

	/**
	 * One formatter per thread because SimpleDateFormat is not thread-safe. Each one is built
	 * lazily from the pattern read in init or applied last.
	 */
	private static volatile ThreadLocal<SimpleDateFormat> formatDate;
	private static volatile ThreadLocal<SimpleDateFormat> formatTime;
	private static volatile ThreadLocal<SimpleDateFormat> formatDateTime;

	private static int MAX_UNDO_STACK_SIZE; // maximum undo stack elements
	private static Properties properties;

	/**
	 * Load prefered settings from local file.
	 */
	public static void init() {
		// init must run before any getter, setter or save; until then the formatters and
		// properties are null.
		properties = new Properties();
		try {
			File propFile = FileSystemService.getUserConfigFile("plugin.enterprise.config");
			// On first run an empty file is created, so the load below succeeds and every key
			// falls back to its default.
			if (!propFile.exists()) {
				propFile.createNewFile();
			}
			try (FileInputStream in = new FileInputStream(propFile)) {
				properties.load(in);
			}
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException e) {
			LogService.getRoot().warning("Could not open data editor properties!");
		}

		// load values from properties or use default textual representation
		formatDate = formatters(properties.getProperty(DATE_FORMAT_KEY, "MMM dd, yyyy"));
		formatTime = formatters(properties.getProperty(TIME_FORMAT_KEY, "hh:mm:ss:SSS a"));
		formatDateTime = formatters(properties.getProperty(DATE_TIME_FORMAT_KEY, "MMM dd, yyyy hh:mm:ss:SSS a z"));

		// UNDO STACK SIZE
		String undoStackSize = properties.getProperty(MAX_UNDO_STACK_SIZE_KEY, "200");
		// The stored value must parse as an int; any other text makes init throw
		// NumberFormatException.
		MAX_UNDO_STACK_SIZE = Integer.parseInt(undoStackSize);
	}

	/** Formatters of the pattern, one per thread; an invalid pattern throws IllegalArgumentException. */
	private static ThreadLocal<SimpleDateFormat> formatters(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		return ThreadLocal.withInitial(() -> (SimpleDateFormat) format.clone());
	}

	public static SimpleDateFormat getDateInstance() {
		return formatDate.get();
	}

	public static SimpleDateFormat getTimeInstance() {
		return formatTime.get();
	}

	public static SimpleDateFormat getDateTimeInstance() {
		return formatDateTime.get();
	}

	/**
	 * Sets the new date format pattern
	 * @param pattern
	 * @throws IllegalArgumentException
	 */
	public static void applyDatePattern(String pattern) throws IllegalArgumentException {
		// The formatters are built before the put, so an invalid pattern throws and is never
		// stored. Every thread gets a formatter of the new pattern.
		formatDate = formatters(pattern);
		properties.put(DATE_FORMAT_KEY, pattern);
	}

	/**
	 * Sets the new time format pattern
	 * @param pattern
	 * @throws IllegalArgumentException
	 */
	public static void applyTimePattern(String pattern) throws IllegalArgumentException {
		formatTime = formatters(pattern);
		properties.put(TIME_FORMAT_KEY, pattern);
	}

	/**
	 * Sets the new date time format pattern
	 * @param pattern
	 * @throws IllegalArgumentException
	 */
	public static void applyDateTimePattern(String pattern) throws IllegalArgumentException {
		formatDateTime = formatters(pattern);
		properties.put(DATE_TIME_FORMAT_KEY, pattern);
	}

	public static int getMaxUndoStackSize() {
		return MAX_UNDO_STACK_SIZE;
	}

	public static void setMaxUndoStackSize(int maxSize) throws IllegalArgumentException {
		// Zero and negative sizes are rejected; 1 is the smallest accepted size.
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize must not be <= 0!");
		}
		MAX_UNDO_STACK_SIZE = maxSize;
		properties.put(MAX_UNDO_STACK_SIZE_KEY, String.valueOf(maxSize));
	}

	/**
	 * Writes the current settings to a local file.
	 */
	public static void save() {
		// Writes every loaded key plus all changes, overwriting the file.
		try {
			File propFile = FileSystemService.getUserConfigFile("plugin.enterprise.config");
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(propFile))) {
				properties.store(out, "");
			}
		} catch (IOException e) {
			LogService.getRoot().warning("Could not store data editor properties!");
		}
	}
}
