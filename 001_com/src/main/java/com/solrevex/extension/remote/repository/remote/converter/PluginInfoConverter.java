/*
 * Converts plugin name and version records from the external web-service model into the internal
 * model, one at a time or as a list. Only the external-to-internal direction exists. The list
 * overload builds a new ArrayList in input order by calling the single-object overload for each
 * element.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@link PluginInfo} between internal and external model.
 *
 */
public final class PluginInfoConverter {

	private PluginInfoConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static PluginInfo toInternal(com.ralvonor.repository.wsimport.PluginInfo externalPluginInfo) {
		PluginInfo internalPluginInfo = new PluginInfo();
		internalPluginInfo.setName(externalPluginInfo.getName());
		internalPluginInfo.setVersion(externalPluginInfo.getVersion());
		return internalPluginInfo;
	}

	public static List<PluginInfo> toInternal(List<com.ralvonor.repository.wsimport.PluginInfo> externalPluginInfoList) {
		List<PluginInfo> internalPluginInfoList = new ArrayList<>();
		externalPluginInfoList.forEach((plugin) -> internalPluginInfoList.add(toInternal(plugin)));
		return internalPluginInfoList;
	}
}
