/*
 * Stores and loads connections held as entries in a remote repository. A static block builds two
 * shared ObjectTransferInformation descriptors once: one for the connection itself and one for its
 * metadata. Each descriptor holds a content type, a stream type and a writer. Instance methods
 * read the same kinds of stream back into a connection container or a metadata object and report
 * the stream types from those descriptors. The connection type is cached from the server response
 * when the entry is built.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.connection.ConnectionInformationSerializer;
import com.solrevex.operator.ports.metadata.ConnectionInformationMetaData;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteConnectionEntry;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.tools.PasswordInputCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default implementation for {@link RemoteConnectionEntry}.
 *
 */
public class DefaultRemoteConnectionEntry extends DefaultRemoteIOObjectEntry implements RemoteConnectionEntry {
	/**
	 * Descriptor for uploading a full connection; its writer is storeObject, which refuses
	 * anything but a ConnectionInformationContainerIOObject.
	 */
	static final ObjectTransferInformation CONNECTION_TRANSFER_INFORMATION;
	static final ObjectTransferInformation CONNECTION_MD_TRANSFER_INFORMATION;

	static {
		ObjectTransferInformation conTransferInfo = new ObjectTransferInformation();
		conTransferInfo.contentType = RMContentType.CONNECTION_INFORMATION;
		// The name reported for an uploaded connection is its configuration type, not a Java class
		// name; the unchecked cast throws ClassCastException for any other object.
		conTransferInfo.ioobjectClassNameProvider = ioo -> ((ConnectionInformationContainerIOObject) ioo).getConnectionInformation()
				.getConfiguration().getType();
		conTransferInfo.streamType = RemoteRepository.EntryStreamType.CONNECTION_INFORMATION;
		conTransferInfo.writer = DefaultRemoteConnectionEntry::storeObject;
		CONNECTION_TRANSFER_INFORMATION = conTransferInfo;

		ObjectTransferInformation conMDTansferInfo = new ObjectTransferInformation();
		conMDTansferInfo.contentType = RMContentType.CONNECTION_METADATA;
		conMDTansferInfo.streamType = RemoteRepository.EntryStreamType.CONNECTION_METADATA;
		// Only the configuration of the metadata is written, as JSON under a fixed context string,
		// so the metadata stream carries no full connection.
		conMDTansferInfo.writer = ((outputStream, o) -> ConnectionInformationSerializer.INSTANCE
				.writeJson(outputStream, ((ConnectionInformationMetaData) o).getConfiguration(), "default-local-context"));
		CONNECTION_MD_TRANSFER_INFORMATION = conMDTansferInfo;
	}

	private final String cachedConnectionType;

	/**
	 * Creates a new Entry with the provided data.
	 *
	 * @param response
	 * 		the entry response from the server
	 * @param container
	 * 		the container this entry is in
	 * @param repository
	 * 		the repository this entry is in
	 */
	public DefaultRemoteConnectionEntry(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
		super(response, container, repository);
		// Read once from the response and kept in a final field, so getConnectionType never asks
		// the server again and does not change if the entry is later re-extracted.
		this.cachedConnectionType = response.getIoObjectClassName();
	}

	@Override
	public void storeConnectionInformation(ConnectionInformation connectionInformation) throws RepositoryException {
		// The connection is wrapped in a container because storeData works on IO objects; both
		// extra arguments are passed as null.
		storeData(new ConnectionInformationContainerIOObject(connectionInformation), null, null);
	}

	@Override
	protected Object deserializeIOObject(InputStream inputStream) throws IOException {
		// Loading needs the entry location and the repository's encryption context, so it depends
		// on the entry already being attached to its repository.
		return new ConnectionInformationContainerIOObject(ConnectionInformationSerializer.INSTANCE
				.loadConnection(inputStream, getLocation(), getRepository().getEncryptionContext()));
	}

	@Override
	Object deserializeMetaData(InputStream inputStream) throws IOException {
		// Only the configuration is read here, with a null context, matching the JSON the metadata
		// writer produces.
		return new ConnectionInformationMetaData(
				ConnectionInformationSerializer.INSTANCE.loadConfiguration(inputStream, null));
	}

	@Override
	protected RemoteRepository.EntryStreamType getEntryStreamType() {
		// Taking the stream type from the shared descriptor keeps reading and writing on the same
		// stream kind.
		return CONNECTION_TRANSFER_INFORMATION.streamType;
	}

	@Override
	protected RemoteRepository.EntryStreamType getMDEntryStreamType() {
		return CONNECTION_MD_TRANSFER_INFORMATION.streamType;
	}

	/**
	 * Serializes the connection information of the IOObject to the output stream
	 *
	 * @param object
	 * 		the IOObject to persist
	 * @param outputStream
	 * 		the stream to save the object
	 * @throws IOException
	 * 		if the object is not a connection container or writing fails
	 */
	private static void storeObject(OutputStream outputStream, Object object) throws IOException {
		// Checked before serializing so a wrong object fails with a RemoteStoringException rather
		// than a cast error.
		if (!(object instanceof ConnectionInformationContainerIOObject)) {
			throw new RemoteStoringException("Need to store an ConnectionInformationContainerIOObject");
		}

		ConnectionInformationSerializer.INSTANCE.serialize(
				((ConnectionInformationContainerIOObject) object).getConnectionInformation(), outputStream, null);
	}

	@Override
	public boolean isEditable() throws PasswordInputCanceledException, RepositoryException {
		// Editability is decided by the write permission that AccessRightsAction reports for this
		// entry, evaluated anew on each call.
		return new AccessRightsAction(this).hasWritePermission();
	}

	@Override
	public String getConnectionType() {
		return cachedConnectionType;
	}
}
