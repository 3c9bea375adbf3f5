/*
 * Meta data that records only the object class FeatureSetIOObject; the second constructor gives
 * the same result as the first, whatever object and flag it is passed.
 */
package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * The meta data of a {@link FeatureSetIOObject}.
 */
public class FeatureSetMetaData extends MetaData {

	private static final long serialVersionUID = 1L;

	public FeatureSetMetaData() {
		super(FeatureSetIOObject.class);
	}

	public FeatureSetMetaData(FeatureSetIOObject featureSet, boolean shortened) {
		this();
	}
}
