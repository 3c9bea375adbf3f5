/*
 * Stores and loads serialized objects and their meta data through the server client. Storing sends
 * the object and then its meta data, each described by an ObjectTransferInformation that picks the
 * content type, stream type and writer. Connection objects use the descriptions of
 * DefaultRemoteConnectionEntry instead. Loading reads the object's class from the stream before
 * deserializing it. The class is kept in objectClass, which extractData, storing and loading all
 * update.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.operator.tools.RMObjectInputStream;
import com.solrevex.operator.tools.SerializationType;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteIOObjectEntry;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.repository.versioned.IOObjectClassDetector;
import com.solrevex.tools.ProgressListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.function.Function;

/**
 * A stored object (data, a model, ...) of a server repository. The server keeps the serialized
 * object and its meta data; the object's class is told by the header {@code IOObject-Class}.
 */
public class DefaultRemoteIOObjectEntry extends DefaultRemoteDataEntry implements RemoteIOObjectEntry {

    /**
     * How an object is sent to the server: its content type, the class name sent along, the stream
     * it goes to and the writer of its body.
     */
    public static class ObjectTransferInformation {

        /**
         * Writes an object to the stream sent to the server.
         */
        @FunctionalInterface
        public interface ObjectWriter {

            void transfer(OutputStream outputStream, Object object) throws IOException;
        }

        /**
         * These fields are package-private and not final, so they are filled in after
         * construction, as the static block below does.
         */
        RMContentType contentType;
        /**
         * Gives the class name sent along with the object. It is left null for meta data, which
         * has no such name.
         */
        Function<Object, ?> ioobjectClassNameProvider;
        RemoteRepository.EntryStreamType streamType;
        ObjectWriter writer;

        public RMContentType getContentType() {
            return contentType;
        }

        public Function<Object, ?> getIoobjectClassNameProvider() {
            return ioobjectClassNameProvider;
        }

        public RemoteRepository.EntryStreamType getStreamType() {
            return streamType;
        }

        public ObjectWriter getWriter() {
            return writer;
        }
    }

    static final ObjectTransferInformation IOOBJECT_TRANSFER_INFORMATION;
    static final ObjectTransferInformation MD_TRANSFER_INFORMATION;

    static {
        ObjectTransferInformation ioobjectInfo = new ObjectTransferInformation();
        ioobjectInfo.contentType = RMContentType.IOOBJECT;
        // Uses the runtime class's name, so a subclass is named rather than the declared type.
        ioobjectInfo.ioobjectClassNameProvider = ioo -> ioo.getClass().getName();
        ioobjectInfo.streamType = RemoteRepository.EntryStreamType.IOOBJECT;
        ioobjectInfo.writer = (out, object) -> IOObjectSerializer.getInstance().serialize(out, object);
        IOOBJECT_TRANSFER_INFORMATION = ioobjectInfo;

        ObjectTransferInformation mdInfo = new ObjectTransferInformation();
        mdInfo.contentType = RMContentType.METADATA;
        mdInfo.streamType = RemoteRepository.EntryStreamType.METADATA;
        // Meta data is written with a serialization header, which deserializeMetaData reads back
        // to choose the reader.
        mdInfo.writer = (out, object) -> IOObjectSerializer.getInstance().serializeWithHeader(out, object);
        MD_TRANSFER_INFORMATION = mdInfo;
    }

    /**
     * Null when the server named no class, the class cannot be found, or it is not an IOObject.
     */
    private Class<? extends IOObject> objectClass;

    public DefaultRemoteIOObjectEntry(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
        super(response, container, repository);
    }

