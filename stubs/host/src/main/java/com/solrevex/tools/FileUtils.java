/*
 * Stand-in for the absent host program: file name helpers.
 */
package com.solrevex.tools;

import java.io.File;

public final class FileUtils {

	private FileUtils() {}

	/** The suffix of the file name without the dot, or "" if it has none. */
	public static String getSuffixFromFilename(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot < 0 || dot < filename.lastIndexOf('/') ? "" : filename.substring(dot + 1);
	}

	/** The name without its suffix. */
	public static String removeSuffix(String filename) {
		String suffix = getSuffixFromFilename(filename);
		return suffix.isEmpty() && !filename.endsWith(".") ? filename : filename.substring(0, filename.length() - suffix.length() - 1);
	}

	/** Deletes the file or folder with its content; false if it could not. */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		return file.delete();
	}
}
