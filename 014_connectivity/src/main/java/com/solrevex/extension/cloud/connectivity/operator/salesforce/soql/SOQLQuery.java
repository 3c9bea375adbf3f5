package com.solrevex.extension.cloud.connectivity.operator.salesforce.soql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the select list and the FROM object of a SOQL query, as Salesforce names the fields of its
 * result: a field path (e.g. Account.Name) as written; a function by its alias, else, as an
 * aggregate, exprN (N counting the functions without alias from 0), while toLabel, convertCurrency
 * and format keep their field's name; a sub-query in parentheses (e.g. (SELECT LastName FROM
 * Contacts)) by its FROM object.
 */
public final class SOQLQuery {

	private static final Pattern SELECT = Pattern.compile("SELECT\\s", Pattern.CASE_INSENSITIVE);
	private static final Pattern OBJECT = Pattern.compile("\\s+([\\w.]+)");
	private static final List<String> FIELD_FUNCTIONS = Arrays.asList("tolabel", "convertcurrency", "format");

	private final List<String> fieldAliases = new ArrayList<>();
	private final List<SOQLQuery> subQueries = new ArrayList<>();
	private final String object;

	private SOQLQuery(String query) throws InvalidSOQLQuery {
		String text = query.trim();
		Matcher select = SELECT.matcher(text);
		if (!select.lookingAt()) {
			throw new InvalidSOQLQuery("A SOQL query starts with SELECT: " + query);
		}
		List<String> items = new ArrayList<>();
		int from = -1;
		int depth = 0;
		int itemStart = select.end();
		for (int i = itemStart; i < text.length() && from < 0; i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth < 0) {
				throw new InvalidSOQLQuery("Unbalanced parentheses in SOQL query: " + query);
			} else if (depth == 0 && c == ',') {
				items.add(text.substring(itemStart, i));
				itemStart = i + 1;
			} else if (depth == 0 && isFrom(text, i)) {
				items.add(text.substring(itemStart, i));
				from = i;
			}
		}
		if (from < 0) {
			throw new InvalidSOQLQuery("No FROM in SOQL query: " + query);
		}
		Matcher objectMatcher = OBJECT.matcher(text).region(from + 4, text.length());
		if (!objectMatcher.lookingAt()) {
			throw new InvalidSOQLQuery("No object after FROM in SOQL query: " + query);
		}
		object = objectMatcher.group(1);
		int expressions = 0;
		for (String item : items) {
			item = item.trim();
			if (item.isEmpty()) {
				throw new InvalidSOQLQuery("Empty field in the select list of SOQL query: " + query);
			} else if (item.startsWith("(")) {
				subQueries.add(new SOQLQuery(item.substring(1, item.lastIndexOf(')'))));
			} else if (item.contains("(")) {
				String alias = item.substring(item.lastIndexOf(')') + 1).trim();
				String function = item.substring(0, item.indexOf('(')).trim().toLowerCase(Locale.ENGLISH);
				if (!alias.isEmpty()) {
					fieldAliases.add(alias);
				} else if (FIELD_FUNCTIONS.contains(function)) {
					fieldAliases.add(item.substring(item.indexOf('(') + 1, item.lastIndexOf(')')).split(",")[0].trim());
				} else {
					fieldAliases.add("expr" + expressions++);
				}
			} else {
				fieldAliases.add(item.split("\\s+")[0]);
			}
		}
	}

	/** Whether the keyword FROM, as a word of its own, starts at the index. */
	private static boolean isFrom(String text, int index) {
		return index > 0 && Character.isWhitespace(text.charAt(index - 1)) && text.regionMatches(true, index, "FROM", 0, 4)
				&& index + 4 < text.length() && Character.isWhitespace(text.charAt(index + 4));
	}

	/** The names of the fields that the main select gives, in the order of the select list. */
	public static List<String> getFieldAliases(String query) throws InvalidSOQLQuery {
		return new ArrayList<>(new SOQLQuery(query).fieldAliases);
	}

	/**
	 * The names of the fields that the select from the object gives, the main select or a
	 * sub-query; an {@link InvalidSOQLQuery} if no select reads from it.
	 */
	public static List<String> getFieldAliases(String query, String object) throws InvalidSOQLQuery {
		SOQLQuery main = new SOQLQuery(query);
		List<SOQLQuery> selects = new ArrayList<>(main.subQueries);
		selects.add(0, main);
		for (SOQLQuery select : selects) {
			if (select.object.equalsIgnoreCase(object)) {
				return new ArrayList<>(select.fieldAliases);
			}
		}
		throw new InvalidSOQLQuery("No select from " + object + " in SOQL query: " + query);
	}

	/** The objects read: the main FROM object first, then those of the sub-queries. */
	public static List<String> getObjectNames(String query) throws InvalidSOQLQuery {
		SOQLQuery main = new SOQLQuery(query);
		List<String> objects = new ArrayList<>();
		objects.add(main.object);
		for (SOQLQuery subQuery : main.subQueries) {
			objects.add(subQuery.object);
		}
		return objects;
	}
}
