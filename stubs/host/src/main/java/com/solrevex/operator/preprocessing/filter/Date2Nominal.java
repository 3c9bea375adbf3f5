/*
 * Stand-in for the absent host program: the operator that turns the date attribute attribute_name
 * into a nominal one, each value written by the date_format. Ports:
 * "example set input"; "example set output" and "original". Turbo Prep creates it by class and sets
 * its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Date2Nominal extends AbstractDateDataProcessing {

	public Date2Nominal(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		Attribute date = getAttribute(data, true);
		SimpleDateFormat format = getDateFormat();
		Attribute nominal = createAttribute(data, date.getName(), Ontology.NOMINAL);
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
		types.add(new ParameterTypeString("date_format", "The date format of the texts.", false));
		return types;
	}
}
