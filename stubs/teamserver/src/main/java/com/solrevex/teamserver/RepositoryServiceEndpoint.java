/*
 * Stand-in for the team server: its SOAP repository service over the resource store. Every answer
 * carries a status (0 for success) and an error message instead of failing.
 */
package com.solrevex.teamserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceContext;

import com.ralvonor.repository.wsimport.AccessRights;
import com.ralvonor.repository.wsimport.EntryResponse;
import com.ralvonor.repository.wsimport.FolderContentsResponse;
import com.ralvonor.repository.wsimport.ProcessContentsResponse;
import com.ralvonor.repository.wsimport.RepositoryService;
import com.ralvonor.repository.wsimport.Response;

/**
 * Serves the repository calls from a ResourceStore, checking rights by the caller's groups:
 * readable and writable raise status -12, and answer turns a StoreException into its own status
 * and message and an IOException into -3. Folder listings silently leave out entries the caller
 * cannot read. Sizes are capped at Integer.MAX_VALUE, with the full value in sizeLong, and folders
 * report 0. The lastTimestamp of storeProcess is ignored, and makeFolder and createBlob check no
 * rights.
 */
@WebService(endpointInterface = "com.ralvonor.repository.wsimport.RepositoryService", serviceName = "RepositoryService",
		portName = "RepositoryServicePort", targetNamespace = "http://service.web.rapidanalytics.de/")
public class RepositoryServiceEndpoint implements RepositoryService {

	@Resource
	private WebServiceContext context;

	private final ResourceStore store;
	private final Users users;

	/** A call of the store whose failure becomes the answer's status. */
	private interface StoreCall<R extends Response> {

		R call() throws ResourceStore.StoreException, IOException;
	}

	public RepositoryServiceEndpoint(ResourceStore store, Users users) {
		this.store = store;
		this.users = users;
	}

	private String user() {
		return Users.nameOf(context.getUserPrincipal());
	}

	private <R extends Response> R answer(R failure, StoreCall<R> call) {
		try {
			return call.call();
		} catch (ResourceStore.StoreException e) {
			failure.setStatus(e.getStatus());
			failure.setErrorMessage(e.getMessage());
		} catch (IOException e) {
			failure.setStatus(-3);
			failure.setErrorMessage(e.toString());
		}
		return failure;
	}

	private ResourceStore.Item readable(String location) throws ResourceStore.StoreException, IOException {
		ResourceStore.Item item = store.get(location);
		if (!store.hasRight(item, users.groups(user()), 'r')) {
			throw new ResourceStore.StoreException(-12, "No read access to " + item.location);
		}
		return item;
	}

	private ResourceStore.Item writable(String location) throws ResourceStore.StoreException, IOException {
		ResourceStore.Item item = store.get(location);
		if (!store.hasRight(item, users.groups(user()), 'w')) {
			throw new ResourceStore.StoreException(-12, "No write access to " + item.location);
		}
		return item;
	}

	static EntryResponse describe(ResourceStore.Item item) {
		EntryResponse response = new EntryResponse();
		response.setLocation(item.location);
		response.setType(item.type);
		response.setUser(item.get("owner"));
		response.setDate(item.date());
		response.setIoObjectClassName(item.get("objectClass"));
		response.setLatestRevision(item.latestRevision());
		response.setSize(0);
		return response;
	}

	private EntryResponse sized(ResourceStore.Item item) throws ResourceStore.StoreException, IOException {
		EntryResponse response = describe(item);
		if (!ResourceStore.FOLDER.equals(item.type)) {
			long size = store.readContentSize(item.location);
			response.setSize((int) Math.min(size, Integer.MAX_VALUE));
			response.setSizeLong(size);
		}
		return response;
	}

	@Override
	public List<String> getAllGroupNames() {
		return users.allGroups();
	}

	@Override
	public EntryResponse createBlob(String parentLocation, String blobName) {
		return answer(new EntryResponse(), () -> sized(store.create(ResourceStore.normalize(parentLocation) + "/" + blobName,
				ResourceStore.BLOB, user(), users.groups(user()))));
	}

