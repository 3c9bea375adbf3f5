/*
 * Keeps string key/value settings in memory and mirrors them to a repository entry, stored as a
 * two-column nominal example set with columns Key and Value. The constructor loads any existing
 * entry into a concurrent map. Every put then rewrites the whole entry by deleting it and building
 * a fresh example set from the map. Typed getters parse the stored string and, when a key is
 * missing, mostly write the default back so it is persisted. Writing happens only if the initial
 * read reached the repository without error; otherwise changes live in memory alone.
 */
package com.solrevex.extension.mdm.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.belt.BeltConversionTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class Settings {

	/**
	 * The zone offset in the pattern lets a stored date parse back to the same instant whatever
	 * the default zone is. The ThreadLocal gives each thread its own SimpleDateFormat, which is
	 * not thread-safe.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(()->
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ"));
	
	private static final String KEY_ATT = "Key";
	
	private static final String VALUE_ATT = "Value";
	
	private RepositoryLocation parentFolder;
	
	private String settingsName;
	
	/**
	 * A ConcurrentHashMap, so a null key or value passed to put throws NullPointerException; the
	 * getters skip storing null defaults to stay clear of this.
	 */
	private Map<String, String> settings;
	
	/**
	 * Set only when the constructor's lookup and read finish without exception, including when no
	 * entry exists yet. A cancelled connection or a repository error leaves it false, and store
	 * then writes nothing.
	 */
	private boolean repoAccessSuccess = false; 
	
	public Settings(RepositoryLocation parentFolder, String settingsName) {
		this.settings = new ConcurrentHashMap<>();
		this.parentFolder = parentFolder;
		this.settingsName = settingsName;
		
		ExampleSet settingsExampleSet = null;
		synchronized(this) {
			try {
				RepositoryLocation settingsLocation = new RepositoryLocationBuilder()			
						.withExpectedDataEntryType(IOObjectEntry.class).buildFromParentLocation(parentFolder, settingsName);

				IOObjectEntry settingsEntry = (IOObjectEntry)settingsLocation.locateData();
				// A missing entry is not an error: the settings start empty, and the first put
				// creates the entry.
				if (settingsEntry!=null) {
					settingsExampleSet = BeltConversionTools.asExampleSetOrNull(settingsEntry.retrieveData(null));
				}
				this.repoAccessSuccess = true;
			} catch (RepositoryConnectionCancelledException e) {
				//user cancel: do nothing
			} catch (MalformedRepositoryLocationException | RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Problem when reading settings from "  + parentFolder + ": " + e.getMessage(), e);	
			}
		}

		if (settingsExampleSet != null) {
			Attribute keyAtt = settingsExampleSet.getAttributes().get(KEY_ATT);
			Attribute valueAtt = settingsExampleSet.getAttributes().get(VALUE_ATT);
			for (Example example: settingsExampleSet) {
				String key = example.getValueAsString(keyAtt);
				String value = example.getValueAsString(valueAtt);
				this.settings.put(key, value);
			}					
		}
	}
	

	/**
	 * Every put rewrites the whole entry, so n puts cause n full delete-and-create cycles.
	 */
	public synchronized void put(String key, String value) {
		this.settings.put(key, value);
		store();
	}
	
	public synchronized void put(String key, boolean value) {
		this.put(key, Boolean.toString(value));
	}	

	public synchronized void put(String key, int value) {
		this.put(key, Integer.toString(value));
	}
	
	public synchronized void put(String key, double value) {
		this.put(key, Double.toString(value));
	}
	
	public synchronized void put(String key, Date value) {
		this.put(key, DATE_FORMAT.get().format(value));
	}
	
	/**
	 * A missing key with a non-null default stores that default, so later reads and the repository
	 * see it.
	 */
	public synchronized String get(String key, String defaultValue) {
		try {
			String result = this.settings.get(key);
			if (result == null) {
				if (defaultValue != null) {
					put(key, defaultValue);
				}
				return defaultValue;
			} else {
				return result;
			}
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Problems when deriving value from repository Settings (use default): " + e.getMessage());
			return defaultValue;
		}	
	}
	
	public boolean isDefined(String key) {	
		return this.settings.containsKey(key);
	}
	
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		try {
			String result = this.settings.get(key);		
			if (result == null) {
				put(key, defaultValue);
				return defaultValue;
			} else {
				// Boolean.valueOf yields true only for "true" in any letter case. Any other stored
				// text reads as false and is not replaced.
				return Boolean.valueOf(result);
			}
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Problems when deriving value from repository Settings (use default): " + e.getMessage());
			return defaultValue;
		}		
	}
	
	public synchronized double getDouble(String key, double defaultValue) {
		try {
			String result = this.settings.get(key);
			if (result == null) {
				if (!Double.isNaN(defaultValue)) {
					put(key, defaultValue);
				}
				return defaultValue;
			} else {
				// A stored value that does not parse throws NumberFormatException. The catch turns
				// this into the default without overwriting the stored text.
				return Double.valueOf(result);
			}			
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Problems when deriving value from repository Settings (use default): " + e.getMessage());
			return defaultValue;
		}
	}
	
	public synchronized int getInt(String key, int defaultValue) {
		try {
			String result = this.settings.get(key);
			if (result == null) {
				if (!Double.isNaN(defaultValue)) {
					put(key, defaultValue);
				}
				return defaultValue;
			} else {
				return Integer.valueOf(result);
			}	
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Problems when deriving value from repository Settings (use default): " + e.getMessage());
			return defaultValue;
		}
	}
	
	public synchronized Date getDate(String key, Date defaultValue) {			
		String result = this.settings.get(key);
		try {
			if (result == null) {
				if (defaultValue != null) {
					put(key, defaultValue);
				}
				return defaultValue;
			} else {
				try {
					// Unlike the numeric getters, an unparsable date is overwritten with the
					// default when a default is given.
					return DATE_FORMAT.get().parse(result);
				} catch (ParseException e) {
					LogService.getRoot().log(Level.WARNING, "Problems when parsing date value from repository Settings (use default): " + e.getMessage());
					if (defaultValue != null) {
						put(key, defaultValue);
					}
					return defaultValue;					
				}
			}		
		} catch (Throwable e) {
				LogService.getRoot().log(Level.WARNING, "Problems when deriving value from repository Settings (use default): " + e.getMessage());
				return defaultValue;
		}
	}
	
	public synchronized void deleteSettings() {
		try {
			RepositoryLocation settingsLocation = new RepositoryLocationBuilder()			
					.withExpectedDataEntryType(IOObjectEntry.class).buildFromParentLocation(parentFolder, settingsName);

			IOObjectEntry settingsEntry = (IOObjectEntry)settingsLocation.locateData();
			if (settingsEntry != null) {
				settingsEntry.delete();
			}
		} catch (RepositoryException | MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Problems when creating repository location for settings entry in "  + parentFolder + ": " + e.getMessage(), e);
		}
	}
	
	private synchronized void store() {
		
		// If the initial read failed, nothing is written, so the map may hold keys the repository
		// never sees.
		if (!this.repoAccessSuccess) {
			return;
		}
		
		// The old entry is removed before the new one is created. If creation then fails, the
		// repository holds no settings until a later put succeeds.
		deleteSettings();
		
		try {

			Attribute keyAtt = AttributeFactory.createAttribute(KEY_ATT,  Ontology.NOMINAL);
			Attribute valueAtt = AttributeFactory.createAttribute(VALUE_ATT, Ontology.NOMINAL);

			ExampleSetBuilder builder = ExampleSets.from(Arrays.asList(keyAtt, valueAtt));

			// mapString adds each key and value to its attribute's nominal mapping and returns the
			// index that is stored in the row.
			for (Map.Entry<String, String> entry: this.settings.entrySet()) {
				builder.addRow(new double[] {
						keyAtt.getMapping().mapString(entry.getKey()), 
						valueAtt.getMapping().mapString(entry.getValue())
				});				
			}
			ExampleSet settings = builder.build();		
			try {
				Folder folder = this.parentFolder.locateFolder();
				folder.createIOObjectEntry(this.settingsName, settings, null, null);
				
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Problems when storing settings in " + this.parentFolder + ": " + e.getMessage(), e);
			}
		} catch (Throwable t) {
			//even complete failure to store Settings should not affect the process: 
			LogService.getRoot().log(Level.WARNING, "Problems when storing settings: " +  t.getMessage() ,t);
		}
	}
}
