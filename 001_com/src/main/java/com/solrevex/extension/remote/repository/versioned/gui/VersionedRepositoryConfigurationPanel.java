package com.solrevex.extension.remote.repository.versioned.gui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryFactory;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.saml.TokenStore;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceActionAdapter;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.gui.tools.components.FixedWidthLabel;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.repository.FilesystemRepositoriesTools;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.repository.internal.remote.exception.NotYetSupportedServiceException;
import com.solrevex.repository.internal.remote.model.InstanceData;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.config.jwt.JwtClaim;
import com.solrevex.tools.container.Pair;
import com.solrevex.tools.container.Triple;
import com.solrevex.tools.encryption.EncryptionProviderRegistry;
import com.solrevex.tools.encryption.EncryptionType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration panel for versioned projects hosted on an AI Hub.
 */
public class VersionedRepositoryConfigurationPanel extends JPanel implements RepositoryConfigurationPanel {

    /** GUI constant */
    public static final String PROJECTS = "Projects";
    private static final String WARNING_NO_SSO = "gui.dialog.new_project_dialog.warning.no_sso_auth";
    private static final String WARNING_NO_BASIC_AUTH = "gui.dialog.new_project_dialog.warning.no_basic_auth";

    /**
     * Thread to check the auth method offered by a Hub before creating a versioned repo.
     */
    private final class CheckAuthThread extends ProgressThread {

        private CheckAuthThread() {
            super("new_project_dialog.check_auth_method", false);
            setIndeterminate(true);
            setDependencyPopups(false);
        }

