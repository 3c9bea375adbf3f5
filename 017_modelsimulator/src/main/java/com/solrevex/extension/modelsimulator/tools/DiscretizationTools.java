package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.discretization.BinDiscretization;
import com.solrevex.operator.preprocessing.discretization.DiscretizationModel;
import com.solrevex.operator.preprocessing.discretization.FrequencyDiscretization;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Creates a discretization model for a given exampleset and a discretization
 * type.
 * 
 */
public class DiscretizationTools {

	/**
	 * Utility classes should not be instantiated
	 */
	private DiscretizationTools() {
		// Throwing here makes even reflective instantiation fail, not just direct construction.
		throw new UnsupportedOperationException();
	}

	/**
	 * Creates a discretization model for the given (numerical) attribute. Uses the
	 * given number of classes and the required discretization type.
	 * 
	 * @param exampleSet         the data containing the attribute
	 * @param attributeName      name of the attribute to discretize
	 * @param discretizationType the discretization type to use
	 * @param numberOfClasses    the number of bins
	 * @return the discretization model, or <code>null</code> if no operator could be created
	 * @throws OperatorException
	 */
	public static DiscretizationModel getDiscretizationModel(ExampleSet exampleSet, String attributeName,
			ModelWizardProcessModel.DiscretizationType discretizationType, int numberOfClasses) throws OperatorException {

		// The copy below reuses this attribute's name, which the regular expression filter later
		// matches.
		Attribute originalAttribute = exampleSet.getAttributes().get(attributeName);

		// The cloned set holds only this one attribute.
		List<Attribute> attributeList = new ArrayList<Attribute>(1);
		// copy the values into a real valued attribute of the same name
		Attribute discretizationAttribute = AttributeFactory.createAttribute(attributeName, Ontology.REAL);
		attributeList.add(discretizationAttribute);

		// we create a new example set in order to not change the value type of
		// the original
		ExampleSetBuilder builder = ExampleSets.from(attributeList).withExpectedSize(exampleSet.size());

		// Each example's raw double becomes one row, so the copy has the same size and row order
		// as the original.
		for (Example example : exampleSet) {
			builder.addRow(new double[] { example.getValue(originalAttribute) });
		}

		ExampleSet clonedata = builder.build();

		// This stays null for any type other than BINNING and FREQUENCY, or when creation fails.
		// The method then returns null instead of throwing.
		Operator discretizationOp = null;
		switch (discretizationType) {
		case BINNING:
			try {
				discretizationOp = OperatorService.createOperator(BinDiscretization.class);
			} catch (OperatorCreationException e) {
				LogService.getRoot().log(Level.SEVERE, "Cannot create discretization operator.", e);
			}
			if (discretizationOp != null) {
				// The bin count is passed as a string, so 5 becomes "5".
				discretizationOp.setParameter("number_of_bins", numberOfClasses + "");
				discretizationOp.setParameter("attribute_filter_type",
						AttributeSubsetSelector.CONDITION_NAMES[AttributeSubsetSelector.CONDITION_REGULAR_EXPRESSION]);
				// Special attributes are included so the filter never skips the attribute because
				// of its role.
				discretizationOp.setParameter("include_special_attributes",
						Boolean.TRUE.toString());
				// Pattern.quote makes the name match literally, so a name such as "a.b" or "x+y"
				// selects only this attribute.
				discretizationOp.setParameter("regular_expression",
						Pattern.quote(discretizationAttribute.getName()));
				discretizationOp.setParameter("range_name_type", "1");
			}
			break;
		// This case uses the same parameters as BINNING; only the operator class differs.
		case FREQUENCY:
			try {
				discretizationOp = OperatorService.createOperator(FrequencyDiscretization.class);
			} catch (OperatorCreationException e) {
				LogService.getRoot().log(Level.SEVERE, "Cannot create discretization operator.", e);
			}
			if (discretizationOp != null) {
				discretizationOp.setParameter("number_of_bins", numberOfClasses + "");
				discretizationOp.setParameter("attribute_filter_type",
						AttributeSubsetSelector.CONDITION_NAMES[AttributeSubsetSelector.CONDITION_REGULAR_EXPRESSION]);
				discretizationOp.setParameter("include_special_attributes",
						Boolean.TRUE.toString());
				discretizationOp.setParameter("regular_expression",
						Pattern.quote(discretizationAttribute.getName()));
				discretizationOp.setParameter("range_name_type", "1");
				
			}
			break;
		default:
			break;
		}

		DiscretizationModel discretizationModel = null;
		// The operator runs directly, outside a process, so the data is pushed into its input port
		// before doWork.
		if (discretizationOp != null) {
			discretizationOp.getInputPorts().getPortByName("example set input")
					.receive(clonedata);
			discretizationOp.doWork();
			discretizationModel = discretizationOp.getOutputPorts()
					.getPortByName("preprocessing model").getDataAsOrNull(DiscretizationModel.class);
		}
		return discretizationModel;
	}

}
