package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapter;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.config.TestConfigurableAction;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.ConfigurableAction;
import com.solrevex.tools.config.actions.SimpleActionResult;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The SalesForce connection class.
 */
public class SalesForceConnection extends ConnectionAdapter {

	/**
	 * PartnerConnection that we will produce
	 */
	private PartnerConnection connection;
	/**
	 * The list of SalesForce objects for the operator. It will be assigned during the first
	 * {@link #getGlobalObjectNames()} call.
	 */
	private List<String> listOfGlobalNames;
	/**
	 * Mapping of SalesForce Objects to fields, sorted alphabetically in a list.
	 */
	private Map<String, List<String>> mappingOfObjectsToFieldNames = new HashMap<>();
	/**
	 * Configurable action that aims to test the connection.
	 */
	private TestConfigurableAction testAction;
	/**
	 * List of additional ConfigurableActions for this Object, e.g. clear cache.
	 */
	private List<ConfigurableAction> actionList;
	/**
	 * Holds information about the value types corresponding to SalesForce fields for a SFobject.
	 */
	private Map<String, Map<String, Integer>> mappingOfObjectsToMappingOfFieldsToValueTypes = new HashMap<>();

	// private members for synchronization
	private Object LOCK = new Object();


	/**
	 * Constructor. Fills actionList and testAction.
	 */
	public SalesForceConnection() {
		// add a simple test action
		this.testAction = new TestConfigurableAction() {

			// Logs in with a fresh instance but never stores it, so a test leaves the connected
			// state and the caches untouched.
			@Override
			public ActionResult doWork() {
				ActionResult.Result result = null;
				String message = null;
				try {
					// try to log in to Salesforce
					SalesForceConnection.this.createConnectionInstance();
					result = ActionResult.Result.SUCCESS;
					message = I18N.getGUIMessage("configurable.action.test_connection.success.label");
				} catch (ConnectionException e) {
					String errorMessage = null;
					// ApiFault carries the server's exception message. Other connection errors
					// fall back to the generic exception message.
					if (ApiFault.class.isAssignableFrom(e.getClass())) {
						ApiFault apiFault = (ApiFault) e;
						errorMessage = apiFault.getExceptionMessage();
					} else {
						errorMessage = e.getMessage();
					}
					result = ActionResult.Result.FAILURE;
					// A null message gets the generic "undefined failure" text instead of being
					// passed to the formatted label.
					if (errorMessage == null) {
						message = I18N.getGUIMessage("configurable.action.test_connection.failure_undef.label");
					} else {
						message = I18N.getGUIMessage("configurable.action.test_connection.failure_other.label", errorMessage);
					}
					LogService.getRoot().log(Level.INFO, "", e);
				}
				return new SimpleActionResult(message, result);
			}

		};

		// add a list of additional ConfigurableActions
		this.actionList = new LinkedList<>();

		// clear cache action
		ConfigurableAction clearCacheAction = new ConfigurableAction() {

			@Override
			public boolean hasUI() {
				return false;
			}

			@Override
			public String getName() {
				return I18N.getGUIMessage("configurable.action.clear_cache.label");
			}

			@Override
			public String getTooltip() {
				return I18N.getGUIMessage("configurable.action.clear_cache.tip");
			}

			@Override
			public String getIconName() {
				return I18N.getGUIMessage("configurable.action.clear_cache.icon");
			}

			@Override
			public ActionResult doWork() {
				// clear cache, this results in reading again along with
				// control changes
				SalesForceConnection.this.clearCache();
				return new SimpleActionResult(I18N.getGUIMessage("configurable.action.clear_cache.success.label"),
						ActionResult.Result.SUCCESS);
			}

		};
		this.actionList.add(clearCacheAction);
	}


	@Override
	public String getTypeId() {
		return SalesForceConnectionConfigurator.TYPE_ID;
	}

	/**
	 * The stored connection is what isConnected and every cached lookup rely on. Each call
	 * replaces it with a new login session.
	 */
	@Override
	public PartnerConnection createConnection() throws ConnectionException {
		this.connection =  createConnectionInstance();
		return this.connection;
	}

	@Override
	public void cleanUp() {
		// clean up: release lists and mappings
		this.clearCache();
	}

	/**
	 * Returns the URL of SalesForce server.
	 *
	 * @return the URL of SalesForce server
	 */
	public String getURL() {
		return this.getParameter(SalesForceConnectionConfigurator.PARAMETER_URL);
	}

	/**
	 * Nothing in this class resets the connection to null, so after the first createConnection
	 * this stays true.
	 */
	public boolean isConnected() {
		return connection != null;
	}

	/**
	 * Get global SalesForce object names. This is a cached lookup. May fail if something has changed
	 * on the server in the mean time, but is quite necessary due to much server interaction.
	 *
	 * @return the list of global names for objects
	 * @throws ConnectionException if there are network issues
	 */
	public List<String> getGlobalObjectNames() throws ConnectionException {

		// The field is read into a local before locking. The null check and the returned copy both
		// use this snapshot.
		List<String> tempList = listOfGlobalNames;

		// synchronize for thread safety. We must perform LongOperation once,
		// perhaps we do it twice due to concurrent getters, but this seems
		// OK in case of lazy init.
		synchronized (LOCK) {
			if (tempList == null) {
				tempList = new LinkedList<>();

				if (isConnected()) {
					// add all available names to the list
					DescribeGlobalResult describeGlobal = connection.describeGlobal();
					DescribeGlobalSObjectResult[] globalObjects = describeGlobal.getSobjects();
					for (DescribeGlobalSObjectResult globalObject : globalObjects) {
						tempList.add(globalObject.getName());
					}
					// The cache is filled only when connected. Otherwise an empty list is returned
					// and the next call tries again.
					listOfGlobalNames = tempList;
				}
			}
		}

		// return a copy
		return new LinkedList<>(tempList);
	}

