/*
 * Process operator that downloads one file from Dropbox and emits its bytes as a file object on
 * its output port. The connection adapter is looked up under the "connection" key. The remote path
 * comes from the "file" parameter, which the parameter list pairs with a Dropbox file browser
 * built around this operator. doWork normalizes the path, reuses or creates the client, buffers
 * the whole download in memory, and maps service and I/O failures to user errors.
 */
package com.solrevex.extension.cloud.connectivity.operator.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.extension.cloud.connectivity.PluginInitCloudConnectivity;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.operator.nio.file.FileObject;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.GenerateNewMDRule;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeRemoteFile;
import com.solrevex.tools.I18N;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class DropboxReader extends Operator implements ConnectionSelectionProvider {

	/**
	 * Still declared as a parameter key, and doWork looks up the adapter under the same literal.
	 */
	@Deprecated
	public static final String PARAMETER_CONNECTION = "connection";
	public static final String PARAMETER_FILE = "file";

	static {
		// Runs once when the class is loaded, before any instance exists.
		PluginInitCloudConnectivity.verifyInstallation();
	}

	private OutputPort fileOutputPort = getOutputPorts().createPort("file");
	private ConnectionInformationSelector selector;

	public DropboxReader(OperatorDescription description) {
		super(description);

		// The output port advertises a fresh FileObject, and the adapter handler supplies the rule
		// for connection setup.
		getTransformer().addRule(new GenerateNewMDRule(this.fileOutputPort, FileObject.class));
		getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
	}

	@Override
	public void doWork() throws OperatorException {
		DropboxConnection connection = null;
		String file = getParameterAsString("file");

		// A relative value gains a leading slash: "reports/a.csv" becomes "/reports/a.csv", while
		// "/a.csv" is left as is.
		if (!file.startsWith("/")) {
			file = "/" + file;
		}

		try {
			connection = (DropboxConnection)ConnectionAdapterHandler.getAdapter(this, "connection", "cloud-dropbox");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "cloud.dropbox.configuration_error");
		}

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			DbxClientV2 client = connection.getClientInstance();
			// A client already held by the connection is reused; otherwise one is created for this
			// call.
			if (client == null){
				client = connection.createClient();
			}

			// The whole file is written into the in-memory buffer, so its size is bounded by the
			// available heap.
			FileMetadata fileMD = client.files().downloadBuilder(file).download(buffer);

			if (fileMD == null) {
				throw new UserError(this, "cloud.dropbox.file_not_found");
			}

			BufferedFileObject result = new BufferedFileObject(buffer.toByteArray());
			fileOutputPort.deliver(result);
		} catch (DbxException dbe) {
			// Service errors and stream errors map to distinct user error keys, each carrying the
			// underlying message.
			throw new UserError(this, "cloud.dropbox.connection_failed", new Object[] {dbe.getMessage()});
		} catch (IOException  e) {
			throw new UserError(this, "cloud.dropbox.download_failed", new Object[] {e.getMessage()});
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

		// Marked primary, required and non-expert, so the path is always shown, with a browser
		// view built around this operator.
		ParameterType file =
				new ParameterTypeRemoteFile(PARAMETER_FILE,
						I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.cloud.dropbox.folderpath_read.message"),
						new DropboxFileSystemView(this));
		file.setExpert(false);
		file.setOptional(false);
		file.setPrimary(true);
		parameterTypes.add(file);

		return parameterTypes;
	}

	@Override
	public OperatorVersion[] getIncompatibleVersionChanges() {
		// Adds the connection-management marker to the incompatible versions the superclass
		// reports.
		return (OperatorVersion[]) ArrayUtils
				.add(super.getIncompatibleVersionChanges(), ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT);
	}

}
