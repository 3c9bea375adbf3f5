package com.solrevex.git;

import java.time.ZonedDateTime;

/**
 * Author or committer of a {@link GitCommit}.
 */
public interface GitUser {

	/** @return the user's name */
	String getName();

	/** @return the user's email address */
	String getEmail();

	/** @return the time of the commit in the user's time zone */
	ZonedDateTime getTime();
}
