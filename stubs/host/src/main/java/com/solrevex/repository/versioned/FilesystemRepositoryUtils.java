/*
 * Stand-in for the absent host program: the entry kinds of a file-based repository by file suffix.
 */
package com.solrevex.repository.versioned;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.solrevex.repository.BinaryEntry;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.tools.FileUtils;

public enum FilesystemRepositoryUtils {

	INSTANCE;

	/** Suffixes of text files whose changes can be shown line by line. */
	private static final List<String> TEXT_SUFFIXES = Arrays.asList(BasicProcessEntry.SUFFIX, "txt", "xml", "csv", "json",
			"md", "py", "r", "properties", "html", "css", "js");

	/** The kind of entry a file with the suffix (without the dot) is. */
	public Class<? extends DataEntry> getDataEntryClassForSuffix(String suffix) {
		switch (suffix) {
			case BasicProcessEntry.SUFFIX:
				return ProcessEntry.class;
			case BasicIOObjectEntry.SUFFIX:
				return IOObjectEntry.class;
			case BasicBlobEntry.SUFFIX:
				return BlobEntry.class;
			case BasicConnectionEntry.SUFFIX:
				return ConnectionEntry.class;
			default:
				return BinaryEntry.class;
		}
	}

	/** The entry of the folder for the file. */
	DataEntry createEntry(BasicFolder folder, Path file) {
		switch (FileUtils.getSuffixFromFilename(file.getFileName().toString())) {
			case BasicProcessEntry.SUFFIX:
				return new BasicProcessEntry(folder, file);
			case BasicIOObjectEntry.SUFFIX:
				return new BasicIOObjectEntry(folder, file);
			case BasicBlobEntry.SUFFIX:
				return new BasicBlobEntry(folder, file);
			case BasicConnectionEntry.SUFFIX:
				return new BasicConnectionEntry(folder, file);
			default:
				return new BasicBinaryEntry(folder, file);
		}
	}

	/** Whether the file is text whose changes can be shown line by line. */
	public static boolean isPathTextuallyDiffable(Path path) {
		return TEXT_SUFFIXES.contains(FileUtils.getSuffixFromFilename(path.getFileName().toString()).toLowerCase());
	}
}
