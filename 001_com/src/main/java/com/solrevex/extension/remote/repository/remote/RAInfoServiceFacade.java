/*
 * Adapts a remote info service to the internal RemoteInfoService interface, holding only the
 * wrapped service given at construction. Every getter forwards to that service and returns its
 * answer unchanged. The one exception is installed extensions: the remote plugin list is passed
 * through PluginInfoConverter.toInternal to become internal PluginInfo objects.
 */
package com.solrevex.extension.remote.repository.remote;

import com.ralvonor.repository.wsimport.RAInfoService;
import com.solrevex.extension.remote.repository.remote.converter.PluginInfoConverter;
import com.solrevex.repository.internal.remote.RemoteInfoService;
import com.solrevex.repository.internal.remote.model.PluginInfo;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This is basically a mapper class between the remote RAInfoService and our internal RemoteInfoService
 */
public class RAInfoServiceFacade implements RemoteInfoService {

	private final RAInfoService infoService;


	public RAInfoServiceFacade(RAInfoService infoService) {
		this.infoService = infoService;
	}

	@Override
	public String getVersionNumber() {
		return infoService.getVersionNumber();
	}

	public String getFreeMemory() {
		return infoService.getFreeMemory();
	}

	public double getSystemLoadAverage() {
		return infoService.getSystemLoadAverage();
	}

	public String getTotalMemory() {
		return infoService.getTotalMemory();
	}

	public String getMaxMemory() {
		return infoService.getMaxMemory();
	}

	public XMLGregorianCalendar getUpSince() {
		return infoService.getUpSince();
	}

	/**
	 * The remote side calls these plugins; the list is fetched and converted again on every call,
	 * with nothing cached here.
	 */
	public List<PluginInfo> getInstalledExtensions() {
		return PluginInfoConverter.toInternal(infoService.getInstalledPlugins());
	}

}
