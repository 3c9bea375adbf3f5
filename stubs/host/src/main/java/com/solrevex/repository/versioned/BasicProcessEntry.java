/*
 * Stand-in for the absent host program: a process of a file-based repository (a .rmp file).
 */
package com.solrevex.repository.versioned;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;

public class BasicProcessEntry extends BasicDataEntry implements ProcessEntry {

	public static final String SUFFIX = "rmp";

	public BasicProcessEntry(BasicFolder folder, Path file) {
		super(folder, file);
	}

	@Override
	public String retrieveXML() throws RepositoryException {
		try {
			return new String(Files.readAllBytes(getFile()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RepositoryException("Cannot read " + getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void storeXML(String xml) throws RepositoryException {
		try {
			Files.write(getFile(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RepositoryException("Cannot store " + getName() + ": " + e.getMessage(), e);
		}
		getContainingFolder().getRepositoryAdapter().fireEntryChanged(this);
	}
}
