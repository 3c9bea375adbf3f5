/*
 * Stand-in for the absent host program: the operator that turns the nominal attribute attribute_name
 * into a date (date_type: date, time or date_time) by the date_format;
 * a value that does not parse is an error. Ports: "example set input"; "example set output" and
 * "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Nominal2Date extends AbstractDateDataProcessing {

	private static final String[] DATE_TYPES = { "date", "time", "date_time" };
	private static final int[] VALUE_TYPES = { Ontology.DATE, Ontology.TIME, Ontology.DATE_TIME };

	public Nominal2Date(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		Attribute nominal = getAttribute(data, false);
		SimpleDateFormat format = getDateFormat();
		Attribute date = createAttribute(data, nominal.getName(), VALUE_TYPES[getParameterAsInt("date_type")]);
		for (Example example : data) {
			double value = example.getValue(nominal);
			if (!Double.isNaN(value)) {
				String text = nominal.getMapping().mapIndex((int) value);
				try {
					example.setValue(date, format.parse(text).getTime());
				} catch (ParseException e) {
					throw new UserError(this, e, "unparseable_date", text, format.toPattern());
				}
			}
		}
		data.getAttributes().replace(nominal, date);
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("date_type", "The kind of date.", DATE_TYPES, 0));
		types.add(new ParameterTypeString("date_format", "The date format of the values.", false));
		return types;
	}
}
