/*
 * Sorts a list of JGit diff entries by change type into read-only lists of nio paths. Added,
 * removed and modified files become single paths, and renamed and copied files become old/new path
 * pairs. Everything is computed once in the constructor and never changes after that, so the
 * getters just return the stored lists.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.FileChanges;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jgit.diff.DiffEntry;

/**
 * Container implementing {@link FileChanges} that wraps a list of {@link DiffEntry}s converting the filenames to nio {@link Path}s.
 *
 */
class FileChangeContainer implements FileChanges {

	private final List<Path> added;
	private final List<PathPair> renamed;
	private final List<Path> removed;
	private final List<Path> modified;
	private final boolean isClean;
	private final List<PathPair> copied;

	/**
	 * Holds both sides of a rename or copy. Equality uses the two paths, so pairs built from
	 * different entries with the same paths are equal.
	 */
	private static final class DiffEntryPathPair implements PathPair {

		private final Path oldPath;
		private final Path newPath;

		private DiffEntryPathPair(final DiffEntry entry) {
			// Paths.get throws InvalidPathException if a diff path is not valid on the default
			// file system.
			this.oldPath = Paths.get(entry.getOldPath());
			this.newPath = Paths.get(entry.getNewPath());
		}

		@Override
		public Path getOldPath() {
			return oldPath;
		}

		@Override
		public Path getNewPath() {
			return newPath;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			final DiffEntryPathPair that = (DiffEntryPathPair) o;
			return Objects.equals(oldPath, that.oldPath) &&
					Objects.equals(newPath, that.newPath);
		}

		@Override
		public int hashCode() {
			return Objects.hash(oldPath, newPath);
		}

	}

	/**
	 * Constructor.
	 *
	 * @param diffs
	 * 		the diffs to wrap
	 */
	FileChangeContainer(final List<DiffEntry> diffs) {
		// An ADD entry has no previous path, so the new path is used. A DELETE entry is the
		// reverse and uses the old path. Each list keeps the order of the input diffs.
		this.added = diffs.stream()
				.filter(d -> d.getChangeType() == DiffEntry.ChangeType.ADD)
				.map(DiffEntry::getNewPath)
				.map(pathName -> Paths.get(pathName))
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

		this.removed = diffs.stream()
				.filter(d -> d.getChangeType() == DiffEntry.ChangeType.DELETE)
				.map(DiffEntry::getOldPath)
				.map(pathName -> Paths.get(pathName))
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

		this.modified = diffs.stream()
				.filter(d -> d.getChangeType() == DiffEntry.ChangeType.MODIFY)
				.map(DiffEntry::getNewPath)
				.map(pathName -> Paths.get(pathName))
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

		// With diffs [ADD a.txt, RENAME b to c], added is [a.txt], renamed is [(b, c)] and the
		// other lists are empty.
		this.renamed = diffs.stream()
				.filter(d -> d.getChangeType() == DiffEntry.ChangeType.RENAME)
				.map(DiffEntryPathPair::new)
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

		this.copied = diffs.stream()
				.filter(d -> d.getChangeType() == DiffEntry.ChangeType.COPY)
				.map(DiffEntryPathPair::new)
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));

		// Clean means only that the diff list was empty. Any entry at all, whatever its type,
		// makes it false.
		this.isClean = diffs.isEmpty();
	}

	@Override
	public List<PathPair> getRenamed() {
		return renamed;

	}

	@Override
	public List<PathPair> getCopied() {
		return copied;
	}

	@Override
	public List<Path> getAdded() {
		return added;
	}

	@Override
	public List<Path> getRemoved() {
		return removed;
	}

	@Override
	public List<Path> getModified() {
		return modified;
	}

	@Override
	public boolean isClean() {
		return isClean;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final FileChangeContainer that = (FileChangeContainer) o;
		// List equality depends on order, so two containers holding the same changes in a
		// different order are not equal.
		return isClean == that.isClean &&
				Objects.equals(added, that.added) &&
				Objects.equals(renamed, that.renamed) &&
				Objects.equals(removed, that.removed) &&
				Objects.equals(modified, that.modified) &&
				Objects.equals(copied, that.copied);
	}

	@Override
	public int hashCode() {
		return Objects.hash(added, renamed, removed, modified, isClean, copied);
	}
}
