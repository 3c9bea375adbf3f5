/*
 * Implements RemoteContentManager by delegating each call to a RepositoryService web-service
 * client. Each method builds a Callable that calls the service and converts the reply from the
 * service's types into the internal model with the matching converter. The Callable is then run
 * through the owning DefaultRemoteRepository's handleExceptionsForService. That shared routine
 * decides how failures become RepositoryException or PasswordInputCanceledException, so every
 * operation handles errors the same way.
 */
package com.solrevex.extension.remote.repository.remote;

import com.ralvonor.repository.wsimport.RepositoryService;
import com.solrevex.extension.remote.repository.remote.converter.AccessRightsConverter;
import com.solrevex.extension.remote.repository.remote.converter.EntryResponseConverter;
import com.solrevex.extension.remote.repository.remote.converter.FolderContentsResponseConverter;
import com.solrevex.extension.remote.repository.remote.converter.ProcessContentsResponseConverter;
import com.solrevex.extension.remote.repository.remote.converter.ResponseConverter;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteContentManager;
import com.solrevex.repository.internal.remote.model.AccessRights;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.repository.internal.remote.model.FolderContentsResponse;
import com.solrevex.repository.internal.remote.model.ProcessContentsResponse;
import com.solrevex.repository.internal.remote.model.Response;
import com.solrevex.tools.PasswordInputCanceledException;

import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.BindingProvider;

/**
 * Wrapper class for the Repository service
 */
public class RepositoryServiceFacade implements RemoteContentManager {

	/**
	 * Generated web-service client; every remote operation goes through it.
	 */
	private RepositoryService repositoryService;

	/**
	 * Repository whose exception handling wraps every call; also the owner of this facade's
	 * service connection.
	 */
	private DefaultRemoteRepository remoteRepository;

	public RepositoryServiceFacade(RepositoryService repositoryService, DefaultRemoteRepository remoteRepository) {
		this.repositoryService = repositoryService;
		this.remoteRepository = remoteRepository;
	}

	/**
	 * Funnels each operation through the repository, so conversion errors inside the Callable are
	 * handled the same way as service errors.
	 */
	private <V> V handleException(Callable<V> callable) throws RepositoryException, PasswordInputCanceledException {
		return remoteRepository.handleExceptionsForService(callable);
	}

	@Override
	public List<String> getAllGroupNames() throws RepositoryException, PasswordInputCanceledException {
		// Group names come back from the service unconverted, so this list is the service's own
		// result.
		return handleException(() -> repositoryService.getAllGroupNames());
	}

	@Override
	public EntryResponse createBlob(String parentLocation, String blobName) throws RepositoryException, PasswordInputCanceledException {
		// Creation, folder, move, rename and entry lookups all return an entry description and
		// share EntryResponseConverter.
		return handleException(() -> EntryResponseConverter.toInternal(repositoryService.createBlob(parentLocation, blobName)));
	}

	@Override
	public Response startNewRevision(String processLocation) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> ResponseConverter.toInternal(repositoryService.startNewRevision(processLocation)));
	}

	@Override
	public FolderContentsResponse getFolderContents(String folderLocation) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> FolderContentsResponseConverter.toInternal(repositoryService.getFolderContents(folderLocation)));
	}

	@Override
	public Response deleteEntry(String entryLocation) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> ResponseConverter.toInternal(repositoryService.deleteEntry(entryLocation)));
	}

	@Override
	public EntryResponse makeFolder(String parentLocation, String subfolderName) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> EntryResponseConverter.toInternal(repositoryService.makeFolder(parentLocation, subfolderName)));
	}

	@Override
	public ProcessContentsResponse getProcessContents(String entryLocation, int revisionNumber) throws RepositoryException, PasswordInputCanceledException {
		// The revision number is passed through unchanged; which numbers the server accepts is
		// decided remotely.
		return handleException(() -> ProcessContentsResponseConverter.toInternal(repositoryService.getProcessContents(entryLocation, revisionNumber)));
	}

	@Override
	public Response storeProcess(String entryLocation, String processXML, XMLGregorianCalendar lastTimestamp) throws RepositoryException, PasswordInputCanceledException {
		// lastTimestamp is handed to the service with the process XML, so the server can compare
		// it with the entry's stored state.
		return handleException(() -> ResponseConverter.toInternal(repositoryService.storeProcess(entryLocation, processXML, lastTimestamp)));
	}

	@Override
	public EntryResponse move(String location, String newParentFolder) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> EntryResponseConverter.toInternal(repositoryService.move(location, newParentFolder)));
	}

	@Override
	public List<AccessRights> getAccessRights(String entryLocation) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> AccessRightsConverter.toInternal(repositoryService.getAccessRights(entryLocation)));
	}

	@Override
	public Response setAccessRights(String entryLocation, List<AccessRights> accessRights) throws RepositoryException, PasswordInputCanceledException {
		// Access rights are converted in both directions: to the service's types on the way out,
		// and the reply back to an internal Response.
		return handleException(() -> ResponseConverter.toInternal(repositoryService.setAccessRights(entryLocation, AccessRightsConverter.toExternal(accessRights))));
	}

	@Override
	public EntryResponse rename(String location, String newName) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> EntryResponseConverter.toInternal(repositoryService.rename(location, newName)));
	}

	@Override
	public EntryResponse getEntry(String entryLocation) throws RepositoryException, PasswordInputCanceledException {
		return handleException(() -> EntryResponseConverter.toInternal(repositoryService.getEntry(entryLocation)));
	}

	/**
	 * Exposes the client as a JAX-WS BindingProvider, e.g. for request context settings. The cast
	 * throws ClassCastException if the service object does not implement that interface.
	 */
	public BindingProvider getBindingProvider() {
		return (BindingProvider) repositoryService;
	}
}
