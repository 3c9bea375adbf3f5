package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Describes an operator in the data path that fulfills two criteria:
 * <ul>
 * <li>The operator produces exactly one data input</li>
 * <li>The operator produces exactly one data output</li>
 * </ul>
 * 
 */
public class SimpleDataPathOperator implements DataPathOperator {

	/**
	 * These defaults must match the wrapped operator's port names, because the ports are looked up
	 * by name when the operator is applied.
	 */
	private static final String STANDARD_INPUT_PORT_NAME = "example set input";
	private static final String STANDARD_OUTPUT_PORT_NAME = "example set output";

	private String name;
	private Operator operator;
	private String inputPortName;
	private String outputPortName;
	private String annotation;
	/**
	 * A value of -1 for the position means new columns are appended at the end.
	 */
	private boolean reorderAttributes = true;
	private int positionForNewColumns = -1;
	/**
	 * Set by applyOperator once any result holds a binominal attribute. It is never reset to false
	 * afterwards.
	 */
	private boolean needsTypeUnificationAfterApplication = false;
	private List<UsageStatisticsEntry> usageStatisticsEntries;
	private List<String> attributesForStatisticsUpdate;

	/**
	 * Creates a wrapping object for an operation which can be described by its name, annotation and a list of input /
	 * output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param attributesForStatisticsUpdate
	 *            (optional) a list of attributes which should be part of the statistics update
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public SimpleDataPathOperator(String name, Operator operator, String annotation, List<String> attributesForStatisticsUpdate, List<UsageStatisticsEntry> usageStatisticsEntries) {
	    // Shortcut constructor: reordering is on, the standard port names are used, and new
	    // columns go to the end.
	    this(name, operator, annotation, true, attributesForStatisticsUpdate, usageStatisticsEntries);
	}
	
	/**
	 * Creates a wrapping object for an operation which can be described by its name, annotation and a list of input /
	 * output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param reorderAttributes
	 *            Whether the attributes should be ordered so that newly generated columns are put back on the original positions
	 * @param attributesForStatisticsUpdate
	 *            (optional) a list of attributes which should be part of the statistics update
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public SimpleDataPathOperator(String name, Operator operator, String annotation, boolean reorderAttributes, List<String> attributesForStatisticsUpdate, List<UsageStatisticsEntry> usageStatisticsEntries) {
		this(name, operator, annotation, STANDARD_INPUT_PORT_NAME, STANDARD_OUTPUT_PORT_NAME, reorderAttributes, -1, attributesForStatisticsUpdate, usageStatisticsEntries);
	}

	/**
	 * Creates a wrapping object for an operation which can be described by its name, annotation and a list of input /
	 * output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param reorderAttributes
	 *            Whether the attributes should be ordered so that newly generated columns are put back on the original positions
	 * @param positionForNewColumns
	 *            The position where newly created columns are to be moved when applying the operator
	 * @param attributesForStatisticsUpdate
	 *            (optional) a list of attributes which should be part of the statistics update
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public SimpleDataPathOperator(String name, Operator operator, String annotation, boolean reorderAttributes, int positionForNewColumns, List<String> attributesForStatisticsUpdate, List<UsageStatisticsEntry> usageStatisticsEntries) {
		this(name, operator, annotation, STANDARD_INPUT_PORT_NAME, STANDARD_OUTPUT_PORT_NAME, reorderAttributes, positionForNewColumns, attributesForStatisticsUpdate, usageStatisticsEntries);
	}

	/**
	 * Creates a wrapping object for an operation which can be described by its name, annotation and a list of input /
	 * output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param inputPortName
	 *            The name of the input port.
	 * @param outputPortName
	 *            The name of the output port.
	 * @param reorderAttributes
	 *            Whether the attributes should be ordered in a certain way
	 * @param attributesForStatisticsUpdate
	 *            (optional) a list of attributes which should be part of the statistics update
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public SimpleDataPathOperator(String name, Operator operator, String annotation, String inputPortName, String outputPortName, boolean reorderAttributes, List<String> attributesForStatisticsUpdate, List<UsageStatisticsEntry> usageStatisticsEntries) {
		this(name, operator, annotation, inputPortName, outputPortName, reorderAttributes, -1, attributesForStatisticsUpdate, usageStatisticsEntries);
	}

	/**
	 * Creates a wrapping object for an operation which can be described by its name, annotation and a list of input /
	 * output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param inputPortName
	 *            The name of the input port.
	 * @param outputPortName
	 *            The name of the output port.
	 * @param reorderAttributes
	 *            Whether the attributes should be ordered in a certain way
	 * @param attributesForStatisticsUpdate
	 *            (optional) a list of attributes which should be part of the statistics update
	 * @param positionForNewColumns
	 *            The position where newly created columns are to be moved when applying the operator
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public SimpleDataPathOperator(String name, Operator operator, String annotation, String inputPortName, String outputPortName, boolean reorderAttributes, int positionForNewColumns, List<String> attributesForStatisticsUpdate, List<UsageStatisticsEntry> usageStatisticsEntries) {
		this.name = name;
		this.operator = operator;
		this.annotation = annotation;
		this.inputPortName = inputPortName;
		this.outputPortName = outputPortName;
		this.reorderAttributes = reorderAttributes;
		this.positionForNewColumns = positionForNewColumns;

		// Non-null lists are stored as given, not copied, so later changes by the caller show
		// through the getters. Null becomes an empty list.
		if (attributesForStatisticsUpdate != null) {
			this.attributesForStatisticsUpdate = attributesForStatisticsUpdate;
		} else {
			this.attributesForStatisticsUpdate = new LinkedList<>();
		}

		if (usageStatisticsEntries != null) {
			this.usageStatisticsEntries = usageStatisticsEntries;
		} else {
			this.usageStatisticsEntries = new LinkedList<>();
		}

		// do not write the operator to the XML
		ProcessOriginProcessXMLFilter.setProcessOriginState(this.operator, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TURBOPREP);
	}

	/**
	 * Returns the name of the operation.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the wrapped operator.
	 */
	@Override
	public Operator getOperator() {
		return operator;
	}

