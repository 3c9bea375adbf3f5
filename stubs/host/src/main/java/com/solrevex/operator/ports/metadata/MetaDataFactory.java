/*
 * Stand-in for the absent host program: which meta data class describes objects of which class.
 * Extensions register their own; the stand-in only keeps the registrations.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MetaDataFactory {

	private static final Map<Class<? extends IOObject>, Class<? extends MetaData>> IO_OBJECT_META_DATA = new ConcurrentHashMap<>();

	private MetaDataFactory() {}

	public static void registerIOObjectMetaData(Class<? extends IOObject> ioObjectClass,
			Class<? extends MetaData> metaDataClass) {
		IO_OBJECT_META_DATA.put(ioObjectClass, metaDataClass);
	}
}
