/*
 * Stand-in for the absent host program: what a renderer hands the report generator for an object.
 */
package com.solrevex.report;

public interface Reportable {
}
