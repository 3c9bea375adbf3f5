/*
 * Keeps one data set under preparation: where it came from (a repository location, or an example
 * set from a process reached through a port identifier or an output port), an in-memory working
 * copy, the ordered list of applied transformations and statistics for the working copy.
 * loadExampleSet must run before anything reads the working copy; it materializes the original,
 * makes special roles regular and unifies value types. applyTransformations replaces the working
 * copy and extends the history, while rollBack and copyFromHistory rebuild from the original by
 * replaying a prefix of that history. addToProcess replays the same history as a chain of
 * operators, so the process reproduces what the table view shows.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.extension.concurrency.operator.process_control.loops.LoopAttributesOperator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnWidthStore;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.io.RepositorySource;
import com.solrevex.operator.ports.DeliveringPortIdentifier;
import com.solrevex.operator.ports.DeliveringPortManager;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.operator.preprocessing.filter.ChangeAttributeRole;
import com.solrevex.operator.preprocessing.filter.Nominal2String;
import com.solrevex.operator.preprocessing.filter.Numerical2Real;
import com.solrevex.operator.preprocessing.filter.String2Nominal;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeOrderingOperator;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.belt.BeltConversionTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Represents the source of data to apply preparation operations on. This additionally holds the original {@link
 * ExampleSet} when the corresponding data were not fetched from the Repository.
 *
 */
public class DataPath {

	/**
	 * Base name taken from the repository entry name, the example set's "Source" annotation or a
	 * fixed label; the unique dataName is derived from it.
	 */
	private String originalName;
	private String dataName;
	private RepositoryLocation repositoryLocation;
	private DeliveringPortIdentifier portIdentifier;
	/**
	 * Set only by the OutputPort constructor and the copy constructor; it is excluded from
	 * serialization.
	 */
	private transient OutputPort outputPort;
	/**
	 * Read-only source for every rebuild of the working copy; for repository data it stays null
	 * until loadExampleSet succeeds.
	 */
	private ExampleSet originalExampleSet;
	/**
	 * The working copy shown and transformed; null until loadExampleSet or initializeData has run.
	 */
	private ExampleSet currentExampleSet;
	private PreparationStatistics currentStatistics;
	/**
	 * Ordered history of applied transformations, replayed when building a process and when
	 * rolling back.
	 */
	private List<DataPathOperator> allTransformations = new LinkedList<>();

	/**
	 * Create a new instance of {@link DataPath} for the specified repository location
	 *
	 * @param dataName Name of the data
	 */
	DataPath(RepositoryLocation repositoryLocation, String dataName, DataSetsPanel dataSetsPanel) {
		originalExampleSet = null;
		// Without an explicit name, the last part of the repository location is used.
		originalName = dataName == null ? repositoryLocation.getName() : dataName;
		// The panel derives the name actually shown from originalName, so two paths with the same
		// source can still differ.
		this.dataName = dataSetsPanel.createUniqueName(originalName);
		this.repositoryLocation = repositoryLocation;
		this.portIdentifier = null;
		currentStatistics = new PreparationStatistics();
	}

	/**
	 * Create a new instance of {@link DataPath} for the specified process and example set
	 */
	DataPath(ExampleSet exampleSet, DeliveringPortIdentifier portIdentifier, DataSetsPanel dataSetsPanel) {
		originalExampleSet = exampleSet;
		originalName = "Data from Process";
		// A "Source" annotation that parses as an absolute repository location supplies the name;
		// a malformed one is only logged and the fixed label stays.
		String sourceAnnotation = exampleSet.getAnnotations().get("Source");
		if (sourceAnnotation != null) {
			try {
				RepositoryLocation location = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(sourceAnnotation);
				originalName = location.getName();
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Problem with deriving source name for process-based data set: ", e);
			}
		}
		dataName = dataSetsPanel.createUniqueName(originalName);
		// A null repository location is what marks this path as process based.
		this.repositoryLocation = null;
		this.portIdentifier = portIdentifier;
		currentStatistics = new PreparationStatistics();
	}