    @Override
    protected void extractData(EntryResponse response) {
        super.extractData(response);
        // Runs from the superclass constructor too, so the class is known before any load.
        objectClass = classForName(response.getIoObjectClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IOObject> classForName(String className) {
        try {
            // Passing false loads the class without running its static initializers. The current
            // thread's context class loader is used, not this class's own.
            Class<?> type = className == null ? null : Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            // A class outside the IOObject hierarchy is treated as unknown rather than causing a
            // failure.
            return type != null && IOObject.class.isAssignableFrom(type) ? (Class<? extends IOObject>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Stores the object and its meta data at the path of the repository's server.
     */
    public static void storeData(IOObject ioobject, String path, DefaultRemoteRepository repository, ProgressListener listener)
            throws RepositoryException {
        ServerClient client = (ServerClient) repository.getClient();
        boolean connection = ioobject instanceof com.solrevex.connection.ConnectionInformationContainerIOObject;
        // The object is stored before its meta data. If the first call throws, no meta data is
        // sent and the listener is not completed.
        client.storeIOObject(path, connection ? DefaultRemoteConnectionEntry.CONNECTION_TRANSFER_INFORMATION
                : IOOBJECT_TRANSFER_INFORMATION, ioobject);
        client.storeMetaData(connection ? DefaultRemoteConnectionEntry.CONNECTION_MD_TRANSFER_INFORMATION : MD_TRANSFER_INFORMATION,
                ioobject, path);
        if (listener != null) {
            listener.complete();
        }
    }

    @Override
    public void storeData(IOObject data, Operator callingOperator, ProgressListener listener) throws RepositoryException {
        storeData(data, getPath(), getRepository(), listener);
        // Records the stored object's runtime class without asking the server again.
        objectClass = data.getClass();
        setDate(System.currentTimeMillis());
        getRepository().fireEntryChanged(this);
    }

    @Override
    public IOObject retrieveData(ProgressListener listener) throws RepositoryException {
        // Buffering gives a stream that supports mark and reset, which the class detection in
        // deserializeIOObject needs to read the start of the data and go back.
        try (InputStream in = new BufferedInputStream(((ServerClient) getRepository().getClient())
                .loadIOObject(getPath(), getEntryStreamType()).getInputStream())) {
            Object object = deserializeIOObject(in);
            // This check also catches a null result, since null is not an instance of IOObject.
            if (!(object instanceof IOObject)) {
                throw new RepositoryException("The server did not send an object but " + object);
            }
            objectClass = ((IOObject) object).getClass();
            return (IOObject) object;
        } catch (IOException e) {
            throw new RepositoryException("Cannot load " + getPath() + ": " + e.getMessage(), e);
        } finally {
            // Placed in finally, so the listener completes on failure as well.
            if (listener != null) {
                listener.complete();
            }
        }
    }

    @Override
    public MetaData retrieveMetaData() throws RepositoryException {
        try (InputStream in = ((ServerClient) getRepository().getClient()).loadMetaData(getPath(), getMDEntryStreamType())
                .getInputStream()) {
            Object metaData = deserializeMetaData(in);
            if (!(metaData instanceof MetaData)) {
                throw new RepositoryException("The server did not send meta data but " + metaData);
            }
            return (MetaData) metaData;
        } catch (IOException e) {
            throw new RepositoryException("Cannot load the meta data of " + getPath() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public Class<? extends IOObject> getObjectClass() {
        return objectClass;
    }

    /**
     * Reads the object sent by the server.
     */
    protected Object deserializeIOObject(InputStream inputStream) throws IOException {
        // May return null when the start of the stream tells no class; the class taken from the
        // entry's description then stays.
        Class<? extends IOObject> detected = IOObjectClassDetector.findClassWithReset(inputStream);
        if (detected != null) {
            objectClass = detected;
        }
        return IOObjectSerializer.getInstance().deserialize(inputStream);
    }

    /**
     * Reads the meta data sent by the server, written with a header that tells its serialization.
     */
    Object deserializeMetaData(InputStream inputStream) throws IOException {
        SerializationType type = IOObjectSerializer.getInstance().deserializeHeader(inputStream);
        if (type == SerializationType.JAVA_BINARY) {
            // Java-serialized meta data is read with RMObjectInputStream. Closing it also closes
            // the server's stream, which the caller's try-with-resources closes again.
            try (ObjectInputStream objectIn = new RMObjectInputStream(inputStream)) {
                return objectIn.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException("Unknown class of the meta data: " + e.getMessage(), e);
            }
        }
        // Every other serialization type brings its own body reader.
        return type.getBodySerializer().deserialize(inputStream);
    }

    /**
     * Protected so a subclass can read its objects from another stream type; retrieveData asks
     * through this method, not the field.
     */
    protected RemoteRepository.EntryStreamType getEntryStreamType() {
        return IOOBJECT_TRANSFER_INFORMATION.streamType;
    }

    protected RemoteRepository.EntryStreamType getMDEntryStreamType() {
        return MD_TRANSFER_INFORMATION.streamType;
    }
}
