package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.cloud.connectivity.PluginInitCloudConnectivity;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.soql.InvalidSOQLQuery;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.soql.SOQLQuery;
import com.solrevex.extension.cloud.connectivity.parameter.ParameterTypeSalesForceQuery;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.io.AbstractExampleSource;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.fault.ApiQueryFault;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.XmlObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

/**
 * Reads SOQL query result into an {@link ExampleSet}.
 */
public class SalesForceReader extends AbstractExampleSource implements ConnectionSelectionProvider {

	/** "_" (and NOT dot) because otherwise the attributes can not be used in an ExampleSet */
	public static final String SEPARATOR = "_";

	private static final String TYPE_INDICATOR = "type";
	private static final String RESULT_INDICATOR = "records";

	@Deprecated
	public static final String PARAMETER_CONNECTION = "connection";
	public static final String PARAMETER_QUERY = "query";
	public static final String PARAMETER_GUESS_TYPES = "guess_value_types";
	public static final String PARAMETER_BATCH_SIZE = "batch_size";

	private static final String ID_ATTRIBUTE_NAME = "Id";

	private static final String AGGR_ATT_NAME = "aggregation";

	/**
	 * Maximum amount of rows for which value type guessing should be done.
	 */
	private static final Integer MAX_GUESS_ITERATIONS;

	private static final char ERROR_MARKER = '^';

	/** Ignore attributes, e.g. "type", which are only a detail of the transfer */
	private Set<String> ignoreAttributes = new HashSet<>();
	private List<String> headerAttributes = new ArrayList<>();

	private ConnectionInformationSelector selector;

	static {
		// Runs once, before any instance exists. MAX_GUESS_ITERATIONS is set to 10 here.
		PluginInitCloudConnectivity.verifyInstallation();
		MAX_GUESS_ITERATIONS = 10;
	}

	/**
	 * Creates an instance of this operator.
	 *
	 * @param description
	 * 		the description object which is delivered to the parent {@link com.solrevex.operator.Operator}
	 */
	public SalesForceReader(OperatorDescription description) {
		super(description);
		getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
	}

	@Override
	public MetaData getGeneratedMetaData() throws OperatorException {
		// Both sets are rebuilt from the query here, and createExampleSet reads them without
		// refilling headerAttributes. ignoreAttributes keeps growing during reading as "type"
		// children are found.
		ignoreAttributes.clear();
		headerAttributes.clear();
		try {
			String query = getParameterAsString(PARAMETER_QUERY);
			List<String> queriedFieldNames = SOQLQuery.getFieldAliases(query);
			List<String> queriedObjects = SOQLQuery.getObjectNames(query);

			// main object is always position 0
			String queriedObject = queriedObjects.remove(0);

			// Object names left after removing the main one are treated as fields too, so each
			// gets its own column.
			queriedFieldNames.addAll(queriedObjects);
			ExampleSetMetaData metaData = new ExampleSetMetaData();

			// getting value types
			Map<String, Integer> mappingFieldsToValueType = null;
			// On any of these failures the mapping stays null, and every column defaults to
			// POLYNOMINAL.
			try {
				SalesForceConnection connection = ConnectionAdapterHandler.getAdapter(this,
						PARAMETER_CONNECTION, "cloud-salesforce");
				mappingFieldsToValueType = connection.getMappingFieldsToValueType(queriedObject);
			} catch (UndefinedParameterError | ConnectionException | ConfigurationException e) {
				// do nothing as metadata retrieval is non-vital
			}

			for (String field : queriedFieldNames) {
				int valueType = Ontology.POLYNOMINAL;
				// Fields missing from the mapping keep POLYNOMINAL.
				if (mappingFieldsToValueType != null) {
					if (mappingFieldsToValueType.get(field) != null) {
						valueType = mappingFieldsToValueType.get(field);
					}
				}

				// remove queried object from field name
				String objectRegex = queriedObject.trim().isEmpty() ? "" : "^" + queriedObject + "\\.";
				// With queriedObject "Contact", the field "Contact.Account.Name" becomes
				// "Account.Name" and then the column "Account_Name".
				String fieldWithoutObject = field.replaceFirst(objectRegex, "");

				// replace dots
				String finalField = fieldWithoutObject.replace(".", SEPARATOR);

				String ignoreField = fieldWithoutObject;

				if (fieldWithoutObject.contains(".")) {
					// ignore all parent attributes
					while (ignoreField.contains(".")) {
						// Every ancestor path is ignored. For "A.B.C" this adds "A_B" and then
						// "A", while "A_B_C" becomes a header attribute.
						ignoreField = ignoreField.substring(0, ignoreField.lastIndexOf('.'));
						ignoreAttributes.add(ignoreField.replace(".", SEPARATOR));
					}
					// Only nested fields are recorded. createExampleSet forces these columns to
					// exist even when no record delivered a value for them.
					headerAttributes.add(finalField);
				}

				AttributeMetaData metaAtt = new AttributeMetaData(finalField, valueType);
				metaData.addAttribute(metaAtt);
			}
			return metaData;
		} catch (InvalidSOQLQuery | RuntimeException e) {
			// do nothing as metadata retrieval is non-vital
			return super.getGeneratedMetaData();
		}
	}