	/**
	 * Returns an array with one element, the input port name.
	 */
	@Override
	public String[] getInputPortNames() {
		return new String[] { inputPortName };
	}

	/**
	 * Returns the name of the output port.
	 */
	@Override
	public String getOutputPortName() {
		return outputPortName;
	}

	/**
	 * Returns the operator description.
	 */
	@Override
	public String getAnnotation() {
		return annotation;
	}

	@Override
	public List<String> getAttributesForStatisticsUpdate() {
		return attributesForStatisticsUpdate;
	}

	@Override
	public ExampleSet applyOperator(ExampleSet exampleSet) throws DataPathOperationException {
		// With no wrapped operator the result is null, not an exception.
		if (operator == null) {
			return null;
		}

		// save order of attributes
		List<String> originalAttributeOrder = new LinkedList<>();
		// Names of all attributes, special ones included, are recorded before the run so that
		// positions can be restored afterwards.
		Iterator<Attribute> a = exampleSet.getAttributes().allAttributes();
		while (a.hasNext()) {
			originalAttributeOrder.add(a.next().getName());
		}

		// do operation
		Operator operatorToApply = operator.cloneOperator(null, false);
		com.solrevex.Process process = new com.solrevex.Process();
		process.getRootOperator().getSubprocess(0).addOperator(operatorToApply);
		// The single inner source feeds the named input port, which matches the one-element
		// IOContainer below.
		process.getRootOperator().getSubprocess(0).getInnerSources().getPortByIndex(0)
				.connectTo(operatorToApply.getInputPorts().getPortByName(inputPortName));
		operatorToApply.getOutputPorts().getPortByName(outputPortName)
				.connectTo(process.getRootOperator().getSubprocess(0).getInnerSinks().getPortByIndex(0));

		// do not write the data and operator to the XML
		ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TURBOPREP);

