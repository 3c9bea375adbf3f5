/*
 * Adapts the SOAP process service of an older server to the RemoteScheduler type. Each call first
 * gets the service, which is made once through the repository from the stored client. It then
 * converts the internal model to the generated service types, makes the remote call inside the
 * repository's exception handling, and converts the reply back.
 */
package com.solrevex.extension.remote.repository.remote;

import com.ralvonor.repository.wsimport.ProcessService;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.remote.converter.ExecutionResponseConverter;
import com.solrevex.extension.remote.repository.remote.converter.ProcessContextWrapperConverter;
import com.solrevex.extension.remote.repository.remote.converter.ProcessResponseConverter;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteScheduler;
import com.solrevex.repository.internal.remote.model.ExecutionResponse;
import com.solrevex.repository.internal.remote.model.ProcessContextWrapper;
import com.solrevex.repository.internal.remote.model.ProcessResponse;
import com.solrevex.tools.PasswordInputCanceledException;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The scheduler of servers before 9.7: a wrapper of the SOAP process service, whose client is made
 * on first use.
 */
public class ProcessServiceFacade implements RemoteScheduler {

    /**
     * Used only to build the service on first use.
     */
    private final ServerClient client;
    private final DefaultRemoteRepository repository;
    /**
     * Null until service() first succeeds; it is read and written only under that method's lock.
     */
    private ProcessService processService;

    public ProcessServiceFacade(ServerClient client, DefaultRemoteRepository repository) {
        this.client = client;
        this.repository = repository;
    }

    /**
     * Synchronized so that concurrent first calls build one service; if building throws, the field
     * stays null and the next call tries again.
     */
    private synchronized ProcessService service() throws RepositoryException {
        if (processService == null) {
            processService = repository.makeProcessService(client);
        }
        return processService;
    }

    @Override
    public List<String> getQueueNames() throws RepositoryException, PasswordInputCanceledException {
        // The service is fetched before the handler runs, so a failure to build it is thrown
        // directly rather than passed through handleExceptionsForService.
        ProcessService service = service();
        return repository.handleExceptionsForService(service::getQueueNames);
    }

    /**
     * Runs the process at the execution time, or now if it is null.
     */
    public ExecutionResponse executeProcessSimple(String processLocation, XMLGregorianCalendar executionTime,
                                                  ProcessContextWrapper context, String queueName)
            throws RepositoryException, PasswordInputCanceledException {
        ProcessService service = service();
        // The context is converted on every call, inside the handled block, and the reply is
        // converted back to the internal ExecutionResponse, whose status the caller checks.
        return repository.handleExceptionsForService(() -> ExecutionResponseConverter.toInternal(service.executeProcessSimple(
                processLocation, executionTime, ProcessContextWrapperConverter.toExternal(context), queueName)));
    }

    /**
     * Runs the process by the cron expression between start and end (each may be null).
     */
    public ExecutionResponse executeProcessCron(String processLocation, String cronExpression, XMLGregorianCalendar start,
                                                XMLGregorianCalendar end, ProcessContextWrapper context, String queueName)
            throws RepositoryException, PasswordInputCanceledException {
        ProcessService service = service();
        // Start and end are passed on as given, so a null bound reaches the server as absent.
        return repository.handleExceptionsForService(() -> ExecutionResponseConverter.toInternal(service.executeProcessCron(
                processLocation, cronExpression, start, end, ProcessContextWrapperConverter.toExternal(context), queueName)));
    }

    /**
     * The state of an execution.
     */
    public ProcessResponse getProcessInfo(int processId) throws RepositoryException, PasswordInputCanceledException {
        ProcessService service = service();
        // The execution is looked up by its numeric id, and the reply is converted to the internal
        // ProcessResponse.
        return repository.handleExceptionsForService(() -> ProcessResponseConverter.toInternal(service.getProcessInfo(processId)));
    }
}
