/*
 * Stand-in for the absent host program: texts from the program's bundles, each merged from the
 * files of that name the parts ship; where a bundle has no text for a key, the key with its
 * arguments stands in its place.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class I18N {

	private static final ResourceBundle GUI = load("com.solrevex.resources.i18n.GUI");
	private static final ResourceBundle ERRORS = load("com.solrevex.resources.i18n.Errors");
	private static final ResourceBundle USER_ERRORS = load("com.solrevex.resources.i18n.UserErrorMessages");

	private I18N() {}

	/** The bundle's texts from every part on the class path that ships it: the host's and each plug-in's. */
	private static ResourceBundle load(String name) {
		Properties texts = new Properties();
		try {
			Enumeration<URL> files = I18N.class.getClassLoader().getResources(name.replace('.', '/') + ".properties");
			while (files.hasMoreElements()) {
				try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
					texts.load(in);
				}
			}
		} catch (IOException e) {
			Logger.getLogger("com.solrevex").log(Level.WARNING, "Cannot read the bundle " + name, e);
		}
		return new ListResourceBundle() {

			@Override
			protected Object[][] getContents() {
				return texts.entrySet().stream().map(e -> new Object[] { e.getKey(), e.getValue() }).toArray(Object[][]::new);
			}
		};
	}

	public static ResourceBundle getGUIBundle() {
		return GUI;
	}

	public static ResourceBundle getErrorBundle() {
		return ERRORS;
	}

	/** The bundle's text for the key with the arguments filled in, or null if it has none. */
	public static String getMessageOrNull(ResourceBundle bundle, String key, Object... arguments) {
		if (key == null || !bundle.containsKey(key)) {
			return null;
		}
		String text = bundle.getString(key);
		return arguments == null || arguments.length == 0 ? text : MessageFormat.format(text, arguments);
	}

	/** The bundle's text for the key with the arguments filled in, else the key with its arguments. */
	public static String getMessage(ResourceBundle bundle, String key, Object... arguments) {
		String text = getMessageOrNull(bundle, key, arguments);
		return text != null ? text : keyWithArguments(key, arguments);
	}

	private static String keyWithArguments(String key, Object... arguments) {
		StringBuilder builder = new StringBuilder(String.valueOf(key));
		if (arguments != null) {
			for (int i = 0; i < arguments.length; i++) {
				builder.append(i == 0 ? ": " : ", ").append(arguments[i]);
			}
		}
		return builder.toString();
	}

	public static String getGUIMessage(String key, Object... arguments) {
		return getMessage(GUI, key, arguments);
	}

	public static String getGUILabel(String key, Object... arguments) {
		String text = getMessageOrNull(GUI, "gui.label." + key, arguments);
		return text != null ? text : keyWithArguments(key, arguments);
	}

	public static String getErrorMessage(String key, Object... arguments) {
		return getMessage(ERRORS, key, arguments);
	}

	/** The text of a user error, identified by its code or key. */
	public static String getUserErrorMessage(String errorKey, Object... arguments) {
		String text = getMessageOrNull(USER_ERRORS, "error." + errorKey, arguments);
		return text != null ? text : keyWithArguments(errorKey, arguments);
	}
}