	/**
	 * Create a new instance of {@link DataPath} for the specified process and example set
	 */
	DataPath(ExampleSet exampleSet, OutputPort outputPort, DataSetsPanel dataSetsPanel) {
		originalExampleSet = exampleSet;
		originalName = "Data from Process";
		String sourceAnnotation = exampleSet.getAnnotations().get("Source");
		if (sourceAnnotation != null) {
			try {
				RepositoryLocation location = new RepositoryLocationBuilder()
						.withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(sourceAnnotation);
				originalName = location.getName();
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Problem with deriving source name for process-based data set: ", e);
			}
		}
		dataName = dataSetsPanel.createUniqueName(originalName);
		// Neither a repository location nor a port identifier is kept; the creating port is held
		// directly in outputPort.
		repositoryLocation = null;
		portIdentifier = null;
		this.outputPort = outputPort;
		currentStatistics = new PreparationStatistics();
	}

	/**
	 * Example sets and transformation objects are shared with the other path; only the statistics
	 * and the list itself are new objects.
	 */
	public DataPath(DataPath other) {
		originalName = other.originalName;
		dataName = other.dataName;
		this.repositoryLocation = other.repositoryLocation;
		this.portIdentifier = other.portIdentifier;
		this.outputPort = other.outputPort;
		originalExampleSet = other.originalExampleSet;
		currentExampleSet = other.currentExampleSet;
		currentStatistics = new PreparationStatistics(other.currentStatistics);
		allTransformations.addAll(other.allTransformations);
	}

	public String getOriginalName() {
		return originalName;
	}

	void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataName() {
		return dataName;
	}

	public RepositoryLocation getRepositoryLocation() {
		return repositoryLocation;
	}

	public DeliveringPortIdentifier getLastPortIdentifier() {
		return portIdentifier;
	}

	public OutputPort getLastPort() {
		return outputPort;
	}

	/**
	 * True for both process constructors, since only the repository constructor sets a location.
	 */
	public boolean isProcessBased() {
		return repositoryLocation == null;
	}

	public ExampleSet getCurrentExampleSet() {
		return currentExampleSet;
	}

	public PreparationStatistics getStatistics() {
		return currentStatistics;
	}

	public List<DataPathOperator> getAllTransformations() {
		return allTransformations;
	}

	@Override
	public String toString() {
		return dataName;
	}

	public void rename(String newName, DataSetsPanel dataSetsPanel) {
		// Column widths are stored under the data name, so they are taken out under the old name
		// and stored again under the new unique one before the panel is told.
		Map<String, Integer> columnWidths = ColumnWidthStore.getInstance().removeWidths(dataName);
		dataName = dataSetsPanel.createUniqueName(newName);
		ColumnWidthStore.getInstance().store(dataName, columnWidths);
		dataSetsPanel.updateDataPath(this);
	}

	public ProcessResult createProcess() throws ProcessCreationException {
		// With no port given, process-based data gets its subprocess in the root's first
		// subprocess and its input stays unconnected.
		return addToProcess(new com.solrevex.Process(), null, null);
	}

