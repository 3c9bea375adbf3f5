/*
 * Stand-in for the absent host program: the view of the main window that edits the parameters of
 * the selected operator (dock key "property_editor"), one row per parameter: its key as a label and
 * its value in a text field (Enter sets it). Each row is handed to the registered decorators, which
 * may wrap or extend it.
 */
package com.solrevex.gui.properties;

import com.solrevex.gui.tools.ResourceDockKey;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertyPanel extends JPanel implements Dockable {

	/** Adds to the editor row of a parameter, e.g. hints on its values. */
	public interface PropertyEditorDecorator {

		/** The row to show instead of the given one (which may be returned as it is). */
		JPanel decorate(JPanel parameterPanel, ParameterType type, Operator typesOperator);
	}

	private static final long serialVersionUID = 1L;

	private final transient List<PropertyEditorDecorator> decorators = new CopyOnWriteArrayList<>();
	private final DockKey dockKey = new ResourceDockKey("property_editor");
	private transient Operator operator;

	public PropertyPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void addPropertyEditorDecorator(PropertyEditorDecorator decorator) {
		decorators.add(decorator);
	}

	public Operator getOperator() {
		return operator;
	}

	/** Shows the parameters of the operator (none for null). */
	public void setOperator(Operator operator) {
		this.operator = operator;
		removeAll();
		if (operator != null) {
			for (ParameterType type : operator.getParameters().getParameterTypes()) {
				if (!type.isHidden()) {
					add(createEditorRow(operator, type));
				}
			}
		}
		revalidate();
		repaint();
	}

	private JPanel createEditorRow(Operator operator, ParameterType type) {
		JPanel row = new JPanel(new BorderLayout(5, 0));
		row.add(new JLabel(type.getKey()), BorderLayout.WEST);
		JTextField field = new JTextField(operator.getParameters().getParameterOrNull(type.getKey()));
		field.addActionListener(e -> operator.setParameter(type.getKey(), field.getText()));
		row.add(field, BorderLayout.CENTER);
		for (PropertyEditorDecorator decorator : decorators) {
			row = decorator.decorate(row, type, operator);
		}
		return row;
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
