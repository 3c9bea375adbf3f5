/*
 * Reads and stores a process's XML through the content manager. Reading asks for the revision the
 * entry holds. Storing first opens a new revision, then stores the XML into it, then reloads the
 * entry's description from the server and tells the repository's listeners. A status other than 0
 * stops each step with the server's message.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteProcessEntry;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.repository.internal.remote.model.ProcessContentsResponse;
import com.solrevex.repository.internal.remote.model.Response;
import com.solrevex.tools.PasswordInputCanceledException;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;

/**
 * A process stored in a server repository. The server keeps its revisions; storing starts a new
 * revision.
 */
public class DefaultRemoteProcessEntry extends DefaultRemoteDataEntry implements RemoteProcessEntry {

    public DefaultRemoteProcessEntry(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
        super(response, container, repository);
    }

    @Override
    public String retrieveXML() throws RepositoryException {
        try {
            // getRevision comes from DefaultRemoteDataEntry, so the content of that revision is
            // returned, which need not be the latest.
            ProcessContentsResponse response = getRepository().getContentManager().getProcessContents(getPath(), getRevision());
            if (response.getStatus() != 0) {
                throw new RepositoryException(response.getErrorMessage());
            }
            return response.getContents();
        } catch (PasswordInputCanceledException e) {
            throw new RepositoryConnectionCancelledException(e);
        }
    }

    @Override
    public void storeXML(String xml) throws RepositoryException {
        try {
            // If this step succeeds but storing fails, the new revision has already been started
            // on the server.
            Response revision = getRepository().getContentManager().startNewRevision(getPath());
            if (revision.getStatus() != 0) {
                throw new RepositoryException(revision.getErrorMessage());
            }
            Response stored = getRepository().getContentManager().storeProcess(getPath(), xml, null);
            if (stored.getStatus() != 0) {
                throw new RepositoryException(stored.getErrorMessage());
            }
            // Reloads the description so the data extractData takes from it matches the process
            // just stored.
            extractData(getRepository().getContentManager().getEntry(getPath()));
            getRepository().fireEntryChanged(this);
        } catch (PasswordInputCanceledException e) {
            throw new RepositoryConnectionCancelledException(e);
        }
    }

    @Override
    public Collection<Action> getCustomActions() {
        // The only custom action is a ShowHistoryAction for this entry.
        return Collections.singletonList(new ShowHistoryAction(this));
    }
}
