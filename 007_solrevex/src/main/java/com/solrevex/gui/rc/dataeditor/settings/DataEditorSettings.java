/*
 * Loads the data editor's display settings from a user config properties file into static fields,
 * hands them to callers and writes them back. init() must run first. It creates the file if it is
 * absent, loads it, and builds three English-locale SimpleDateFormat objects and the undo limit,
 * using a built-in default for any missing key. The apply and set methods change the live value
 * and the shared Properties in memory only. Nothing reaches disk until save() rewrites the whole
 * file from those Properties.
 */
package com.solrevex.gui.rc.dataeditor.settings;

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

public class DataEditorSettings {

	private static final String DATE_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.date_format";
	private static final String TIME_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.time_format";
	private static final String DATE_TIME_FORMAT_KEY = "plugin.enterprise.rc.dataeditor.date_time_format";
	private static final String MAX_UNDO_STACK_SIZE_KEY = "plugin.enterprise.rc.dataeditor.undo_size";

	private static SimpleDateFormat formatDate;
	private static SimpleDateFormat formatTime;
	private static SimpleDateFormat formatDateTime;

	private static int MAX_UNDO_STACK_SIZE;

	private static Properties properties;

	public static void init() {
		// A fresh Properties is made on each call, so calling init() again drops any changes made
		// through the apply and set methods that were not saved.
		properties = new Properties();
		try {
			File propFile = FileSystemService.getUserConfigFile("plugin.enterprise.config");

			// Creating an empty file lets the load below succeed on first run, and then every key
			// falls back to its default.
			if (!propFile.exists())
				propFile.createNewFile();

			try (FileInputStream in = new FileInputStream(propFile)) {
				properties.load(in);
			}
		} catch (FileNotFoundException e) {
			// the default values below are used
		} catch (IOException e) {
			// After a read failure the Properties may be empty or only partly filled; the defaults
			// below still cover each missing key.
			LogService.getRoot().warning("Could not open data editor properties!");
		}

		String dateValue = properties.getProperty(DATE_FORMAT_KEY, "MMM dd, yyyy");
		formatDate = new SimpleDateFormat(dateValue, Locale.ENGLISH);

		String timeValue = properties.getProperty(TIME_FORMAT_KEY, "hh:mm:ss:SSS a");
		formatTime = new SimpleDateFormat(timeValue, Locale.ENGLISH);

		String dateTimeValue = properties.getProperty(DATE_TIME_FORMAT_KEY, "MMM dd, yyyy hh:mm:ss:SSS a");
		formatDateTime = new SimpleDateFormat(dateTimeValue, Locale.ENGLISH);

		String undoStackSize = properties.getProperty(MAX_UNDO_STACK_SIZE_KEY, "200");
		// The stored string is parsed with no range check, so a stored "0" is taken as is, while a
		// non-numeric value such as "abc" makes Integer.parseInt throw NumberFormatException out
		// of init().
		MAX_UNDO_STACK_SIZE = Integer.parseInt(undoStackSize);
	}

	public static SimpleDateFormat getDateInstance() {
		return formatDate;
	}

	public static SimpleDateFormat getTimeInstance() {
		return formatTime;
	}

	public static SimpleDateFormat getDateTimeInstance() {
		return formatDateTime;
	}

	public static void applyDatePattern(final String pattern) throws IllegalArgumentException {
		// applyPattern throws IllegalArgumentException on a bad pattern before the property is
		// written, so an invalid pattern leaves both the format and the stored value unchanged.
		formatDate.applyPattern(pattern);
		properties.put(DATE_FORMAT_KEY, pattern);
	}

	public static void applyTimePattern(final String pattern) throws IllegalArgumentException {
		formatTime.applyPattern(pattern);
		properties.put(TIME_FORMAT_KEY, pattern);
	}

	public static void applyDateTimePattern(final String pattern) throws IllegalArgumentException {
		formatDateTime.applyPattern(pattern);
		properties.put(DATE_TIME_FORMAT_KEY, pattern);
	}

	public static int getMaxUndoStackSize() {
		return MAX_UNDO_STACK_SIZE;
	}

	public static void setMaxUndoStackSize(final int maxSize) throws IllegalArgumentException {
		// Zero and negative sizes are rejected before anything is changed, so a failed call leaves
		// both the field and the stored value as they were.
		if (maxSize <= 0)
			throw new IllegalArgumentException("maxSize must not be <= 0!");

		MAX_UNDO_STACK_SIZE = maxSize;
		properties.put(MAX_UNDO_STACK_SIZE_KEY, String.valueOf(maxSize));
	}

	/**
	 * Overwrites the config file with every key held in properties, including any keys this class
	 * does not manage that init() loaded from the file.
	 */
	public static void save() {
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