	@Override
	public ExampleSet createExampleSet() throws OperatorException {
		SalesForceConnection connection = null;
		ExampleSetBuilder builder = null;

		// may contain attributes that are later not in the example set because they are filtered out by the
		// ignored attributes
		Map<String, Attribute> allAttributes = new LinkedHashMap<>();

		try {
			connection = ConnectionAdapterHandler.getAdapter(this, PARAMETER_CONNECTION,
					"cloud-salesforce");
		} catch (ConfigurationException e) {
			throw new UserError(this, e, "salesforce.configurable_error");
		}

		try {
			String query = getParameterAsString(PARAMETER_QUERY);

			PartnerConnection partnerConnection = connection.createConnection();
			// The batch size parameter is limited to the range 1 to Integer.MAX_VALUE, with a
			// default of 1000.
			partnerConnection.setQueryOptions(getParameterAsInt(PARAMETER_BATCH_SIZE));

			// get first query result
			QueryResult queryResult = partnerConnection.query(query);

			List<Map<String, Double>> dataList = new LinkedList<>();

			boolean done = false;
			// get values
			SObject[] records = queryResult.getRecords();
			Map<String, Integer> valueTypeMapping = null;
			// Types are guessed from the first batch only, using at most MAX_GUESS_ITERATIONS
			// records. Attributes first seen in later batches get POLYNOMINAL through
			// addAttribute.
			if (getParameterAsBoolean(PARAMETER_GUESS_TYPES)) {
				valueTypeMapping = guessValueTypes(records);
			}

			while (!done) {
				checkForStop();
				// this case should not happen,
				if (records == null) {
					throw new UserError(this, "salesforce.read_empty");
				} else if (records.length != 0 || queryResult.getSize() <= 0) {
					for (SObject record : records) {
						Map<String, Double> values = new LinkedHashMap<>();
						checkChildren(allAttributes, values, valueTypeMapping, record, "");
						dataList.add(values);
					}
				} else {
					// no records but a positive size: store the size as a single aggregation value
					Map<String, Double> oneElementMap = new HashMap<>(1);
					// use double because attribute has to accept what is put in
					oneElementMap.put(AGGR_ATT_NAME, (double) queryResult.getSize());
					dataList.add(oneElementMap);

					// adding to allAttributes so that the header is added
					allAttributes.put(AGGR_ATT_NAME, AttributeFactory.createAttribute(AGGR_ATT_NAME, Ontology.NUMERICAL));
					// Leaves without calling queryMore, so the result is exactly one row holding
					// the single aggregation column.
					break;
				}
				if (queryResult.isDone()) {
					done = true;
				} else {
					checkForStop();
					// The locator continues the same query. The loop ends once the server reports
					// isDone.
					queryResult = partnerConnection.queryMore(queryResult.getQueryLocator());
					records = queryResult.getRecords();
				}

			}

			// be sure that nominal attributes for top level attributes are created:
			// get the attributes that have to be in the first level
			for (String attribute : headerAttributes) {
				// don't add anonymous attributes that results in attributes like _expr1
				if (!attribute.startsWith("expr")) {
					addAttribute(allAttributes, valueTypeMapping, attribute);
				}
			}

			// Only the attribute map is filtered. Row maps may still hold values for ignored
			// names, but createBuilder iterates attributes only, so those values are dropped.
			allAttributes.keySet().removeAll(ignoreAttributes);

			builder = createBuilder(allAttributes, dataList);

		} catch (ApiQueryFault e) {
			// hide some low-level stuff from the end user
			String exceptionMessage = e.getExceptionMessage() == null ? "" : e.getExceptionMessage();
			// If the marker is missing, indexOf gives -1, so queryEnd is 0: the query part is
			// empty and the whole text becomes the message. For "abc^ def", queryEnd is 4, giving
			// query "abc^" and message " def".
			int queryEnd = exceptionMessage.indexOf(ERROR_MARKER) + 1;

			String query = exceptionMessage.substring(0, queryEnd);
			String message = exceptionMessage.substring(queryEnd);

			throw new UserError(this, e, "salesforce.query_error", query, message);
		} catch (ConnectionException e) {
			throw new UserError(this, e, "salesforce.read_connection_error");
		}

		// set role to ID attribute
		Attribute id = allAttributes.get(ID_ATTRIBUTE_NAME);
		if (id != null) {
			builder.withRole(id, "id");
		}

		return builder.build();
	}

