/*
 * Stand-in for the team server: its users with their passwords and groups, given as
 * "name:password:group1,group2" on the command line.
 */
package com.solrevex.teamserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Users {

	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, List<String>> groups = new LinkedHashMap<>();

	/** Adds the user from "name:password:group1,group2". */
	public void add(String definition) {
		String[] parts = definition.split(":", 3);
		passwords.put(parts[0], parts.length > 1 ? parts[1] : "");
		groups.put(parts[0], parts.length > 2 ? Arrays.asList(parts[2].split(",")) : Collections.singletonList("users"));
	}

	/** The user's name: a principal of the HTTP server carries its realm, which is left out. */
	static String nameOf(java.security.Principal principal) {
		return principal instanceof com.sun.net.httpserver.HttpPrincipal ? ((com.sun.net.httpserver.HttpPrincipal) principal).getUsername()
				: principal.getName();
	}

	public boolean check(String name, String password) {
		return name != null && passwords.containsKey(name) && passwords.get(name).equals(password);
	}

	public boolean exists(String name) {
		return passwords.containsKey(name);
	}

	/** The groups of all users, each once. */
	public List<String> allGroups() {
		return groups.values().stream().flatMap(List::stream).distinct().collect(Collectors.toList());
	}

	/** The groups of the user; none for an unknown user. */
	public List<String> groups(String name) {
		return groups.getOrDefault(name, Collections.emptyList());
	}
}
