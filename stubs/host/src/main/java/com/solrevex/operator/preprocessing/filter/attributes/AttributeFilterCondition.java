/*
 * Stand-in for the absent host program: decides for an attribute whether a subset selection keeps
 * it, before any data is scanned.
 */
package com.solrevex.operator.preprocessing.filter.attributes;

import com.solrevex.example.Attribute;
import com.solrevex.operator.UserError;

public interface AttributeFilterCondition {

	/** KEEP or REMOVE decide; UNCHECKED leaves the decision to a scan of the data. */
	enum ScanResult {
		KEEP, REMOVE, UNCHECKED
	}

	ScanResult beforeScanCheck(Attribute attribute) throws UserError;
}