	/**
	 * Retrieves fields for object, that is, list of fields for this objects in this SalesForce
	 * account. May be more like a cached lookup. May fail if something has changed server-sided in
	 * the mean time, but is quite necessary due to much server interaction.
	 *
	 * @param object the SalesForce object to look up
	 * @return List<String> List of Strings with the field names, may be empty.
	 * @throws ConnectionException if there are network issues
	 */
	public List<String> getMappingObjectToFields(String object) throws ConnectionException {

		// LOCK guards the names list and the field-name map. The value-type map uses its own
		// monitor, so the two caches never block each other.
		synchronized (LOCK) {
			if (mappingOfObjectsToFieldNames.get(object) == null) {

				if (isConnected()) {
					// A failed describe is cached as an empty list, so the object is not queried
					// again until the cache is cleared.
					try {
						Field[] fields = connection.describeSObject(object).getFields();
						List<String> fieldNames = new LinkedList<>();
						for (Field field : fields) {
							fieldNames.add(field.getName());
						}
						// Sorted so field names appear alphabetically, as the field comment
						// promises.
						Collections.sort(fieldNames);
						mappingOfObjectsToFieldNames.put(object, fieldNames);
					} catch (ConnectionException e) {
						// put empty list for this object
						mappingOfObjectsToFieldNames.put(object, new LinkedList<>());
					}
				}
			}
		}

		// Returns the cached list itself, not a copy. When not connected and nothing is cached,
		// this yields null.
		return mappingOfObjectsToFieldNames.get(object);
	}

	/**
	 * Get a Map representing all fields of some SalesForce Object as keys, and their ValueType as
	 * values. Cached lookup.
	 *
	 * @param object the SalesForce object to look up
	 * @return Map with all fields of a SalesForce Object as String keys and their type as a proper Attributes value type, may be empty.
	 * @throws ConnectionException if there are network issues
	 */
	public Map<String, Integer> getMappingFieldsToValueType(String object) throws ConnectionException {

		// Unlike the field-name lookup, a ConnectionException here propagates and nothing is
		// cached for the object.
		synchronized (mappingOfObjectsToMappingOfFieldsToValueTypes) {
			if (mappingOfObjectsToMappingOfFieldsToValueTypes.get(object) == null) {

				if (isConnected()) {
					Field[] fields = connection.describeSObject(object).getFields();
					Map<String, Integer> fieldTypes = new HashMap<>();
					for (Field field : fields) {
						fieldTypes.put(field.getName(), SalesForceTools.getValueTypeForSoapType(field.getSoapType()));
					}
					mappingOfObjectsToMappingOfFieldsToValueTypes.put(object, fieldTypes);
				}
			}
		}

		return mappingOfObjectsToMappingOfFieldsToValueTypes.get(object);
	}

	@Override
	public TestConfigurableAction getTestAction() {
		return this.testAction;
	}

	@Override
	public Collection<ConfigurableAction> getActions() {
		return this.actionList;
	}

	/**
	 * Creates a new PartnerConnection instance with the configured connection parameters.
	 *
	 * @return a new PartnerConnection
	 * @throws ConnectionException if it's not possible to establish the connection
	 */
	private PartnerConnection createConnectionInstance() throws ConnectionException {
		// get parameters
		String url = this.getParameter(SalesForceConnectionConfigurator.PARAMETER_URL);
		String username = this.getParameter(SalesForceConnectionConfigurator.PARAMETER_USERNAME);
		String password = this.getParameter(SalesForceConnectionConfigurator.PARAMETER_PASSWORD);
		String securityToken = this.getParameter(SalesForceConnectionConfigurator.PARAMETER_SECURITY_TOKEN);

		// [1] login
		ConnectorConfig loginConfig = new ConnectorConfig();
		// Login goes to the configured URL. setManualLogin stops the connection from logging in by
		// itself, so login is called explicitly.
		loginConfig.setAuthEndpoint(url);
		loginConfig.setServiceEndpoint(url);
		loginConfig.setManualLogin(true);
		// Salesforce expects the security token appended directly to the password, for example
		// "pw" plus "TOKEN" gives "pwTOKEN".
		LoginResult loginResult = new PartnerConnection(loginConfig).login(username, password + securityToken);

		// [2] return PartnerConnection
		ConnectorConfig sessionConfig = new ConnectorConfig();
		// Later calls must use the server URL and session id returned by login, not the login
		// endpoint.
		sessionConfig.setServiceEndpoint(loginResult.getServerUrl());
		sessionConfig.setSessionId(loginResult.getSessionId());
		return new PartnerConnection(sessionConfig);
	}

	/**
	 * Delete all fields and mappings as needed for new lookups (e.g. if the connection scope has
	 * changed)
	 */
	private void clearCache() {
		// The two locks are taken one after the other, never nested, so no lock order can
		// deadlock.
		if (this.isConnected()) {
			// clear compact store
			synchronized (mappingOfObjectsToMappingOfFieldsToValueTypes) {
				mappingOfObjectsToMappingOfFieldsToValueTypes.clear();
			}

			// mapping to object list and field list have to be cleared too
			synchronized (LOCK) {
				mappingOfObjectsToFieldNames.clear();
				listOfGlobalNames = null;
			}
		}
	}
}