	/**
	 * Adds the operators producing the result of this data path and all its operations to the given process. For
	 * process-based data the operators are wrapped in a subprocess placed next to the operator creating the data.
	 */
	public ProcessResult addToProcess(com.solrevex.Process process, OutputPort outputPort, DeliveringPortIdentifier portIdentifier) throws ProcessCreationException {
		// Collects a note for every operator created here; it is returned inside the
		// ProcessResult.
		Map<Operator, String> annotations = new HashMap<>();
		OutputPort creatingPort = null;
		OperatorChain subprocessOperator = null;
		try {
			ExecutionUnit subprocess;
			// Repository data needs no wrapper; its operators go straight into the root's first
			// subprocess.
			if (!isProcessBased()) {
				subprocess = process.getRootOperator().getSubprocess(0);
			} else {
				subprocessOperator = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
				subprocessOperator.rename("Turbo Prep Process");
				// An explicit output port takes precedence over the port identifier, which is
				// resolved against the given process.
				if (outputPort != null) {
					creatingPort = outputPort;
				} else if (portIdentifier != null) {
					creatingPort = DeliveringPortManager.resolve(process, portIdentifier);
				}
				if (creatingPort != null) {
					// The wrapper is placed in the execution unit that owns the creating operator,
					// so it can be wired between that operator and its consumer.
					ExecutionUnit surroundingProcessOfCreatingOperator = creatingPort.getPorts().getOwner().getConnectionContext();
					surroundingProcessOfCreatingOperator.addOperator(subprocessOperator);
				} else {
					process.getRootOperator().getSubprocess(0).addOperator(subprocessOperator);
				}
				// For transformations named "Filter" and "Rename" the note reads "TP Operations:
				// Filter, Rename"; with no transformations it reads "TP Operations: none".
				StringBuilder subprocessAnnotation = new StringBuilder("TP Operations: ");
				if (getAllTransformations().size() == 0) {
					subprocessAnnotation.append("none");
				} else {
					boolean first = true;
					for (DataPathOperator dataPathOperator : allTransformations) {
						if (first) {
							first = false;
						} else {
							subprocessAnnotation.append(", ");
						}
						subprocessAnnotation.append(dataPathOperator.getName());
					}
				}
				annotations.put(subprocessOperator, subprocessAnnotation.toString());
				subprocess = subprocessOperator.getSubprocess(0);
			}
			// Builds the transformation chain, appends the column reordering, then feeds the
			// result to the first inner sink.
			OutputPort lastOutputPort = addAllTransformationsToProcess(annotations, subprocess);
			lastOutputPort = addFinalColumnReordering(annotations, subprocess, lastOutputPort);
			lastOutputPort.connectTo(subprocess.getInnerSinks().getPortByIndex(0));
		} catch (Throwable e) {
			if (isProcessBased() && subprocessOperator != null) {
				subprocessOperator.remove();
			}
			throw new ProcessCreationException(e.getMessage(), e);
		}
		// Rewiring happens only after the chain was built: the creating port now feeds the
		// wrapper, and the wrapper's first output takes over the creating port's former
		// destination.
		if (creatingPort != null) {
			InputPort creationDestinationPort = null;
			if (creatingPort.isConnected()) {
				creationDestinationPort = creatingPort.getDestination();
				creatingPort.disconnect();
			}
			creatingPort.connectTo(subprocessOperator.getInputPorts().getPortByIndex(0));
			if (creationDestinationPort != null) {
				subprocessOperator.getOutputPorts().getPortByIndex(0).connectTo(creationDestinationPort);
			}
		}
		// The third value is the wrapper for process-based data and the root operator otherwise.
		return new ProcessResult(process, annotations, isProcessBased() ? subprocessOperator : process.getRootOperator());
	}

