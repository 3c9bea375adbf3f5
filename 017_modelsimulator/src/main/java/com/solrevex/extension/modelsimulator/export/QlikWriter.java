/*
 * Writes an ExampleSet as a QVX stream: an XML table header describing each attribute as a field,
 * a zero byte, then one binary record per example. write builds the header with makeFieldHeader
 * and then encodes values through the same attribute order and the same chain of type checks, so
 * each field's declared Type, Extent and ByteWidth match the bytes that follow. Date and timestamp
 * values pass through toOLEAutomationDate; time values are written as zero-terminated text.
 */
package com.solrevex.extension.modelsimulator.export;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.io.process.XMLTools;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.XMLException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class QlikWriter {
	private static final long OLE_TIME_OFFSET_IN_RM_TIME;

	static {
		// The epoch of OLE Automation dates; GregorianCalendar places this midnight in the JVM
		// default time zone, and every exported date or timestamp is measured from it.
		OLE_TIME_OFFSET_IN_RM_TIME = new GregorianCalendar(1899, Calendar.DECEMBER, 30).getTimeInMillis();
	}

	void write(OutputStream out, ExampleSet eSet, String tableName) throws OperatorException, XMLException, IOException {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only the header's creation time is formatted in UTC; timeFormat keeps the default time
		// zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		DateFormat timeFormat = new SimpleDateFormat("HH:mm");

		Document doc = XMLTools.createDocument();

		if (doc == null) {
			throw new OperatorException("Failed to prepare Qlik document generation!");
		}

		Element root = doc.createElement("QvxTableHeader");
		doc.appendChild(root);
		XMLTools.setTagContents(root, "MajorVersion", "1");
		XMLTools.setTagContents(root, "MinorVersion", "0");
		XMLTools.setTagContents(root, "CreateUtcTime", dateFormat.format(new Date()));
		XMLTools.setTagContents(root, "TableName", tableName);
		XMLTools.setTagContents(root, "UsesSeparatorByte", "0");
		XMLTools.setTagContents(root, "BlockSize", "0");

		Element fields = XMLTools.addTag(root, "Fields");

		Iterator<Attribute> iAtt = eSet.getAttributes().allAttributes();
		while (iAtt.hasNext()) {
			Element fieldHeader = makeFieldHeader(doc, iAtt.next());
			fields.appendChild(fieldHeader);
		}

		// The XML header must precede the records; the stream stays open here, so the caller owns
		// closing it.
		XMLTools.stream(doc, out, StandardCharsets.UTF_8);

		DataOutputStream dataOut = new DataOutputStream(out);
		// A single zero byte separates the XML header from the first binary record.
		dataOut.write(0);
		for (Example ex : eSet) {
			// A fresh iterator per example keeps each record's field order identical to the
			// header's Fields list.
			iAtt = eSet.getAttributes().allAttributes();
			while (iAtt.hasNext()) {
				Attribute att = iAtt.next();
				// NaN marks a missing value: flag byte 1 and no data, as the header's
				// QVX_NULL_FLAG_SUPPRESS_DATA declares; otherwise flag 0 precedes the value.
				if (Double.isNaN(ex.getValue(att))) {
					dataOut.write(1);
					continue;
				}
				dataOut.write(0);
				if (att.isNominal()) {
					// Zero-terminated UTF-8 text, matching the QVX_ZERO_TERMINATED extent.
					dataOut.write(ex.getValueAsString(att).getBytes(StandardCharsets.UTF_8));
					dataOut.write(0);
				} else if (att.getValueType() == Ontology.INTEGER) {
					// DataOutputStream writes big-endian, matching BigEndian 1; the cast drops any
					// fractional part, so 3.9 becomes 3 in the 4-byte field.
					dataOut.writeInt((int) ex.getValue(att));
				} else if (att.isNumerical()) {
					dataOut.writeDouble(ex.getValue(att));
				} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.DATE_TIME)) {
					if (att.getValueType() == Ontology.TIME) {
						Date time = new Date((long) ex.getValue(att));
						// Formatted as "HH:mm" text, so seconds are lost, for example 14:05:59
						// becomes "14:05".
						dataOut.write(timeFormat.format(time).getBytes(StandardCharsets.UTF_8));
						dataOut.write(0);
					} else {
						dataOut.writeDouble(toOLEAutomationDate(ex.getValue(att)));
					}
				} else {
					// This mirrors the header's rejection, which makeFieldHeader already raises
					// before any record is written.
					throw new OperatorException("Cannot write values of type " + Ontology.ATTRIBUTE_VALUE_TYPE
							.mapIndex(att.getValueType()));
				}
			}
		}
		dataOut.flush();
		out.flush();
	}

	private Element makeFieldHeader(Document doc, Attribute att) throws OperatorException {
		Element fieldHeader = doc.createElement("QvxFieldHeader");
		XMLTools.setTagContents(fieldHeader, "FieldName", att.getName());
		XMLTools.setTagContents(fieldHeader, "NullRepresentation", "QVX_NULL_FLAG_SUPPRESS_DATA");
		XMLTools.setTagContents(fieldHeader, "BigEndian", "1");
		// These branches must stay in the same order as in write, or a field's declared type would
		// not match its encoded bytes.
		if (att.isNominal()) {
			XMLTools.setTagContents(fieldHeader, "Type", "QVX_TEXT");
			XMLTools.setTagContents(fieldHeader, "Extent", "QVX_ZERO_TERMINATED");
		} else if (att.getValueType() == Ontology.INTEGER) {
			XMLTools.setTagContents(fieldHeader, "Type", "QVX_SIGNED_INTEGER");
			XMLTools.setTagContents(fieldHeader, "Extent", "QVX_FIX");
			XMLTools.setTagContents(fieldHeader, "ByteWidth", "4");
		} else if (att.isNumerical()) {
			XMLTools.setTagContents(fieldHeader, "Type", "QVX_IEEE_REAL");
			XMLTools.setTagContents(fieldHeader, "Extent", "QVX_FIX");
			XMLTools.setTagContents(fieldHeader, "ByteWidth", "8");
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(att.getValueType(), Ontology.DATE_TIME)) {
			Element format = XMLTools.addTag(fieldHeader, "FieldFormat");
			if (att.getValueType() == Ontology.DATE) {
				XMLTools.setTagContents(format, "Type", "DATE");
				XMLTools.setTagContents(fieldHeader, "Type", "QVX_IEEE_REAL");
				XMLTools.setTagContents(fieldHeader, "Extent", "QVX_FIX");
				XMLTools.setTagContents(fieldHeader, "ByteWidth", "8");
			} else if (att.getValueType() == Ontology.TIME) {
				XMLTools.setTagContents(format, "Type", "TIME");
				XMLTools.setTagContents(format, "Fmt", "hh:mm");
				XMLTools.setTagContents(fieldHeader, "Type", "QVX_TEXT");
				XMLTools.setTagContents(fieldHeader, "Extent", "QVX_ZERO_TERMINATED");
			} else {
				XMLTools.setTagContents(format, "Type", "TIMESTAMP");
				XMLTools.setTagContents(fieldHeader, "Type", "QVX_IEEE_REAL");
				XMLTools.setTagContents(fieldHeader, "Extent", "QVX_FIX");
				XMLTools.setTagContents(fieldHeader, "ByteWidth", "8");
			}
		} else {
			throw new OperatorException("Cannot write values of type " + Ontology.ATTRIBUTE_VALUE_TYPE
					.mapIndex(att.getValueType()));
		}
		return fieldHeader;
	}

	private static double toOLEAutomationDate(double rmTimeInMs) {
		// One day is 86,400,000 ms, so a value of offset plus 129,600,000 ms gives 1.5, noon on 31
		// December 1899.
		double millisAfterOffset = rmTimeInMs - OLE_TIME_OFFSET_IN_RM_TIME;
		return millisAfterOffset / 86400000;  // number of milliseconds in one day
	}

}
