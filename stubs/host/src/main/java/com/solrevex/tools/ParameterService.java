/*
 * Stand-in for the absent host program: the program's settings. Their values are kept in the file
 * settings.cfg in the user's folder of the program; a setting without value takes the default of a
 * registered provider, else that of its registered type.
 */
package com.solrevex.tools;

import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.studio.internal.ParameterServiceRegistry;
import com.solrevex.tools.parameter.ParameterChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public final class ParameterService {

	public static final String SETTINGS_FILE = "settings.cfg";

	private static final Map<String, ParameterType> TYPES = new ConcurrentHashMap<>();
	private static final List<ParameterChangeListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static Properties values;

	static {
		// the host's R settings, read by the R sessions
		registerParameter(new ParameterTypeString("solrevex.r.rserve_url", "Address (host:port) of an Rserve server.", "localhost:6311"));
		registerParameter(new ParameterTypeBoolean("solrevex.r.use_locally", "Start Rserve servers on this machine.", true));
		registerParameter(new ParameterTypeString("solrevex.r.rserve_command", "Command that starts an Rserve server.", "R CMD Rserve --no-save"));
		// the host's licence setting: the licence the next start detects (settings group "license")
		registerParameter(new ParameterTypeCategory("solrevex.license.preferred_license", "The licence the program starts with.",
				new String[] { "SolreVex License", "Altair Units" }, 0));
	}

	private ParameterService() {}

	private static synchronized Properties values() {
		if (values == null) {
			values = new Properties();
			File file = FileSystemService.getUserConfigFile(SETTINGS_FILE);
			if (file.isFile()) {
				try (InputStream in = Files.newInputStream(file.toPath())) {
					values.load(in);
				} catch (IOException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot read settings from " + file, e);
				}
			}
		}
		return values;
	}

	/** Registers a setting's type; a type of the same key is replaced. */
	public static void registerParameter(ParameterType type) {
		TYPES.put(type.getKey(), type);
	}

	/** The keys of all registered settings. */
	public static Set<String> getDefinedParameterKeys() {
		return TYPES.keySet();
	}

	public static ParameterType getParameterType(String key) {
		return TYPES.get(key);
	}

	public static String getParameterValue(String key) {
		String value = values().getProperty(key);
		if (value == null) {
			value = ParameterServiceRegistry.INSTANCE.getDefaultValue(key);
		}
		if (value == null && TYPES.containsKey(key)) {
			value = TYPES.get(key).getDefaultValueAsString();
		}
		return value;
	}

	/** Sets the value (null removes it) and tells the listeners; saveParameters() stores it. */
	public static void setParameterValue(String key, String value) {
		synchronized (ParameterService.class) {
			if (value == null) {
				values().remove(key);
			} else {
				values().setProperty(key, value);
			}
		}
		for (ParameterChangeListener listener : LISTENERS) {
			listener.informParameterChanged(key, value);
		}
	}

	/** Writes the settings file and tells the listeners. */
	public static void saveParameters() {
		saveParametersSilently();
		for (ParameterChangeListener listener : LISTENERS) {
			listener.informParameterSaved();
		}
	}

	/** Writes the settings file without telling the listeners. */
	public static synchronized void saveParametersSilently() {
		File file = FileSystemService.getUserConfigFile(SETTINGS_FILE);
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			values().store(out, "settings");
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot write settings to " + file, e);
		}
	}

	public static void registerParameterChangeListener(ParameterChangeListener listener) {
		LISTENERS.add(listener);
	}
}
