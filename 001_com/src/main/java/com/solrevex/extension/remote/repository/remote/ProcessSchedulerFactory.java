/*
 * Routes a configured schedule to the server that holds the process. A classic server repository
 * is asked for its server version: from 9.7.0 the job goes through the executions client, and
 * below that or when the version is unknown it goes through the SOAP process facade. A versioned
 * project builds a full scheduling path and uses a client made from the project's server
 * configuration. Both routes take macros, input and output locations and the queue from the
 * config, work out the first run from the current time, and return the first run time and the job
 * id.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.ProcessContext;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.JobScheduleInformation;
import com.solrevex.repository.internal.remote.model.ExecutionResponse;
import com.solrevex.repository.internal.remote.model.MacroDefinition;
import com.solrevex.repository.internal.remote.model.ProcessContextWrapper;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.container.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Gives the scheduler of processes stored in server repositories and versioned projects. Servers
 * from 9.7 schedule through their executions service ({@link BaseServerClient#scheduleJob}); older
 * server repositories through the SOAP process service.
 */
public final class ProcessSchedulerFactory {

    /**
     * Only instance, since the constructor is private; callers reach the scheduler through
     * getInstance().getProcessScheduler().
     */
    private static final ProcessSchedulerFactory INSTANCE = new ProcessSchedulerFactory();
    /**
     * Message key shared by every SchedulingException this class throws, so all scheduling
     * failures carry the same key and differ only in cause and location.
     */
    private static final String ERROR_KEY = "schedule_failed";

    /**
     * A method reference to the private schedule method, so the same stateless ProcessScheduler
     * object is handed out on every call.
     */
    private final ProcessScheduler scheduler = this::schedule;

    private ProcessSchedulerFactory() {}

    public static ProcessSchedulerFactory getInstance() {
        return INSTANCE;
    }

    public ProcessScheduler getProcessScheduler() {
        return scheduler;
    }

    /**
     * Checks the repository type first and the server version second; any repository that is
     * neither kind ends in the exception below.
     */
    private SchedulerResponse schedule(ProcessSchedulerConfig config, com.solrevex.repository.RepositoryAccessor accessor)
            throws SchedulingException {
        RepositoryLocation location = config.getLocation();
        try {
            Repository repository = location.getRepository();
            if (repository instanceof DefaultRemoteRepository) {
                DefaultRemoteRepository remoteRepository = (DefaultRemoteRepository) repository;
                VersionNumber version = remoteRepository.getServerVersion();
                // A null version counts as old, so an unknown server is scheduled by SOAP; for
                // example 9.6.x goes to SOAP and 9.7.0 goes to scheduleJob.
                if (version == null || !version.isAtLeast(9, 7, 0)) {
                    return scheduleBySoap(remoteRepository, config);
                }
                return scheduleJob(remoteRepository.getClient(), location.getPath(), config);
            } else if (repository instanceof VersionedServerRepository) {
                VersionedServerRepository project = (VersionedServerRepository) repository;
                // Versioned projects are not scheduled by location.getPath(); the server needs a
                // path built from the project, its located data and the location.
                String path = VersionedRepositoryUtils.INSTANCE.createFullSchedulingRepositoryPath(project, location.locateData(), location);
                return scheduleJob(RMServerClientProvider.INSTANCE.getClient(project.getRMServerConfiguration()), path, config);
            }
            // Any other repository type, such as a local one, is refused with a
            // RepositoryException as the cause.
            throw new SchedulingException(ERROR_KEY, new RepositoryException("Not a server repository: " + location),
                    location.getAbsoluteLocation());
        } catch (RepositoryException | MalformedRepositoryLocationException | IOException | PasswordInputCanceledException e) {
            // The four checked failure kinds from lookup, version, client creation and the calls
            // are all rewrapped with the absolute location, so callers catch only
            // SchedulingException.
            throw new SchedulingException(ERROR_KEY, e, location.getAbsoluteLocation());
        }
    }