	/**
	 * Creates a new example set builder, builds and returns it.
	 *
	 * @param allAttributes
	 * 		map with all attributes for which data exists
	 * @param data
	 * 		map, that contains all data for one row
	 * @return the filled builder
	 */
	private ExampleSetBuilder createBuilder(Map<String, Attribute> allAttributes, List<Map<String, Double>> data) {
		// create table
		ExampleSetBuilder builder = ExampleSets.from(new ArrayList<>(allAttributes.values()))
				.withExpectedSize(data.size());

		// The attributes have to be iterated over (instead of data) because a data value for an attribute may be missing.
		// Yet the attribute has to be added, so that no mapping is corrupted because of wrong column indices.
		int length = allAttributes.size();
		for (Map<String, Double> d : data) {
			double[] dArray = new double[length];
			int i = 0;
			// Columns follow the insertion order of allAttributes, the same order handed to
			// ExampleSets.from. For attributes [Id, Name] and a row holding only Name, the row
			// becomes [NaN, index of Name].
			for (Map.Entry<String, Attribute> entry : allAttributes.entrySet()) {
				if (d.containsKey(entry.getKey())) {
					dArray[i++] = d.get(entry.getKey());
				} else {
					dArray[i++] = getDataValue(entry.getValue(), null);
				}
			}
			builder.addRow(dArray);
		}
		return builder;
	}

