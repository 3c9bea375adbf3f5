/*
 * Stand-in for the team server: its SOAP process service (queues and scheduling, for older clients).
 */
package com.solrevex.teamserver;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceContext;

import com.ralvonor.repository.wsimport.ExecutionResponse;
import com.ralvonor.repository.wsimport.MacroDefinition;
import com.ralvonor.repository.wsimport.ProcessContextWrapper;
import com.ralvonor.repository.wsimport.ProcessResponse;
import com.ralvonor.repository.wsimport.ProcessService;

/**
 * Turns both execute calls into one call of Schedules.schedule, copying the context's macros in
 * their order and taking the caller's name from the request principal; a null start or end reaches
 * the schedule as null. An IllegalArgumentException from scheduling comes back as status -2 with
 * its message rather than as a fault. Process info reports only the scheduled location and first
 * execution, with state UNKNOWN for ids it does not know.
 */
@WebService(endpointInterface = "com.ralvonor.repository.wsimport.ProcessService", serviceName = "ProcessService",
		portName = "ProcessServicePort", targetNamespace = "http://service.web.rapidanalytics.de/")
public class ProcessServiceEndpoint implements ProcessService {

	@Resource
	private WebServiceContext context;

	private final Schedules schedules;

	public ProcessServiceEndpoint(Schedules schedules) {
		this.schedules = schedules;
	}

	@Override
	public List<String> getQueueNames() {
		return schedules.getQueues();
	}

	@Override
	public ExecutionResponse executeProcessSimple(String processLocation, XMLGregorianCalendar executionTime,
			ProcessContextWrapper processContext, String queueName) {
		return execute(processLocation, null, executionTime, null, processContext, queueName);
	}

	@Override
	public ExecutionResponse executeProcessCron(String processLocation, String cronExpression, XMLGregorianCalendar start,
			XMLGregorianCalendar end, ProcessContextWrapper processContext, String queueName) {
		return execute(processLocation, cronExpression, start, end, processContext, queueName);
	}

	private static Long millis(XMLGregorianCalendar date) {
		return date == null ? null : date.toGregorianCalendar().getTimeInMillis();
	}

	static XMLGregorianCalendar calendar(long millis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private ExecutionResponse execute(String location, String cron, XMLGregorianCalendar start, XMLGregorianCalendar end,
			ProcessContextWrapper processContext, String queueName) {
		ExecutionResponse response = new ExecutionResponse();
		Map<String, String> macros = new LinkedHashMap<>();
		if (processContext != null) {
			for (MacroDefinition macro : processContext.getMacros()) {
				macros.put(macro.getKey(), macro.getValue());
			}
		}
		try {
			Schedules.Job job = schedules.schedule(location, queueName, cron, millis(start), millis(end), macros,
					processContext != null ? processContext.getInputRepositoryLocations() : null,
					processContext != null ? processContext.getOutputRepositoryLocations() : null,
					Users.nameOf(context.getUserPrincipal()));
			response.setJobId(job.id);
			response.setFirstExecution(calendar(job.firstExecution));
		} catch (IllegalArgumentException e) {
			response.setStatus(-2);
			response.setErrorMessage(e.getMessage());
		}
		return response;
	}

	/** The job as scheduled; the stand-in runs no process, so every job stays pending. */
	@Override
	public ProcessResponse getProcessInfo(int processId) {
		Schedules.Job job = schedules.get(processId);
		ProcessResponse response = new ProcessResponse();
		response.setId(processId);
		if (job != null) {
			response.setProcessLocation(job.location);
			response.setState("PENDING");
			response.setStartTime(calendar(job.firstExecution));
		} else {
			response.setState("UNKNOWN");
		}
		return response;
	}
}
