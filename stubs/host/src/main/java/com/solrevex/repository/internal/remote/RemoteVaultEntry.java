/*
 * Stand-in for the absent host program: a secret value a team server keeps for a connection
 * parameter, e.g. {"parameter":{"key":{"group":"basic","name":"password"},"name":"password"},"value":"..."}.
 */
package com.solrevex.repository.internal.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteVaultEntry {

	/** The parameter the value belongs to. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Parameter {

		private Key key;
		private String name;

		public Key getKey() {
			return key;
		}

		public void setKey(Key key) {
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** The group and name of the parameter. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Key {

		private String group;
		private String name;

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private Parameter parameter;
	private String value;

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
