/*
 * Supplies the connection dialog for Twitter connections. edit returns a DefaultConnectionGUI
 * that, when the dialog is editable, replaces each parameter's input component with an OAuth cell
 * editor set up with TwitterOAuth. When editing stops, the editor writes its value back to the
 * parameter model. Read-only dialogs keep the default components.
 */
package com.solrevex.extension.socialmedia.operator.web.services.twitter.gui;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.gui.AbstractConnectionGUI;
import com.solrevex.connection.gui.ConnectionGUIProvider;
import com.solrevex.connection.gui.DefaultConnectionGUI;
import com.solrevex.connection.gui.components.InjectableComponentWrapper;
import com.solrevex.connection.gui.model.ConnectionParameterModel;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterOAuth;
import com.solrevex.gui.properties.celleditors.value.OAuthValueCellEditor;
import com.solrevex.parameter.ParameterTypeOAuth;
import com.solrevex.repository.RepositoryLocation;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Provides a connection GUI that edits parameters with a Twitter OAuth editor when editable.
 */
public class TwitterConnectionGUIProvider implements ConnectionGUIProvider {


    public AbstractConnectionGUI edit(Window parent, ConnectionInformation connection, RepositoryLocation location, boolean editable) {

        return new DefaultConnectionGUI(parent, connection, location, editable) {
            @Override
            protected JComponent getParameterInputComponent(String type, ConnectionParameterModel parameter) {
                // editable is the argument passed to edit, so the choice is fixed for the dialog's
                // whole lifetime.
                if (editable) {
                    //create the cell editor
                    final OAuthValueCellEditor oAuthEditor = new OAuthValueCellEditor(new ParameterTypeOAuth("", "", new TwitterOAuth())) {
                        //store the edited value in the ConnectionParameterModel
                        @Override
                        protected void fireEditingStopped() {
                            // The superclass runs first and then the editor's current value is
                            // copied into the model; without that copy the edit would never reach
                            // the connection.
                            super.fireEditingStopped();
                            parameter.setValue((String) getCellEditorValue());
                        }
                    };
                    //create a wrapper component that will inject the model into a component
                    return new InjectableComponentWrapper((JComponent) oAuthEditor.getTableCellEditorComponent(null, parameter.getValue(), false, 0, 0), parameter);
                } else {
                    return super.getParameterInputComponent(type, parameter);
                }
            }
        };
    }
}
