package com.ralvonor.repository.wsimport;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The process service of older servers: the execution queues, running a stored process once or by
 * a cron expression, and the state of an execution.
 */
@WebService(name = "ProcessService", targetNamespace = "http://service.web.rapidanalytics.de/")
@XmlSeeAlso({ObjectFactory.class})
public interface ProcessService {

    @WebMethod
    @WebResult(name = "return")
    List<String> getQueueNames();

    /** Runs the process at the execution time (null: now). */
    @WebMethod
    @WebResult(name = "return")
    ExecutionResponse executeProcessSimple(@WebParam(name = "processLocation") String processLocation,
            @WebParam(name = "executionTime") XMLGregorianCalendar executionTime,
            @WebParam(name = "processContext") ProcessContextWrapper processContext,
            @WebParam(name = "queueName") String queueName);

    /** Runs the process by the cron expression between start and end (each may be null). */
    @WebMethod
    @WebResult(name = "return")
    ExecutionResponse executeProcessCron(@WebParam(name = "processLocation") String processLocation,
            @WebParam(name = "cronExpression") String cronExpression, @WebParam(name = "start") XMLGregorianCalendar start,
            @WebParam(name = "end") XMLGregorianCalendar end,
            @WebParam(name = "processContext") ProcessContextWrapper processContext,
            @WebParam(name = "queueName") String queueName);

    @WebMethod
    @WebResult(name = "return")
    ProcessResponse getProcessInfo(@WebParam(name = "processId") int processId);
}
