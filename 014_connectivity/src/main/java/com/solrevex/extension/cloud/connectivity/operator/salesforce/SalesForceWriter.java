/*
 * Creates new records of the Salesforce object named by object_name from the rows of the input
 * example set and attaches the IDs Salesforce returns as a new ID column. write rejects inputs
 * that already have an ID attribute among the selected ones or a column with the chosen ID name,
 * turns each row's selected attributes into field values by type, and sends arrays of at most
 * SalesForceTools.MAX_ENTRIES records through one create call each. Returned IDs are collected in
 * row order, written into a new polynominal attribute that then gets the ID role on the returned
 * set, which is the input set changed in place. The metadata rule added in the constructor
 * announces this extra column before execution.
 */
package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.table.ExampleTable;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetPassThroughRule;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.ParameterTypeSuggestion;
import com.solrevex.parameter.UndefinedParameterError;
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
 * A basic operator to write Salesforce records.
 *
 *
 */
public class SalesForceWriter extends AbstractSalesForceWriter {

	/** The key for the object name parameter */
	public static final String PARAMETER_OBJECT = "object_name";
	/** The key for the ID column */
	public static final String PARAMETER_ID_COLUMN = "salesforce_id_column";
	/** The key whether to skip invalid rows */
	public static final String PARAMETER_SKIP_INVALID = "skip_invalid_rows";
	
	/**
	 * Bound to the first input port, so its parameters pick attributes of the example set arriving
	 * there.
	 */
	private AttributeSubsetSelector subsetSelector;

	public SalesForceWriter(OperatorDescription description) {
		super(description);
		subsetSelector = new AttributeSubsetSelector(this, getInputPorts().getPortByIndex(0));
		
		// Passes the input metadata through and adds a polynominal attribute named after
		// salesforce_id_column, matching the column write appends.
		getTransformer().addRule(new ExampleSetPassThroughRule(getInputPorts().getPortByIndex(0), 
				getOutputPorts().getPortByIndex(0), null) {
			
			@Override
			public MetaData modifyMetaData(MetaData metaData) {
				if (metaData instanceof ExampleSetMetaData) {
					try {
						String idName = getParameterAsString(PARAMETER_ID_COLUMN);
						ExampleSetMetaData eMD = (ExampleSetMetaData) metaData;
						eMD.addAttribute(new AttributeMetaData(idName, Ontology.POLYNOMINAL));
						return eMD;
					} catch (UndefinedParameterError e) {}
				}
				// Reached for metadata that is not an example set, or when the ID column parameter
				// is undefined; the metadata is then passed on without the extra attribute.
				return metaData;
			}
		});
	}

	@Override
	public ExampleSet write(ExampleSet exampleSet) throws OperatorException {
		if (exampleSet.size()==0) {
			LogService.getRoot().log(Level.WARNING, "Input example set was empty, no records created.");
			return exampleSet;
		}
		
		SalesForceConnection connection = null;
		
		// checks the selected attributes
		ExampleSet inputSet = subsetSelector.getSubset(exampleSet, false);
		
		// check if ID column exists already
		String idParameterName = getParameterAsString(PARAMETER_ID_COLUMN);
		// The name is checked against the full input set, because the new column is added there
		// and must not clash with any attribute, selected or not.
		if (exampleSet.getAttributes().get(idParameterName) != null) {
			// check for a column with the ID column name
			throw new UserError(this, "salesforce.write_name_exists", idParameterName);
		}
		// The new column takes the ID role at the end, so an ID attribute already among the
		// selected attributes is refused.
		if (inputSet.getAttributes().getId() != null) {
			// check for ID column
			throw new UserError(this, "salesforce.write_id_exists", idParameterName);
		}
		
		
		// retrieve connection
		try {
			connection = ConnectionAdapterHandler.getAdapter(this, "connection", 
					"cloud-salesforce");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "salesforce.configurable_error");
		}
		// create objects
		try {
			PartnerConnection partnerConnection = connection.createConnection();
			boolean skipInvalid = getParameterAsBoolean(PARAMETER_SKIP_INVALID);
			// With skipping off, the all-or-none header makes Salesforce reject the whole call
			// when any record in it fails.
			partnerConnection.setAllOrNoneHeader(!skipInvalid);
			
			// prepare the batches
			List<SObject[]> listOfRecords = new LinkedList<>(); // the array of SObjects; split into batches of at most MAX_ENTRIES
			SObject[] records = new SObject[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size())];	
			listOfRecords.add(records);
			
			// create all entries
			int i = 0;
			List<Attribute> attList = new LinkedList<>();
			
