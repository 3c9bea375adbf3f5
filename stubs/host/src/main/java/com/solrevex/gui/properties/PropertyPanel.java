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

	/** The editors registered for parameter types; each has a constructor taking the type. */
	private static final java.util.Map<Class<?>, Class<? extends javax.swing.table.TableCellEditor>> CELL_EDITORS = new java.util.concurrent.ConcurrentHashMap<>();

	private final transient List<PropertyEditorDecorator> decorators = new CopyOnWriteArrayList<>();
	private final DockKey dockKey = new ResourceDockKey("property_editor");
	private transient Operator operator;

	public PropertyPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** Lets the parameters of the type be edited by the editor instead of a text field. */
	public static void registerPropertyValueCellEditor(Class<? extends ParameterType> typeClass,
			Class<? extends javax.swing.table.TableCellEditor> editorClass) {
		CELL_EDITORS.put(typeClass, editorClass);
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
		Component editor = createRegisteredEditor(operator, type);
		if (editor == null) {
			JTextField field = new JTextField(operator.getParameters().getParameterOrNull(type.getKey()));
			field.addActionListener(e -> operator.setParameter(type.getKey(), field.getText()));
			editor = field;
		}
		row.add(editor, BorderLayout.CENTER);
		for (PropertyEditorDecorator decorator : decorators) {
			row = decorator.decorate(row, type, operator);
		}
		return row;
	}

	/** The registered editor's component for the parameter, which sets the value edited; null if none is registered. */
	private static Component createRegisteredEditor(Operator operator, ParameterType type) {
		Class<? extends javax.swing.table.TableCellEditor> editorClass = CELL_EDITORS.get(type.getClass());
		if (editorClass == null) {
			return null;
		}
		try {
			javax.swing.table.TableCellEditor editor = editorClass.getConstructor(type.getClass()).newInstance(type);
			if (editor instanceof com.solrevex.gui.properties.celleditors.value.AbstractSuggestionBoxValueCellEditor) {
				((com.solrevex.gui.properties.celleditors.value.AbstractSuggestionBoxValueCellEditor) editor).setOperator(operator);
			}
			editor.addCellEditorListener(new javax.swing.event.CellEditorListener() {

				@Override
				public void editingStopped(javax.swing.event.ChangeEvent e) {
					Object value = editor.getCellEditorValue();
					operator.setParameter(type.getKey(), value == null ? null : value.toString());
				}

				@Override
				public void editingCanceled(javax.swing.event.ChangeEvent e) {}
			});
			return editor.getTableCellEditorComponent(null, operator.getParameters().getParameterOrNull(type.getKey()), false, 0, 1);
		} catch (ReflectiveOperationException e) {
			com.solrevex.tools.LogService.getRoot().log(java.util.logging.Level.WARNING, "Cannot create the editor of " + type.getKey(), e);
			return null;
		}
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
