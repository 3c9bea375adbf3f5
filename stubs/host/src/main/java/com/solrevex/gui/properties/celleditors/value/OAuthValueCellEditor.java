/*
 * Stand-in for the absent host program: the editor of an OAuth token parameter: the token's text
 * field, and a button that runs the service's OAuth flow (the authorisation page is opened in the
 * browser, the user enters the code it gives) and puts the token obtained into the field.
 */
package com.solrevex.gui.properties.celleditors.value;

import com.solrevex.parameter.ParameterTypeOAuth;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.oauth.OAuthMechanism;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class OAuthValueCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JPanel panel = new JPanel(new BorderLayout());
	private final JTextField tokenField = new JTextField(20);

	public OAuthValueCellEditor(ParameterTypeOAuth type) {
		OAuthMechanism mechanism = type.getOAuthMechanism();
		JButton requestButton = new JButton(I18N.getGUIMessage("gui.action.oauth.request_token.label"));
		requestButton.addActionListener(e -> {
			String url = mechanism.startOAuth();
			if (url == null) {
				JOptionPane.showMessageDialog(panel, mechanism.getError(), null, JOptionPane.ERROR_MESSAGE);
				return;
			}
			RMUrlHandler.openInBrowser(url);
			String code = JOptionPane.showInputDialog(panel, I18N.getGUIMessage("gui.dialog.oauth.code.message", url));
			if (code != null) {
				String token = mechanism.endOAuth(code.trim());
				if (token == null) {
					JOptionPane.showMessageDialog(panel, mechanism.getError(), null, JOptionPane.ERROR_MESSAGE);
				} else {
					tokenField.setText(token);
					fireEditingStopped();
				}
			}
		});
		tokenField.addActionListener(e -> stopCellEditing());
		panel.add(tokenField, BorderLayout.CENTER);
		panel.add(requestButton, BorderLayout.EAST);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		tokenField.setText(value == null ? "" : value.toString());
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		return tokenField.getText();
	}
}