        @Override
        public void run() {
            // isCancelled is passed as the abort supplier, so a cancelled thread records no
            // warning.
            checkAuthMethod(false, this::isCancelled);
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Part of Git URL path that represents Git over HTTP base path
     */
    private static final String EXECUTIONS_GIT_PATH = "/" + ServerClient.EXECUTION_BACKEND_PATH + "git/";
    /**
     * Suffix for Git URLs, ending in .git
     */
    private static final String GIT_PATH_SUFFIX = ".git";
    /**
     * Alias with which the alias field and the default Git URL get pre-filled.
     */
    private static final String DEFAULT_ALIAS = "my-git-repo";
    private static final String CHECK_CONNECTION_SETTINGS_KEY = "check_connection_settings";
    private static final ImageIcon SUCCESS_ICON = SwingTools.createIcon("16/" + "ok.png");
    private static final ImageIcon ERROR_ICON = SwingTools.createIcon("16/" + "error.png");
    private static final ImageIcon WARNING_ICON = SwingTools.createIcon("16/" + "sign_warning.png");
    private static final ImageIcon UNKNOWN_ICON = SwingTools.createIcon("16/" + "question.png");
    private static final ImageIcon LOADING_ICON = SwingTools.createIcon("16/" + "loading.gif");
    private static final JLabel ENFORCED_LABEL = new ResourceLabel("preferences.setting_enforced");

    final JTextField gitUrlField;
    final JCheckBox samlCheckbox;
    final JTextField usernameField;
    final JPasswordField passwordField;
    final JCheckBox rememberPasswordCheckbox;
    private final JTextField pathField;
    final JTextField aliasField;
    private final JCheckBox standardLocation;
    private JButton chooseFileButton;
    private FixedWidthLabel errorLabel;
    /**
     * Check connection button to check the ability to save the settings. Performs remote checks against the Hub.
     */
    private final ResourceAction checkConnectionSettingsAction = new ResourceAction(false, CHECK_CONNECTION_SETTINGS_KEY) {

        private static final long serialVersionUID = 1L;

        @Override
        public void loggedActionPerformed(ActionEvent e) {
            // Components are disabled so the fields cannot change while the remote check reads
            // them.
            enableComponents(false);
            // run the potentially long check in the background to keep UI responsive
            new ProgressThread(CHECK_CONNECTION_SETTINGS_KEY, false) {

                @Override
                public void run() {
                    getProgressListener().setTotal(100);
                    simpleSettingsCheck(true);
                    // Components are re-enabled on the EDT after the check, whatever its outcome.
                    SwingUtilities.invokeLater(() -> enableComponents(true));
                    getProgressListener().complete();
                }
            }.start();
        }

        /**
         * Enables or disables most components of the {@link VersionedRepositoryConfigurationPanel}
         *
         * @param enabled
         * 		whether components should switch to enabled
         */
        final void enableComponents(boolean enabled) {
            checkButton.setEnabled(enabled);
            aliasField.setEnabled(enabled);
            gitUrlField.setEnabled(enabled);
            // don't enable password / user fields if SAML is selected
            passwordField.setEnabled(enabled && !samlCheckbox.isSelected());
            usernameField.setEnabled(enabled && !samlCheckbox.isSelected());
            // When the policy forbids remembering, the checkbox stays disabled and unticked,
            // whatever the enabled state is.
            if (!rememberPasswordIsForbidden) {
                // don't re-enable if the policy forbids it
                rememberPasswordCheckbox.setEnabled(enabled && !samlCheckbox.isSelected());
            }
            samlCheckbox.setEnabled(enabled);
        }
    };
    final LinkLocalButton checkButton = new LinkLocalButton(checkConnectionSettingsAction);
    private JButton finishButton;
    private final boolean isInEditMode;
    final boolean rememberPasswordIsForbidden;
    /**
     * Guards simpleSettingsCheck and also decides the loading icon in updateErrorLabel.
     */
    private final AtomicBoolean isChecking = new AtomicBoolean(false);
    /**
     * Set only after a passed remote check, and it is what selects the success icon.
     */
    private final AtomicBoolean isSuccess = new AtomicBoolean(false);
    /**
     * Synchronized list of async errors that were not immediately relevant when they occurred (e.g. while editing some
     * text field). Is being checked on button click. The UI is updated async and might set a new error before the
     * button is clicked, this allows keeping more than the last error that occurred before the check.
     */
    private final List<Triple<String, Boolean, Object[]>> asyncErrors = Collections.synchronizedList(new ArrayList<>());
    /**
     * Replaced by each new background auth check, and the previous thread is cancelled first.
     */
    private transient CheckAuthThread currentCheckThread;

    /**
     * Creates a Git Hub settings panel that is optionally pre-filled with a Git URL or a default URL ending in
     * {@code git/my-git-repo.git}. The Git URL and the local repository path are only editable for new projects.
     *
     * @param presetGitUrl
     * 		optional Git URL to pre-fill into the Git URL field
     * @param isNew
     * 		whether the panel is used in hub repository creation mode and should allow defining the local repo path
     */
    public VersionedRepositoryConfigurationPanel(String presetGitUrl, boolean isNew) {
        super();
        this.isInEditMode = !isNew;

        standardLocation = new JCheckBox(new ResourceActionAdapter("new_project_dialog.use_standard_location"));
        // The standard location is preselected only for new repositories.
        standardLocation.setSelected(isNew);
        this.errorLabel = new FixedWidthLabel(300, "");
        this.errorLabel.setForeground(Color.red);
        this.errorLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        // configure panel layout
        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weighty = 0;
        c.weightx = 0.5;
        c.insets = new Insets(4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;

        JLabel label;
        // The default URL ends in git/my-git-repo.git, so the derived alias matches DEFAULT_ALIAS.
        String gitUrl = presetGitUrl != null ? presetGitUrl : "http://localhost:8080/" + ServerClient.EXECUTION_BACKEND_PATH + "git/" + DEFAULT_ALIAS + GIT_PATH_SUFFIX;
        gitUrlField = new JTextField(gitUrl, 30);
        label = new ResourceLabel("new_project_dialog.git_url");
        label.setLabelFor(gitUrlField);
        gbl.setConstraints(label, c);
        add(label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(gitUrlField, c);
        gitUrlField.setEditable(isNew);
        add(gitUrlField);
        c.gridwidth = 1;
        // aliasField
        label = new ResourceLabel("new_project_dialog.alias");
        aliasField = new JTextField(DEFAULT_ALIAS, 30);
        label.setLabelFor(aliasField);
        gbl.setConstraints(label, c);
        add(label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(aliasField, c);
        add(aliasField);
        c.gridwidth = 1;
        // pathField
        c.gridheight = 2;
        label = new ResourceLabel("new_project_dialog.git_clone_directory");
        pathField = new JTextField(30);
        label.setLabelFor(pathField);
        gbl.setConstraints(label, c);
        add(label);
        if (isNew) {
            c.gridheight = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(standardLocation, c);
        }
        // In create mode, RELATIVE leaves the last cell of the row for the choose-file button.
        c.gridwidth = isNew ? GridBagConstraints.RELATIVE : GridBagConstraints.REMAINDER;
        gbl.setConstraints(pathField, c);
        pathField.setEditable(isNew);
        add(pathField);
        // chooseFileButton
        c.gridwidth = GridBagConstraints.REMAINDER;

        if (isNew) {
            chooseFileButton = new JButton(new ResourceAction(true, "choose_file") {

                private static final long serialVersionUID = 1L;

                @Override
                public void loggedActionPerformed(ActionEvent e) {
                    Path path = SwingTools.chooseFile(VersionedRepositoryConfigurationPanel.this, null, true, true, (String) null, null).toPath();
                    pathField.setText(path.toString());
                }
            });
            add(chooseFileButton, c);
        }

        // create list of components for basic auth that must be deactivated when SAML is selected
        List<JComponent> basicAuthPanelComponents = new ArrayList<>();
        c.gridwidth = 1;
        JLabel placeholder = new JLabel();
        gbl.setConstraints(placeholder, c);
        add(placeholder);
        c.gridwidth = GridBagConstraints.REMAINDER;
        samlCheckbox = new JCheckBox(new ResourceActionAdapter("authentication.saml"));
        samlCheckbox.setMargin(new Insets(4, 4, 4, 4));
        samlCheckbox.addActionListener(e -> {
            // enable / disable username and password fields (and remember password), and run a simple check of the settings.
            basicAuthPanelComponents.forEach(it -> it.setEnabled(!samlCheckbox.isSelected()));
            // check whether the Hub offers this auth type
            checkAuthMethodInBackground();
            simpleSettingsCheck(false);
        });
        JPanel informationWrapper = new JPanel(new BorderLayout());
        informationWrapper.add(samlCheckbox, BorderLayout.CENTER);
        SwingTools.addTooltipHelpIconToLabel(I18N.getGUILabel("authentication.saml.description"), informationWrapper, null);
        gbl.setConstraints(informationWrapper, c);
        add(informationWrapper);
        c.gridwidth = 1;
        label = new ResourceLabel("new_project_dialog.user");
        usernameField = new JTextField(30);
        label.setLabelFor(usernameField);
        basicAuthPanelComponents.add(label);
        basicAuthPanelComponents.add(usernameField);

        gbl.setConstraints(label, c);
        add(label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(usernameField, c);
        add(usernameField);

        c.gridwidth = 1;
        label = new ResourceLabel("new_project_dialog.password");
        passwordField = new JPasswordField(30);
        label.setLabelFor(passwordField);
        basicAuthPanelComponents.add(label);
        basicAuthPanelComponents.add(passwordField);
        gbl.setConstraints(label, c);
        add(label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(passwordField, c);
        add(passwordField);

        c.gridwidth = 1;
        placeholder = new JLabel();
        gbl.setConstraints(placeholder, c);
        add(placeholder);

        JPanel rememberPasswordPanel = new JPanel(new BorderLayout());
        rememberPasswordCheckbox = new JCheckBox(new ResourceActionAdapter("authentication.remember"));
        rememberPasswordCheckbox.setMargin(new Insets(4, 4, 4, 4));
        rememberPasswordCheckbox.setSelected(true);
        rememberPasswordPanel.add(rememberPasswordCheckbox, BorderLayout.CENTER);

        // check administration policy
        rememberPasswordIsForbidden = Boolean.parseBoolean(ParameterService.getParameterValue("solrevex.disallow.remember.password"));
        if (rememberPasswordIsForbidden) {
            rememberPasswordPanel.add(ENFORCED_LABEL);
            rememberPasswordCheckbox.setSelected(false);
            rememberPasswordCheckbox.setEnabled(false);
        } else {
            // The checkbox is only added to the SAML toggle list when allowed, so toggling SAML
            // never enables it while the policy forbids it.
            basicAuthPanelComponents.add(rememberPasswordCheckbox);
        }
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(rememberPasswordPanel, c);
        add(rememberPasswordPanel, c);

        // add check button with space to fields above
        c.insets = new Insets(20, 4, 4, 4);
        c.gridwidth = 1;
        placeholder = new JLabel();
        gbl.setConstraints(placeholder, c);
        add(placeholder);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(checkButton, c);
        add(checkButton);

        // add error label
        c.insets = new Insets(4, 4, 4, 4);
        c.gridwidth = 1;
        placeholder = new JLabel();
        gbl.setConstraints(placeholder, c);
        add(placeholder);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(errorLabel, c);

        JPanel dummy = new JPanel();
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        gbl.setConstraints(dummy, c);
        add(dummy);

        aliasField.selectAll();
        pathField.selectAll();

        // add change listeners
        this.gitUrlField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                urlUpdated();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                urlUpdated();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                urlUpdated();
            }
        });
        this.aliasField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                aliasUpdated();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                aliasUpdated();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                aliasUpdated();
            }
        });
        DocumentListener simpleCheckTrigger = new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                simpleSettingsCheck(false);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                simpleSettingsCheck(false);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                simpleSettingsCheck(false);
            }
        };
        this.pathField.getDocument().addDocumentListener(simpleCheckTrigger);
        this.usernameField.getDocument().addDocumentListener(simpleCheckTrigger);
        this.passwordField.getDocument().addDocumentListener(simpleCheckTrigger);

