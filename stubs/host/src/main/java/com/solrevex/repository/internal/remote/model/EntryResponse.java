/*
 * Stand-in for the absent host program: an entry as the repository service describes it.
 */
package com.solrevex.repository.internal.remote.model;

public class EntryResponse extends Response {

	private String location;
	private String type;
	private String user;
	private long date;
	private String ioObjectClassName;
	private int latestRevision;
	private int size;
	private Long sizeLong;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getIoObjectClassName() {
		return ioObjectClassName;
	}

	public void setIoObjectClassName(String ioObjectClassName) {
		this.ioObjectClassName = ioObjectClassName;
	}

	public int getLatestRevision() {
		return latestRevision;
	}

	public void setLatestRevision(int latestRevision) {
		this.latestRevision = latestRevision;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Long getSizeLong() {
		return sizeLong;
	}

	public void setSizeLong(Long sizeLong) {
		this.sizeLong = sizeLong;
	}
}
