package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.tools.Ontology;
import com.sforce.soap.partner.SoapType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Some needed members to help with Salesforce connectivity.
 *
 *
 */
public class SalesForceTools {
	
	/** Map from SOAP type to value types. */
	private static final Map<SoapType, Integer> mappingSoapToValueTypes = new EnumMap<>(SoapType.class);
	
	/** Returns the corresponding value type for a soap type, polynominal if unknown */
	public static int getValueTypeForSoapType(SoapType type) {
		// EnumMap.get returns null for unmapped types and for a null key, so both fall back to
		// POLYNOMINAL.
		Integer valueType = mappingSoapToValueTypes.get(type);
		if (valueType == null) {
			valueType = Ontology.POLYNOMINAL;
		}
		return valueType;
	}

	
	/** Date Formatter */
	public static final ThreadLocal<DateFormat> DATE_FORMATTER = ThreadLocal.withInitial(() -> initializeUTCDateFormat("yyyy-MM-dd"));
	/** Time Formatter */
	public static final ThreadLocal<DateFormat> TIME_FORMATTER = ThreadLocal.withInitial(() -> initializeUTCDateFormat("HH:mm:ss.SSSX"));	
	/** DateTime Formatter */
	public static final ThreadLocal<DateFormat> DATETIME_FORMATTER = ThreadLocal.withInitial(() -> initializeUTCDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
	
	/**
	 * All three formatters parse and format in UTC, whatever the JVM default zone is. They are
	 * per-thread because SimpleDateFormat is not thread-safe.
	 */
	private final static DateFormat initializeUTCDateFormat(String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
	
	/** Returns a list of basic SOQL keywords */
	public static final String[] getBasicSOQLDialect() {
		// A new array is built on every call, so callers may change it without affecting others.
		return new String[] {
				"SELECT", 
				"WHERE", 
				"FROM",
				"AND",
				"OR",
				"ORDER BY",
				"GROUP BY",
				"AS",
				"NULL",
				"LIMIT",
				"ASC",
				"DESC",
				"COUNT(",
				"COUNT()",
				"SUM(",
				"AVG(",
				"MAX(",
				"MIN(",
				"IN (",
				"NOT IN (",
				"INCLUDES (",
				"EXCLUDES (",
				"LIKE",
				"HAVING",
				"TYPEOF"
	            };
		
	}
	
	/** Maximum number of entries written per batch */
	public static final Integer MAX_ENTRIES = 200;

	static {
		// all entries should map to their respective value type
		mappingSoapToValueTypes.put(SoapType._boolean, Ontology.BINOMINAL);
		// Every SoapType not listed here maps to POLYNOMINAL in getValueTypeForSoapType.
		mappingSoapToValueTypes.put(SoapType._double, Ontology.REAL);
		mappingSoapToValueTypes.put(SoapType._int, Ontology.INTEGER);
		mappingSoapToValueTypes.put(SoapType.anyType, Ontology.POLYNOMINAL);
		mappingSoapToValueTypes.put(SoapType.base64Binary, Ontology.POLYNOMINAL);
		mappingSoapToValueTypes.put(SoapType.date, Ontology.DATE);
		mappingSoapToValueTypes.put(SoapType.dateTime, Ontology.DATE_TIME);
		mappingSoapToValueTypes.put(SoapType.ID, Ontology.POLYNOMINAL);
		mappingSoapToValueTypes.put(SoapType.string, Ontology.POLYNOMINAL);
		mappingSoapToValueTypes.put(SoapType.time, Ontology.TIME);
	}
}
