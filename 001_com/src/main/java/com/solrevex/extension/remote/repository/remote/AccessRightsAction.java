package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.model.AccessRights;
import com.solrevex.tools.PasswordInputCanceledException;

import java.util.List;

/**
 * Asks the server for the access rights on an entry: the user may write if one of the user's groups
 * has the write right.
 */
public class AccessRightsAction {

    private final DefaultRemoteEntry entry;

    public AccessRightsAction(DefaultRemoteEntry entry) {
        this.entry = entry;
    }

    /**
     * Whether one of the groups the server lists for the user has the write right on the entry.
     */
    public boolean hasWritePermission() throws PasswordInputCanceledException, RepositoryException {
        List<String> groups = entry.getRepository().getContentManager().getAllGroupNames();
        for (AccessRights rights : entry.getRepository().getContentManager().getAccessRights(entry.getPath())) {
            if (rights.getWrite() && groups.contains(rights.getGroup())) {
                return true;
            }
        }
        return false;
    }
}
