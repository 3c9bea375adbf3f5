package com.solrevex.extension.processscheduling.parameter;

import com.solrevex.parameter.ParameterTypeString;

/**
 * The name of the execution queue a process is scheduled on. Its editor suggests the queues of the
 * server that holds the scheduled process.
 */
public class ParameterTypeProcessExecutionQueue extends ParameterTypeString {

    public ParameterTypeProcessExecutionQueue(String key, String description, boolean optional, boolean expert) {
        super(key, description, optional, expert);
    }
}
