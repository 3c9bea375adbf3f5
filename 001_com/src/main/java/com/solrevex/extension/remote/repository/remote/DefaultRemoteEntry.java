/*
 * Base of every entry of a server repository. It holds the server path, the owner and the
 * containing folder, and turns rename, move and delete into calls on the repository's content
 * manager. Each call checks the response status, where 0 means success, and otherwise throws the
 * server's error message. Only after success does it update the local tree and tell the
 * repository's listeners. A cancelled password prompt becomes a
 * RepositoryConnectionCancelledException.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteEntry;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.tools.PasswordInputCanceledException;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;

/**
 * An entry of a server repository. Its location is the path on the server, e.g. "/home/data";
 * renaming, moving and deleting go through the repository service.
 */
public abstract class DefaultRemoteEntry implements RemoteEntry {

    /**
     * Protected so subclasses reach the path directly; extractData sets it again after each rename
     * or move, as the server reports it.
     */
    protected String location;
    private String owner;
    private DefaultRemoteFolder containingFolder;
    private DefaultRemoteRepository repository;

    /**
     * Creates the entry at the location, for the repository's root.
     */
    DefaultRemoteEntry(String location) {
        this.location = location;
    }

    /**
     * Called by subclasses. extractData runs here, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    DefaultRemoteEntry(EntryResponse response, DefaultRemoteFolder containingFolder, DefaultRemoteRepository repository) {
        this.containingFolder = containingFolder;
        this.repository = repository;
        extractData(response);
    }

    /**
     * Takes the location and owner from the server's description of the entry.
     */
    protected void extractData(EntryResponse response) {
        this.location = response.getLocation();
        this.owner = response.getUser();
    }

    public DefaultRemoteRepository getRepository() {
        return repository;
    }

    @Override
    public String getPath() {
        return location;
    }

    @Override
    public String getName() {
        // Takes the part after the last slash: for "/home/data", lastIndexOf gives 5 and the name
        // is "data"; the root "/" gives "".
        return location.substring(location.lastIndexOf('/') + 1);
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public String getDescription() {
        return getType() + " " + location;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public DefaultRemoteFolder getContainingFolder() {
        return containingFolder;
    }

    @Override
    public boolean willBlock() {
        return false;
    }

    @Override
    public Collection<Action> getCustomActions() {
        return Collections.emptyList();
    }

    @Override
    public boolean rename(String newName) throws RepositoryException {
        try {
            // The server answers with the entry's new description, from which extractData takes
            // the new location.
            EntryResponse response = getRepository().getContentManager().rename(location, newName);
            if (response.getStatus() != 0) {
                throw new RepositoryException(response.getErrorMessage());
            }
            extractData(response);
            getRepository().fireEntryChanged(this);
            return true;
        } catch (PasswordInputCanceledException e) {
            throw new RepositoryConnectionCancelledException(e);
        }
    }

    @Override
    public boolean move(Folder newParent) throws RepositoryException {
        // The repositories are compared by identity, so a folder of another repository object is
        // refused even if it points at the same server.
        if (!(newParent instanceof DefaultRemoteFolder) || ((DefaultRemoteFolder) newParent).getRepository() != getRepository()) {
            throw new RepositoryException("Entries can only be moved within their server repository");
        }
        DefaultRemoteFolder target = (DefaultRemoteFolder) newParent;
        try {
            EntryResponse response = getRepository().getContentManager().move(location, target.getPath());
            if (response.getStatus() != 0) {
                throw new RepositoryException(response.getErrorMessage());
            }
            // The entry leaves its old folder only after the server has moved it. The root made by
            // the one-argument constructor has no containing folder, so null is skipped.
            if (containingFolder != null) {
                containingFolder.removeChild(this);
            }
            // The location is updated before the entry is added to the target, so the target
            // receives it with its new path.
            extractData(response);
            containingFolder = target;
            target.addChild(this);
            return true;
        } catch (PasswordInputCanceledException e) {
            throw new RepositoryConnectionCancelledException(e);
        }
    }

    @Override
    public boolean move(Folder newParent, String newName) throws RepositoryException {
        boolean moved = move(newParent);
        // Moves first, then renames in the new folder only when a new name is given and differs
        // from the current one. A null or equal name keeps move's result.
        return newName == null || newName.equals(getName()) ? moved : rename(newName) && moved;
    }

    @Override
    public void delete() throws RepositoryException {
        try {
            com.solrevex.repository.internal.remote.model.Response response = getRepository().getContentManager().deleteEntry(location);
            if (response.getStatus() != 0) {
                throw new RepositoryException(response.getErrorMessage());
            }
            // As with move, the local tree changes only after the server reports status 0.
            if (containingFolder != null) {
                containingFolder.removeChild(this);
            }
        } catch (PasswordInputCanceledException e) {
            throw new RepositoryConnectionCancelledException(e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
