/*
 * Process operator that uploads the file object from its input port to a Dropbox path and then
 * passes the same object on to its output port. doWork obtains the connection through the adapter
 * handler, reuses or creates the client, and picks a strategy by length. Data up to MAX_BYTES goes
 * in one request. Anything larger goes through an upload session that sends MAX_BYTES chunks and
 * commits with the last one. The overwrite parameter sets the write mode for both strategies, and
 * service and I/O failures become user errors.
 */
package com.solrevex.extension.cloud.connectivity.operator.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionStartResult;
import com.dropbox.core.v2.files.WriteMode;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.extension.cloud.connectivity.PluginInitCloudConnectivity;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorProgress;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.FileObject;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeRemoteFile;
import com.solrevex.tools.I18N;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class DropboxWriter extends Operator implements ConnectionSelectionProvider {

	@Deprecated
	public static final String PARAMETER_CONNECTION = "connection";
	public static final String PARAMETER_FILE = "file";
	/**
	 * Defaults to false, in which case uploads add rather than replace.
	 */
	public static final String PARAMETER_OVERWRITE = "overwrite";

	/** Maximum upload size is 150 MB */
	private static final long MAX_BYTES = 150000000L;

	static {
		PluginInitCloudConnectivity.verifyInstallation();
	}

	/**
	 * Only FileObject data is accepted, and the same object is delivered unchanged after the
	 * upload.
	 */
	private InputPort fileInputPort = getInputPorts().createPort("file", FileObject.class);
	private OutputPort fileOutputPort = getOutputPorts().createPort("file");
	private ConnectionInformationSelector selector;

	public DropboxWriter(OperatorDescription description) {
		super(description);

		// Output metadata mirrors the input, matching doWork, which passes the input object
		// straight through.
		getTransformer().addPassThroughRule(this.fileInputPort, this.fileOutputPort);
		getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
	}

	@Override
	public void doWork() throws OperatorException {
		FileObject fileObject = fileInputPort.getData(FileObject.class);
		DropboxConnection connection = null;
		String file = getParameterAsString("file");
		boolean overwrite = getParameterAsBoolean("overwrite");

		try {
			connection = (DropboxConnection)ConnectionAdapterHandler.getAdapter(this, "connection", "cloud-dropbox");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "cloud.dropbox.configuration_error");
		}

		try {
			// A client already held by the connection is reused; otherwise one is created.
			DbxClientV2 client = connection.getClientInstance();
			if (client == null){
				client = connection.createClient();
			}

			// The stream is closed whether either upload path returns or throws.
			try (InputStream inputStream = fileObject.openStream()) {
				// A relative path gains a leading slash: "out/x.bin" becomes "/out/x.bin".
				if (!file.startsWith("/")) {
					file = "/" + file;
				}
				// The length chooses the strategy and also sizes the session's last chunk, so it
				// must match the number of bytes the stream yields.
				long length = fileObject.getLength();

				// got relatively small data
				if (length <= MAX_BYTES) {
					// Exactly 150,000,000 bytes still goes in one request; one byte more switches
					// to the session.
					uploadInSingleRequest(file, overwrite, client, inputStream);
					// got large data, upload it in chunks within one upload session
				} else {
					uploadAsBatch(file, length, overwrite, client, inputStream);
				}
			}

		} catch (DbxException dbxe) {
			throw new UserError(this, "cloud.dropbox.connection_failed", new Object[] {dbxe.getMessage()});
		} catch (IOException ioe) {
			throw new UserError(this, "cloud.dropbox.upload_failed", new Object[] {ioe.getMessage()});
		}

		// now deliver something to the output port
		fileOutputPort.deliver(fileObject);
	}

	/**
	 * Upload the data from the stream in a single HTTP request.
	 */
	private void uploadInSingleRequest(String file, boolean overwrite, DbxClientV2 client, InputStream inputStream)
			throws UploadErrorException, DbxException, IOException {
		// With overwrite on, the mode is OVERWRITE without renaming; with it off, the mode is ADD
		// and autorename is requested, so a name clash never replaces the existing file.
		UploadBuilder uploader = client.files().uploadBuilder(file);

		// check the overwrite policy
		uploader.withMode(overwrite ? WriteMode.OVERWRITE : WriteMode.ADD)
				.withAutorename(!overwrite);
		uploader.uploadAndFinish(inputStream);
	}

	/**
	 * Upload the data from the stream in several batches. A session is opened to which data batches are appended
	 * until all data is uploaded.
	 */
	private void uploadAsBatch(String file, long length, boolean overwrite, DbxClientV2 client, InputStream inputStream)
			throws DbxException, IOException, ProcessStoppedException {
		OperatorProgress progress =	getProgress();
		if (progress!=null){
			// Progress counts requests as ceil(length / MAX_BYTES): 400,000,000 bytes gives
			// (400,000,000 + 149,999,999) / 150,000,000 = 3, matching one start, one append and
			// one finish.
			progress.setTotal((int)((length + MAX_BYTES - 1) / MAX_BYTES));
		}

		String sessionID;
		DbxUserFilesRequests fileClient = client.files();
		// The first chunk opens the session, and the returned id ties every later append and the
		// finish together.
		UploadSessionStartResult startResult = fileClient.uploadSessionStart()
				.uploadAndFinish(inputStream, MAX_BYTES);
		sessionID = startResult.getSessionId();
		if (progress!=null) {
			progress.setCompleted(1);
		}
		int steps = 1;

		UploadSessionCursor cursor = null;
		// The offset is the number of bytes the service already holds, and length becomes what
		// remains after the first chunk.
		long offset = MAX_BYTES;
		length -= MAX_BYTES;

		// upload all chunks till they have a max of 150 MB and will not be flushed, just appended to the remote session
		while (length > MAX_BYTES) {
			// Each append names the session and the current offset, so the offset must advance by
			// exactly the number of bytes sent.
			cursor = new UploadSessionCursor(sessionID, offset);
			fileClient.uploadSessionAppendV2(cursor).uploadAndFinish(inputStream, MAX_BYTES);
			offset += MAX_BYTES;
			length -= MAX_BYTES;
			if (progress != null) {
				progress.setCompleted(++steps);
			}
		}

		// upload the rest of data. This finishes the session and the final data will be flushed to the remote store
		CommitInfo commitInfo = CommitInfo.newBuilder(file)
				.withMode(overwrite ? WriteMode.OVERWRITE : WriteMode.ADD)
				.withAutorename(!overwrite)
				.build();
		cursor = new UploadSessionCursor(sessionID, offset);
		// The remaining length is sent at the final offset together with the commit info, which
		// applies the same overwrite rules as the single request.
		fileClient.uploadSessionFinish(cursor, commitInfo).uploadAndFinish(inputStream, length);

		if (progress != null) {
			// Marks progress done regardless of the step count reached.
			progress.complete();
		}
	}

	@Override
	public ConnectionInformationSelector getConnectionSelector() {
		return this.selector;
	}

	@Override
	public void setConnectionSelector(ConnectionInformationSelector selector) {
		this.selector = selector;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> parameterTypes = super.getParameterTypes();

		ParameterTypeConfigurable configurable = new ParameterTypeConfigurable(PARAMETER_CONNECTION,
				I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.cloud.dropbox.connection.message"),
				"cloud-dropbox");

		parameterTypes.addAll(
				ConnectionAdapterHandler.getConnectionParameters(this, "cloud-dropbox", configurable));

		ParameterType type =
				new ParameterTypeRemoteFile(PARAMETER_FILE,
						I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.cloud.dropbox.folderpath_read.message"),
						new DropboxFileSystemView(this));
		type.setOptional(false);
		type.setExpert(false);
		type.setPrimary(true);

		parameterTypes.add(type);
		// Added after the file parameter and off by default.
		parameterTypes.add(new ParameterTypeBoolean(PARAMETER_OVERWRITE,
				I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.cloud.dropbox.overwrite.message"),
				false));

		return parameterTypes;
	}

	@Override
	public OperatorVersion[] getIncompatibleVersionChanges() {
		return (OperatorVersion[]) ArrayUtils
				.add(super.getIncompatibleVersionChanges(), ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT);
	}

}