			// initialize the list to handle the subsets and IDs
			for (Iterator<Attribute> iterator = inputSet.getAttributes().allAttributes(); iterator.hasNext();) {
				attList.add(iterator.next());
			}
			// add all entries according to the selected keys
			int batchCounter = 0;
			for (Example example : inputSet) {
				checkForStop();
				
				if (i > 0 && i % SalesForceTools.MAX_ENTRIES == 0) {
					batchCounter++;
					// Batches follow the row count: 450 rows give arrays of 200, 200 and 50
					// records, so no slot stays empty.
					records = new SObject[Math.min(SalesForceTools.MAX_ENTRIES, exampleSet.size() - (SalesForceTools.MAX_ENTRIES * batchCounter))];
					listOfRecords.add(records);
				}
				// create the object, explicitly set fields to null, if values are missing
				SObject record = new SObject();
				record.setType(getParameter(PARAMETER_OBJECT));
				// copy all attributes given
				for (Attribute att : attList) {
					// Unlike updates, a missing value is sent as an explicit null field on the new
					// record.
					if (Double.isNaN(example.getValue(att))) {
						record.setField(att.getName(), null);
					} else {
						if (att.isNumerical()) {
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.INTEGER)) {
								// The cast truncates the stored double, e.g. 7.0 becomes 7.
								record.setField(att.getName(), (int) example.getValue(att));
							} else {
								record.setField(att.getName(), example.getValue(att));
							}
							
						} else if (att.isNominal()) {
							if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.BINOMINAL)) {
								// Only "true", ignoring case, becomes true; every other value is
								// sent as false.
								record.setField(att.getName(), Boolean.parseBoolean(example.getNominalValue(att)));
							} else {
								record.setField(att.getName(), example.getNominalValue(att));
							}
							
						} else if (att.isDateTime()) {
							// salesforce only supports the calendar type
							Calendar cal = GregorianCalendar.getInstance();
							cal.setTimeZone(TimeZone.getTimeZone("UTC")); // must be UTC
							// The value is epoch milliseconds; a UTC calendar carries the same
							// instant to Salesforce.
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
				
				// fill into array of records
				records[i % SalesForceTools.MAX_ENTRIES] = record;
				i++;
			}
			
			// write all the data in batches
			List<String> generatedIDs = new ArrayList<>(exampleSet.size());
			for (SObject[] recordArray : listOfRecords) {
				SaveResult[] createResult = partnerConnection.create(recordArray);
				for (SaveResult result: createResult) {
					if (!result.isSuccess()) {
						if (skipInvalid) {
							// A null placeholder keeps generatedIDs aligned with the rows, so a
							// skipped row later gets a missing ID.
							generatedIDs.add(null);
						} else {
							if (result.getErrors().length > 0) {
								throw new UserError(this, "salesforce.write_error", result.getErrors()[0].getMessage());
							}
						}
						
					} else {
						// The code relies on results arriving in the order the records were sent,
						// so a position in generatedIDs stands for a row index.
						generatedIDs.add(result.getId());
					}
				}
			}
			
			// attach generated IDs back as a column to the example set
			Attribute salesforceIdAtt = AttributeFactory.createAttribute(idParameterName, Ontology.POLYNOMINAL);
			ExampleTable exampleTable = exampleSet.getExampleTable();
			// Registers the attribute with the set and gives it a column in the underlying table,
			// which setValue below writes into.
			exampleSet.getAttributes().addRegular(salesforceIdAtt);
			exampleTable.addAttribute(salesforceIdAtt);
	
			int counter = 0;
			for (Example example : exampleSet) {
				String returnedID = generatedIDs.get(counter++);
				// Each ID string is mapped to its nominal index; null placeholders become missing
				// values.
				double value = returnedID == null ? Double.NaN : salesforceIdAtt.getMapping().mapString(returnedID);
				example.setValue(salesforceIdAtt, value);
			}
	
			// The new column gets the ID role, the same role the updater and remover read record
			// IDs from.
			exampleSet.getAttributes().setSpecialAttribute(salesforceIdAtt, Attributes.ID_NAME);
			
			return exampleSet;
		} catch (ConnectionException e) {
			throw new UserError(this, e, "salesforce.write_connection_error");
		}
	}
	
	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = new ArrayList<>(super.getParameterTypes());
		ParameterType type = new ParameterTypeSuggestion(
				PARAMETER_OBJECT,
				"The Salesforce object to create records for.",
				new SalesforceObjectSuggestionProvider(this));
		
		// Contact is preselected; suggestions list the object names available through the
		// configured connection.
		type.setDefaultValue("Contact");
		type.setOptional(false);
		types.add(type);
		// Required and defaulting to record_id, because write names the new column after it.
		type = new ParameterTypeString(
				PARAMETER_ID_COLUMN, 
				"The name of the column for the returned Salesforce IDs for the created records.",
				"record_id", 
				false);
		type.setOptional(false);
		types.add(type);
		// Defaults to false, so a failed creation that reports an error stops the run unless rows
		// are skipped.
		types.add(new ParameterTypeBoolean(
				PARAMETER_SKIP_INVALID, 
				"If selected, skips and ignores failed creations of a record. If not selected, the process will fail if a record cannot be created and no records will be created in Salesforce at all.",
				false, true));
		
		types.addAll(subsetSelector.getParameterTypes());
		types.addAll(getAbstractWriterParameterTypes());
		return types;
	}
}
