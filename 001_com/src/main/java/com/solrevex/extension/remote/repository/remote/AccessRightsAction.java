package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.model.AccessRights;
import com.solrevex.tools.PasswordInputCanceledException;

import java.io.IOException;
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
     * Whether one of the user's groups, as the claims of the user's token on the server name them,
     * has the write right on the entry.
     */
    public boolean hasWritePermission() throws PasswordInputCanceledException, RepositoryException {
        List<String> groups;
        try {
            groups = entry.getRepository().getClient().getJwtClaim().getGrp();
        } catch (IOException e) {
            throw new RepositoryException("Cannot read the groups of the user: " + e.getMessage(), e);
        }
        for (AccessRights rights : entry.getRepository().getContentManager().getAccessRights(entry.getPath())) {
            if (rights.getWrite() && groups.contains(rights.getGroup())) {
                return true;
            }
        }
        return false;
    }
}
