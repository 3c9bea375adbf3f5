/*
 * Collects the settings of a new server repository in a two-column form and creates it.
 * makeRepository checks the fields with DefaultRemoteRepository.checkConfiguration and throws any
 * message it returns as a RepositoryException. Otherwise it registers a new
 * DefaultRemoteRepository with the RepositoryManager. configureUIElementsFrom fills the form from
 * an existing repository, and configure then applies only a new alias, by renaming.
 */
package com.solrevex.extension.remote.repository.gui;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.RemoteRepository;

import java.awt.GridLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The form that creates a server repository: alias, server URL, user and password, or SAML sign-in.
 * The configuration is checked against the server before the repository is made.
 */
public class RemoteRepositoryPanel extends JPanel implements RepositoryConfigurationPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField aliasField = new JTextField(20);
    private final JTextField urlField = new JTextField("http://", 20);
    private final JTextField userField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JCheckBox samlBox = new JCheckBox();

    public RemoteRepositoryPanel() {
        // GridLayout(0, 2, 6, 6) gives any number of rows in two columns, labels on the left and
        // inputs on the right, with 6-pixel gaps.
        super(new GridLayout(0, 2, 6, 6));
        // Each row pairs a resource key for the label with its input; the loop adds them in this
        // order, which fixes the order of the form.
        Object[][] rows = {{"repositorydialog.alias", aliasField}, {"repositorydialog.url", urlField},
                {"repositorydialog.user", userField}, {"repositorydialog.password", passwordField},
                {"repositorydialog.saml", samlBox}};
        for (Object[] row : rows) {
            add(new ResourceLabel((String) row[0]));
            add((JComponent) row[1]);
        }
        // With SAML selected the password is not used, so its field is disabled;
        // configureUIElementsFrom repeats this because setSelected fires no action event.
        samlBox.addActionListener(e -> passwordField.setEnabled(!samlBox.isSelected()));
    }

    private RemoteRepository.AuthenticationType getAuthenticationType() {
        return samlBox.isSelected() ? RemoteRepository.AuthenticationType.SAML : RemoteRepository.AuthenticationType.BASIC;
    }

    @Override
    public void makeRepository() throws RepositoryException {
        // Fields are trimmed before they are checked and used, so surrounding spaces never reach
        // the repository.
        String alias = aliasField.getText().trim();
        // getPassword returns a char array; the same array goes to both the check and the new
        // repository.
        char[] password = passwordField.getPassword();
        String error = DefaultRemoteRepository.checkConfiguration(alias, urlField.getText().trim(), userField.getText().trim(),
                password, getAuthenticationType());
        if (error != null) {
            throw new RepositoryException(error);
        }
        try {
            // The URL is parsed only after checkConfiguration accepts the fields; a
            // MalformedURLException becomes a RepositoryException carrying its message.
            RepositoryManager.getInstance(null).addRepository(new DefaultRemoteRepository(new URL(urlField.getText().trim()), alias,
                    userField.getText().trim(), password, getAuthenticationType(), false));
        } catch (MalformedURLException e) {
            throw new RepositoryException(e.getMessage(), e);
        }
    }

    @Override
    public void configureUIElementsFrom(Repository repository) {
        if (repository instanceof DefaultRemoteRepository) {
            DefaultRemoteRepository remoteRepository = (DefaultRemoteRepository) repository;
            aliasField.setText(remoteRepository.getAlias());
            urlField.setText(remoteRepository.getBaseUrl().toString());
            userField.setText(remoteRepository.getUsername());
            samlBox.setSelected(remoteRepository.getAuthenticationType() == RemoteRepository.AuthenticationType.SAML);
            passwordField.setEnabled(!samlBox.isSelected());
        }
    }

    /**
     * Only the alias of an existing server repository can be changed.
     */
    @Override
    public boolean configure(Repository repository) {
        String alias = aliasField.getText().trim();
        // A blank alias, or a repository of another type, is refused with false and the repository
        // stays unchanged; edits to the URL, user or password are not applied.
        if (!(repository instanceof DefaultRemoteRepository) || alias.isEmpty()) {
            return false;
        }
        try {
            return repository.rename(alias);
        } catch (RepositoryException e) {
            // A failed rename is reported as false instead of being thrown.
            return false;
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setOkButton(JButton okButton) {
        // the form is checked when the repository is made
    }

    @Override
    public List<AbstractButton> getAdditionalButtons() {
        return Collections.emptyList();
    }
}