	/**
	 * Returns the output port at the end of the chain it adds; it is also called on merge
	 * partners, which add their own chains to the same execution unit and annotation map.
	 */
	private OutputPort addAllTransformationsToProcess(Map<Operator, String> annotations, ExecutionUnit subprocess) throws ProcessCreationException, OperatorCreationException {
		OutputPort lastOutputPort;
		if (!isProcessBased()) {
			// Repository data starts with a retrieve operator reading the stored absolute
			// location.
			Operator retrieveOperator = OperatorService.createOperator(RepositorySource.class);
			retrieveOperator.setParameter("repository_entry", repositoryLocation.getAbsoluteLocation());
			annotations.put(retrieveOperator, "Loading " + getDataName());
			subprocess.addOperator(retrieveOperator);
			lastOutputPort = retrieveOperator.getOutputPorts().getPortByIndex(0);
		} else {
			// Process-based data starts at the subprocess's first inner source, which the creating
			// port feeds.
			lastOutputPort = subprocess.getInnerSources().getPortByIndex(0);
		}

		// Roles are read from originalExampleSet, so repository data must have been loaded first.
		Map<String, String> originalRoles = new HashMap<>();
		List<SelectedColumn> specialAttributes = new LinkedList<>();
		Iterator<AttributeRole> a = originalExampleSet.getAttributes().allAttributeRoles();
		while (a.hasNext()) {
			AttributeRole attributeRole = a.next();
			if (attributeRole.isSpecial()) {
				specialAttributes.add(new SelectedColumn(attributeRole.getAttribute().getName(), attributeRole.getAttribute().getValueType()));
				originalRoles.put(attributeRole.getAttribute().getName(), attributeRole.getSpecialName());
			}
		}
		if (specialAttributes.size() > 0) {
			// Change the role of all special attributes to regular for all subsequent operations
			OperatorChain regularLoopAttributesOp = (OperatorChain) OperatorService.createOperator(LoopAttributesOperator.class);
			String regularNoteString = AttributeSelectionHelper.setAttributeSelectionParameters(regularLoopAttributesOp, specialAttributes);
			// The loop runs ChangeAttributeRole once per selected column, using the loop_attribute
			// macro as the column name; reuse_results passes each iteration's output to the next.
			regularLoopAttributesOp.setParameter("reuse_results", "true");
			regularLoopAttributesOp.setParameter("include_special_attributes", Boolean.toString(true));
			Operator changeRoleOperator = OperatorService.createOperator(ChangeAttributeRole.class);
			changeRoleOperator.setParameter("attribute_name", "%{loop_attribute}");
			changeRoleOperator.setParameter("target_role", "regular");
			regularLoopAttributesOp.getSubprocess(0).addOperator(changeRoleOperator);
			regularLoopAttributesOp.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(changeRoleOperator.getInputPorts().getPortByIndex(0));
			changeRoleOperator.getOutputPorts().getPortByIndex(0).connectTo(regularLoopAttributesOp.getSubprocess(0).getInnerSinks().getPortByIndex(0));
			annotations.put(regularLoopAttributesOp, "Change role to 'regular' for " + regularNoteString);
			subprocess.addOperator(regularLoopAttributesOp);
			lastOutputPort.connectTo(regularLoopAttributesOp.getInputPorts().getPortByName("input 1"));
			lastOutputPort = regularLoopAttributesOp.getOutputPorts().getPortByName("output 1");
		}

		// One type unification always follows the source, matching performTypeUnification on the
		// in-memory data; the flag lets a first merge skip a second one.
		lastOutputPort = addTypeUnificationToProcess(annotations, subprocess, lastOutputPort);
		boolean lastOperatorWasTypeUnification = true;
		for (DataPathOperator dataPathOperator : allTransformations) {
			if (dataPathOperator instanceof MergeDataPathOperator) {
				// Both merge inputs must have unified types, so this side is unified unless the
				// previous step already did it.
				if (!lastOperatorWasTypeUnification) {
					lastOutputPort = addTypeUnificationToProcess(annotations, subprocess, lastOutputPort);
				}
				// Merge operator --> use first input for connection with previous operator and process all transformations of second input and connect the last
				// operator to the second input of the merge operator
				MergeDataPathOperator mergeOperator = (MergeDataPathOperator) dataPathOperator;
				DataPath dataToMergeWidth = mergeOperator.getDataToMergeWith();
				// Only one creating port feeds the subprocess, so two process-based inputs cannot
				// be wired.
				if (isProcessBased() && dataToMergeWidth.isProcessBased()) {
					throw new ProcessCreationException("Cannot create processes using more than one data sets originated from a process.");
				}
				// The partner's whole history is built recursively into the same execution unit;
				// its chain already starts with a unification, so another is added only when it
				// has transformations.
				OutputPort dataToMergeWidthPort = dataToMergeWidth.addAllTransformationsToProcess(annotations, subprocess);
				if (dataToMergeWidth.getAllTransformations().size() > 0) {
					dataToMergeWidthPort = addTypeUnificationToProcess(annotations, subprocess, dataToMergeWidthPort);
				}
				Operator mergeOp = mergeOperator.getOperator();
				// The process gets a clone, leaving the operator kept in the history out of this
				// process.
				mergeOp = mergeOp.cloneOperator(null, false);
				subprocess.addOperator(mergeOp);
				annotations.put(mergeOp, dataPathOperator.getAnnotation());
				// The first named input takes this path's chain and the second takes the
				// partner's.
				InputPort inputPort1 = mergeOp.getInputPorts().getPortByName(dataPathOperator.getInputPortNames()[0]);
				InputPort inputPort2 = mergeOp.getInputPorts().getPortByName(dataPathOperator.getInputPortNames()[1]);
				lastOutputPort.connectTo(inputPort1);
				dataToMergeWidthPort.connectTo(inputPort2);
				lastOutputPort = mergeOp.getOutputPorts().getPortByName(dataPathOperator.getOutputPortName());
				lastOperatorWasTypeUnification = false;
			} else if (dataPathOperator instanceof SimpleDataPathOperator) {
				// only one input port to connect
				Operator transformationOp = dataPathOperator.getOperator();
				transformationOp = transformationOp.cloneOperator(null, false);
				subprocess.addOperator(transformationOp);
				annotations.put(transformationOp, dataPathOperator.getAnnotation());
				InputPort inputPort = transformationOp.getInputPorts().getPortByName(dataPathOperator.getInputPortNames()[0]);
				lastOutputPort.connectTo(inputPort);
				lastOutputPort = transformationOp.getOutputPorts().getPortByName(dataPathOperator.getOutputPortName());
				SimpleDataPathOperator simpleDataPathOperator = (SimpleDataPathOperator) dataPathOperator;
				// Transformations that report they can change types get a unification right after
				// them, which also spares a following merge from adding one.
				if (simpleDataPathOperator.needsTypeUnificationAfterApplication()) {
					lastOutputPort = addTypeUnificationToProcess(annotations, subprocess, lastOutputPort);
					lastOperatorWasTypeUnification = true;
				} else {
					lastOperatorWasTypeUnification = false;
				}
			}
		}

		// Only process-based data gets roles restored. A column qualifies when it still exists in
		// the final working copy and its original value type is a subtype of its current one.
		if (isProcessBased() && specialAttributes.size() > 0) {
			// search all special attributes still present in data and change role of them to original role
			List<String> specialAttributesStillInData = new LinkedList<>();
			for (SelectedColumn selectedColumn : specialAttributes) {
				Attribute attributeInData = currentExampleSet.getAttributes().get(selectedColumn.getAttributeName());
				if (attributeInData != null && Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), attributeInData.getValueType())) {
					specialAttributesStillInData.add(attributeInData.getName());
				}
			}
			if (specialAttributesStillInData.size() > 0) {
				for (String attToChange : specialAttributesStillInData) {
					String oldRole = originalRoles.get(attToChange);
					if (oldRole != null) {
						Operator changeRoleOperator = OperatorService.createOperator(ChangeAttributeRole.class);
						changeRoleOperator.setParameter("attribute_name", attToChange);
						changeRoleOperator.setParameter("target_role", oldRole);
						annotations.put(changeRoleOperator, "Change role back to '" + oldRole + "' for " + attToChange);
						subprocess.addOperator(changeRoleOperator);
						lastOutputPort.connectTo(changeRoleOperator.getInputPorts().getPortByIndex(0));
						lastOutputPort = changeRoleOperator.getOutputPorts().getPortByIndex(0);
					}
				}
			}
		}
		return lastOutputPort;
	}

	/**
	 * Builds a chain that converts nominal columns to text and back, which gives them fresh
	 * nominal mappings, and then turns numerical columns to real. It is the process counterpart of
	 * performTypeUnification, and the chain is joined through its ports named "in 1" and "out 1".
	 */
	private OutputPort addTypeUnificationToProcess(Map<Operator, String> annotations, ExecutionUnit subprocess, OutputPort lastOutputPort) throws OperatorCreationException {
		OperatorChain unifyTypesChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
		Operator nominal2text = OperatorService.createOperator(Nominal2String.class);
		nominal2text.setParameter("attribute_filter_type", "value_type");
		nominal2text.setParameter("value_type", "nominal");
		unifyTypesChain.getSubprocess(0).addOperator(nominal2text);
		unifyTypesChain.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(nominal2text.getInputPorts().getPortByIndex(0));
		Operator text2nominal = OperatorService.createOperator(String2Nominal.class);
		text2nominal.setParameter("attribute_filter_type", "value_type");
		text2nominal.setParameter("value_type", "text");
		unifyTypesChain.getSubprocess(0).addOperator(text2nominal);
		nominal2text.getOutputPorts().getPortByIndex(0).connectTo(text2nominal.getInputPorts().getPortByIndex(0));
		Operator numerical2real = OperatorService.createOperator(Numerical2Real.class);
		numerical2real.setParameter("attribute_filter_type", "value_type");
		numerical2real.setParameter("value_type", "numeric");
		unifyTypesChain.getSubprocess(0).addOperator(numerical2real);
		text2nominal.getOutputPorts().getPortByIndex(0).connectTo(numerical2real.getInputPorts().getPortByIndex(0));
		numerical2real.getOutputPorts().getPortByIndex(0).connectTo(unifyTypesChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));
		annotations.put(nominal2text, "Change all categorical columns to text");
		annotations.put(text2nominal, "Change all text columns to nominal");
		annotations.put(numerical2real, "Change all numerical columns to real");
		annotations.put(unifyTypesChain, "Unify column types");
		subprocess.addOperator(unifyTypesChain);
		lastOutputPort.connectTo(unifyTypesChain.getInputPorts().getPortByName("in 1"));
		lastOutputPort = unifyTypesChain.getOutputPorts().getPortByName("out 1");
		return lastOutputPort;
	}

	/**
	 * Columns a, b and c in the working copy give the ordering "a|b|c", using the first sort mode;
	 * the step is skipped when there are no columns.
	 */
	private OutputPort addFinalColumnReordering(Map<Operator, String> annotations, ExecutionUnit subprocess, OutputPort lastOutputPort) throws OperatorCreationException {
		if (currentExampleSet.getAttributes().allSize() > 0) {
			Operator reorderOperator = OperatorService.createOperator(AttributeOrderingOperator.class);
			reorderOperator.setParameter("sort_mode", AttributeOrderingOperator.SORT_MODES[0]);
			StringBuilder orderedAttributes = new StringBuilder();
			boolean first = true;
			Iterator<Attribute> a = currentExampleSet.getAttributes().allAttributes();
			while (a.hasNext()) {
				Attribute attribute = a.next();
				if (!first) {
					orderedAttributes.append("|");
				}
				orderedAttributes.append(attribute.getName());
				first = false;
			}
			reorderOperator.setParameter("attribute_ordering", orderedAttributes.toString());
			subprocess.addOperator(reorderOperator);
			lastOutputPort.connectTo(reorderOperator.getInputPorts().getPortByIndex(0));
			lastOutputPort = reorderOperator.getOutputPorts().getPortByIndex(0);
			annotations.put(reorderOperator, "Ensure order of columns matches the table view.");
		}
		return lastOutputPort;
	}

	/**
	 * Scans every merge recursively and is true when any partner, direct or nested, comes from a
	 * process.
	 */
	public boolean isCombinedWithProcessData() {
		boolean result = false;
		for (DataPathOperator dataPathOperator : allTransformations) {
			if (dataPathOperator instanceof MergeDataPathOperator) {
				MergeDataPathOperator mergeDataPathOperator = (MergeDataPathOperator) dataPathOperator;
				result |= mergeDataPathOperator.getDataToMergeWith().isProcessBased();
				result |= mergeDataPathOperator.getDataToMergeWith().isCombinedWithProcessData();
			}
		}
		return result;
	}

	/**
	 * Process data already holds its original example set and skips the repository. Each call
	 * rebuilds the working copy and statistics from the original but leaves the transformation
	 * list unchanged.
	 */
	void loadExampleSet() throws DataPathOperationException {
		// Only repository entries holding a data table are loaded. A repository error is logged,
		// and without a data table loading fails.
		if (originalExampleSet == null) {
			try {
				DataEntry entry = repositoryLocation.locateData();
				if (entry instanceof IOObjectEntry) {
					IOObjectEntry ioObjectEntry = (IOObjectEntry) entry;
					if (IODataTable.class.isAssignableFrom(ioObjectEntry.getObjectClass())) {
						// A result that cannot be converted stays null and so leads to the
						// exception below.
						this.originalExampleSet = BeltConversionTools.asExampleSetOrNull(ioObjectEntry.retrieveData(null));
					}
				}
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.SEVERE, "Cannot load data.", e);
			}
			if (originalExampleSet == null) {
				throw new DataPathOperationException("Cannot load data from " + repositoryLocation.getAbsoluteLocation());
			}
		}
		initializeData();
		initializeStatistics();
	}

	/**
	 * Works on a materialized copy so that changing roles and types never alters the original
	 * example set.
	 */
	private void initializeData() {
		this.currentExampleSet = MaterializeDataInMemory.materializeExampleSet(originalExampleSet);
		// change role of all special attributes to regular role
		Iterator<AttributeRole> a = currentExampleSet.getAttributes().specialAttributes();
		while (a.hasNext()) {
			AttributeRole specialRole = a.next();
			specialRole.changeToRegular();
		}
		performTypeUnification(currentExampleSet);
	}

	private void initializeStatistics() {
		// Attribute statistics are recalculated first, then the preparation statistics are cleared
		// and rebuilt column by column.
		currentExampleSet.recalculateAllAttributeStatistics();
		currentStatistics.clear();
		for (Attribute attribute : currentExampleSet.getAttributes()) {
			currentStatistics.updateStatistics(currentExampleSet, attribute, false);
		}
	}

	/**
	 * Needs both the original and the working example set; transformations are logged as
	 * "transformation_0: name", "transformation_1: name" and so on.
	 */
	public void logAllUsageStats(String exitTypeName) {
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "exit_type=" + exitTypeName);
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "original_example_count=" + originalExampleSet.size());
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "original_attribute_count=" + originalExampleSet.getAttributes().allSize());
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "result_example_count=" + currentExampleSet.size());
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "result_attribute_count=" + currentExampleSet.getAttributes().allSize());
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, "number_of_transformations=" + allTransformations.size());
		int transformationCounter = 0;
		for (DataPathOperator transformation : allTransformations) {
			String transformationLogName = "transformation_" + transformationCounter + ": " + transformation.getName();
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, transformationLogName);
			transformation.logSettings(UsageStatistics.TP_ALL_TRANSFORMATIONS_PARAMETER, transformationLogName);
			transformationCounter++;
		}
	}

	/**
	 * With no ready example set, the transformations run in order on a materialized copy, and a
	 * null result stops the batch so the data, statistics and history stay unchanged. With a ready
	 * example set, the caller has applied them already, so it is only swapped in and recorded.
	 */
	void applyTransformations(List<DataPathOperator> transformations, ExampleSet newExampleSet, PreparationStatistics newStatistics, boolean recreateStatistics) throws DataPathOperationException {
		if (newExampleSet == null) {
			ExampleSet clonedData = MaterializeDataInMemory.materializeExampleSet(this.currentExampleSet);
			Set<String> allTransformedAttributeNames = new HashSet<>();
			for (DataPathOperator transformation : transformations) {
				// Each operator is marked as generated here before it runs.
				ProcessOriginProcessXMLFilter.setProcessOriginState(transformation.getOperator(), ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TURBOPREP);
				clonedData = transformation.applyOperator(clonedData);
				allTransformedAttributeNames.addAll(transformation.getAttributesForStatisticsUpdate());
				if (clonedData == null) {
					break;
				}
			}
			if (clonedData != null) {
				ExampleSet originalData = currentExampleSet;
				this.currentExampleSet = clonedData;
				// The previous data is passed on so that columns added by the batch can be
				// detected.
				recalculateStatistics(newStatistics, recreateStatistics, allTransformedAttributeNames, originalData);
				allTransformations.addAll(transformations);
			}
		} else {
			ExampleSet originalData = currentExampleSet;
			this.currentExampleSet = newExampleSet;
			recalculateStatistics(newStatistics, recreateStatistics, null, originalData);
			allTransformations.addAll(transformations);
		}
	}

	/**
	 * Returns a copy of this data path with all operations up to the specified index (where the number of operations
	 * start with 0). So, that operation and all following will not be included in the returned data path. If the index
	 * is not within the range of all available operations, {@code null} is returned.
	 *
	 * @param jumpBeforeIndex Only operations up to this index (exclusive) will be added
	 * @return New instance of the data path with the desired transformations applied to the initial data.
	 */
	public DataPath copyFromHistory(int jumpBeforeIndex) throws DataPathOperationException {
		// Valid indices run from 0 to size minus one; with three transformations, index 2 replays
		// the first two, while 3 or -1 returns null.
		if (!(jumpBeforeIndex < 0 || jumpBeforeIndex > allTransformations.size() - 1)) {
			DataPath copy = new DataPath(this);
			List<DataPathOperator> transformationsToReapply = new LinkedList<>();
			for (int i = 0; i < jumpBeforeIndex; i++) {
				transformationsToReapply.add(allTransformations.get(i));
			}
			// The copy rebuilds its own working data from the shared original, so this path's
			// working copy is not touched; its history is then refilled by the replay.
			copy.initializeData();
			copy.allTransformations.clear();
			if (transformationsToReapply.size() == 0) {
				copy.initializeStatistics();
			} else {
				// The replay asks for full statistics so that none are carried over from this
				// path.
				copy.applyTransformations(transformationsToReapply, null, null, true);
			}
			return copy;
		}
		return null;
	}

	/**
	 * Same replay as copyFromHistory but in place; an index out of range leaves everything as it
	 * was.
	 */
	public void rollBack(int jumpBeforeIndex) throws DataPathOperationException {
		if (!(jumpBeforeIndex < 0 || jumpBeforeIndex > allTransformations.size() - 1)) {
			List<DataPathOperator> transformationsToReapply = new LinkedList<>();
			for (int i = 0; i < jumpBeforeIndex; i++) {
				transformationsToReapply.add(allTransformations.get(i));
			}
			initializeData();
			allTransformations.clear();
			if (transformationsToReapply.size() == 0) {
				initializeStatistics();
			} else {
				applyTransformations(transformationsToReapply, null, null, true);
			}
		}
	}

	/**
	 * Picks one of three strategies: copy statistics the caller supplies, rebuild all of them, or
	 * update incrementally. The incremental case refreshes only transformed columns that still
	 * exist and adds columns absent from originalData.
	 */
	private void recalculateStatistics(PreparationStatistics newStatistics, boolean recreateStatistics, Set<String> allTransformedAttributeNames, ExampleSet originalData) {
		if (newStatistics != null) {
			currentStatistics = new PreparationStatistics(newStatistics);
		} else if (recreateStatistics) {
			currentStatistics.clear();
			currentExampleSet.recalculateAllAttributeStatistics();
			for (Attribute attribute : currentExampleSet.getAttributes()) {
				currentStatistics.updateStatistics(currentExampleSet, attribute, false);
			}
		} else {
			if (allTransformedAttributeNames != null) {
				for (String attributeName : allTransformedAttributeNames) {
					Attribute attribute = currentExampleSet.getAttributes().get(attributeName);
					if (attribute != null) {
						currentStatistics.updateStatistics(currentExampleSet, attribute);
					}
				}
			}
			// add statistics for attributes newly added to the new example set
			for (Attribute attribute : currentExampleSet.getAttributes()) {
				if (originalData.getAttributes().get(attribute.getName()) == null) {
					currentStatistics.updateStatistics(currentExampleSet, attribute);
				}
			}
		}
	}

	/**
	 * Works on the given example set in place, replacing each converted attribute inside it;
	 * initializeData calls it on the working copy.
	 */
	public static void performTypeUnification(ExampleSet currentExampleSet) {
		for (Attribute attribute : currentExampleSet.getAttributes()) {
			// all nominals to text and back to nominal for getting a new nominal mapping
			if (attribute.isNominal()) {
				// The round trip through text gives the nominal column a newly built value
				// mapping.
				Attribute newTextAttribute = AttributeFactory.changeValueType(attribute, Ontology.STRING);
				currentExampleSet.getAttributes().replace(attribute, newTextAttribute);
				Attribute newNominalAttribute = AttributeFactory.changeValueType(newTextAttribute, Ontology.NOMINAL);
				currentExampleSet.getAttributes().replace(newTextAttribute, newNominalAttribute);
			}
			// all numericals to real
			if (attribute.isNumerical()) {
				Attribute newAttribute = AttributeFactory.changeValueType(attribute, Ontology.REAL);
				currentExampleSet.getAttributes().replace(attribute, newAttribute);
			}
		}
	}
}
