package com.solrevex.extension.remote.repository.remote;

import com.solrevex.ProcessContext;
import com.solrevex.repository.RepositoryLocation;

import java.util.Date;

/**
 * When and how a stored process is to run on a server: now, once at a date, after an offset, or by
 * a cron expression between an optional start and end; with the macros and the input and output
 * locations of its context, on a queue (null for the server's default).
 */
public class ProcessSchedulerConfig {

    private final RepositoryLocation location;
    private final ProcessContext context;
    private final String queueName;
    private Date onceDate;
    private Long offsetMillis;
    private String cronExpression;
    private Date start;
    private Date end;

    /**
     * Runs the process now.
     */
    public ProcessSchedulerConfig(RepositoryLocation location, ProcessContext context, String queueName) {
        this.location = location;
        this.context = context;
        this.queueName = queueName;
    }

    /**
     * Runs the process once at the date.
     */
    public ProcessSchedulerConfig(RepositoryLocation location, Date onceDate, ProcessContext context, String queueName) {
        this(location, context, queueName);
        this.onceDate = onceDate;
    }

    /**
     * Runs the process once, the offset in milliseconds from the time it is scheduled.
     */
    public ProcessSchedulerConfig(RepositoryLocation location, long offsetMillis, ProcessContext context, String queueName) {
        this(location, context, queueName);
        this.offsetMillis = offsetMillis;
    }

    /**
     * Runs the process by the cron expression, from start until end (each may be null).
     */
    public ProcessSchedulerConfig(RepositoryLocation location, String cronExpression, Date start, Date end,
                                  ProcessContext context, String queueName) {
        this(location, context, queueName);
        this.cronExpression = cronExpression;
        this.start = start;
        this.end = end;
    }

    public RepositoryLocation getLocation() {
        return location;
    }

    public ProcessContext getContext() {
        return context;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public Date getEnd() {
        return end;
    }

    /**
     * When the process is to run first, or start from: null for now.
     */
    public Date getStart(long now) {
        if (onceDate != null) {
            return onceDate;
        }
        return offsetMillis != null ? new Date(now + offsetMillis) : start;
    }
}
