package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.SuggestionProvider;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.config.ConfigurationException;
import com.sforce.ws.ConnectionException;

import java.util.Collections;
import java.util.List;

/**
 * A suggestion provider listing all available objects for a Salesforce connection
 * 
 *
 * 
 */
public class SalesforceObjectSuggestionProvider implements SuggestionProvider<String> {

	/**
	 * Connection lookup always uses this operator. The operator passed to getSuggestions is
	 * ignored.
	 */
	private Operator operator;
	
	public SalesforceObjectSuggestionProvider(final Operator operator) {
		this.operator = operator;
	}
	
	@Override
	public List<String> getSuggestions(Operator op, ProgressListener progressListener) {
		SalesForceConnection connection = null;
		// Every lookup or connect failure is swallowed, so an unusable connection only yields
		// fewer suggestions.
		try {
			connection = ConnectionAdapterHandler.getAdapter(operator, 
					"connection", 
					"cloud-salesforce");
			
			// if there is no connection available, create it
			if (!connection.isConnected()) {
				// A connection is created only when none is open, which avoids a new login on each
				// request.
				connection.createConnection();
			}
		} catch (ConfigurationException | UserError | ConnectionException e) {}
		
		// check the connection and return the list of object names
		if (connection != null) {
			try {
				return connection.getGlobalObjectNames();
			} catch (ConnectionException e) {}
		}
		// Empty when there is no connection or listing the objects fails.
		return Collections.emptyList();
	}

	@Override
	public ResourceAction getAction() {
		// No extra action is offered beside the suggestions.
		return null;
	}

}
