/*
 * Operator that sets or clears column roles on a table, driven by a list parameter of (column
 * name, role) pairs. At design time the pass-through rule on the main output calls modifyMetaData,
 * which applies the pairs to the meta data, warns on unknown roles and adds an information message
 * when two columns share a role. At run time doWork calls apply, which validates every pair first
 * and fails on a missing column or unknown role. Both paths share isValid and treat "regular" as
 * removing the role. The input table also leaves unchanged on the original port.
 */
package com.solrevex.extension.blending.attributes;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.SimpleProcessSetupError;
import com.solrevex.operator.UndefinedParameterSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.UserSetupError;
import com.solrevex.operator.error.AttributeNotFoundError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.ports.metadata.table.ColumnSetPrecondition;
import com.solrevex.operator.ports.metadata.table.TableMetaData;
import com.solrevex.operator.ports.metadata.table.TableMetaDataBuilder;
import com.solrevex.operator.ports.metadata.table.TablePassThroughRule;
import com.solrevex.operator.ports.metadata.table.TablePrecondition;
import com.solrevex.operator.ports.quickfix.ParameterSettingQuickFix;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeStringCategory;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.belt.BeltTools;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class SetRole extends Operator {

	public static final String PARAMETER_NAME = "attribute_name";
	public static final String PARAMETER_TARGET_ROLE = "target_role";

	
	public static final String PARAMETER_SET_ROLES = "set_roles";

	public static final String REGULAR_NAME = "regular";

	/**
	 * Valid role choices are "regular" first, then each ColumnRole constant in lower case. Index 0
	 * is the parameter default, and each choice is mapped back to the enum by upper-casing it.
	 */
	public static final String[] TARGET_ROLES = Stream.concat(Stream.of(REGULAR_NAME), Arrays.stream(ColumnRole.values()).map(r -> r.name().toLowerCase(Locale.ROOT)))
			.toArray(String[]::new);

	private final InputPort tableInput = getInputPorts().createPort("example set input");
	private final OutputPort tableOutput = getOutputPorts().createPort("example set output");
	private final OutputPort originalOutput = getOutputPorts().createPort("original");

	public SetRole(final OperatorDescription description) {
		super(description);

		tableInput.addPrecondition(new TablePrecondition(tableInput));
		// Column index 0 of each set_roles entry holds the column name, so this precondition is
		// built from those names.
		tableInput.addPrecondition(new ColumnSetPrecondition(tableInput, ColumnSetPrecondition.getColumnsByParameterListEntry(this, PARAMETER_SET_ROLES, 0)));

		// The original port passes the input meta data through unchanged, while the main output's
		// rule routes it through modifyMetaData.
		getTransformer().addRule(new TablePassThroughRule(tableInput, originalOutput, SetRelation.EQUAL));
		getTransformer().addRule(new TablePassThroughRule(tableInput, tableOutput, SetRelation.EQUAL) {
			@Override
			public TableMetaData modifyTableMetaData(final TableMetaData metaData) {
				return modifyMetaData(metaData);
			}
		});
	}

	@Override
	public void doWork() throws OperatorException {
		// must be executed before we create the output
		IOTable ioTable = tableInput.getData(IOTable.class);

		// apply throws before anything is delivered if a pair is invalid, so neither port receives
		// data on failure.
		Table result = apply(ioTable.getTable());

		// deliver original first to free the cache
		originalOutput.deliver(ioTable);

		IOTable newIOTable = new IOTable(result);
		// copy all annotations
		newIOTable.getAnnotations().addAll(ioTable.getAnnotations());
		tableOutput.deliver(newIOTable);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		// Each entry is a pair read as pair[0] and pair[1] elsewhere. Position 0 is a column
		// chosen from the input port, and position 1 is one of TARGET_ROLES, defaulting to
		// "regular".
		ParameterType setRoles = new ParameterTypeList(PARAMETER_SET_ROLES, "This parameter defines new attribute roles.",
				new ParameterTypeAttribute(PARAMETER_NAME, "The name of the attribute whose role should be changed.", tableInput, false, false),
				new ParameterTypeStringCategory(PARAMETER_TARGET_ROLE, "The target role of the attribute.", TARGET_ROLES, TARGET_ROLES[0], false), false);
		setRoles.setPrimary(true);
		types.add(setRoles);
		return types;
	}

	/**
	 * An unset or empty list passes metaData through. Otherwise each pair is applied to a builder
	 * and the result is checked for repeated roles. An UndefinedParameterError becomes a setup
	 * error and leaves metaData untouched.
	 */
	private TableMetaData modifyMetaData(final TableMetaData metaData) {
		try {
			if (!isParameterSet(PARAMETER_SET_ROLES)) {
                return metaData;
            }
			List<String[]> setRoleList = getParameterList(PARAMETER_SET_ROLES);
            if (setRoleList.isEmpty()) {
                return metaData;
            }
			TableMetaDataBuilder builder = new TableMetaDataBuilder(metaData);
			for (String[] pair : setRoleList) {
				String label = pair[0];
				String newRole = pair[1];

				// check whether the current operation has an impact
				setRoleMetaData(builder, label, newRole);

			}

			TableMetaData newMetaData = builder.build();

			checkUnique(newMetaData);

			return newMetaData;
		} catch (UndefinedParameterError e) {
			addError(new UndefinedParameterSetupError(this, PARAMETER_SET_ROLES));
			return metaData;
		}
	}

	/**
	 * Reports one information message for each extra column sharing a role. With three columns
	 * holding the same role, the first adds it to the set, and each of the other two adds a
	 * message.
	 */
	private void checkUnique(final TableMetaData metaData) {
		HashSet<String> uniqueRoles = new HashSet<>();
		for (String label : metaData.selectByColumnMetaData(ColumnRole.class)) {
			ColumnRole role = metaData.getFirstColumnMetaData(label, ColumnRole.class);
			if (!uniqueRoles.add(role.name())) {
				addError(new SimpleProcessSetupError(ProcessSetupError.Severity.INFORMATION, getPortOwner(), Collections.emptyList(), "set_role.duplicate_role", role));
			}
		}
	}

	/**
	 * Only updates the meta data if necessary
	 *
	 * @param builder updated meta data
	 * @param newRole    the new role
	 */
	private void setRoleMetaData(final TableMetaDataBuilder builder, String label, String newRole) {
        // Entries with no name, or naming a column absent from the meta data, are skipped silently
        // here, whereas the run-time path throws for them.
        if (label == null || builder.column(label) == null) {
            return;
        }

		// An unknown role leaves the builder unchanged and adds a warning with a quick fix that
		// opens the set_roles parameter.
		if (isValid(newRole)) {
			if (REGULAR_NAME.equals(newRole)) {
				builder.removeColumnMetaData(label, ColumnRole.class);
			} else {
				// isValid ignores case, so a mixed-case entry such as "Label" is upper-cased to
				// "LABEL" before valueOf.
				builder.addColumnMetaData(label, ColumnRole.valueOf(newRole.toUpperCase(Locale.ROOT)));
			}
		} else {
			addError(new SimpleProcessSetupError(ProcessSetupError.Severity.WARNING, getPortOwner(),
					Collections.singletonList(new ParameterSettingQuickFix(this, PARAMETER_SET_ROLES)), "set_role.invalid_role", newRole, Arrays.toString(TARGET_ROLES)));
		}
	}

	/**
	 * Validation covers the whole list before any change, so a bad entry fails without a partial
	 * result. Each pair clears the column's roles and then adds the new one unless it is regular.
	 * If a column appears twice, its last pair wins.
	 */
	private Table apply(Table table) throws UserError {
		if (isParameterSet(PARAMETER_SET_ROLES)) {
			// get all setRoles
			List<String[]> setRoleList = getParameterList(PARAMETER_SET_ROLES);

			validateSetRoleList(table, setRoleList);
            // An empty list is valid and returns the input table itself.
            if (setRoleList.isEmpty()) {
                return table;
            }

			// apply roles
			TableBuilder builder = Builders.newTableBuilder(table);
			for (String[] pair : setRoleList) {
				String label = pair[0];
				String newRole = pair[1];

				// remove all roles
				builder.removeMetaData(label, ColumnRole.class);

				if (!REGULAR_NAME.equals(newRole)) {
					builder.addMetaData(label, ColumnRole.valueOf(newRole.toUpperCase(Locale.ROOT)));
				}

			}
			return builder.build(BeltTools.getContext(this));
		}
		return table;
	}

	/**
	 * Throws on the first bad pair. A null or unknown column gives AttributeNotFoundError, and an
	 * unknown role gives a UserSetupError carrying the same warning and quick fix as the meta data
	 * path.
	 */
	private void validateSetRoleList(Table table, List<String[]> setRoleList) throws UserError {
		for (String[] pair : setRoleList) {
			String label = pair[0];
			String newRole = pair[1];

			if (label == null || !table.contains(label)) {
				throw new AttributeNotFoundError(this, PARAMETER_SET_ROLES, label);
			}

			if (!isValid(newRole)) {
				throw new UserSetupError(this, new SimpleProcessSetupError(ProcessSetupError.Severity.WARNING, getPortOwner(),
						Collections.singletonList(new ParameterSettingQuickFix(this, PARAMETER_SET_ROLES)), "set_role.invalid_role", newRole, Arrays.toString(TARGET_ROLES)));
			}
		}
	}

	/**
	 * Accepts exactly "regular" or any ColumnRole name ignoring case. null is rejected, because
	 * both equals and equalsIgnoreCase return false for it.
	 */
	private boolean isValid(final String columnRole) {
		if (REGULAR_NAME.equals(columnRole)){
            return true;
        }

		for (ColumnRole role : ColumnRole.values()) {
			if (role.name().equalsIgnoreCase(columnRole)) {
                return true;
            }
		}
		return false;
	}
}
