/*
 * Carries a user's account data from a remote server: names, email, avatar, credits, quota,
 * subscription plan id and repositories. Besides plain accessors, it builds a one-line summary and
 * works out how much of the quota the first repository uses, as a whole percentage capped at 100,
 * or -1 when there are no repositories.
 */
package com.solrevex.repository.entity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * used for fetching information about repositories from a remote server
 *
 *
 */
public class UserInfo {
	
	public static final int QUOTA_WARNING_PERCENTAGE = 80;
	
	private String displayName;
	private String avatar;

	private String email;
	
	/**	the users username */
	private String user_id;
	private int currentCredits;
	private long quota;
	
	private long activeSubscriptionPlanId;
	

	/** which repositories does the user have */
	private RepositoryEntry[] repositories;


	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCurrentCredits() {
		return currentCredits;
	}

	public void setCurrentCredits(int currentCredits) {
		this.currentCredits = currentCredits;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP")
	public RepositoryEntry[] getRepositories() {
		return repositories;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public void setRepositories(RepositoryEntry[] repositories) {
		this.repositories = repositories;
	}
	
	public long getActiveSubscriptionPlanId() {
		return activeSubscriptionPlanId;
	}
	
	public void setSubscriptionPlanId(long activeSubscriptionPlanId) {
		this.activeSubscriptionPlanId = activeSubscriptionPlanId;
	}


	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		
		b.append("user_id: '");
		b.append(user_id);
		b.append("', ");
		b.append("displayname: '");
		b.append(displayName);
		b.append("', ");
		// The repositories part, with its trailing separator, is left out when the array is null
		// or empty, so the summary never shows an empty list.
		if (repositories != null) {
			if (repositories.length > 0) {
				b.append("repositories: [");
				b.append(repositories[0].toString());
				for (int i = 1; i < repositories.length; i++) {
					b.append(", ");
					b.append(repositories[i].toString());
				}
				b.append("]");
				b.append(", ");
			}
		}
		b.append("currentCredits: ");
		b.append(currentCredits);
		b.append(", ");
		b.append("Quota: ");
		b.append(quota);
		b.append(", ");
		b.append("ActiveSubscriptionPlanId: ");
		b.append(activeSubscriptionPlanId);
		b.append(", ");
		b.append("Email: ");
		b.append(email);
		b.append(", ");
		b.append("Avatar: ");
		b.append(avatar);
		
		
		return b.toString();
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	
	
	private static int getPercentage(long quota, long repoSize) {
		// Adding 0.5 to the quota keeps the division defined when the quota is 0, and the cast
		// truncates. Example: quota 1000 and size 250 give 25000 / 1000.5 = 24.99, so 24; quota 0
		// and size 3 give 600, capped to 100.
		return (int) Math.min(100, (100.0 * repoSize) / (quota + 0.5));
	}
	
	public int getQuotaPercentage() {		
		if (this.getRepositories() != null && this.getRepositories().length > 0) {							
			long quota = this.getQuota();
			// Only the first repository's size counts against the quota; any further entries are
			// ignored.
			long repoSize = this.getRepositories()[0].getSize();
			return getPercentage(quota, repoSize);
		}
		
		// -1 marks that there is no repository to measure.
		return -1;
	}



}
