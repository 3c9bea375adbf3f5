package com.solrevex.extension.cloud.connectivity.utils;

import com.solrevex.operator.OperatorException;
import com.solrevex.operator.WrapperOperatorRuntimeException;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.tools.LogService;
import com.solrevex.tools.TempFileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * An implementation of {@link BufferedFileObject} for {@link LazyLoadedBufferedFileObject} which stores the data
 * downloaded from the cloud into a file.
 */
public class FileOperationOptimizedBufferedFileObject extends BufferedFileObject {

    private static final long serialVersionUID = 1L;

    private File file;
    private byte[] buffer = null;
    /**
     * Not serialized.
     */
    private transient LazyLoadedBufferedFileObject.DownloadErrorSupplier downloadErrorSupplier;

    /**
     * Creates a temporary file.
     *
     * @return the file object.
     * @throws OperatorException if the temporary file cannot be created
     */
    public static File getTempFile() throws OperatorException {
        try {
            return TempFileTools.createTempFile("rm_file_", ".dump").toFile();
        } catch (IOException e) {
            throw new OperatorException("303", e,
                    new Object[]{null, e.getMessage()});
        }
    }

    /**
     * Creates a new instance, which writes the data to a file.
     *
     * @param file                   the file to buffer to.
     * @param downloadErrorSupplier supplies the {@link com.solrevex.operator.UserError} message in
     *                               case that downloading the data fails.
     */
    public FileOperationOptimizedBufferedFileObject(File file,
            LazyLoadedBufferedFileObject.DownloadErrorSupplier downloadErrorSupplier) {
        // The base class buffer is never used. The data always comes from the file.
        super(new byte[0]); // dummy, we don't have a buffer anyway
        this.file = file;
        this.downloadErrorSupplier = downloadErrorSupplier;
    }

    @Override
    public ByteArrayInputStream openStream() {
        // The whole file is read into memory on the first call and cached. Later calls reuse that
        // array even if the file changed since.
        if (buffer == null) {

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 FileInputStream fis = new FileInputStream(file)) {

                IOUtils.copy(fis, bos);

                buffer = bos.toByteArray();
            } catch (IOException e) {
                // openStream cannot throw checked exceptions, so the user error is wrapped.
                throw new WrapperOperatorRuntimeException(downloadErrorSupplier.get(e));
            }
        }

        return new ByteArrayInputStream(buffer);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public long getLength() throws OperatorException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The size of the open file. For example, a 1,024-byte file returns 1024.
            return fis.getChannel().size();
        } catch (IOException e) {
            throw downloadErrorSupplier.get(e);
        }
    }

    @Override
    public String toString() {
        return file != null ? "Buffered file stored in temporary file: " + file.getAbsolutePath() : "Buffered temporary file";
    }

    /**
     * The temp file is deleted once this object is garbage collected. A File from getFile is only
     * usable while this object is reachable.
     */
    @Override
    protected void finalize() throws Throwable {
        LogService.getRoot().finest("Deleting temp file: " + file.getAbsolutePath());
        FileUtils.deleteQuietly(file);

        super.finalize();
    }
}
