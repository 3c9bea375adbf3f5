/*
 * Holds the type, size, revision and timestamp read from property metadata, which the blob,
 * IOObject and process entries share. Subclasses add access to the content itself.
 */
package com.solrevex.repository;

import com.solrevex.repository.entity.PropertyEntry;

import java.text.ParseException;
import java.util.logging.Level;

/**
 * An entry that is backed by a cloud repository service.
 * 
 *
 */
public abstract class CloudDataEntry extends CloudEntry implements DataEntry {

	private int revision;
	private String type;
	private long size;
	private long date;

	public CloudDataEntry(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		super(metaData, containingFolder, repository);
		// The base constructor already calls this override, so the fields are filled before it
		// returns and then filled again here from the same metadata.
		extractInformation(metaData);
	}

	@Override
	protected void extractInformation(PropertyEntry metaData) {
		super.extractInformation(metaData);
		this.type = metaData.getType();
		size = metaData.getSize();
		// The revision is always 1, whatever the metadata holds.
		revision = 1; // not supported yet
		try {
			// The thread-local SimpleDateFormat expects "yyyy-MM-dd HH:mm:ss Z". On a
			// ParseException only a warning is logged, and date keeps its earlier value, which is
			// 0 if nothing was parsed before.
			date = DATE_FORMAT.get().parse(metaData.getTimestamp()).getTime(); // in ms
		} catch (ParseException e) {
			getLogger().log(Level.WARNING, "Timestamp could not be parsed: " + metaData.getTimestamp());
		}
	}

	@Override
	public int getRevision() {
		return revision;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long getDate() {
		return date;
	}
	
	/**
	 * Overwrites the timestamp parsed from the metadata.
	 */
	public void setDate(long date) {
		this.date = date;
	}
	
}
