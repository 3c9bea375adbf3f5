/*
 * Stand-in for the absent host program: which meta data class describes objects of which class.
 * Extensions register their own; the stand-in keeps none, as its meta data of an object is only
 * the object's class (see MetaData.forIOObject).
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;

public final class MetaDataFactory {

	private MetaDataFactory() {}

	public static void registerIOObjectMetaData(Class<? extends IOObject> ioObjectClass,
			Class<? extends MetaData> metaDataClass) {}
}
