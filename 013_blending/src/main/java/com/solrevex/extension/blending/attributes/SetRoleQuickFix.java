package com.solrevex.extension.blending.attributes;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.quickfix.OperatorInsertionQuickFix;
import com.solrevex.tools.OperatorService;

import java.util.Collections;

/**
 * Quickfix for set role operator inserter
 */
public class SetRoleQuickFix extends OperatorInsertionQuickFix {

	private final InputPort inputPort;
	private final String role;

	/**
	 * Create handler for {@link SetRole} operator.
	 *
	 * @param inputPort
	 * 		port to add operator to on demand
	 * @param i18nKey message key
	 * @param i18nArgs optional i18n arguments
	 */
	public SetRoleQuickFix(InputPort inputPort, String role, String i18nKey, Object... i18nArgs) {
		super(i18nKey, i18nArgs, 10, inputPort);
		this.inputPort = inputPort;
		this.role = role;
	}

	/**
	 * Create the operator that corrects the role.
	 */
	@Override
	public Operator createOperator() throws OperatorCreationException {

		// Without example set meta data no operator is created, the same outcome as cancelling the
		// dialog.
		ExampleSetMetaData metaData = inputPort.getMetaDataAsOrNull(ExampleSetMetaData.class);
        if (metaData == null) {
            return null;
        }

		SetRole setRole = OperatorService.createOperator(SetRole.class);

		// let the user pick the attribute that should get the role

		String[] allAttributeNames = metaData.getAllAttributes().stream().map(AttributeMetaData::getName).toArray(String[]::new);

		// With no attributes, SetRole is returned with its list unset, so it passes meta data
		// through unchanged.
		if (allAttributeNames.length > 0) {
			// Offers every attribute name with the first preselected; the role is passed as a
			// message argument.
			String attributeName = (String) SwingTools.showInputDialog("quickfix.set_role", allAttributeNames, allAttributeNames[0], role);

			if (attributeName != null) {
				// A single entry pairing the chosen attribute with this quick fix's role.
				setRole.setListParameter(SetRole.PARAMETER_SET_ROLES, Collections.singletonList(new String[] {attributeName, role}));
			} else {
				return null; // quickfix will do nothing when no attribute is selected
			}
		}
		return setRole;
	}
}
