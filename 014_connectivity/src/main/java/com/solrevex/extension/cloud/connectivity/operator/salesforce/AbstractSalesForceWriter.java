package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.extension.cloud.connectivity.PluginInitCloudConnectivity;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.io.AbstractExampleSetWriter;
import com.solrevex.parameter.ParameterType;
import com.solrevex.tools.config.ParameterTypeConfigurable;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Implementation of {@link AbstractExampleSetWriter} that writes data into SalesForce Objects.
 */
abstract class AbstractSalesForceWriter extends AbstractExampleSetWriter implements ConnectionSelectionProvider {

	static {
		// Runs once when the class is loaded, so the installation check happens before any writer
		// subclass can be constructed.
		PluginInitCloudConnectivity.verifyInstallation();
	}

	/**
	 * @deprecated the connection is selected via the connection selector
	 */
	@Deprecated
	public static final String PARAMETER_CONNECTION = "connection";

	/**
	 * The connection selector assigned to the op
	 */
	private ConnectionInformationSelector selector;


	/**
	 * Registers a process setup rule so that role mappings are added whenever the selected
	 * connection changes.
	 */
	public AbstractSalesForceWriter(OperatorDescription description) {
		super(description);

		// add role provider to add role mapping when connection selection
		// changes
		getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
	}

	@Override
	public ConnectionInformationSelector getConnectionSelector() {
		return selector;
	}

	@Override
	public void setConnectionSelector(ConnectionInformationSelector selector) {
		this.selector = selector;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		// direct writing in SalesForce
		ParameterTypeConfigurable configurable = new ParameterTypeConfigurable(
				"connection", "The Salesforce connection.", "cloud-salesforce");
		// if operator is connection aware, show new connection selector instead of old sharedRepositoryPath and credentials params
		return ConnectionAdapterHandler.getConnectionParameters(this, "cloud-salesforce", configurable);
	}


	/**
	 * Appends the old connection management marker to the inherited list. The cast holds because
	 * the returned array keeps the runtime type of the input array.
	 */
	@Override
	public OperatorVersion[] getIncompatibleVersionChanges() {
		return (OperatorVersion[]) ArrayUtils.add(super.getIncompatibleVersionChanges(), ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT);
	}

	/**
	 * This method is needed to get the parameter types of the abstract operator besides {@code com.solrevex.operator.Operator#getParameterTypes()} overridden
	 * methods.
	 *
	 * @return the {@code com.solrevex.operator.AbstractWriter#getParameterTypes() super.getParameterTypes()} collection
	 */
	protected final List<ParameterType> getAbstractWriterParameterTypes() {
		return super.getParameterTypes();
	}
}
