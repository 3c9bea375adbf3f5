package com.solrevex.extension.remote.gui.versioning.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrevex.git.FileChanges;
import com.solrevex.git.GitCommit;
import com.solrevex.git.GitUser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

/**
 * A class that represents a version history entry.
 * <p>
 * On JavaScript side, each instance of this class is treated as a JavaScript object. Each public getter method for a
 * field annotated with the Jackson {@link JsonProperty} annotation is available as a property.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryEntry {

	/**
	 * Helper class to wrap low-level file changes from {@link FileChanges} to enable easier serialization.
	 */
	private static class FileChangeWrapper {

		//
		// Inner classes
		//

		private enum ChangeType {
			/**
			 * Jackson writes these by name, so the view sees strings such as "RENAME".
			 */
			ADD, RENAME, MODIFY, DELETE
		}

		//
		// Members
		//
		private String name;
		/**
		 * ADD and MODIFY set only newLocation, DELETE sets only oldLocation, and RENAME sets both.
		 * Null locations are left out of the JSON.
		 */
		private String oldLocation;
		private String newLocation;
		private ChangeType type;

		//
		// Methods
		//

		/**
		 * Wrapper class for the changed file change. Using this class when wrapping events on the JavaScript side helps
		 * to homogenize the abstractions between native Java and JavaScript.
		 *  @param name
		 * 		name of the file
		 * @param oldLocation
		 * 		old location (for renamed files) or {@code null}
		 * @param newLocation
		 * 		current location
		 * @param type
		 * 		type of the changes
		 */
		private FileChangeWrapper(String name, String oldLocation, String newLocation, ChangeType type) {
			this.name = name;
			this.oldLocation = oldLocation;
			this.newLocation = newLocation;
			this.type = type;
		}

		/**
		 * @return the local name of the changed file
		 */
		@JsonProperty
		private String getName() {
			return name;
		}

		/**
		 * @return the old location of the changed file for renames, {@code null} otherwise
		 */
		@JsonProperty
		@JsonInclude(JsonInclude.Include.NON_NULL)
		private String getOldLocation() {
			return oldLocation;
		}

		/**
		 * @return the current location of the changed file
		 */
		@JsonProperty
		@JsonInclude(JsonInclude.Include.NON_NULL)
		private String getNewLocation() {
			return newLocation;
		}

		/**
		 * @return the type of change to the file, e.g. added or renamed.
		 */
		@JsonProperty
		private ChangeType getType() {
			return type;
		}
	}

	//
	// Members
	//
	private GitCommit commit;
	/**
	 * Null when no changes were supplied; the "files" property is then omitted.
	 */
	private List<FileChangeWrapper> files;

	//
	// Methods
	//

	/**
	 * Creates a new instance of this version history entry.
	 *
	 * @param commit
	 * 		commit represented by this history entry
	 * @param changedFiles
	 * 		the files changed by this history entry
	 */
	public HistoryEntry(GitCommit commit, FileChanges changedFiles) {
		this.commit = commit;
		if (changedFiles != null) {
			files = new ArrayList<>();
			// Order is added and copied, then renamed, modified and removed. A copy is listed as
			// an ADD of its target only. Separators become forward slashes, so dir\a.rmp becomes
			// dir/a.rmp, and the name is the last path element.
			files.addAll(Stream.concat(changedFiles.getAdded().stream(),
					changedFiles.getCopied().stream().map(FileChanges.PathPair::getNewPath))
					.map(p -> new FileChangeWrapper(p.getFileName().toString(), null,
							FilenameUtils.separatorsToUnix(p.toString()), FileChangeWrapper.ChangeType.ADD)).collect
					(Collectors.toList()));
			// A renamed file takes its displayed name from the new path.
			files.addAll(changedFiles.getRenamed().stream()
					.map(p -> new FileChangeWrapper(p.getNewPath().getFileName().toString(), FilenameUtils.separatorsToUnix(p.getOldPath().toString()),
							FilenameUtils.separatorsToUnix(p.getNewPath().toString()), FileChangeWrapper.ChangeType.RENAME)).collect
					(Collectors.toList()));
			files.addAll(changedFiles.getModified().stream()
					.map(p -> new FileChangeWrapper(p.getFileName().toString(), null, FilenameUtils.separatorsToUnix(p.toString()), FileChangeWrapper.ChangeType.MODIFY)).collect(Collectors.toList()));
			// A deleted file keeps its path in oldLocation and has no newLocation.
			files.addAll(changedFiles.getRemoved().stream().map(p -> new FileChangeWrapper(p.getFileName().toString(), FilenameUtils.separatorsToUnix(p.toString()), null, FileChangeWrapper.ChangeType
					.DELETE)).collect(Collectors.toList()));
		}
	}

	/**
	 * Returns the name of the user that made the version.
	 *
	 * @return name of the user
	 */
	@JsonProperty
	public String getUser() {
		GitUser author = commit.getAuthor();
		// Falls back to "unknown" when the commit has no author.
		return author != null ? author.getName() : "unknown";
	}

	/**
	 * Returns the hash of the version.
	 *
	 * @return commit hash
	 */
	@JsonProperty
	public String getHash() {
		return commit.getCommitHash();
	}

	/**
	 * Returns the message of the version.
	 *
	 * @return commit message
	 */
	@JsonProperty
	public String getMessage() {
		return commit.getCommitMessage();
	}

	/**
	 * Returns the date of the version as a Unix time stamp in milliseconds.
	 *
	 * @return commit date
	 */
	@JsonProperty
	public Long getDate() {
		// Uses the author's time, not the committer's, converted to epoch milliseconds; null when there is no author.
		GitUser author = commit.getAuthor();
		return author != null ? author.getTime().toInstant().toEpochMilli() : null;
	}

	/**
	 * Returns the files changed by this entry.
	 *
	 * @return the file changes as a list of objects
	 */
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<FileChangeWrapper> getFiles() {
		return files;
	}
}
