/*
 * Operator that renames table columns from old/new name pairs. The pairs come from a list
 * parameter or, when the dictionary port is connected, from two nominal dictionary columns chosen
 * by from_attribute and to_attribute. getRenameList picks the source, removeTemporaryVariables
 * folds renames through intermediate names into direct ones, and validateRenameMap rejects clashes
 * with kept columns before Table.rename runs. The design-time path mirrors this with MD variants
 * that report errors instead of throwing, and it only predicts names from the list parameter.
 */
package com.solrevex.extension.blending.attributes.rename;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Table;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.SimpleProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.error.AttributeNotFoundError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.operator.ports.metadata.table.ColumnSetPrecondition;
import com.solrevex.operator.ports.metadata.table.TableMetaData;
import com.solrevex.operator.ports.metadata.table.TablePassThroughRule;
import com.solrevex.operator.ports.metadata.table.TablePrecondition;
import com.solrevex.operator.ports.quickfix.ParameterSettingQuickFix;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.PortConnectedCondition;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Rename extends Operator {

	public static final String PARAMETER_RENAME_ATTRIBUTES = "rename attributes";
	public static final String PARAMETER_FROM_ATTRIBUTE = "from_attribute";
	public static final String PARAMETER_TO_ATTRIBUTE = "to_attribute";
	private final InputPort tableInput = getInputPorts().createPort("example set input");
	private final InputPort dictionaryInput = getInputPorts().createPort("dictionary input");
	private final OutputPort tableOutput = getOutputPorts().createPort("example set output");
	private final OutputPort originalOutput = getOutputPorts().createPort("original");

	public Rename(final OperatorDescription description) {
		super(description);

		tableInput.addPrecondition(new TablePrecondition(tableInput));

		TablePrecondition dictionaryPC = new TablePrecondition(dictionaryInput);
		// The dictionary input is optional; without it the rename list parameter supplies the
		// pairs.
		dictionaryPC.setOptional(true);
		dictionaryInput.addPrecondition(dictionaryPC);
		// Requires the columns selected by from_attribute and to_attribute to exist in the
		// dictionary meta data.
		dictionaryInput.addPrecondition(new ColumnSetPrecondition(dictionaryInput, ColumnSetPrecondition.getColumnsByParameter(this, PARAMETER_FROM_ATTRIBUTE, PARAMETER_TO_ATTRIBUTE)));

		getTransformer().addRule(new TablePassThroughRule(tableInput, originalOutput, SetRelation.EQUAL));
		getTransformer().addRule(new TablePassThroughRule(tableInput, tableOutput, SetRelation.EQUAL) {
			@Override
			public TableMetaData modifyTableMetaData(final TableMetaData metaData) {
				return modifyMetaData(metaData);
			}
		});
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		// The two conditions differ only in their last argument. The first is attached to the
		// from/to parameters and the second to the rename list.
		PortConnectedCondition dictionaryConnected = new PortConnectedCondition(this, () -> dictionaryInput, false, true);
		PortConnectedCondition dictionaryNotConnected = new PortConnectedCondition(this, () -> dictionaryInput, false, false);

		ParameterType renameList = new ParameterTypeList(PARAMETER_RENAME_ATTRIBUTES,
				"Use this list to define the renaming of the attributes.",
				new ParameterTypeAttribute("old name", "The old name of the attribute.", tableInput, false),
				new ParameterTypeString("new name", "The new name of the attribute.", false),
				false);
		renameList.registerDependencyCondition(dictionaryNotConnected);
		renameList.setPrimary(true);

		// Both dictionary column choices are limited to nominal columns, matching the type check
		// in validateDictionary.
		ParameterType fromAttribute = new ParameterTypeAttribute(
				PARAMETER_FROM_ATTRIBUTE, "Attribute in the dictionary holding the old names.", dictionaryInput, false, Ontology.NOMINAL);
		fromAttribute.registerDependencyCondition(dictionaryConnected);

		ParameterType toAttribute = new ParameterTypeAttribute(
				PARAMETER_TO_ATTRIBUTE, "Attribute in the dictionary holding the new names.", dictionaryInput, false, Ontology.NOMINAL);
		toAttribute.registerDependencyCondition(dictionaryConnected);

		types.add(renameList);
		types.add(fromAttribute);
		types.add(toAttribute);

		return types;
	}

	@Override
	public void doWork() throws OperatorException {
		// must be executed before we create the output
		IOTable ioTable = tableInput.getData(IOTable.class);

		// apply can throw on a missing column, duplicate names or an invalid dictionary before
		// anything is delivered.
		Table result = apply(ioTable.getTable());

		// deliver original first to free the cache
		originalOutput.deliver(ioTable);

		IOTable newIOTable = new IOTable(result);
		// copy all annotations
		newIOTable.getAnnotations().addAll(ioTable.getAnnotations());
		tableOutput.deliver(newIOTable);
	}

	/**
	 * An empty list, whether from no source or an empty dictionary, returns the input table
	 * itself.
	 */
	private Table apply(final Table table) throws OperatorException {
		List<String[]> renameList = getRenameList();

		if (!renameList.isEmpty()) {
			// get inverse map to handle remove temporary variables
			Map<String, String> renameMap = removeTemporaryVariables(table, renameList);

			return table.rename(renameMap);
		} else {
			return table;
		}
	}

	/**
	 * A new name may match an existing column only if that column is renamed away too. Swapping a
	 * and b passes because both are keys, but renaming a to b while b stays throws
	 * duplicate_attribute.
	 */
	private void validateRenameMap(final Table table, final Map<String, String> renameMap) throws UserError {
		for (String newName : renameMap.values()) {
			if (table.contains(newName) && !renameMap.containsKey(newName)) {
				throw new UserError(this, "duplicate_attribute", newName);
			}
		}
	}

	/**
	 * A connected dictionary takes precedence over the list parameter, even when the list is set.
	 */
	private List<String[]> getRenameList() throws UserError {
		List<String[]> renameList;
        if (dictionaryInput.isConnected()) {
			Table dic = dictionaryInput.getData(IOTable.class).getTable();
			String from = getParameterAsString(PARAMETER_FROM_ATTRIBUTE);
			String to = getParameterAsString(PARAMETER_TO_ATTRIBUTE);

			validateDictionary(dic, from, to);

			// Builds one pair per dictionary row by reading both columns in step. Both columns
			// come from the same table and have dic.height() rows, so stopping on toReader also
			// exhausts fromReader.
			renameList = new ArrayList<>(dic.height());
			ObjectReader<String> fromReader = Readers.objectReader(dic.column(from), String.class);
			ObjectReader<String> toReader = Readers.objectReader(dic.column(to), String.class);

			while (toReader.hasRemaining()) {
				renameList.add(new String[]{fromReader.read(), toReader.read()});
			}
			return renameList;
        } else if (isParameterSet(PARAMETER_RENAME_ATTRIBUTES)) {
			return getParameterList(PARAMETER_RENAME_ATTRIBUTES);
        } else {
            return Collections.emptyList();
        }
	}

	private void validateDictionary(final Table dic, final String from, final String to) throws UserError {
		// Empty parameter values are reported as undefined before any column lookup.
		if (from.isEmpty()) {
			throw new UndefinedParameterError(PARAMETER_FROM_ATTRIBUTE, this);
		}
		if (to.isEmpty()) {
			throw new UndefinedParameterError(PARAMETER_TO_ATTRIBUTE, this);
		}

		if (!dic.contains(from)) {
			throw new AttributeNotFoundError(this, PARAMETER_FROM_ATTRIBUTE, from);
		}
		if (!dic.contains(to)) {
			throw new AttributeNotFoundError(this, PARAMETER_TO_ATTRIBUTE, to);
		}

		// Both columns must be nominal so the readers can return Strings; otherwise the error
		// names the offending column.
		if (dic.column(from).type().id() != ColumnType.NOMINAL.id()) {
			throw new UserError(this, 103, "Rename", from);
		}
		if (dic.column(to).type().id() != ColumnType.NOMINAL.id()) {
			throw new UserError(this, 103, "Rename", to);
		}
	}

	/**
	 * Only an unconnected dictionary with a set list yields predicted names. In every other case
	 * the meta data passes through with an information message.
	 */
	private TableMetaData modifyMetaData(final TableMetaData metaData) {
		if (!dictionaryInput.isConnected() && isParameterSet(PARAMETER_RENAME_ATTRIBUTES)) {
			try {
				List<String[]> renameList = getParameterList(PARAMETER_RENAME_ATTRIBUTES);
                if (renameList.isEmpty()) {
                    return metaData;
                }

				// Duplicate old or new names throw here and are caught below, becoming one error
				// carrying the exception's message.
				checkUnique(renameList);

				// for all renames that are not by temporary variables we can adjust the type of the column
				// all temporary variables will be seen as new attributes by the subsequent check
				Map<String, String> renameMap = removeTemporaryVariablesMD(metaData, renameList);

				// Clashes are only warnings, so the renaming is still applied to the meta data.
				validateRenameMapMD(metaData, renameMap);

				// just apply renaming
				return metaData.rename(renameMap);
			} catch (UserError e) {
				addError(new SimpleProcessSetupError(ProcessSetupError.Severity.ERROR, getPortOwner(), Collections.emptyList(), true, e.getMessage()));
				return metaData;
			}
		} else {
			addError(new SimpleProcessSetupError(ProcessSetupError.Severity.INFORMATION, getPortOwner(), "rename.no_meta_data"));
			return metaData;
		}
	}

	private void validateRenameMapMD(final TableMetaData metaData, final Map<String, String> renameMap) {
		// Same rule as validateRenameMap, but reported as a warning with a quick fix on the rename
		// list.
		for (String newName : renameMap.values()) {
			if (metaData.column(newName) != null && !renameMap.containsKey(newName)) {
				addError(new SimpleMetaDataError(ProcessSetupError.Severity.WARNING, tableInput,
						Collections.singletonList(new ParameterSettingQuickFix(this, PARAMETER_RENAME_ATTRIBUTES)),
						"duplicate_attribute", newName));
			}
		}
	}

	private Map<String, String> removeTemporaryVariables(final Table table, final List<String[]> renameList) throws UserError {
		// Must run before the maps are built, because Collectors.toMap throws
		// IllegalStateException on a repeated old name (renameMap) or new name (inverseMap).
		checkUnique(renameList);

		Map<String, String> renameMap = renameList.stream().collect(Collectors.toMap(k -> k[0], v -> v[1]));
		Map<String, String> inverseMap = renameList.stream().collect(Collectors.toMap(k -> k[1], v -> v[0]));

		// Worked swap on columns a and b with [a→tmp, b→a, tmp→b]. tmp is no column and inverseMap
		// maps it to a, so tmp→b is replaced by a→b, giving {a→b, b→a}. validateRenameMap then
		// passes because both values are also keys.
		for (String[] names : renameList) {
			String oldName = names[0];
			String newName = names[1];

			// An old name that is not a column must be some other pair's new name; otherwise the
			// column is missing.
			if (!table.contains(oldName)) {
				String originalName = inverseMap.get(oldName);
				if (originalName == null) {
					throw new AttributeNotFoundError(this, PARAMETER_RENAME_ATTRIBUTES, oldName);
				}

				// rename map contains the temporary variable instead of the incorrect original name
				renameMap.remove(oldName);
				inverseMap.remove(oldName);
				renameMap.put(originalName, newName);
				inverseMap.put(newName, originalName);
			}
		}

		validateRenameMap(table, renameMap);
		return renameMap;
	}

	/**
	 * Folds pairs the same way as removeTemporaryVariables. A missing column here adds an error
	 * and drops its entry, so the remaining renames still reach the meta data. Uniqueness was
	 * already checked by modifyMetaData.
	 */
	private Map<String, String> removeTemporaryVariablesMD(final TableMetaData md, final List<String[]> renameList) {
		Map<String, String> renameMap = renameList.stream().collect(Collectors.toMap(k -> k[0], v -> v[1]));
		Map<String, String> inverseMap = renameList.stream().collect(Collectors.toMap(k -> k[1], v -> v[0]));

		for (String[] names : renameList) {
			String oldName = names[0];
			String newName = names[1];

			if (md.column(oldName) == null) {
				String originalName = inverseMap.get(oldName);
				if (originalName == null) {
					addError(new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, tableInput, "missing_attribute", oldName));
					// drop the entry for the missing attribute
					renameMap.remove(oldName);
				} else {
					// rename map contains the temporary variable instead of the incorrect original name
					renameMap.remove(oldName);
					inverseMap.remove(oldName);
					renameMap.put(originalName, newName);
					inverseMap.put(newName, originalName);
				}
			}
		}
		return renameMap;
	}

	/**
	 * Throws on the first repeat. The new name is checked before the old name of the same pair, so
	 * for [a→x, a→x] the error reports x.
	 */
	private void checkUnique(final List<String[]> renameList) throws UserError {
		HashSet<String> uniqueNewNames = new HashSet<>();
		HashSet<String> uniqueOldNames = new HashSet<>();
		for (String[] names : renameList) {
			String oldName = names[0];
			String newName = names[1];

			// check whether we rename an attribute multiple times
			if (!uniqueNewNames.add(newName)) {
				throw new UserError(this, "rename.duplicate_new_name", newName);
			}

			if (!uniqueOldNames.add(oldName)) {
				throw new UserError(this, "rename.duplicate_old_name", oldName);
			}
		}
	}
}
