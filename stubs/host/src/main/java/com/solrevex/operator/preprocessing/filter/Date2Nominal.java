/*
 * Stand-in for the absent host program: the operator that turns the date attribute attribute_name
 * into a nominal one, each value written by the date_format of java.text.SimpleDateFormat. Ports:
 * "example set input"; "example set output" and "original". Turbo Prep creates it by class and sets
 * its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Date2Nominal extends AbstractDataProcessing {

	public Date2Nominal(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		String name = getParameterAsString("attribute_name");
		Attribute date = data.getAttributes().get(name);
		if (date == null || !date.isDateTime()) {
			throw new UserError(this, "attribute_missing", name);
		}
		SimpleDateFormat format;
		try {
			format = new SimpleDateFormat(getParameterAsString("date_format"), Locale.US);
		} catch (IllegalArgumentException e) {
			throw new UserError(this, e, "invalid_date_format", getParameterAsString("date_format"));
		}
		Attribute nominal = createAttribute(data, name, Ontology.NOMINAL);
		for (Example example : data) {
			double value = example.getValue(date);
			example.setValue(nominal, Double.isNaN(value) ? Double.NaN : nominalValue(nominal, format.format(new Date((long) value))));
		}
		data.getAttributes().replace(date, nominal);
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("attribute_name", "The date attribute to write as text.", false));
		types.add(new ParameterTypeString("date_format", "The date format of the texts.", false));
		return types;
	}
}
