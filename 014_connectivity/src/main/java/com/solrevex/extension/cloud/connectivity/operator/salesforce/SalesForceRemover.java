/*
 * Deletes Salesforce records whose IDs come from the input example set's ID attribute, and returns
 * the input unchanged. write collects the nominal ID of every row into string arrays of at most
 * SalesForceTools.MAX_ENTRIES entries, opens a partner connection from the "connection" adapter,
 * and sends one delete call per array. When skip_invalid is set, the all-or-none header is turned
 * off and failed deletions are ignored; otherwise the first error message of a failed result
 * aborts the operator.
 */
package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.tools.LogService;
import com.solrevex.tools.config.ConfigurationException;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * An operator to delete records in Salesforce.
 *
 *
 */
public class SalesForceRemover extends AbstractSalesForceWriter {
	
	/** The key for all or none behaviour */
	public static final String PARAMETER_SKIP_INVALID = "skip_invalid";
	
	
	public SalesForceRemover(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet write(ExampleSet exampleSet) throws OperatorException {
		// An empty set returns early with a warning, before the ID check or any connection lookup.
		if (exampleSet.size()==0) {
			LogService.getRoot().log(Level.WARNING, "Input example set was empty, no records deleted.");
			return exampleSet;
		}
		
		SalesForceConnection connection = null;
		Attribute idAtt = exampleSet.getAttributes().getId();
		// Records can only be addressed through the ID role, so a set without it fails before the
		// connection is looked up.
		if (idAtt == null) {
			throw new UserError(this, "salesforce.delete_missing_id");
		}
		// retrieve connection
		try {
			connection = ConnectionAdapterHandler.getAdapter(this, "connection", 
					"cloud-salesforce");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "salesforce.configurable_error");
		}
		// delete data
		try {
			PartnerConnection partnerConnection = connection.createConnection();
			boolean skipInvalid = getParameterAsBoolean(PARAMETER_SKIP_INVALID);
			// With skipping off, the all-or-none header asks Salesforce to roll back the whole
			// call when any record in it fails.
			partnerConnection.setAllOrNoneHeader(!skipInvalid);
	
			List<String[]> listOfIDs = new LinkedList<>(); // the array of IDs; split into batches of at most MAX_ENTRIES
			// Each array is sized to the rows left, capped at MAX_ENTRIES, so no slot stays empty;
			// 450 rows give arrays of 200, 200 and 50 IDs.
			String[] ids = new String[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size())];	
			listOfIDs.add(ids);
		
			// create all entries
			int i = 0;
			int batchCounter = 0;
			for (Example example : exampleSet) {
				// Every MAX_ENTRIES rows a new array starts; batchCounter counts the batches
				// already filled, so 450 minus 200 times the counter is the rows still to place.
				if (i > 0 && i % SalesForceTools.MAX_ENTRIES == 0) {
					batchCounter++;
					ids = new String[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size() - (SalesForceTools.MAX_ENTRIES * batchCounter))];
					listOfIDs.add(ids);
				}
				String id = example.getNominalValue(idAtt);
				ids[i % SalesForceTools.MAX_ENTRIES] = id;
				i++;
			}
			
			// delete all the data in batches
			checkForStop();
			for (String[] idArray : listOfIDs) {
				DeleteResult[] deleteResults = partnerConnection.delete(idArray);
				for (DeleteResult result: deleteResults) {
					// A failed result aborts only when skipping is off and it carries at least one
					// error, and only its first error message is reported.
					if (!result.isSuccess() && !skipInvalid) {
						if (result.getErrors().length > 0) {
							throw new UserError(this, "salesforce.delete_error", result.getErrors()[0].getMessage());
						}
					}
				}
			}
			
			return exampleSet;
		} catch (ConnectionException e) {
			throw new UserError(this, e, "salesforce.delete_connection_error");
		}
	}
	
	@Override
	public List<ParameterType> getParameterTypes() {
		// Copies the inherited parameters, then adds skip_invalid, defaulting to false, followed
		// by the shared writer parameters.
		List<ParameterType> types = new ArrayList<>(super.getParameterTypes());
		types.add(new ParameterTypeBoolean(PARAMETER_SKIP_INVALID, 
				"If selected, any failed deletion of an entry causes all changes for the call to be rolled back.",
				false, true));
		
		types.addAll(getAbstractWriterParameterTypes());
		return types;
	}
}
