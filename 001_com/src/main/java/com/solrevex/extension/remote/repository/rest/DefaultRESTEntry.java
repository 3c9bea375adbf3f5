package com.solrevex.extension.remote.repository.rest;

import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;

/**
 * Provides a generic ReadOnly base-class for all remote entries
 */
public abstract class DefaultRESTEntry implements Entry {

    /**
     * Kept as a key and resolved per use with extra arguments, while the read-only message is
     * resolved once at class load.
     */
    protected static final String REPOSITORY_CANNOT_BE_REACHED = "repository.cannot_be_reached";
    protected static final String REPOSITORY_IS_READ_ONLY = I18N.getMessage(I18N.getErrorBundle(), "repository.is_read_only");

    private DefaultRESTRepository repository;
    private DefaultRESTFolder parentFolder;
    private String name;
    private String path;

    /**
     * Basic initializer
     *
     * @param restRepository
     *          the repository, cannot be null unless this entry is a repository
     * @param parentFolder
     *          the parent folder, cannot be null unless this entry is a repository
     * @param name
     *          the name of the entry, cannot be null or empty
     * @throws IllegalArgumentException
     *          in case any parameter is invalid
     */
    protected DefaultRESTEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
        // The instanceof check sees the subclass's runtime type, so a repository may pass null for
        // itself and its parent.
        if (restRepository == null && !(this instanceof Repository)) {
            throw new IllegalArgumentException("Null repository not allowed for non-repository");
        }
        if (parentFolder == null && !(this instanceof Repository)) {
            throw new IllegalArgumentException("Null containing folder not allowed for non-repository");
        }
        // Whitespace-only names are rejected, but the name is stored untrimmed.
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Entry name may neither be null nor empty");
        }
        this.repository = restRepository;
        this.parentFolder = parentFolder;
        this.name = name;

        // A root entry gets an empty path. Direct children of the repository get just their name,
        // and deeper entries get the parent path plus '/'. For example, entry "b" in folder "a"
        // gives "a/b", with no leading slash.
        if (parentFolder == null) {
            path = "";
        } else {
            path = name;
            if(!(parentFolder instanceof Repository)) {
                path = parentFolder.getPath() + '/' + path;
            }

        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The owner is not known for remote entries
     *
     * @return {@code null}
     */
    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public String getDescription() {
        // Built from the path, so the root entry shows an empty location.
        return "Remote " + getType() + " entry at " + getPath();
    }

    /**
     * All Remote repositories are annotated as read-only
     *
     * @return {@code true}
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public DefaultRESTFolder getContainingFolder() {
        return this.parentFolder;
    }

    /**
     * No custom actions are provided
     *
     * @return an empty collection
     */
    @Override
    public Collection<Action> getCustomActions() {
        return Collections.emptyList();
    }

    /**
     * Remote repositories are always read only
     */
    @Override
    public boolean rename(String newName) throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    /**
     * Remote repositories are always read only
     */
    @Override
    public boolean move(Folder newParent) throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    /**
     * Remote repositories are always read only
     */
    @Override
    public boolean move(Folder newParent, String newName) throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    /**
     * Remote repositories are always read only
     */
    @Override
    public void delete() throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    /**
     * Allow subclasses access to the repository
     *
     * @return the repository associated
     */
    protected DefaultRESTRepository getRepository() {
        return repository;
    }

    /**
     * Return the path based on the name and parent folders, as computed on construction
     *
     * @return the path to the resource
     */
    protected String getPath() {
        return this.path;
    }

    /**
     * Implementations should clear cache and fire notification that the entry has changed
     *
     * @return true if entry was changed
     */
    protected abstract boolean update();

    /**
     * Implementations should cause any necessary information to be pre-fetched
     */
    protected abstract void initialize();

}
