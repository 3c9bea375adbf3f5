/*
 * Updates existing records of the Salesforce object named by object_name, one SObject per row of
 * the input example set, each addressed by the row's ID attribute. write reduces the input to the
 * attributes picked by the subset selector, turns each row's values into field values by attribute
 * type, fills arrays of at most SalesForceTools.MAX_ENTRIES records and sends one update call per
 * array. Missing values are sent as fields to null rather than left out. With skip_invalid off the
 * all-or-none header is set and the first failed result carrying an error aborts the operator;
 * with it on, failures are ignored.
 */
package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeSuggestion;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.config.ConfigurationException;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * An operator to update entries in Salesforce.
 *
 *
 */
public class SalesForceUpdater extends AbstractSalesForceWriter {
	
	/** The key for the object name parameter */
	public static final String PARAMETER_OBJECT = "object_name";
	
	/** The key for all or none behaviour */
	public static final String PARAMETER_SKIP_INVALID = "skip_invalid";
	
	/**
	 * Bound to the first input port, so its parameters and the attribute subset refer to the
	 * example set arriving there.
	 */
	private AttributeSubsetSelector subsetSelector;
	
	public SalesForceUpdater(OperatorDescription description) {
		super(description);
		subsetSelector = new AttributeSubsetSelector(this, getInputPorts().getPortByIndex(0));
	}

	@Override
	public ExampleSet write(ExampleSet exampleSet) throws OperatorException {
		if (exampleSet.size()==0) {
			LogService.getRoot().log(Level.WARNING, "Input example set was empty, no records updated.");
			return exampleSet;
		}
		SalesForceConnection connection = null;
		
		// checks the selected attributes
		ExampleSet inputSet = subsetSelector.getSubset(exampleSet, false);
		
		// retrieve connection
		try {
			connection = ConnectionAdapterHandler.getAdapter(this, "connection", 
					"cloud-salesforce");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "salesforce.configurable_error");
		}
		
		// send data
		try {
			PartnerConnection partnerConnection = connection.createConnection();
			boolean skipInvalid = getParameterAsBoolean(PARAMETER_SKIP_INVALID);
			partnerConnection.setAllOrNoneHeader(!skipInvalid);
			
			// prepare the batches
			List<SObject[]> listOfRecords = new LinkedList<>(); // the array of SObjects; split into batches of at most MAX_ENTRIES
			SObject[] records = new SObject[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size())];	
			listOfRecords.add(records);
			
			// create all entries
			int i = 0;
			List<Attribute> attList = new LinkedList<>();
			Attribute idAtt = exampleSet.getAttributes().getId();
			// The ID role is read from the full input set; without it no record can be addressed,
			// and the operator fails here, after the connection has already been created.
			if (idAtt == null) {
				throw new UserError(this, "salesforce.update_missing_id");
			}
			
			// initialize the list to handle the subsets and IDs
			for (Iterator<Attribute> iterator = inputSet.getAttributes().allAttributes(); iterator.hasNext();) {
				attList.add(iterator.next());
			}
			
			// add all entries according to the selected keys
			int batchCounter = 0;
			for (Example example : inputSet) {
				// Checked once per row, so a stop request can interrupt building a large set
				// before anything is sent.
				checkForStop();
				
				if (i > 0 && i % SalesForceTools.MAX_ENTRIES == 0) {
					batchCounter++;
					// Same sizing rule as the first array: with 250 rows the second array gets
					// min(200, 250 - 200) = 50 slots.
					records = new SObject[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size() - (SalesForceTools.MAX_ENTRIES * batchCounter))];
					listOfRecords.add(records);
				}
				
				List<String> fieldsToNull = new LinkedList<>(); // required to provide fields to nullify
				
				// create the object, explicitly set fields to null, if values are missing
				SObject record = new SObject();
				record.setType(getParameter(PARAMETER_OBJECT));
				// copy all attributes given
				for (Attribute att : attList) {
					// Compared by reference; the ID is sent through setId instead of as an
					// ordinary field.
					if (att == idAtt) {
						continue;
					}
					// Missing values are collected for setFieldsToNull, so those fields are
					// cleared on the record rather than left unchanged.
					if (Double.isNaN(example.getValue(att))) {
						fieldsToNull.add(att.getName());
					} else {
						if (att.isNumerical()) {
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.INTEGER)) {
								// Integer attributes are held as doubles, so the cast truncates,
								// e.g. 42.0 becomes 42.
								record.setField(att.getName(), (int) example.getValue(att));
							} else {
								record.setField(att.getName(), example.getValue(att));
							}
							
						} else if (att.isNominal()) {
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.BINOMINAL)) {
								// parseBoolean yields true only for "true", ignoring case; any
								// other value, such as "yes", is sent as false.
								record.setField(att.getName(), Boolean.parseBoolean(example.getNominalValue(att)));
							} else {
								record.setField(att.getName(), example.getNominalValue(att));
							}
							
						} else if (att.isDateTime()) {
							// salesforce only supports the calendar type
							Calendar cal = GregorianCalendar.getInstance();
							cal.setTimeZone(TimeZone.getTimeZone("UTC")); // must be UTC
							// Date values are epoch milliseconds stored as doubles; a UTC calendar
							// carries the same instant to Salesforce.
							cal.setTimeInMillis((long) example.getValue(att));
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.DATE)) {
								
								record.setField(att.getName(), cal);
							} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.TIME)) {
								// time values are not supported
								throw new UserError(this, "salesforce_unsupported_valuetype_time");
								
							} else {
								record.setField(att.getName(), cal);
							}
						}
					}
					
				}
				// Set only after the field loop, since the list is complete only once every
				// attribute has been checked.
				record.setFieldsToNull(fieldsToNull.toArray(new String[] {}));
				// add the ID at the end
				record.setId(example.getNominalValue(idAtt));
				// fill into array of records
				records[i % SalesForceTools.MAX_ENTRIES] = record;
				i++;
			}
			
			// write all the data in batches
			for (SObject[] recordArray : listOfRecords) {
				SaveResult[] updateResult = partnerConnection.update(recordArray);
				for (SaveResult result: updateResult) {
					// Failures are passed over when skipping is on; otherwise the first failing
					// result with an error stops the run with its first message.
					if (!result.isSuccess() && !skipInvalid) {
						if (result.getErrors().length > 0) {
							throw new UserError(this, "salesforce.update_error", result.getErrors()[0].getMessage());
						}
					}
				}
			}
			
			return exampleSet;
		} catch (ConnectionException e) {
			throw new UserError(this, e, "salesforce.update_connection_error");
		}
	}
	
	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>(super.getParameterTypes());
		ParameterType type = new ParameterTypeSuggestion(
				PARAMETER_OBJECT,
				"The name of the Salesforce object for which to update records.",
				new SalesforceObjectSuggestionProvider(this));
		// Contact is preselected, and the suggestion provider offers the object names available
		// through the configured connection.
		type.setDefaultValue("Contact");
		
		type.setOptional(false);
		types.add(type);
		types.add(new ParameterTypeBoolean(
				PARAMETER_SKIP_INVALID, 
				"If selected, skips and ignores failed creations of a record. In such cases, the ID column value is set to missing. If not selected, the process will fail "
				+ "if a record cannot be created and no records will be created in Salesforce at all.",
				false, true));
		types.addAll(subsetSelector.getParameterTypes());
		types.addAll(getAbstractWriterParameterTypes());
		return types;
	}
}