	/**
	 * Checks if element has children that needs to be parsed. If element has records as its child, the single records
	 * are read is Json and this is set as a nominal value.
	 *
	 * @param allAttributes
	 * 		map, that holds all attributes
	 * @param values
	 * 		map, that holds all values of the given xml object
	 * @param valueTypeMapping
	 * 		mapping of attributes to value types
	 * @param xmlObject
	 * 		object with children that need to be parsed
	 * @param baseAttributeName
	 * 		name of parent attribute
	 */
	private void checkChildren(Map<String, Attribute> allAttributes, Map<String, Double> values,
							   Map<String, Integer> valueTypeMapping, XmlObject xmlObject, String baseAttributeName) {
		XmlObject recordChild = xmlObject.getChild(RESULT_INDICATOR);

		// If "records" is child of the element, it means that it is a nested SOQL query and the records of that subquery
		// should be converted back to JSON and e.g. stored in a nominal.
		if (recordChild != null) {
			// "records" is child of the element, store everything as String in JSON-like format
			String value = getChildrenAsJSONArray(xmlObject);

			if (value == null) {
				LogService.getRoot().log(Level.WARNING, "SOQL subquery result was unexpectedly empty.");
			}

			// The attribute is added even when the JSON is null, so the column exists and this row
			// holds NaN.
			addAttribute(allAttributes, valueTypeMapping, baseAttributeName);

			double dataValue = getDataValue(allAttributes.get(baseAttributeName), value);
			values.put(baseAttributeName, dataValue);
		} else {
			// "records" is not child of the element, reiterate through its children
			Iterator<XmlObject> children = xmlObject.getChildren();
			XmlObject child = null;
			if (children.hasNext()) {
				child = children.next();
			}
			// This flag is local to each call and is only set when the full name equals "Id",
			// which happens only at top level where the base name is empty. In nested calls the
			// name is e.g. "Account_Id", so the flag never blocks those.
			boolean idAlreadyReadForThisRecord = false;
			while (child != null) {

				String identifier;
				identifier = child.getName().getLocalPart();
				// A "type" child marks the parent path as ignored, and also its value used as a
				// name. At top level the parent path is the empty string.
				if (TYPE_INDICATOR.equals(identifier)) {
					// also don't add the label used for the value, e.g. Product2 (otherwise this columns only duplicate
					// values already existing in the field "type" (or the last field in the query), which is bad for RM
					// and confusing for the user
					ignoreAttributes.add(baseAttributeName);
					if (child.getValue() != null) {
						ignoreAttributes.add(child.getValue().toString());
					}
				} else if (!ID_ATTRIBUTE_NAME.equals(identifier) || !idAlreadyReadForThisRecord) {
					// an additional "Id" element would only be added as child in a deeper hierarchical level.
					// Due to the nature of (inner) joins, it can be ignored.

					String attName = getCompleteAttributeName(baseAttributeName, identifier);

					if (child.hasChildren()) {
						// recursive call
						checkChildren(allAttributes, values, valueTypeMapping, child, attName);
					} else {
						Object value = child.getValue();

						// skip Id children without a value
						if (value != null || !ID_ATTRIBUTE_NAME.equals(identifier)) {
							addAttribute(allAttributes, valueTypeMapping, attName);

							// an additional "Id" element would only be added as child in a deeper hierarchical
							// level. Due to the nature of (inner) joins, it can be ignored.
							if (!ID_ATTRIBUTE_NAME.equals(identifier) || !idAlreadyReadForThisRecord) {
								double dataValue = getDataValue(allAttributes.get(attName), value);
								values.put(attName, dataValue);
								if (ID_ATTRIBUTE_NAME.equals(attName)) {
									idAlreadyReadForThisRecord = true;
								}
							}
						}

					}

				}
				if (children.hasNext()) {
					child = children.next();
				} else {
					child = null;
				}
			}
		}
	}