        standardLocation.addActionListener(e -> {
            enableFileField();
            aliasUpdated();
        });

        // Only in create mode, since chooseFileButton exists only then and enableFileField uses
        // it.
        if (isNew) {
            this.enableFileField();
            aliasUpdated();
        }

        // trigger auth method check to configure panel if a Git URL was preset.
        if (presetGitUrl != null && isNew) {
            // without background check, as the panel is otherwise not configured yet.
            urlUpdated(false);
            // set SSO automatically if a simple setting check shows that it is used
            checkAuthMethod(true, null);
            // get focus ready for a password entry.
            SwingUtilities.invokeLater(usernameField::requestFocus);
        } else {
            gitUrlField.selectAll();
        }
    }

    @Override
    public void makeRepository() throws RepositoryException {
        createRepository();
    }

    @Override
    public void configureUIElementsFrom(Repository repository) {
        VersionedRepositoryAdapter versionedRepo = (VersionedRepositoryAdapter) repository;
        SolreVexServerConfiguration rmServerConfig = versionedRepo.getRMServerConfiguration();
        // prevent changed listeners from trying to do anything
        isChecking.set(true);

        boolean isSAML = rmServerConfig.getAuthenticationType() == RemoteRepository.AuthenticationType.SAML;
        // setSelected does not fire ActionEvents, so the SAML listener does not run here. The
        // basic-auth fields keep their current enabled state, and no background auth check is
        // started.
        samlCheckbox.setSelected(isSAML);
        aliasField.setText(repository.getName());
        gitUrlField.setText(versionedRepo.getGitUrl().toString());
        pathField.setText(versionedRepo.getRoot().toString());
        if (!isSAML) {
            usernameField.setText(rmServerConfig.getUsername());
        }
        // Wallet entries are keyed by alias and base URL. A Wallet password takes precedence over
        // the one held in the configuration.
        UserCredential credentials = Wallet.getInstance().getEntry(repository.getName(), getBaseUrl());
        if (credentials != null) {
            passwordField.setText(new String(credentials.getPassword()));
        } else if (rmServerConfig.getPassword() != null) {
            passwordField.setText(new String(rmServerConfig.getPassword()));
        }
        // "Remember" is ticked only when a Wallet entry exists for this alias and Hub.
        rememberPasswordCheckbox.setSelected(credentials != null);

        // allow reactions again
        isChecking.set(false);

        // Finish stays disabled after loading until a check succeeds.
        if (finishButton != null) {
            finishButton.setEnabled(false);
        }
    }

    @Override
    public boolean configure(Repository repository) {
        String newAlias = this.getAlias();
        String oldAlias = repository.getName();
        String baseUrl = getBaseUrl();
        String username = getUsername();
        char[] password = passwordField.getPassword();
        try {
            if (!oldAlias.equals(newAlias)) {
                // first check for duplicate repository names.
                for (Repository repo : RepositoryManager.getInstance(null).getRepositories()) {
                    if (repo.getName().equals(newAlias)) {
                        throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(),
                                "repository.repository_creation_duplicate_alias"));
                    }
                }
                repository.rename(newAlias);
            }
            // first remove all old entries.
            Wallet.getInstance().removeEntry(oldAlias, baseUrl);

            if (rememberPasswordCheckbox.isSelected()) {
                Wallet.getInstance().registerCredentials(newAlias, new UserCredential(baseUrl, username, password));
            }
            Wallet.getInstance().saveCache();
        } catch (RepositoryException e) {
            SwingTools.showSimpleErrorMessage("cannot_configure_project", e);
            return false;
        }

        RemoteRepository.AuthenticationType authType = samlCheckbox.isSelected() ? RemoteRepository.AuthenticationType.SAML
                : RemoteRepository.AuthenticationType.BASIC;
        SolreVexServerConfiguration existingRMServerConfig = ((VersionedRepositoryAdapter) repository).getRMServerConfiguration();
        String existingUsername = existingRMServerConfig.getUsername();
        char[] existingPassword = existingRMServerConfig.getPassword();
        RemoteRepository.AuthenticationType existingAuthType = existingRMServerConfig.getAuthenticationType();

        // update RM server configuration if needed
        if (!Objects.equals(existingUsername, username)) {
            existingRMServerConfig.setUsername(username);
        }
        // Arrays.equals compares the contents of the char arrays, not their references.
        if (!Arrays.equals(existingPassword, password)) {
            existingRMServerConfig.setPassword(password);
        }
        if (!Objects.equals(existingAuthType, authType)) {
            existingRMServerConfig.setAuthenticationType(authType);
        }
        // Only a switch away from SAML drops the stored token, so that the old OAuth token is no
        // longer used with basic credentials.
        if (existingAuthType == RemoteRepository.AuthenticationType.SAML && authType != RemoteRepository.AuthenticationType.SAML) {
            // disconnect so previous OAuth token is not used anymore
            TokenStore.INSTANCE.disconnect(existingRMServerConfig.getBaseUrl(), false);
        }
        return true;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setOkButton(JButton okButton) {
        this.finishButton = okButton;
    }

    @Override
    public List<AbstractButton> getAdditionalButtons() {
        return Collections.emptyList();
    }

    /**
     * Creates an {@link VersionedRepositoryAdapter} using the given settings
     *
     * @return the freshly created repository
     * @throws RepositoryException
     * 		if the repository creation fails
     */
    public VersionedRepositoryAdapter createRepository() throws RepositoryException {
        // Field validation
        Pair<String, Object[]> error = checkSettings();
        if (error != null) {
            failCheckError("gui.dialog.new_project_dialog.error." + error.getFirst(), error.getSecond());
            throw new RepositoryException("Field validation failed!");
        }

        // Built before any remote call. A malformed base URL fails here, after validation but
        // before any folder is created.
        SolreVexServerConfiguration rmServerConfig = this.createSolreVexServerConfig();
        Path path = Paths.get(getPath());

        // Create repository root folder
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                throw new RepositoryException("Cannot create repository folder", e);
            }
        } else {
            // Check that the repository folder is usable
            VersionedRepositoryFactory.checkConfiguration(path, rmServerConfig.getAlias());
        }

        // connect to hub, but first check whether we can connect at all
        VersionedRepositoryInformation repoInfo;
        JwtClaim jwtClaim;
        try {
            // A failed connectivity check has already set its message in the error label. Here it
            // only aborts the creation.
            if (!checkServerConnectivity()) {
                throw new RepositoryException("AI Hub problem detected");
            }
            BaseServerClient client = RMServerClientProvider.INSTANCE.getClient(rmServerConfig);
            repoInfo = client.getVersionedRepository(this.getGitRepoName());
            jwtClaim = client.getJwtClaim();
        } catch (IOException e) {
            throw new RepositoryException("AI Hub cannot be reached", e);
        }

        // Prepare the key set from the repository secret
        VersionedRepositoryRequest.RepositorySecret secret = repoInfo.getSecret();
        String encryptionContext;
        try {
            ObjectMapper mapper = new ObjectMapper();
            String keysetJSON = mapper.writeValueAsString(secret);

            // Get encryption context to register and pass to core
            encryptionContext = VersionedRepositoryUtils.INSTANCE.getEncryptionContextKey(repoInfo);

            // register encryption context
            EncryptionProviderRegistry.INSTANCE.registerKeysetForContext(keysetJSON, encryptionContext, EncryptionType.SYMMETRIC, true);
        } catch (GeneralSecurityException | IOException e) {
            LogService.getRoot().log(Level.WARNING, e, () -> "Failed to set up encryption key handle");
            throw new RepositoryException("Encryption cannot be set up", e);
        }

        // determine authentication type
        RemoteRepository.AuthenticationType authType = samlCheckbox.isSelected() ? RemoteRepository.AuthenticationType.SAML
                : RemoteRepository.AuthenticationType.BASIC;
        if (authType == RemoteRepository.AuthenticationType.SAML) {
            // set username from JWT claim
            rmServerConfig.setUsername(jwtClaim.getSub());
        }

        // Check write permissions of the account that is logged in to the hub with the claims found
        // in JWT to decide if the repo is to be opened as read-only or not
        boolean editable = VersionedRepositoryUtils.INSTANCE.isWritePermissionGranted(jwtClaim.getGrp(), repoInfo);
        try {
            Repository repository = VersionedRepositoryFactory.createRepository(rmServerConfig.getAlias(), path, this.getGitUrl(),
                    rmServerConfig, editable, encryptionContext, repoInfo.getUid(), repoInfo.getLfsEnabled(), false);
            if (repository instanceof VersionedRepositoryAdapter) {
                // SAML repositories never store credentials in the Wallet.
                if (rmServerConfig.getAuthenticationType() != RemoteRepository.AuthenticationType.SAML) {
                    // register the credentials if "remember me" has been selected
                    if (rememberPasswordCheckbox.isSelected()) {
                        Wallet.getInstance()
                                .registerCredentials(rmServerConfig.getAlias(),
                                        new UserCredential(rmServerConfig.getBaseUrl().toString(), rmServerConfig.getUsername(),
                                                rmServerConfig.getPassword()));
                    } else {
                        Wallet.getInstance().removeEntry(rmServerConfig.getAlias(), rmServerConfig.getBaseUrl().toString());
                    }
                    Wallet.getInstance().saveCache();
                }

                RepositoryManager.getInstance(null).addRepository(repository);
                VersionedRepositoryUtils.INSTANCE.logUsageStats((VersionedRepositoryAdapter) repository, "created");
                return (VersionedRepositoryAdapter) repository;
            }
            // Reached when the factory returns something other than a VersionedRepositoryAdapter.
            // The catch below still unregisters the keyset.
            throw new RepositoryException("Could not create versioned project, gitURL was null!");
        } catch (RepositoryException e) {
            // unregister key set
            try {
                EncryptionProviderRegistry.INSTANCE.unregisterKeysetForContext(encryptionContext, EncryptionType.SYMMETRIC);
            } catch (IOException ex) {
                LogService.getRoot().log(Level.WARNING, ex, () -> String.format("Failed to remove encryption key handle for context %s", encryptionContext));
            }
            throw e;
        }
    }

    private String getGitUrl() {
        // The whole URL is lowercased, including the repository path, so ".GIT" passes the suffix
        // check. Locale.ENGLISH keeps the case mapping the same in every default locale.
        return StringUtils.trimToEmpty(gitUrlField.getText()).toLowerCase(Locale.ENGLISH);
    }

    /**
     * @return the URL of the hub that corresponds to the currently entered Git URL.
     */
    private String getBaseUrl() {
        String gitUrl = getGitUrl();
        int apiStartIndex = gitUrl.indexOf(EXECUTIONS_GIT_PATH);
        if (apiStartIndex > 0) {
            return gitUrl.substring(0, apiStartIndex);
        } else {
            // not matching String so we don't mistake other strings for start of the path this method checks
            return "";
        }
    }

    /**
     * @return the name of the Git repository in the currently set version control server.
     */
    private String getGitRepoName() {
        return VersionedRepositoryUtils.INSTANCE.getGitRepoName(getGitUrl(), true);
    }

    private String getAlias() {
        return StringUtils.trimToEmpty(aliasField.getText());
    }

    private String getPath() {
        return StringUtils.trimToEmpty(pathField.getText());
    }

    private String getUsername() {
        return StringUtils.trimToEmpty(usernameField.getText());
    }

    private void urlUpdated() {
        this.urlUpdated(true);
    }

    /**
     * Manages UI behaviour when the URL has changed by checking for errors and optionally updating the alias field
     * automatically.
     *
     * @param doBackgroundCheck
     * 		if {@code true}, checks the auth method offered by the Hub of the current URL in the background.
     *        Otherwise, no action for that is performed
     */
    private void urlUpdated(boolean doBackgroundCheck) {
        // Raised while the URL is parsed and always lowered in finally. This way the
        // simpleSettingsCheck calls triggered by the alias update further down are not blocked.
        isChecking.set(true);
        String gitUrl = this.getGitUrl();
        try {
            new URL(gitUrl);
        } catch (MalformedURLException e) {
            // report invalid url error
            failCheckError("gui.dialog.new_project_dialog.error.invalid_git_url");
        } finally {
            // make sure the other methods are re-enabled at all times.
            isChecking.set(false);
        }

        // clear async auth errors no matter what happens here
        clearAsyncAuthError();

        if (doBackgroundCheck) {
            // set new auth error in background
            checkAuthMethodInBackground();
        }

        // do not automatically change alias while in edit mode, would otherwise trigger by merely opening the dialog
        if (!isInEditMode) {
            // check last path element.
            String substring = gitUrl.substring(gitUrl.lastIndexOf('/') + 1);
            // trim .git.
            if (substring.endsWith(GIT_PATH_SUFFIX)) {
                substring = substring.substring(0, substring.length() - GIT_PATH_SUFFIX.length());
            }

            // Setting the alias fires aliasUpdated through the document listener. That updates the
            // default path and runs a simple settings check.
            aliasField.setText(substring);
        }
    }

    /**
     * Removes the current asynchronous auth error.
     */
    private void clearAsyncAuthError() {
        // remove custom errors that can be set on async thread
        asyncErrors.removeIf(t -> WARNING_NO_SSO.equals(t.getFirst()) || WARNING_NO_BASIC_AUTH.equals(t.getFirst()));
    }

    /**
     * Starts the async auth method check in the background.
     */
    private void checkAuthMethodInBackground() {
        // Cancelling makes the old thread's abort supplier return true. A superseded check then
        // stores no warning after it has fetched its client.
        if (currentCheckThread != null) {
            // cancel existing thread
            currentCheckThread.cancel();
        }
        clearAsyncAuthError();
        currentCheckThread = new CheckAuthThread();
        currentCheckThread.start();
    }

    /**
     * Checks the auth method the Hub at {@link #getBaseUrl()} offers.
     *
     * @param setSSO
     * 		whether the SSO checkbox should be toggled to match the auth method the Hub offers
     * @param abort
     *        optional boolean supplier that can abort and cancel the procedure. Should return {@code true} if the
     *        process should be canceled and {@code false} if it can be continued. May be {@code null}
     */
    private void checkAuthMethod(boolean setSSO, BooleanSupplier abort) {
        try {
            // A throwaway BASIC configuration with an empty username and password, used only to
            // query what the Hub offers. An empty base URL throws MalformedURLException, which is
            // ignored below.
            SolreVexServerConfiguration config = new SolreVexServerConfiguration(new URL(getBaseUrl()), getAlias(), "", new char[0],
                    RemoteRepository.AuthenticationType.BASIC);
            BaseServerClient client = RMServerClientProvider.INSTANCE.getClient(config, ServerClient.loadInstanceData(config, false, false));
            if (abort == null || !abort.getAsBoolean()) {
                // only set error if not yet aborted.
                checkAuthMethod(client, setSSO, true);
            }
        } catch (Exception ignored) {
            // this is just for setting the state of the SSO checkbox, no error handling needed
        }
    }

    /**
     * Checks the authentication method that is offered by the given client and adapts the UI accordingly. A mismatch
     * error is stored and, unless another check is running, shown via an EDT call.
     *
     * @param client
     *        the client to check the authentication for
     * @param setSSO
     *        whether the SSO checkbox should be set to whatever the client prefers
     * @param isWarning
     *        whether a potential error should be displayed in a warning style
     * @return {@code false} if a mismatch of the selected authentication method was found and is being displayed,
     *        {@code true} otherwise
     * @see #failCheck(String, boolean, Object...)
     */
    private boolean checkAuthMethod(BaseServerClient client, boolean setSSO, boolean isWarning) {
        clearAsyncAuthError();

        // no client means the host cannot be found in general, there are other checks for that
        if (client != null && client.canDifferentiateAuthentication()) {
            boolean ssoSelected = samlCheckbox.isSelected();
            if (ssoSelected != client.supportsSSOAuthentication()) {
                if (!setSSO) {
                    String errorKey;
                    if (ssoSelected) {
                        errorKey = WARNING_NO_SSO;
                    } else {
                        errorKey = WARNING_NO_BASIC_AUTH;
                    }
                    // store check errors, so they can configure the correct warning error
                    asyncErrors.add(new Triple<>(errorKey, true, new Object[0]));

                    // cancel check if other checks currently running
                    if (isWarning && isChecking.get()) {
                        // While another check holds isChecking, a background mismatch warning is
                        // only stored in asyncErrors and true is returned, so the caller goes on.
                        // The next non-forced simpleSettingsCheck shows the stored warning.
                        return true;
                    }

                    // show warning about misalignment of selected authentication and needed login method
                    SwingTools.invokeLater(() -> failCheck(errorKey, isWarning));
                    return false;
                } else {
                    // doClick is used instead of setSelected because only doClick fires the action
                    // listener. That listener toggles the basic-auth fields, starts a new
                    // background auth check and runs a simple check.
                    samlCheckbox.doClick();
                }
            }
        }
        return true;
    }

    private void aliasUpdated() {
        if (standardLocation.isSelected() && !isInEditMode) {
            // The default folder is the repository folder followed by Projects/<alias>. This only
            // applies to new repositories.
            pathField.setText(FilesystemRepositoriesTools.getDefaultRepositoryFolder(new String[]{PROJECTS, getAlias()}).toString());
        }
        this.simpleSettingsCheck(false);
    }

    private void enableFileField() {
        // In edit mode the path is never editable. With the standard location selected, the path
        // is set from the alias.
        boolean enabled = !standardLocation.isSelected() && !isInEditMode;
        this.pathField.setEditable(enabled);
        this.chooseFileButton.setEnabled(enabled);
        this.simpleSettingsCheck(false);
    }

    /**
     * Does a simple check of the settings. If a check is already running, this call does nothing. If {@code force} is
     * {@code false}, only the local settings and stored async errors are checked; otherwise the remote connection to
     * the Hub is checked as well. The "Check Connection Settings" button uses {@code force = true} in a background
     * thread.
     *
     * @param force
     * 		whether the remote check should be performed
     */
    final void simpleSettingsCheck(boolean force) {
        // allow only a single check at a time
        if (!isChecking.compareAndSet(false, true)) {
            return;
        }

        // Cleared first so the success icon never stays from an earlier check.
        isSuccess.set(false);

        // checks are running, so errors can be reset
        resetErrorLabel();

        Pair<String, Object[]> error = checkSettings();
        if (error != null) {
            // errors of the local settings are displayed right away
            failCheckError("gui.dialog.new_project_dialog.error." + error.getFirst(), error.getSecond());
            return;
        } else if (!force && !asyncErrors.isEmpty()) {
            // show the first stored async error
            Triple<String, Boolean, Object[]> asyncError = asyncErrors.get(0);
            // In this branch force is false, so the stored Boolean alone decides the warning
            // style. Only the first stored error is shown; the rest stay in the list until
            // cleared.
            failCheck(asyncError.getFirst(), !force && asyncError.getSecond(), asyncError.getThird());
            return;
        } else if (!force) {
            // no remote check requested, local settings are fine
            isChecking.set(false);
            // isChecking is already false here, so the label shows the unknown icon, not success.
            // Only the forced remote check sets success.
            resetErrorLabel();
            return;
        }

        try {
            if (!checkServerConnectivity()) {
                // if this check fails, the error is already set correctly
                return;
            }
            // If we got this far the server is good.
            isSuccess.set(true);
            isChecking.set(false);
            resetErrorLabel();
            if (finishButton != null) {
                finishButton.setEnabled(true);
            }
        } catch (RepositoryException | IOException e) {
            failCheckError("gui.dialog.new_project_dialog.error.other", e.getMessage());
        } catch (NotYetSupportedServiceException e) {
            failCheckError("gui.dialog.new_project_dialog.error.git_repo_server_too_old");
        }
    }

    /**
     * Checks whether the SolreVex server configuration that is assembled by this panel is OK and whether the hub
     * accepts authentication requests with this configuration. If not ok, a fitting error message is directly set and
     * {@code false} is returned.
     *
     * @return {@code true} if and only if the Hub connection with the assembled configuration succeeded
     * @throws RepositoryException
     * 		if the configuration cannot be created
     * @throws IOException
     * 		if the connection fails unexpectedly
     */
    private boolean checkServerConnectivity() throws RepositoryException, IOException {
        SolreVexServerConfiguration config = createSolreVexServerConfig();
        // clear stored token when using remote checks. Otherwise, previous tokens might interfere with the performed
        // checks and no 401 error would occur.
        TokenStore.INSTANCE.disconnect(config.getBaseUrl(), false);
        BaseServerClient client = RMServerClientProvider.INSTANCE.getClient(config);

        // check ability to connect and authentication at the same time
        InstanceData instanceData = client.getInstanceData();
        if (instanceData == null) {
            failCheckError("gui.dialog.new_project_dialog.error.git_repo_server_currently_not_reachable");
            return false;
        }
        // Every response code other than 200 is reported as unauthorized, not only 401.
        if (instanceData.getResponseCode() != 200) {
            failCheckError("gui.dialog.new_project_dialog.error.git_repo_server_unauthorized");
            return false;
        }

        // show error about wrong auth method selected
        if (!checkAuthMethod(client, false, false)) {
            return false;
        }

        // check that the server is fully initialized.
        if (!instanceData.isFullyInitialized()) {
            failCheckError("gui.dialog.new_project_dialog.error.git_repo_server_not_initialized");
            return false;
        }

        // check that the version matches.
        VersionNumber serverVersion = client.getServerVersion();
        // Hubs older than 9.7.0 are rejected. An unknown (null) version is treated the same way.
        if (serverVersion != null && serverVersion.isAtLeast(9, 7, 0)) {
            String gitRepoName = getGitRepoName();
            // check that the repo exists in the version control server at all
            if (client.getVersionedRepository(gitRepoName) == null) {
                failCheckError("gui.dialog.new_project_dialog.error.git_repo_not_exists", gitRepoName);
                return false;
            }
            return true;
        } else {
            failCheckError("gui.dialog.new_project_dialog.error.git_repo_server_too_old");
            return false;
        }
    }

    /**
     * Checks all inputs for format requirements and returns the first error found.
     *
     * @return the first error found as its key (concatenated with {@code gui.dialog.new_project_dialog.error.}) to find
     *        the human-readable error message and the optional parameter to convert into the full message; {@code null}
     *        if no error found so far
     */
    private Pair<String, Object[]> checkSettings() {
        // The checks run in order and only the first failure is returned. Local field checks come
        // before the path checks, and the Git URL checks come last.
        if (this.getAlias().isEmpty()) {
            return new Pair<>("alias_cannot_be_empty", new Object[0]);
        }
        if (!RepositoryLocation.isNameValid(this.getAlias())) {
            return new Pair<>("alias_invalid", new Object[]{RepositoryLocation.getIllegalCharacterInName(this.getAlias())});
        }
        boolean useSAML = samlCheckbox.isSelected();
        if (!useSAML && getUsername().isEmpty()) {
            return new Pair<>("username_cannot_be_empty", new Object[0]);
        }
        if (!useSAML && passwordField.getPassword().length == 0) {
            return new Pair<>("password_cannot_be_empty", new Object[0]);
        }
        if (getPath().isEmpty()) {
            return new Pair<>("folder_cannot_be_empty", new Object[0]);
        }
        Path path = Paths.get(getPath());
        if (Files.exists(path)) {
            // path given with existing folder
            if (!Files.isDirectory(path)) {
                return new Pair<>("root_is_not_a_directory", new Object[0]);
            } else if (!Files.isWritable(path)) {
                return new Pair<>("root_is_not_writable", new Object[0]);
            }
        }
        // check ability to create folder recursively
        // this needs a writable existing ancestor folder
        while (!Files.exists(path)) {
            path = path.getParent();
            // A relative or rootless path whose ancestors do not exist runs out of parents and
            // ends here.
            if (path == null) {
                // no existing ancestor folder found
                return new Pair<>("cannot_determine_root", new Object[0]);
            }
        }
        if (!Files.isWritable(path)) {
            return new Pair<>("cannot_create_root_folder", new Object[0]);
        }
        if (!getGitUrl().endsWith(GIT_PATH_SUFFIX)) {
            return new Pair<>("invalid_git_url", new Object[0]);
        }
        // Empty when the Git path segment is missing or sits right after the scheme, as computed
        // by getBaseUrl.
        if (getBaseUrl().isEmpty()) {
            return new Pair<>("wrong_git_url_base_empty", new Object[0]);
        }

        return null;
    }

    /**
     * Passes the call to {@link #failCheck(String, boolean, Object...)} without the {@code isWarning} parameter.
     * The argument is set to {@code false}.
     */
    private void failCheckError(String errorKey, Object... arguments) {
        failCheck(errorKey, false, arguments);
    }

    /**
     * Sets the given error {@code errorKey} to be displayed by the {@link #errorLabel}. Disables the {@link #finishButton}.
     *
     * @param errorKey
     *        the i18n key of the human-readable error message
     * @param isWarning
     *        whether the error is a "warning" and should be displayed in a black style
     * @param arguments
     *        optional arguments to be placed into the error message
     */
    private void failCheck(String errorKey, boolean isWarning, Object... arguments) {
        // do not overwrite already existing error label with a warning
        if (isWarning && !errorLabel.getPlaintext().isEmpty()) {
            return;
        }

        // disable check
        isSuccess.set(false);
        // Lowering isChecking here is what frees the single-check guard on every failing path of
        // simpleSettingsCheck.
        isChecking.set(false);

        updateErrorLabel(I18N.getGUIMessage(errorKey, arguments), isWarning);

        if (finishButton != null) {
            finishButton.setEnabled(false);
        }
    }

    /**
     * Clears the text of the {@link #errorLabel}.
     */
    private void resetErrorLabel() {
        // Empty text shows loading while a check runs, success after a passed remote check, and
        // the unknown icon otherwise.
        updateErrorLabel("", false);
    }

    /**
     * Updates the error label by using the given {@code text}.
     *
     * @param text
     *        the new error to display. Should be a human-readable error message if {@code isWarning} is {@code false}.
     *        An empty message ({@code null} or an all whitespace String) is used to display either nothing or a
     *        loading icon if {@link #isChecking} is {@code true}
     * @param isWarning
     *        whether the error is a "warning" and should be displayed in a black style
     */
    private void updateErrorLabel(String text, boolean isWarning) {
        // did not find a specific error yet
        boolean emptyMsg = StringUtils.stripToNull(text) == null;

        ImageIcon icon = UNKNOWN_ICON;
        // The icon is chosen in this order: empty text while checking shows loading, a passed
        // remote check shows success, and non-empty text after checking shows warning or error.
        // Anything else shows the unknown icon, for example the reset after a local-only check.
        if (emptyMsg && isChecking.get()) {
            icon = LOADING_ICON;
        } else if (isSuccess.get()) {
            icon = SUCCESS_ICON;
        } else if (!emptyMsg && !isChecking.get()) {
            icon = isWarning ? WARNING_ICON : ERROR_ICON;
        }

        this.errorLabel.setIcon(icon);
        // Warnings are drawn in black and errors in red. This overrides the red set in the
        // constructor.
        this.errorLabel.setForeground(isWarning ? Color.black : Color.red);
        this.errorLabel.setText(text);
    }

    private SolreVexServerConfiguration createSolreVexServerConfig() throws RepositoryException {
        String alias = this.getAlias();
        String baseUrl = getBaseUrl();
        String username = this.getUsername();
        char[] password = passwordField.getPassword();

        try {
            RemoteRepository.AuthenticationType authType = samlCheckbox.isSelected() ? RemoteRepository.AuthenticationType.SAML
                    : RemoteRepository.AuthenticationType.BASIC;
            if (authType == RemoteRepository.AuthenticationType.SAML) {
                // With SAML, the entered credentials are never sent. The username is filled in
                // later from the JWT subject.
                username = "";
                password = new char[0];
            }
            // An empty base URL ends up here as MalformedURLException and is rethrown as
            // RepositoryException.
            return new SolreVexServerConfiguration(new URL(baseUrl), alias, username, password, authType);
        } catch (MalformedURLException e) {
            throw new RepositoryException("AI Hub url was malformed: " + e.getMessage(), e);
        }
    }
}
