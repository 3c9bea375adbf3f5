/*
 * Stand-in for the team server: its SOAP information service (version, memory and load of this JVM,
 * no extensions).
 */
package com.solrevex.teamserver;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;

import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;

import com.ralvonor.repository.wsimport.PluginInfo;
import com.ralvonor.repository.wsimport.RAInfoService;

/**
 * Answers from this JVM: the version passed in, Runtime memory figures as decimal strings, the OS
 * load average, and the construction time as up-since.
 */
@WebService(endpointInterface = "com.ralvonor.repository.wsimport.RAInfoService", serviceName = "RAInfoService",
		portName = "RAInfoServicePort", targetNamespace = "http://service.web.rapidanalytics.de/")
public class InfoServiceEndpoint implements RAInfoService {

	private final String version;
	private final long startTime = System.currentTimeMillis();

	public InfoServiceEndpoint(String version) {
		this.version = version;
	}

	@Override
	public String getVersionNumber() {
		return version;
	}

	@Override
	public String getFreeMemory() {
		return String.valueOf(Runtime.getRuntime().freeMemory());
	}

	@Override
	public double getSystemLoadAverage() {
		return ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
	}

	@Override
	public String getTotalMemory() {
		return String.valueOf(Runtime.getRuntime().totalMemory());
	}

	@Override
	public String getMaxMemory() {
		return String.valueOf(Runtime.getRuntime().maxMemory());
	}

	@Override
	public XMLGregorianCalendar getUpSince() {
		return ProcessServiceEndpoint.calendar(startTime);
	}

	@Override
	public List<PluginInfo> getInstalledPlugins() {
		return Collections.emptyList();
	}
}
