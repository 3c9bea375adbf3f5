package com.solrevex.tools;

/**
 * A message the cloud server broadcasts to all users. An information is shown once the user is
 * logged in; a blocking one stops every login.
 */
public class BroadcastMessage {

	public enum BroadcastType {

		INFORMATION("information"),
		BLOCKING("blocking");

		private final String key;

		BroadcastType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/** The type of the key, whatever its case; null for an unknown or missing key. */
		public static BroadcastType fromString(String key) {
			for (BroadcastType type : values()) {
				if (type.key.equalsIgnoreCase(key)) {
					return type;
				}
			}
			return null;
		}
	}

	private String message;
	private String type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