		IOContainer results = null;
		try {
			results = process.run(new IOContainer(exampleSet));
		} catch (OperatorException e) {
			// The full stack trace is only logged; the thrown exception carries just the message.
			LogService.getRoot().log(Level.SEVERE, "Data path transformation failed", e);
			throw new DataPathOperationException("Cannot execute " + operator.getName() + ": " + e.getMessage());
		}
		if (results != null) {
			ExampleSet resultSet;
			try {
				// This takes the first ExampleSet found in the results.
				resultSet = results.get(ExampleSet.class);
			} catch (MissingIOObjectException e) {
				throw new DataPathOperationException("No data was produced by " + operator.getName() + ": " + e.getMessage());
			}

			// detect whether any binominal attribute requires a unification of the value types
			boolean needsTpeUnification = false;
			Iterator<Attribute> r = resultSet.getAttributes().allAttributes();
			// One binominal attribute is enough to trigger unification of the whole set, so the
			// scan stops at the first one.
			while (r.hasNext()) {
				Attribute attribute = r.next();
				if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.BINOMINAL)) {
					needsTpeUnification = true;
					break;
				}
			}

			// perform the type unification
			if (needsTpeUnification) {
				needsTypeUnificationAfterApplication = true;
				DataPath.performTypeUnification(resultSet);
			}

			// put attributes back to their old position
			if (reorderAttributes) {
				reorderAttributes(originalAttributeOrder, resultSet, positionForNewColumns);
			}

			return resultSet;
		} else {
			throw new DataPathOperationException("No results have been produced by " + operator.getName());
		}
	}

	@Override
	public void updateColumnWidths(Map<String, Integer> columnWidths) {
		// nothing to do
	}

	@Override
	public void logSettings(UsageStatistics settingsType, String transformationLogName) {
		if (usageStatisticsEntries != null) {
			for (UsageStatisticsEntry entry : usageStatisticsEntries) {
				entry.logUsageStatistics(settingsType, transformationLogName);
			}

		}
	}

	@Override
	public String toString() {
		return getName();
	}

	boolean needsTypeUnificationAfterApplication() {
		return needsTypeUnificationAfterApplication;
	}

	/**
	 * Moves all current attributes so that they fit to some given attribute names. If some special attributes are
	 * moved, the special roles are restored later on. If an attribute name from the reference set cannot be found on
	 * the example set, the corresponding attribute will simply be skipped. All remaining attributes are moved to the
	 * end.
	 * 
	 * @param originalAttributeOrder
	 *            The reference order of attributes
	 * @param resultSet
	 *            The result set
	 */
	public static void reorderAttributes(List<String> originalAttributeOrder, ExampleSet resultSet) {
		reorderAttributes(originalAttributeOrder, resultSet, -1);
	}

	/**
	 * Moves all current attributes so that they fit to some given attribute names. If some special attributes are
	 * moved, the special roles are restored later on. If an attribute name from the reference set cannot be found on
	 * the example set, the corresponding attribute will simply be skipped. All remaining attributes are moved to a
	 * certain position.
	 * 
	 * @param originalAttributeOrder
	 *            The reference order of attributes
	 * @param resultSet
	 *            The result set
	 * @param positionForNewColumns
	 *            The position to put all newly created attributes
	 */
	private static void reorderAttributes(List<String> originalAttributeOrder, ExampleSet resultSet, int positionForNewColumns) {
		// Example: original [a, b, c], result [a, c, d, e]. Matched attributes are [a, c].
		// Position 1 gives [a, d, e, c]. Position -1, or anything above 2, gives [a, c, d, e].
		Attributes attributes = resultSet.getAttributes();
		List<Attribute> orderedAttributeList = new LinkedList<>();

		// collect all attributes who have the same name in the old set
		for (String name : originalAttributeOrder) {
			Attribute attribute = attributes.get(name);
			if (attribute != null) {
				// The new-column position indexes this matched list, not the original order, so
				// dropped attributes shift it.
				orderedAttributeList.add(attribute);
			}
		}

		// collect all remaining attributes
		List<Attribute> unmatchedAttributeList = new LinkedList<>();
		for (Attribute attribute : attributes) {
			// contains on a LinkedList is a linear scan, so this loop costs attributes × original
			// names.
			if (!originalAttributeOrder.contains(attribute.getName())) {
				unmatchedAttributeList.add(attribute);
			}
		}

		// add all remaining attributes (optionally at a given position)
		if (positionForNewColumns >= 0 && positionForNewColumns <= orderedAttributeList.size()) {
			int indexCounter = 0;
			for (Attribute unmatched : unmatchedAttributeList) {
				// indexCounter keeps the new columns in their own relative order, one after
				// another from the given position.
				orderedAttributeList.add(positionForNewColumns + indexCounter, unmatched);
				indexCounter++;
			}
		} else {

			orderedAttributeList.addAll(unmatchedAttributeList);
		}

		// apply the sorted list of attributes
		applySortedAttributes(orderedAttributeList, attributes);
	}

	/**
	 * Applies the sorted attribute list onto the given attributes object, preserving the sorting order and any special roles.
	 *
	 * @param sortedAttributeList
	 * 		the sorted attribute list
	 * @param attributes
	 * 		the attribute object to sort (the list and the attribute object need to match)
	 */
	private static void applySortedAttributes(List<Attribute> sortedAttributeList, Attributes attributes) {
		for (Attribute attribute : sortedAttributeList) {
			// The role must be read before remove, since afterwards the attribute no longer has a
			// role in this set.
			AttributeRole role = attributes.getRole(attribute);
			// Removing and re-adding each attribute in list order moves it to the end. After the
			// loop the listed attributes follow this order, with any unlisted ones left ahead of
			// them.
			attributes.remove(attribute);
			if (role.isSpecial()) {
				// A special attribute is put back under its old special name, so its role survives
				// the move.
				attributes.setSpecialAttribute(attribute, role.getSpecialName());
			} else {
				attributes.addRegular(attribute);
			}
		}
	}

	/**
	 * Returns the position where the new columns should be added. This is only possible if there is exactly one selected
	 * column.
	 * 
	 * @param selectedColumns
	 *            The selected columns, determine if there is only one
	 * @param exampleSet
	 *            The example set
	 * @return The position or -1 that is used if there was no position found
	 */
	public static int getPositionForNewColumns(List<SelectedColumn> selectedColumns, ExampleSet exampleSet) {
		int positionForNewColumns = -1;
		// Any selection other than exactly one column yields -1, which means append at the end.
		if (selectedColumns.size() == 1) {
			int counter = 0;
			// counter becomes the selected column's index, so new columns are inserted before it.
			// If the name is not found, counter equals the attribute count, which
			// reorderAttributes treats as an append when it exceeds the matched list.
			for (Attribute attribute : exampleSet.getAttributes()) {
				if (attribute.getName().equals(selectedColumns.get(0).getAttributeName())) {
					break;
				}
				counter++;
			}
			positionForNewColumns = counter;
		}
		return positionForNewColumns;
	}

	/**
	 * Returns a list of all attributes of an example set.
	 * 
	 * @param exampleSet
	 *            The example set
	 * @return A list of corresponding attribute names
	 */
	public static List<String> getAllAttributesForStatisticsUpdate(ExampleSet exampleSet) {
		// This is a snapshot of the names at call time; later changes to the set are not
		// reflected.
		List<String> attributeList = new LinkedList<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			attributeList.add(attribute.getName());
		}
		return attributeList;
	}

	/**
	 * Returns the attributes list for the statistics update as a list.
	 * 
	 * @param selectedColumns
	 *            The selected columns.
	 * @return The attributes for the statistics update
	 */
	public static List<String> getAttributesForStatisticsUpdateFromSelection(List<SelectedColumn> selectedColumns) {
		List<String> attributeList = new LinkedList<>();
		for (SelectedColumn selectedColumn : selectedColumns) {
			attributeList.add(selectedColumn.getAttributeName());
		}
		return attributeList;
	}

	/**
	 * Returns a list of a single attribute name, suitable for the statistics update.
	 * 
	 * @param attributeName
	 *            The attribute name
	 * @return A list with just that name
	 */
	public static List<String> getSingleAttributeForStatistics(String attributeName) {
		// The returned list is a mutable LinkedList, so callers may add further names.
		List<String> attributeList = new LinkedList<>();
		attributeList.add(attributeName);
		return attributeList;
	}

}
