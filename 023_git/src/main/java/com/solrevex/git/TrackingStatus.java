package com.solrevex.git;

/**
 * How far the local branch and its remote tracking branch have moved apart.
 */
public interface TrackingStatus {

	/** @return number of local commits the remote tracking branch does not have */
	int getAhead();

	/** @return number of remote commits the local branch does not have */
	int getBehind();
}
