/*
 * Suggestion-box editor that lists execution queue names for the operator being edited. It reads
 * the operator's `process_location` parameter and resolves that location's repository. If the
 * repository is remote or a versioned adapter, it asks the matching utility singleton for queue
 * names. Every failure returns whatever has been collected so far, which at that point is the
 * empty list, so the box offers no suggestions instead of raising an error.
 */
package com.solrevex.extension.processscheduling.gui.properties.celleditors.value;

import com.solrevex.extension.processscheduling.operator.scheduling.ScheduleProcessOperator;
import com.solrevex.extension.processscheduling.parameter.ParameterTypeProcessExecutionQueue;
import com.solrevex.extension.remote.repository.remote.RemoteRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.gui.properties.celleditors.value.AbstractSuggestionBoxValueCellEditor;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.ProgressListener;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ProcessExecutionQueueCellEditor extends AbstractSuggestionBoxValueCellEditor {


    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@link ProcessExecutionQueueCellEditor} for the given type.
     */
    public ProcessExecutionQueueCellEditor(ParameterTypeProcessExecutionQueue type) {
        super(type);
    }


    @Override
    public List<Object> getSuggestions(Operator operator, ProgressListener progressListener) {

        // Starts empty and is returned on every exit path, so callers always get a list and never
        // null.
        List<Object> suggestions = new LinkedList<>();
        RepositoryLocation repositoryLocation;
        try {
            // Uses the scheduling operator's location key. An operator without a usable value for
            // that key throws `UserError`, which ends the lookup with no suggestions.
            repositoryLocation = operator.getParameterAsRepositoryLocationData(ScheduleProcessOperator.PARAMETER_PROCESS_LOCATION, ProcessEntry.class);
        } catch (UserError e1) {
            return suggestions;
        }
        // A null location, or any repository type handled by neither branch below, leaves the list
        // empty.
        if (repositoryLocation != null) {
            Repository repository;
            try {
                repository = repositoryLocation.getRepository();
            } catch (RepositoryException e) {
                return suggestions;
            }
            if (repository instanceof RemoteRepository) {
                try {
                    // Only a remote repository can supply names here, and only through its own
                    // utility. A canceled password prompt is swallowed along with connection and
                    // repository errors.
                    Collection<String> processQueueNames = RemoteRepositoryUtils.INSTANCE.getQueueNames((RemoteRepository) repository);
                    // A null collection from the utility is treated the same as a repository with
                    // no queues.
                    if (processQueueNames != null) {
                        suggestions.addAll(processQueueNames);
                    }
                } catch (RepositoryException | IOException | PasswordInputCanceledException e) {
                    // ignore
                }
            } else if (repository instanceof VersionedRepositoryAdapter) {
                try {
                    // Versioned adapters use a separate utility. Only repository and I/O errors
                    // are caught here, because this call has no password prompt in its catch list.
                    List<String> procssQueueNames = VersionedRepositoryUtils.INSTANCE.getQueueNames((VersionedRepositoryAdapter) repository);
                    if (procssQueueNames != null) {
                        suggestions.addAll(procssQueueNames);
                    }
                } catch (RepositoryException | IOException e) {
                    // ignore
                }

            }
        }

        return suggestions;
    }

}
