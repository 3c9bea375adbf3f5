package com.solrevex.extension.cloud.connectivity.utils;

import com.solrevex.extension.cloud.connectivity.operator.base.CloudConnection;
import com.solrevex.extension.cloud.connectivity.operator.base.UnknownCloudConnection;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.WrapperOperatorRuntimeException;
import com.solrevex.operator.nio.file.BufferedFileObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A class that lazily loads a resource from a cloud. It can be passed around without the resource being actually fetched from the cloud.
 * Only once one of the data accessing methods (open stream, get file, get length) is called, the data is downloaded from the cloud.
 * Once downloaded, the resource keeps a reference to the resource's representation.
 */
public class LazyLoadedBufferedFileObject extends BufferedFileObject {

    public static final String CLOUD_PROVIDER_TYPE_ANNOTATION_NAME = "Cloud-Provider-Type";

    private static final long serialVersionUID = 1L;

    /**
     * Only the strategy of the first data access counts. The loaded object is kept for all later
     * calls.
     */
    public enum ResourceLoadingStrategy {
        FILE_OPTIMIZED,
        MEMORY_OPTIMIZED;
    }

    public interface BufferedFileObjectSupplier {
        /**
         * Supply the resource
         *
         * @return the resource
         */
        BufferedFileObject get(ResourceLoadingStrategy resourceLoadingStrategy) throws OperatorException;
    }

    public interface DownloadErrorSupplier {
        /**
         * Supply instance of {@link UserError}
         *
        * @return the error
         */
        UserError get(Throwable t);
    }
    /**
     * Neither supplier is serialized. After deserialization, data access depends on bfo being
     * restored.
     */
    private transient BufferedFileObjectSupplier supplier;
    private BufferedFileObject bfo;
    private transient DownloadErrorSupplier downloadErrorSupplier;
    private String cloudResourceName;
    private CloudConnection connection;

    /**
     * Create a new instance
     *
     * @param supplier               the underlying resource supplier
     * @param downloadErrorSupplier  supplies the {@link UserError} message in case that downloading the data fails
     * @param cloudResourceName      the name of the cloud resource (file or blob)
     */
    public LazyLoadedBufferedFileObject(BufferedFileObjectSupplier supplier,
                                        DownloadErrorSupplier downloadErrorSupplier,
                                        String cloudResourceName) {
        // The base class buffer is never used. All reads go to the resolved bfo.
        super(new byte[0]); // dummy
        this.supplier = supplier;
        this.bfo = null;
        this.downloadErrorSupplier = downloadErrorSupplier;
        this.cloudResourceName = cloudResourceName;
        // Used when the caller gives no connection.
        this.connection = UnknownCloudConnection.INSTANCE;
    }

    /**
     * Create a new instance
     *
     * @param supplier               the underlying resource supplier
     * @param downloadErrorSupplier  supplies the {@link UserError} message in case that downloading the data fails
     * @param cloudResourceName      the name of the cloud resource (file or blob)
     * @param connection             the cloud connection which created the resource
     */
    public LazyLoadedBufferedFileObject(BufferedFileObjectSupplier supplier,
                                        DownloadErrorSupplier downloadErrorSupplier,
                                        String cloudResourceName, CloudConnection connection) {
        super(new byte[0]); // dummy
        this.supplier = supplier;
        this.bfo = null;
        this.downloadErrorSupplier = downloadErrorSupplier;
        this.cloudResourceName = cloudResourceName;
        this.connection = connection;
    }

    @Override
    public ByteArrayInputStream openStream() {
        try {
            // A stream prefers the in-memory form. getFile and getLength below prefer the file
            // form.
            return getBfo(ResourceLoadingStrategy.MEMORY_OPTIMIZED).openStream();
        } catch (OperatorException e) {
            throw new WrapperOperatorRuntimeException(e);
        }
    }

    @Override
    public File getFile() throws OperatorException {
        return getBfo(ResourceLoadingStrategy.FILE_OPTIMIZED).getFile();
    }

    @Override
    public long getLength() throws OperatorException {
        return getBfo(ResourceLoadingStrategy.FILE_OPTIMIZED).getLength();
    }

    @Override
    public String toString() {
        if (bfo == null) {
            return "Cloud resource '" + getCloudResourceName() + "' (not yet requested -- " + this.getClass().getCanonicalName() + ")";
        } else {
            return "Cloud resource '" + getCloudResourceName() + "' (stored as " + bfo.toString() + " -- " + this.getClass().getCanonicalName() + ")";
        }
    }

    public String getCloudResourceName() {
        return cloudResourceName;
    }

    public CloudConnection getConnection() {
        return connection;
    }

    /**
     * The first call downloads and caches the resource, so its strategy fixes the representation.
     * For example, after openStream, a later getFile works on the memory-backed object. Runtime
     * failures from the supplier become user errors. An OperatorException passes through
     * unchanged.
     */
    protected BufferedFileObject getBfo(ResourceLoadingStrategy resourceLoadingStrategy) throws OperatorException {
        if (bfo == null) {
            try {
                bfo = supplier.get(resourceLoadingStrategy);
            } catch (RuntimeException e) {
                throw downloadErrorSupplier.get(e);
            }
        }
        return bfo;
    }

    /**
     * This writes only the resolved object, forcing a download with the memory strategy if none
     * happened yet. The resource name and connection are not written.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            BufferedFileObject bufferedFileObject = getBfo(ResourceLoadingStrategy.MEMORY_OPTIMIZED);
            oos.writeObject(bufferedFileObject);
        } catch (OperatorException e) {
            throw new IOException(e);
        }
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Restores only bfo. The name and connection stay null.
        this.bfo = (BufferedFileObject) ois.readObject();
    }
}
