/*
 * Implements Repository with no contents: only the name, Local Computer, carries data, and
 * toString returns it so the object shows under that name wherever it is rendered as text. Every
 * lookup, creation and listing method returns null, and every query and capability check returns
 * false. Listener registration, refresh, delete and the lifecycle hooks do nothing, so nothing can
 * be stored in it or read from it. Callers that use it as a repository must therefore handle null
 * results from the locate, create and list methods.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryListener;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.tools.ProgressListener;

import java.util.Collection;
import java.util.List;

import javax.swing.Action;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// a dummy local repository named "Local Computer"
class DummyLocalRepository implements Repository {

    @Override
    public String getName() {
        return "Local Computer";
    }

    /**
     * Listeners are not kept, so no change events are ever sent; none could occur, since no method
     * alters state.
     */
    @Override
    public void addRepositoryListener(RepositoryListener listener) {

    }

    @Override
    public void removeRepositoryListener(RepositoryListener listener) {

    }

    /**
     * Lookups return null for any name, including names just passed to a create method.
     */
    @Override
    public Folder locateFolder(String folderName) throws RepositoryException {
        return null;
    }

    @Override
    public <T extends DataEntry> T locateData(String dataName, Class<T> expectedDataType,
                                              boolean failIfDuplicateIOObjectExists) throws RepositoryException {
        return null;
    }

    @Override
    public Entry locate(String name) throws RepositoryException {
        return null;
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public Element createXML(Document doc) {
        return null;
    }

    @Override
    public boolean shouldSave() {
        return false;
    }

    @Override
    public void postInstall() {

    }

    @Override
    public void preRemove() {

    }

    @Override
    public boolean isConfigurable() {
        return false;
    }

    @Override
    public RepositoryConfigurationPanel makeConfigurationPanel() {
        return null;
    }

    /**
     * Listings return null, not empty lists; code walking the tree must check before iterating.
     */
    @Override
    public List<DataEntry> getDataEntries() throws RepositoryException {
        return null;
    }

    @Override
    public List<Folder> getSubfolders() throws RepositoryException {
        return null;
    }

    @Override
    public void refresh() throws RepositoryException {
    }

    /**
     * Every contains and canRefresh check reports false, consistent with the repository holding no
     * entries.
     */
    @Override
    public boolean containsFolder(String folderName) throws RepositoryException {
        return false;
    }

    @Override
    public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException {
        return false;
    }

    @Override
    public boolean containsEntry(String name) throws RepositoryException {
        return false;
    }

    /**
     * Create methods ignore their arguments and return null; no folder, process, object or blob is
     * added.
     */
    @Override
    public Folder createFolder(String name) throws RepositoryException {
        return null;
    }

    @Override
    public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator,
                                             ProgressListener progressListener) throws RepositoryException {
        return null;
    }

    @Override
    public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
        return null;
    }

    @Override
    public BlobEntry createBlobEntry(String name) throws RepositoryException {
        return null;
    }

    @Override
    public boolean canRefreshChildFolder(String folderName) throws RepositoryException {
        return false;
    }

    @Override
    public boolean canRefreshChildData(String dataName) throws RepositoryException {
        return false;
    }

    @Override
    public boolean canRefreshChild(String childName) throws RepositoryException {
        return false;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Reports itself as not read-only, yet its create methods store nothing.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Rename and both move variants return false, and the name stays Local Computer.
     */
    @Override
    public boolean rename(String newName) throws RepositoryException {
        return false;
    }

    @Override
    public boolean move(Folder newParent) throws RepositoryException {
        return false;
    }

    @Override
    public boolean move(Folder newParent, String newName) throws RepositoryException {
        return false;
    }

    @Override
    public Folder getContainingFolder() {
        return null;
    }

    @Override
    public boolean willBlock() {
        return false;
    }

    @Override
    public RepositoryLocation getLocation() {
        return null;
    }

    /**
     * Deleting does nothing; the repository keeps its fixed name.
     */
    @Override
    public void delete() throws RepositoryException {

    }

    @Override
    public Collection<Action> getCustomActions() {
        return null;
    }

    /**
     * Delegates to getName, so Swing list or combo box renderers that call toString show Local
     * Computer.
     */
    @Override
    public String toString() {
        return getName();
    }

}
