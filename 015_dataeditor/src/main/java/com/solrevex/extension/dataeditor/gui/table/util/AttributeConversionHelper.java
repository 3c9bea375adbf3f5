package com.solrevex.extension.dataeditor.gui.table.util;

import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.flags.DateFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.DateTimeFlag;
import com.solrevex.extension.dataeditor.gui.table.flags.TimeFlag;
import com.solrevex.tools.Ontology;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Helper class that helps to differentiate between types of attributes.
 */
public class AttributeConversionHelper {

	private static DecimalFormat formatterDouble;

	/**
	 * Converts a string into the string representation matching the given value type.
	 *
	 * @param inputString
	 *            the object as String
	 * @param valueType
	 *            check the value of one of {@link Ontology#ATTRIBUTE_VALUE_TYPE}
	 * @return inputString as String with a type
	 * @throws ParseException
	 *             for parsing failures
	 * @throws NumberFormatException
	 * 			   in case there was a problem with parsing a string value into a number
	 */
	public static String getConvertedString(final String inputString, final int valueType)
			throws ParseException, NumberFormatException {

		String returnValue = null;

		// Nothing to do?
		if (inputString == null) {
			return null;
		}

		// Empty input falls through and returns null, the same as null input.
		if (!inputString.isEmpty()) {
			// DATE and TIME are tested before DATE_TIME so each is parsed with its own format.
			// Numeric text is kept as a number first, e.g. "1500000000000" becomes "1.5E12". Only
			// non-numeric text goes through the date format.
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE)) {
				try {
					returnValue = String.valueOf(Double.parseDouble(inputString));
				} catch (NumberFormatException e) {
					// Text the format cannot read leaves as a ParseException to the caller.
					Date date = DataEditorSettings.getDateInstance().parse(inputString);
					returnValue = String.valueOf(new Long(date.getTime()).doubleValue());
				}
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.TIME)) {

				try {
					returnValue = String.valueOf(Double.parseDouble(inputString));
				} catch (NumberFormatException e) {
					Date date = DataEditorSettings.getTimeInstance().parse(inputString);
					returnValue = String.valueOf(new Long(date.getTime()).doubleValue());
				}

			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {

				try {
					returnValue = String.valueOf(Double.parseDouble(inputString));
				} catch (NumberFormatException e) {
					Date date = DataEditorSettings.getDateTimeInstance().parse(inputString);
					returnValue = String.valueOf(new Long(date.getTime()).doubleValue());
				}

			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.INTEGER)) {
				returnValue = String.valueOf(Integer.parseInt(inputString));
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
				returnValue = String.valueOf(Double.parseDouble(inputString));
			} else {
				returnValue = inputString;
			}
		}
		return returnValue;
	}

	/**
	 * Creates a display value for the given object depending on the column class
	 * @param value value for which the View (String) is generated
	 * @param columnClass the class of the column the value belongs to
	 * @return the String corresponding to the column class
	 */
	public static String createDisplayValue(Object value, Class<?> columnClass) {
		if (columnClass == null) {
			throw new IllegalArgumentException("columnClass must not be null!");
		}
		if (value == null) {
			return null;
		}

		// Built once and reused on later calls. With at least one fraction digit, 2 shows as
		// "2.0". Up to 340 digits keeps very small doubles from being cut off.
		if (formatterDouble == null) {
			formatterDouble = new DecimalFormat();
			formatterDouble.setMinimumFractionDigits(1);
			formatterDouble.setMaximumFractionDigits(340);
		}

		String returnVal;
		// For the flag classes the value must be a Date, or the cast fails.
		if (columnClass == DateFlag.class) {
			returnVal = DataEditorSettings.getDateInstance().format((Date) value);
		} else if (columnClass == TimeFlag.class) {
			returnVal = DataEditorSettings.getTimeInstance().format((Date) value);
		}else if (columnClass == DateTimeFlag.class) {
			returnVal = DataEditorSettings.getDateTimeInstance().format((Date) value);
		} else if (columnClass == Double.class) {
			returnVal = formatterDouble.format(value);
		} else if (columnClass == Integer.class) {
			returnVal = String.valueOf(value);
		} else {
			returnVal = String.valueOf(value);
		}
		return returnVal;
	}
}
