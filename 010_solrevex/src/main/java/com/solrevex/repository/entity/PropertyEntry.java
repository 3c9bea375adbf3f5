package com.solrevex.repository.entity;

/**
 * The properties of one entry of a cloud repository as the server sends them: a folder, a process,
 * an IO object or a blob. The timestamp has the form "yyyy-MM-dd HH:mm:ss Z".
 */
public class PropertyEntry {

	private String name;
	private String author;
	private String type;
	private long size;
	private String timestamp;
	private String mimeType;
	private String className;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String toString() {
		return type + " " + name;
	}
}
