package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.RepositoryAccessor;

/**
 * Schedules stored processes on the server of their repository.
 */
public interface ProcessScheduler {

    /**
     * Schedules the process as configured.
     *
     * @return when the process runs first and the id of the job
     * @throws SchedulingException if the server refuses or cannot be reached
     */
    SchedulerResponse scheduleProcess(ProcessSchedulerConfig config, RepositoryAccessor accessor) throws SchedulingException;
}
