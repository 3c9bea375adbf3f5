package com.solrevex.extension.cloud.connectivity.operator.salesforce.soql;

/**
 * A SOQL query that {@link SOQLQuery} cannot read.
 */
public class InvalidSOQLQuery extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSOQLQuery(String message) {
		super(message);
	}
}
