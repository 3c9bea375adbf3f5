/*
 * Holds a folder's child entries as a plain array and prints them as "files:" followed by each
 * element's text.
 */
package com.solrevex.repository.entity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;

public class FolderResponse {

	private PropertyEntry[] children;
	
	@SuppressFBWarnings("EI_EXPOSE_REP")
	public PropertyEntry[] getChildren() {
		return children;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public void setChildren(PropertyEntry[] children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return "files:" + Arrays.toString(children);
	}

}
