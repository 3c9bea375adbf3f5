package com.solrevex.repository.entity;

/**
 * One cloud repository of the user, as listed in the {@link UserInfo}: its id and the bytes it
 * holds.
 */
public class RepositoryEntry {

	private String id;
	private long size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "id: '" + id + "', size: " + size;
	}
}