	@Override
	public Response startNewRevision(String processLocation) {
		return answer(new Response(), () -> {
			writable(processLocation);
			store.startNewRevision(processLocation, user());
			return new Response();
		});
	}

	@Override
	public FolderContentsResponse getFolderContents(String folderLocation) {
		return answer(new FolderContentsResponse(), () -> {
			FolderContentsResponse response = new FolderContentsResponse();
			response.setLocation(store.get(folderLocation).location);
			for (ResourceStore.Item item : store.list(folderLocation)) {
				if (store.hasRight(item, users.groups(user()), 'r')) {
					response.getEntries().add(sized(item));
				}
			}
			return response;
		});
	}

	@Override
	public Response deleteEntry(String entryLocation) {
		return answer(new Response(), () -> {
			store.delete(writable(entryLocation).location);
			return new Response();
		});
	}

	@Override
	public EntryResponse makeFolder(String parentLocation, String subfolderName) {
		return answer(new EntryResponse(), () -> describe(store.makeFolder(parentLocation, subfolderName)));
	}

	@Override
	public ProcessContentsResponse getProcessContents(String entryLocation, int revisionNumber) {
		return answer(new ProcessContentsResponse(), () -> {
			ResourceStore.Item item = readable(entryLocation);
			ProcessContentsResponse response = new ProcessContentsResponse();
			response.setLocation(item.location);
			response.setContents(ResourceStore.text(store.readContent(item.location, revisionNumber)));
			return response;
		});
	}

	@Override
	public Response storeProcess(String entryLocation, String processXML, XMLGregorianCalendar lastTimestamp) {
		return answer(new Response(), () -> {
			// A missing entry is created first, giving the creator's groups rwx, so the write
			// check after it passes for the creator; an existing entry is kept as it is and must
			// already be writable.
			ResourceStore.Item item = store.create(entryLocation, ResourceStore.PROCESS, user(), users.groups(user()));
			writable(item.location);
			store.writeContent(item.location, processXML.getBytes(StandardCharsets.UTF_8), null, null, user());
			return new Response();
		});
	}

	@Override
	public EntryResponse move(String location, String newParentFolder) {
		return answer(new EntryResponse(), () -> sized(store.move(writable(location).location, newParentFolder,
				ResourceStore.nameOf(ResourceStore.normalize(location)))));
	}

	@Override
	public List<AccessRights> getAccessRights(String entryLocation) {
		List<AccessRights> result = new ArrayList<>();
		try {
			for (Map.Entry<String, String> rights : store.getRights(entryLocation).entrySet()) {
				AccessRights accessRights = new AccessRights();
				accessRights.setGroup(rights.getKey());
				accessRights.setRead(rights.getValue().indexOf('r') >= 0);
				accessRights.setWrite(rights.getValue().indexOf('w') >= 0);
				accessRights.setExecute(rights.getValue().indexOf('x') >= 0);
				result.add(accessRights);
			}
		} catch (ResourceStore.StoreException | IOException e) {
			// no entry, no rights
		}
		return result;
	}

	@Override
	public Response setAccessRights(String entryLocation, List<AccessRights> accessRights) {
		return answer(new Response(), () -> {
			writable(entryLocation);
			Map<String, String> rights = new LinkedHashMap<>();
			for (AccessRights rightsOfGroup : accessRights) {
				rights.put(rightsOfGroup.getGroup(), (rightsOfGroup.getRead() ? "r" : "") + (rightsOfGroup.getWrite() ? "w" : "")
						+ (rightsOfGroup.getExecute() ? "x" : ""));
			}
			store.setRights(entryLocation, rights);
			return new Response();
		});
	}

	@Override
	public EntryResponse rename(String location, String newName) {
		return answer(new EntryResponse(), () -> {
			ResourceStore.Item item = writable(location);
			return sized(store.move(item.location, ResourceStore.parentOf(item.location), newName));
		});
	}

	@Override
	public EntryResponse getEntry(String entryLocation) {
		return answer(new EntryResponse(), () -> sized(readable(entryLocation)));
	}
}