    private static SchedulerResponse scheduleJob(BaseServerClient client, String path, ProcessSchedulerConfig config)
            throws IOException, RepositoryException {
        ProcessContext context = config.getContext();
        // LinkedHashMap keeps the context's macro order; if a key repeats, the later value
        // replaces the earlier one.
        Map<String, String> macros = new LinkedHashMap<>();
        if (context != null) {
            for (Pair<String, String> macro : context.getMacros()) {
                macros.put(macro.getFirst(), macro.getSecond());
            }
        }
        // The clock is read once here; with an offset of 60000 and now at 1000, start is 61000,
        // and a null start means the server runs the job now.
        Date start = config.getStart(System.currentTimeMillis());
        // A null context sends empty location lists; dates go as epoch milliseconds or null, and
        // the last argument is always null here.
        JobScheduleInformation information = client.scheduleJob(path, config.getQueueName(), config.getCronExpression(), macros,
                context != null ? context.getInputRepositoryLocations() : new ArrayList<>(),
                context != null ? context.getOutputRepositoryLocations() : new ArrayList<>(),
                start != null ? start.getTime() : null, config.getEnd() != null ? config.getEnd().getTime() : null, null);
        // A missing answer or id is treated as a refusal, because the response must carry a job
        // id.
        if (information == null || information.getId() == null) {
            throw new RepositoryException("The server did not schedule " + path);
        }
        // The next fire time may be absent, and the response then holds a null date with the id.
        return new SchedulerResponse(information.getNextFireTime() != null ? new Date(information.getNextFireTime()) : null,
                information.getId());
    }

    private static SchedulerResponse scheduleBySoap(DefaultRemoteRepository repository, ProcessSchedulerConfig config)
            throws RepositoryException, PasswordInputCanceledException {
        // Relies on the scheduler of a pre-9.7 repository being the ProcessServiceFacade; the cast
        // has no fallback.
        ProcessServiceFacade processService = (ProcessServiceFacade) repository.getScheduler();
        ProcessContextWrapper context = new ProcessContextWrapper();
        // Without a context the wrapper is sent as newly made, with no macros or locations added.
        if (config.getContext() != null) {
            context.setInputRepositoryLocations(config.getContext().getInputRepositoryLocations());
            context.setOutputRepositoryLocations(config.getContext().getOutputRepositoryLocations());
            for (Pair<String, String> macro : config.getContext().getMacros()) {
                MacroDefinition definition = new MacroDefinition();
                definition.setKey(macro.getFirst());
                definition.setValue(macro.getSecond());
                context.getMacros().add(definition);
            }
        }
        String path = config.getLocation().getPath();
        Date start = config.getStart(System.currentTimeMillis());
        // Without a cron expression, once, offset and immediate runs all use the simple call with
        // start (null means now); a cron schedule also passes its end bound.
        ExecutionResponse response = config.getCronExpression() == null
                ? processService.executeProcessSimple(path, toXml(start), context, config.getQueueName())
                : processService.executeProcessCron(path, config.getCronExpression(), toXml(start), toXml(config.getEnd()),
                context, config.getQueueName());
        // Any nonzero status counts as failure, and the server's error message becomes the
        // exception message.
        if (response.getStatus() != 0) {
            throw new RepositoryException(response.getErrorMessage());
        }
        Date first = response.getFirstExecution() != null ? response.getFirstExecution().toGregorianCalendar().getTime() : null;
        // The numeric SOAP job id becomes a string, so both routes return the same response type.
        return new SchedulerResponse(first, String.valueOf(response.getJobId()));
    }

    /**
     * Null passes through as null, so "now" and an open end reach the server as absent values.
     */
    private static XMLGregorianCalendar toXml(Date date) throws RepositoryException {
        if (date == null) {
            return null;
        }
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // The calendar is in the JVM's default time zone, and that offset is carried into the
            // XML value.
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        } catch (DatatypeConfigurationException e) {
            throw new RepositoryException(e.getMessage(), e);
        }
    }
}