	/**
	 * Transforms the children of an xml object into a Json array.
	 *
	 * @param element
	 * 		xml object that should be transformed into a Json array
	 * @return string representation of a Json array
	 */
	private String getChildrenAsJSONArray(XmlObject element) {
		if (!element.hasChildren()) {
			return null;
		}

		List<String> columns = getColumns(element.getName().getLocalPart());

		Iterator<XmlObject> children = element.getChildren();

		ArrayList<HashMap<String, Object>> jsonResult = new ArrayList<>();
		// Currently, queries result in e.g. { "records" : [ {...}, {...} ] }
		// We are, however, only interested in the array part. Therefore, we skip the "records" part and directly
		// collect the list "[...]".
		while (children.hasNext()) {
			XmlObject child = children.next();
			// Only "records" children that themselves have children become array entries.
			if (child == null || !RESULT_INDICATOR.equals(child.getName().getLocalPart()) || !child.hasChildren()) {
				continue;
			}

			HashMap<String, Object> jsonMap = new HashMap<>();
			storeChildrenInMap(child, jsonMap, "");
			// only add non-empty maps
			if (!jsonMap.isEmpty()) {
				// With known columns, every object gets the same keys: extra keys are removed and
				// missing ones are set to null. With no known columns, all keys are kept. Key
				// order in the output is not fixed because HashMap is used.
				if (!columns.isEmpty()) {
					jsonMap.keySet().retainAll(columns);
					columns.stream().forEach(e -> jsonMap.putIfAbsent(e, null));
				}
				jsonResult.add(jsonMap);
			}
		}
		// Null signals that there are no rows. Callers treat it as a missing value.
		if (jsonResult.isEmpty()) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(jsonResult);
		} catch (JsonProcessingException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to convert record value to JSON.", e);
		}
		return null;
	}

	/**
	 * Extracts and returns the SOQL query columns on a specified object.
	 */
	private List<String> getColumns(String object) {
		List<String> scheme = Collections.emptyList();

		if (object == null) {
			object = "";
		}
		// The empty check keeps substring away from an empty name. Otherwise the last character of
		// the element name is dropped: "Contacts" yields the pattern "^Contact\.". A blank name
		// gives an empty pattern, which leaves fields unchanged.
		Pattern rm = Pattern.compile(object.trim().isEmpty() ? "" : "^" + object.substring(0, object.length() - 1) + "\\.");
		UnaryOperator<String> removeObject = (s -> rm.matcher(s).replaceFirst("").replace(".", SalesForceReader.SEPARATOR));

		try {
			String query = getParameterAsString(PARAMETER_QUERY);
			// On failure the empty list means no key filtering happens in getChildrenAsJSONArray.
			scheme = SOQLQuery.getFieldAliases(query, object).stream().map(removeObject).collect(Collectors.toList());
		} catch (UndefinedParameterError | InvalidSOQLQuery e) {
			// If the object name is invalid, an empty collection will return. This can happen if the root record is
			// already a value, such as in the case of root object "expr0".
			LogService.getRoot().log(Level.WARNING, "Invalid SOQL Query.", e);
		}

		return scheme;
	}

	/**
	 * Stores all children of element in a map, using the element name as key.
	 *
	 * @param element
	 * 		element for which all children should be stored in the map
	 * @param jsonMap
	 * 		map used to store the nodes
	 * @param baseAttributeName
	 * 		prefix used for attribute name
	 */
	private void storeChildrenInMap(XmlObject element, Map<String, Object> jsonMap, String baseAttributeName) {
		// nested elements are flattened into prefixed keys
		// e.g. {'Type':{'attributes':{'type':'Solution','url':'url...'},'Id':'SAM-1'}}
		// will be transformed to:
		// {'Type':'Solution', 'Id':'SAM-1'}
		Iterator<XmlObject> children = element.getChildren();
		while (children.hasNext()) {
			XmlObject child = children.next();
			// && binds tighter than ||, so this skips "type" children and only those Id children
			// whose value is null.
			if (child == null || TYPE_INDICATOR.equals(child.getName().getLocalPart())
					// don't add a null id
					|| ID_ATTRIBUTE_NAME.equals(child.getName().getLocalPart()) && child.getValue() == null) {
				continue;
			}
			String completeName = getCompleteAttributeName(baseAttributeName, child.getName().getLocalPart());
			if (child.hasChildren()) {
				// call this method recursively, but append the current name
				storeChildrenInMap(child, jsonMap, completeName);
			} else {
				// Keys that flatten to the same name overwrite each other, and the later child
				// wins.
				jsonMap.put(completeName, child.getValue());
			}
		}
	}

	/**
	 * Creates full attribute name in recursion.
	 *
	 * @param baseAttributeName
	 * 		prefix used for attribute name
	 * @param identifier
	 * 		local name of child
	 * @return complete name of attribute
	 */
	private String getCompleteAttributeName(String baseAttributeName, String identifier) {
		String attributeName;
		// "records" adds no level: base "Account" with "records" stays "Account", while base
		// "Account" with "Name" gives "Account_Name".
		if (RESULT_INDICATOR.equals(identifier)) {
			// don't use the result indicator as a level in the hierarchical attribute structure
			attributeName = baseAttributeName;
		} else if (baseAttributeName.length() > 0) {
			// this should be the default case:
			// if the base attribute name is not empty, append identifier with separator
			attributeName = baseAttributeName + SEPARATOR + identifier;
		} else {
			// as the identifier is the first element,
			// the baseAttributeName must at this point be empty, so it can be ignored.
			attributeName = identifier;
		}
		return attributeName;
	}

	/**
	 * Transforms the value into a {@code double} based on the given attribute type.
	 *
	 * @param attribute
	 * 		attribute that indicates, which transformation has to be used
	 * @param value
	 * 		value that should be transformed
	 * @return converted value as {@code double}
	 */
	private double getDataValue(Attribute attribute, Object value) {
		// A null value yields NaN before the attribute is inspected. Attributes of any other kind
		// also end as NaN.
		if (value == null) {
			return Double.NaN;
		}

		double dataValue = Double.NaN;
		String valueString = String.valueOf(value);
		if (attribute.isNominal()) {
			// The string is added to the nominal mapping when it is new, and its index is stored.
			dataValue = attribute.getMapping().mapString(valueString);
		} else if (attribute.isNumerical()) {
			try {
				dataValue = Double.parseDouble(valueString);
			} catch (NumberFormatException e) {
				LogService.getRoot().log(Level.WARNING, "Failed to parse numerical value ''{0}''.", value);
			}
		} else if (attribute.isDateTime()) {
			// value is a Date or some kind of a string which can be parsed into a date
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.DATE)) {
				String dateString = valueString;
				try {
					// Dates are stored as milliseconds since the epoch. Values that fail to parse
					// are logged and stay NaN.
					Date parsedDate = SalesForceTools.DATE_FORMATTER.get().parse(dateString);
					dataValue = parsedDate.getTime();
				} catch (ParseException e) {
					LogService.getRoot().log(Level.WARNING, "Failed to parse date value ''{0}''.", dateString);
				}
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.TIME)) {
				String timeString = valueString;
				try {
					Date parsedTime = SalesForceTools.TIME_FORMATTER.get().parse(timeString);
					dataValue = parsedTime.getTime();
				} catch (ParseException e) {
					LogService.getRoot().log(Level.WARNING, "Failed to parse time value ''{0}''.", timeString);
				}
			} else {
				String dateTimeString = valueString;
				try {
					Date parsedDateTime = SalesForceTools.DATETIME_FORMATTER.get().parse(dateTimeString);
					dataValue = parsedDateTime.getTime();
				} catch (ParseException e) {
					LogService.getRoot().log(Level.WARNING, "Failed to parse date_time value ''{0}''.",
							dateTimeString);
				}
			}
		}
		return dataValue;
	}

	/**
	 * Creates attribute and adds it to the list if it is not already in there.
	 *
	 * @param allAttributes
	 * 		map with all attributes for which data exists
	 * @param valueTypeMapping
	 * 		value type mapping of the attributes
	 * @param attName
	 * 		name of the attribute, which might be added
	 */
	private void addAttribute(Map<String, Attribute> allAttributes, Map<String, Integer> valueTypeMapping,
							  String attName) {
		// The first creation wins. An attribute's type is fixed when its name is first seen and is
		// never changed afterwards.
		if (!allAttributes.containsKey(attName)) {
			int valueType = Ontology.POLYNOMINAL;
			// valueTypeMapping is only dereferenced when guessing is enabled. createExampleSet
			// fills it in exactly that case, so it stays null otherwise.
			if (getParameterAsBoolean(PARAMETER_GUESS_TYPES)) {
				Integer guessedType = valueTypeMapping.get(attName);
				if (guessedType != null) {
					valueType = guessedType;
				}
			}
			allAttributes.put(attName, AttributeFactory.createAttribute(attName, valueType));
		}
	}

	/**
	 * Guesses the value types for each attribute in the given SObject array.
	 *
	 * @param records
	 * 		records of which the values should be guessed
	 * @return a mapping of attribute names to guessed value types
	 */
	private Map<String, Integer> guessValueTypes(SObject[] records) {
		if (records == null) {
			throw new IllegalArgumentException("records must not be null!");
		}
		Map<String, Integer> map = new HashMap<>();

		int counter = 0;
		for (SObject record : records) {
			// The counter is tested before incrementing, so records 0 to 9 are inspected and the
			// eleventh stops the loop.
			if (counter++ >= MAX_GUESS_ITERATIONS) {
				break;
			}
			getValueTypes(map, record, "");
		}
		return map;
	}

	/**
	 * Guesses and fills value types for each attribute while traversing the record.
	 *
	 * @param map
	 * 		mapping of existing attributes to value types
	 * @param xmlObject
	 * 		xml object that is (recursively) searched for its leaves and their values
	 * @param baseAttributeName
	 * 		name of the parent element
	 */
	private void getValueTypes(Map<String, Integer> map, XmlObject xmlObject, String baseAttributeName) {
		Iterator<XmlObject> children = xmlObject.getChildren();
		XmlObject child = null;
		if (children.hasNext()) {
			child = children.next();
		}

		while (child != null) {

			String identifier = child.getName().getLocalPart();
			if (!TYPE_INDICATOR.equals(identifier)) {

				String attributeName = getCompleteAttributeName(baseAttributeName, identifier);
				// leaves and nested query results are typed directly, other elements are traversed
				if (!child.hasChildren() || child.getChild(RESULT_INDICATOR) != null) {

					Object value;
					if (child.getChild(RESULT_INDICATOR) != null) {
						// "records" is child of the current element, produce a JSON-array
						value = getChildrenAsJSONArray(child);
					} else {
						value = child.getValue();
					}
					// The manual advance before continue is required: the loop only advances at
					// its end, so continuing without it would revisit the same child forever. Null
					// values are skipped and never influence the type.
					if (value == null) {
						if (children.hasNext()) {
							child = children.next();
						} else {
							child = null;
						}
						continue;
					}
					Integer valueType = map.get(attributeName);
					if (valueType == null) {
						valueType = guessValueType(value);
						map.put(attributeName, valueType);
					} else {
						int guessedType = guessValueType(value);
						// Merge rules: INTEGER then REAL widens to REAL, and REAL then INTEGER
						// stays REAL. If the old type is a subtype of the new one, it widens. If
						// the new one is a subtype of the old, the old is kept. Unrelated types,
						// e.g. INTEGER then text, fall back to POLYNOMINAL.
						if (valueType != guessedType) {
							if (valueType == Ontology.INTEGER && guessedType == Ontology.REAL) {
								map.put(attributeName, guessedType);
							} else if (valueType == Ontology.REAL && guessedType == Ontology.INTEGER) {
								// prevent retyping
							} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, guessedType)) {
								map.put(attributeName, guessedType);
							} else if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(guessedType, valueType)) {
								map.put(attributeName, Ontology.POLYNOMINAL);
							}
						}
					}
				} else {
					// recursive call
					getValueTypes(map, child, attributeName);
				}
			}
			if (children.hasNext()) {
				child = children.next();
			} else {
				child = null;
			}
		}
	}

	/**
	 * Guesses and returns the value type based on the given string value.
	 *
	 * @param value
	 * 		value for which the type should be guessed
	 * @return guessed type of value
	 */
	private int guessValueType(Object value) {
		String valueString = String.valueOf(value);
		try {
			double d = Double.parseDouble(valueString);
			// "3.5" is REAL, while "3.0" and "1e3" are INTEGER. "NaN" and "Infinity" give NaN for
			// % 1 and so count as REAL.
			if (d % 1 != 0) {
				return Ontology.REAL;
			}
			return Ontology.INTEGER;
		} catch (NumberFormatException e) {
			boolean isDateTime = false;
			boolean isDate = false;
			boolean isTime = false;
			try {
				SalesForceTools.DATETIME_FORMATTER.get().parse(valueString);
				isDateTime = true;
			} catch (ParseException e1) {
				isDateTime = false;
			}
			try {
				SalesForceTools.DATE_FORMATTER.get().parse(valueString);
				isDate = true;
			} catch (ParseException e1) {
				isDate = false;
			}
			try {
				SalesForceTools.TIME_FORMATTER.get().parse(valueString);
				isTime = true;
			} catch (ParseException e1) {
				isTime = false;
			}
			// All three formats are tried, and DATE_TIME takes precedence over DATE, which takes
			// precedence over TIME.
			if (isDateTime) {
				return Ontology.DATE_TIME;
			} else if (isDate) {
				return Ontology.DATE;
			} else if (isTime) {
				return Ontology.TIME;
			}
			return Ontology.POLYNOMINAL;
		}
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
		List<ParameterType> types = new LinkedList<>();

		ParameterTypeConfigurable configurable = new ParameterTypeConfigurable(PARAMETER_CONNECTION,
				"The Salesforce connection.", "cloud-salesforce");
		types.addAll(ConnectionAdapterHandler.getConnectionParameters(this,
				"cloud-salesforce", configurable));

		ParameterType type = new ParameterTypeSalesForceQuery(PARAMETER_QUERY,
				"The SOQL query to Salesforce.", false);
		type.setDefaultValue("SELECT FirstName, LastName FROM Contact");
		type.setOptional(false);
		types.add(type);

		types.add(new ParameterTypeBoolean(PARAMETER_GUESS_TYPES,
				"If selected, tries to guess the attribute value types based on the values in the first row.", true, false));

		type = new ParameterTypeInt(PARAMETER_BATCH_SIZE, "The batch size for the SOQL query.", 1, Integer.MAX_VALUE, 1000, true);
		type.setOptional(true);
		types.add(type);

		types.addAll(super.getParameterTypes());

		return types;
	}

	@Override
	public OperatorVersion[] getIncompatibleVersionChanges() {
		return (OperatorVersion[]) ArrayUtils.add(super.getIncompatibleVersionChanges(), ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT);
	}
}
