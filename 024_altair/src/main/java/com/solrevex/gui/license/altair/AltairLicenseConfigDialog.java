package com.solrevex.gui.license.altair;

import com.solrevex.altair.license.AltairLicenseConstants;
import com.solrevex.altair.license.AltairLicenseTools;
import com.solrevex.altair.license.AltairOneLoginMethod;
import com.solrevex.altair.license.AltairUserLicenseConfig;
import com.solrevex.altair.license.UserConfig;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkRemoteButton;
import com.solrevex.gui.tools.components.TransparentGlassPanePanel;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.SystemInfoUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * This class is responsible for configuring the Altair license. It offers a tabbed pane where the
 * different license options can be selected. Every type of license has its own tab, but the general
 * tab is a little bit different in a sense that it has no configuration itself, it is only used to
 * switch between the different types of licenses.
 */
class AltairLicenseConfigDialog {

    /**
     * These must match the insertion order in createTabbedPane; they are also used to enable tabs
     * and to check restored selections.
     */
    private static final int GENERAL_TAB_INDEX = 0;
    private static final int MANAGED_TAB_INDEX = 1;
    private static final int ON_PREM_TAB_INDEX = 2;

    /**
     * Not final, because a failed connect can swap in the reloaded configuration. The dialog edits
     * the caller's object in place until then.
     */
    private AltairUserLicenseConfig settings;
    private final GridBagConstraints xFirst;
    private final GridBagConstraints xFiller;
    private final GridBagConstraints xLast;
    private final GridBagConstraints yFiller;
    private final Border tabBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private final ImageIcon loadingIcon = SwingTools.createIcon("16/loading.gif");


    /**
     * Creates an instance with the given {@link AltairUserLicenseConfig} object.
     *
     * @param settings
     *         the current user settings object
     */
    AltairLicenseConfigDialog(AltairUserLicenseConfig settings) {
        this.settings = settings;

        // general constraints for first column
        xFirst = new GridBagConstraints();
        xFirst.fill = GridBagConstraints.HORIZONTAL;
        xFirst.insets = new Insets(0, 0, 10, 0);
        xFirst.weightx = 0.0;

        // ... for filler second column
        xFiller = (GridBagConstraints) xFirst.clone();
        xFiller.weightx = 1.0;
        xFiller.insets.left = 10;
        xFiller.gridwidth = GridBagConstraints.REMAINDER;

        // ... for trailing column
        xLast = (GridBagConstraints) xFirst.clone();
        xLast.gridwidth = GridBagConstraints.REMAINDER;

        // ... for second vertical filler
        yFiller = (GridBagConstraints) xFiller.clone();
        yFiller.insets.bottom = 0;
        yFiller.weighty = 1.0;
    }

    /**
     * Shows the dialog and the current configuration. The dialog is synchronous which means
     * the dialog will only be closed if the user dismissed the dialog or successfully applied the
     * configuration with the connect button. Returns {@code true} only if a changed configuration
     * was applied.
     *
     * @param owner
     *         the main window, can be {@code null}
     */
    boolean showAndWait(Window owner) {
        return showAndWait(owner, "altair_license_config.connect");
    }

    /**
     * Shows the dialog and the current configuration. The dialog is synchronous which means
     * the dialog will only be closed if the user dismissed the dialog or successfully applied the
     * configuration with the connect button. Returns {@code true} only if a changed configuration
     * was applied.
     *
     * @param owner
     *         the main window, can be {@code null}
     * @param i18nSaveAction
    *         key for the action to be registered on the connect button
     */
    boolean showAndWait(Window owner, String i18nSaveAction) {
        // A null owner falls back to the application frame, which also centres the dialog.
        Window ownerWindow = owner == null ? ApplicationFrame.getApplicationFrame() : owner;
        AtomicBoolean saved = new AtomicBoolean(false);
        String title = I18N.getGUIMessage("gui.dialog.altair_license_config.title");
        JDialog dialog = new JDialog(ownerWindow, title);
        dialog.setIconImage(SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.dialog.select_license.dialog_icon")).getImage());
        dialog.setMinimumSize(new Dimension(600, 400));
        dialog.setModal(true);
        dialog.setLocationRelativeTo(ownerWindow);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        // The layer's glass pane shows the loading overlay over the content while a connection
        // test runs.
        JLayer<JPanel> layer = new JLayer<>(contentPanel);
        JPanel testingGlassPane = new TransparentGlassPanePanel(loadingIcon,
                I18N.getGUILabel("altair_license_config.connection.test.label"),
                dialog.getBackground(), 0.9f);
        layer.setGlassPane(testingGlassPane);

        JPanel tabbedPaneWrapper = new JPanel(new BorderLayout());
        tabbedPaneWrapper.add(createTabbedPane(dialog, guessPreselectedTabIndex(settings)), BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(15, 10, 5, 10);
        contentPanel.add(tabbedPaneWrapper, gbc);

        // status text
        gbc.weightx = 0.0;
        gbc.insets.top = 0;
        JLabel errorLabel = new JLabel("<html></html>", SwingConstants.RIGHT);
        errorLabel.setForeground(Color.RED);
        gbc.anchor = GridBagConstraints.FIRST_LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 1;
        contentPanel.add(errorLabel, gbc);
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        // Any edit clears the previous error message.
        settings.addChangeListener(() -> errorLabel.setText(""));

        JButton connect = new JButton(new ResourceAction(i18nSaveAction) {

            @Override
            protected void loggedActionPerformed(ActionEvent e) {
                // The test runs on a copy, so the background thread applies a fixed snapshot while
                // the user can keep editing the fields, which stay bound to settings.
                AltairUserLicenseConfig testedSettings = settings.createCopy();
                // applyConfig returns null for success and an error text otherwise. This consumer
                // is called from the worker thread, so it hands the result back to the event
                // dispatch thread.
                Consumer<String> setResponse = response -> SwingUtilities
                        .invokeLater(() -> {
                            if (response == null) {
                                // Only a snapshot that differed from the stored configuration
                                // makes showAndWait return true; reconnecting with unchanged
                                // values returns false even though it succeeded.
                                saved.set(testedSettings.hasChanged());
                                dialog.dispose();
                                SwingTools.showMessageDialog(ownerWindow, "altair_license_success");
                            } else {
                                try {
                                    // After a failed attempt the stored configuration is read
                                    // again, because applying may already have changed things that
                                    // the edit copy cannot restore.
                                    AltairUserLicenseConfig newSettings = AltairLicenseTools.readLicenseConfig();
                                    // When the stored state differs irreversibly, the tabs are
                                    // rebuilt from it so the dialog no longer shows options such
                                    // as keep or delete token that no longer match.
                                    if (hasIrreversibleChanged(testedSettings, newSettings)) {

                                        Predicate<Integer> validTabIndex = i -> i == GENERAL_TAB_INDEX
                                                || i == MANAGED_TAB_INDEX || i == ON_PREM_TAB_INDEX;
                                        BinaryOperator<Integer> toLastEntry = (first, second) -> second;

                                        // Keeps the tab the user was on; if no valid selection is
                                        // found, the tab is guessed from the reloaded settings.
                                        int selectedIndex = Arrays.stream(tabbedPaneWrapper.getComponents())
                                                .filter(JTabbedPane.class::isInstance)
                                                .map(JTabbedPane.class::cast)
                                                .map(JTabbedPane::getSelectedIndex)
                                                .filter(validTabIndex)
                                                .reduce(toLastEntry)
                                                .orElse(guessPreselectedTabIndex(newSettings));
                                        // From here on, the fields write into the reloaded object;
                                        // components created earlier stay attached to the previous
                                        // one.
                                        settings = newSettings;
                                        tabbedPaneWrapper.removeAll();
                                        tabbedPaneWrapper.add(createTabbedPane(dialog, selectedIndex), BorderLayout.CENTER);
                                        // The reloaded settings need the same listener as in the
                                        // initial setup, or edits would no longer clear the error
                                        // text.
                                        settings.addChangeListener(() -> errorLabel.setText(""));
                                        contentPanel.revalidate();
                                        contentPanel.repaint();
                                    }
                                    // Queued behind the proxy preselection that the rebuilt tabs
                                    // schedule, so the error is set after any settings change that
                                    // selection triggers and stays visible.
                                    SwingUtilities.invokeLater(() -> errorLabel.setText(response));
                                } finally {
                                    // In finally, so the overlay disappears and the button works
                                    // again even when reading the stored configuration throws.
                                    testingGlassPane.setVisible(false);
                                    setEnabled(true);
                                }
                            }
                        });

                // Blocks a second click and covers the content until the callback re-enables it.
                // On success the dialog is disposed, so nothing is re-enabled.
                setEnabled(false);
                testingGlassPane.setVisible(true);
                testConnection(testedSettings, setResponse);
            }
        });

        gbc.insets.bottom = 10;

        gbc.gridwidth = 1;
        LinkRemoteButton helpButton = new LinkRemoteButton(
                new ResourceAction("license.altair_license_documentation") {

                    @Override
                    protected void loggedActionPerformed(ActionEvent e) {
                        RMUrlHandler.openInBrowser(
                                I18N.getGUIMessage("gui.action.license.altair_license_documentation.url"));
                    }
                });
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        contentPanel.add(helpButton, gbc);

        gbc.anchor = GridBagConstraints.FIRST_LINE_END;
        contentPanel.add(connect, gbc);

        dialog.setContentPane(layer);
        // The dialog is modal, so this blocks until dispose() or the user closes it; saved is read
        // only after that.
        dialog.setVisible(true);
        return saved.get();
    }

    /**
     * Creates the tabbed pane for the configuration.
     *
     * @param dialog
     *         the dialog
     * @param preferredTabIndex
     *         the index of the tab that should be preselected
     * @return a {@link JTabbedPane} with the tabs
     */
    private JTabbedPane createTabbedPane(JDialog dialog, int preferredTabIndex) {
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        JPanel general = new JPanel(new GridBagLayout());
        JPanel managed = createManagedLicenseTab();
        JPanel onPrem = createOnPremiseTab(dialog);

        tabbedPane.insertTab(I18N.getGUILabel("altair_license_config.general.label"), null, general,
                I18N.getGUILabel("altair_license_config.general.tip"), GENERAL_TAB_INDEX);
        tabbedPane.insertTab(I18N.getGUILabel("altair_license_config.managed.label"), null, managed,
                I18N.getGUILabel("altair_license_config.managed.tip"), MANAGED_TAB_INDEX);
        tabbedPane.insertTab(I18N.getGUILabel("altair_license_config.onprem.label"), null, onPrem,
                I18N.getGUILabel("altair_license_config.onprem.tip"), ON_PREM_TAB_INDEX);
        // Selected before fillGeneralTab disables the other tabs; the guessed index is general
        // whenever they end up disabled.
        tabbedPane.setSelectedIndex(preferredTabIndex);

        fillGeneralTab(general, tabbedPane);
        return tabbedPane;
    }

    /**
     * Tests the connection of the currently configured license.
     *
     * @param testedSettings
     *         the configuration to be tested
     * @param setResponse
     *         Consumer, takes a String with errors (null means success).
     */
    private void testConnection(AltairUserLicenseConfig testedSettings, Consumer<String> setResponse) {
        // save
        ProgressThread saveAndTest = new ProgressThread("save_altair_settings") {

            @Override
            public void run() {
                setResponse.accept(AltairLicenseTools.applyConfig(testedSettings));
            }
        };
        saveAndTest.setIndeterminate(true);
        saveAndTest.start();
    }

    /**
     * Fill the general tab with a settings for choosing the used source for the Altair license.
     *
     * @param general
     *         the general panel
     * @param tabbedPane
     *         the pane with all tabs
     */
    private void fillGeneralTab(JPanel general, JTabbedPane tabbedPane) {
        general.setBorder(tabBorder);
        String systemConfiguration = I18N.getGUILabel("altair_license_config.source.system.label");
        String manualConfiguration = I18N.getGUILabel("altair_license_config.source.manual.label");
        String[] values = new String[]{systemConfiguration, manualConfiguration};
        JComboBox<String> licenseMethod = new JComboBox<>(values);

        // set listener that toggles the enabled state of the other tabs
        Runnable updateTabState = () -> {
            // Reads the setting rather than the combo box, so the initial run below matches the
            // stored value even when no item event fires.
            boolean enabled = settings.useManualLicenseConfiguration().getValue();
            tabbedPane.setEnabledAt(MANAGED_TAB_INDEX, enabled);
            tabbedPane.setEnabledAt(ON_PREM_TAB_INDEX, enabled);
        };
        // JComboBox fires DESELECTED for the old item and then SELECTED for the new one. Both pass
        // through here, and the final value follows the item that was selected last.
        licenseMethod.addItemListener(e -> {
            boolean manualSelected = manualConfiguration.equals(e.getItem());
            settings.useManualLicenseConfiguration().setValue(manualSelected);
            updateTabState.run();
        });
        // Needed because setSelectedItem below fires no event when the stored choice is already
        // the first item.
        updateTabState.run();

        licenseMethod.setSelectedItem(settings.useManualLicenseConfiguration().getValue() ?
                manualConfiguration : systemConfiguration);

        JLabel altairLicenseConfig = createLabelFor(licenseMethod, "altair_license_config.source");
        general.add(altairLicenseConfig, xFirst);
        general.add(licenseMethod, xFiller);
        addFiller(general);
    }

    /**
     * Creates the tab for managed licenses.
     *
     * @return the panel
     */
    private JPanel createManagedLicenseTab() {
        JPanel managed = new JPanel(new GridBagLayout());
        managed.setBorder(tabBorder);
        String keepExisting = I18N.getGUILabel("managed_license.auth.existing.label");
        String loginToAltair = I18N.getGUILabel("managed_license.auth.login.label");
        String useAuthorizationToken = I18N.getGUILabel("managed_license.auth.code.label");
        String deleteToken = I18N.getGUILabel("managed_license.auth.delete.label");

        String[] values;
        // Keep and delete are offered only when a token exists. Without one, login is the default
        // first entry.
        if (settings.hasToken()) {
            values = new String[]{keepExisting, loginToAltair, useAuthorizationToken, deleteToken};
        } else {
            values = new String[]{loginToAltair, useAuthorizationToken};
        }
        JComboBox<String> authMethod = new JComboBox<>(values);
        JLabel authMethodLabel = createLabelFor(authMethod, "managed_license.auth");
        authMethod.addItemListener(e -> {
            if (loginToAltair.equals(e.getItem())) {
                settings.getAltairOneMethod().setValue(AltairOneLoginMethod.LOGIN);
            } else if (useAuthorizationToken.equals(e.getItem())) {
                settings.getAltairOneMethod().setValue(AltairOneLoginMethod.TOKEN);
            } else if (keepExisting.equals(e.getItem())) {
                settings.getAltairOneMethod().setValue(AltairOneLoginMethod.USE_EXISTING);
            } else if (deleteToken.equals(e.getItem())) {
                settings.getAltairOneMethod().setValue(AltairOneLoginMethod.CLEAR_TOKEN);
            }
        });
        managed.add(authMethodLabel, xFirst);
        managed.add(authMethod, xFiller);

        addManagedLoginFields(managed);
        addManagedAuthCodeFields(managed);

        JPanel manualProxyPanel = createManagedManualProxyPanel();
        JComboBox<String> proxyMode = createProxySelector(manualProxyPanel);

        JLabel proxyModeLabel = createLabelFor(proxyMode, "managed_license.proxy.mode");
        managed.add(proxyModeLabel, xFirst);
        managed.add(proxyMode, xFiller);
        managed.add(manualProxyPanel, xLast);
        addFiller(managed);

        return managed;
    }

    /**
     * Creates the proxy selector.
     *
     * @param manualProxyPanel
     *         the panel for entering the manual configuration of the proxy
     * @return the combo box with the proxy methods
     */
    private JComboBox<String> createProxySelector(JPanel manualProxyPanel) {
        // proxy method
        String systemProxy = I18N.getGUILabel("managed_license.proxy.system.label");
        String noProxy = I18N.getGUILabel("managed_license.proxy.direct.label");
        String manualProxy = I18N.getGUILabel("managed_license.proxy.manual.label");
        String[] proxyValues;
        // The system proxy option is offered only on Windows.
        boolean isWindows = SystemInfoUtilities.OperatingSystem.WINDOWS.equals(SystemInfoUtilities.getOperatingSystem());
        if (isWindows) {
            proxyValues = new String[]{systemProxy, noProxy, manualProxy};
        } else {
            proxyValues = new String[]{noProxy, manualProxy};
        }
        JComboBox<String> proxyMode = new JComboBox<>(proxyValues);
        // Set before the listener is added, so this default writes nothing to settings.
        proxyMode.setSelectedItem(manualProxy);
        proxyMode.addItemListener(e -> {

            // The manual fields are shown only while the manual entry is selected.
            manualProxyPanel.setVisible(manualProxy.equals(e.getItem()));
            if (systemProxy.equals(e.getItem())) {
                settings.useNoProxy().setValue(false);
                settings.useWindowsProxyConfiguration().setValue(true);
            } else if (noProxy.equals(e.getItem())) {
                settings.useNoProxy().setValue(true);
                settings.useWindowsProxyConfiguration().setValue(false);
            } else if (manualProxy.equals(e.getItem())) {
                settings.useNoProxy().setValue(false);
                settings.useWindowsProxyConfiguration().setValue(false);
            }
        });

        // prepare the default configuration
        String selectedItem;
        if (settings.useNoProxy().getValue()) {
            selectedItem = noProxy;
        } else if (isWindows && settings.useWindowsProxyConfiguration().getValue()) {
            selectedItem = systemProxy;
        } else {
            selectedItem = manualProxy;
        }

        // Deferred to the event queue. If the stored mode differs from the manual default, the
        // listener hides the manual panel and writes both proxy flags. If it is manual, no event
        // fires and the panel stays visible.
        SwingUtilities.invokeLater(() -> proxyMode.setSelectedItem(selectedItem));
        return proxyMode;
    }

    /**
     * Creates the panel for the manual proxy configuration.
     *
     * @return the manual proxy panel
     */
    private JPanel createManagedManualProxyPanel() {
        JPanel manualProxyPanel = new JPanel(new GridBagLayout());
        JTextField proxyHost = createTextField(settings.getProxyHost());
        // proxy port field (with filter for all non-digits)
        PlainDocument document = new PlainDocument();
        // Matches one non-digit. Inserted or pasted text loses every non-digit, so "80a80" becomes
        // "8080"; no length or range limit is applied.
        Pattern nonDigit = Pattern.compile("\\D");
        document.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                    throws BadLocationException {
                super.insertString(fb, offset, nonDigit.matcher(string).replaceAll(""), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                super.replace(fb, offset, length, nonDigit.matcher(text).replaceAll(""), attrs);
            }
        });
        // The document's filter also applies to the initial text. The config listener is added
        // afterwards, so this first insert does not write back.
        JTextField proxyPort = addListener(new JTextField(document, settings.getProxyPort().getValue(),
                0), settings.getProxyPort());
        JTextField proxyUser = createTextField(settings.getProxyUsername());
        JPasswordField proxyPassword = createPasswordField(settings.getProxyPassword());

        JLabel proxyHostLabel = createLabelFor(proxyHost, "managed_license.proxy.host");
        JLabel proxyPortLabel = createLabelFor(proxyPort, "managed_license.proxy.port");
        JLabel proxyUserLabel = createLabelFor(proxyUser, "managed_license.proxy.username");
        JLabel proxyPasswordLabel = createLabelFor(proxyPassword, "managed_license.proxy.password");

        GridBagConstraints pc = new GridBagConstraints();
        pc.insets.right = 5;
        pc.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints pcr = (GridBagConstraints) pc.clone();
        pcr.insets.right = 10;
        pcr.weightx = 0.5;
        GridBagConstraints pcrEnd = (GridBagConstraints) pcr.clone();
        pcrEnd.insets.right = 0;
        pcrEnd.gridwidth = GridBagConstraints.REMAINDER;
        manualProxyPanel.add(proxyHostLabel, pc);
        manualProxyPanel.add(proxyHost, pcr);
        manualProxyPanel.add(proxyPortLabel, pc);
        manualProxyPanel.add(proxyPort, pcrEnd);

        // GridBagLayout copies constraints on add, so this top inset affects only the second row.
        pcrEnd.insets.top = pcr.insets.top = pc.insets.top = 10;

        manualProxyPanel.add(proxyUserLabel, pc);
        manualProxyPanel.add(proxyUser, pcr);
        manualProxyPanel.add(proxyPasswordLabel, pc);
        manualProxyPanel.add(proxyPassword, pcrEnd);
        return manualProxyPanel;
    }

    /**
     * Adds the login fields to the given panel. Their visibility is toggled depending on
     * {@link AltairUserLicenseConfig#getAltairOneMethod()}. This adds a listener to the current
     * configuration and therefore has to be called within the setup of this class.
     *
     * @param loginPanel
     *         the panel where the components are added to
     */
    private void addManagedLoginFields(JPanel loginPanel) {
        JTextField email = createTextField(settings.getAltairOneEmail());
        JLabel emailLabel = new JLabel(I18N.getGUILabel("managed_license.login.email.label"));
        emailLabel.setLabelFor(email);
        JPasswordField password = createPasswordField(settings.getAltairOnePassword());
        JLabel passwordLabel = new JLabel(I18N.getGUILabel("managed_license.login.password.label"));
        passwordLabel.setLabelFor(password);

        loginPanel.add(emailLabel, xFirst);
        loginPanel.add(email, xFiller);
        loginPanel.add(passwordLabel, xFirst);
        loginPanel.add(password, xFiller);

        Runnable toggleVisibility = () -> {
            boolean visible = AltairOneLoginMethod.LOGIN.equals(settings.getAltairOneMethod().getValue());
            emailLabel.setVisible(visible);
            email.setVisible(visible);
            passwordLabel.setVisible(visible);
            password.setVisible(visible);
        };
        settings.getAltairOneMethod().addValueChangeListener((o, n) -> toggleVisibility.run());
        toggleVisibility.run();
    }

    /**
     * Adds the authentication code fields to the given panel. Their visibility is toggled
     * depending on {@link AltairUserLicenseConfig#getAltairOneMethod()}. This adds a listener to the
     * current configuration and therefore has to be called within the setup of this class.
     *
     * @param tokenPanel
     *         the panel where the components are added to
     */
    private void addManagedAuthCodeFields(JPanel tokenPanel) {
        JTextField authCode = createTextField(settings.getAuthCode());
        JLabel authCodeLabel = createLabelFor(authCode, "managed_license.code.input");
        tokenPanel.add(authCodeLabel, xFirst);
        tokenPanel.add(authCode, xFiller);

        Runnable toggleVisibility = () -> {
            boolean visible = AltairOneLoginMethod.TOKEN.equals(settings.getAltairOneMethod().getValue());
            authCodeLabel.setVisible(visible);
            authCode.setVisible(visible);
        };
        settings.getAltairOneMethod().addValueChangeListener((o, n) -> toggleVisibility.run());
        toggleVisibility.run();
    }

    /**
     * Creates the tab for the on-premise licenses.
     *
     * @param dialog referenced dialog, for file selector
     * @return the configured panel
     */
    private JPanel createOnPremiseTab(JDialog dialog) {
        JPanel onPrem = new JPanel(new GridBagLayout());
        onPrem.setBorder(tabBorder);
        JTextField licenseServer = createTextField(settings.getLicenseServer());
        JLabel licenseServerLabel = createLabelFor(licenseServer, "onprem.server");
        JTextField licenseFile = createTextField(settings.getLicenseFile());
        JLabel licenseFileLabel = createLabelFor(licenseFile, "onprem.file");
        JButton chooseFile = new JButton(new ResourceAction("onprem.file.chooser") {

            @Override
            protected void loggedActionPerformed(ActionEvent e) {
                File oldFile = null;
                try {
                    // use first
                    Path path = Paths.get(licenseFile.getText().split(String.valueOf(AltairLicenseConstants.LICENSE_SEPARATOR_CHAR))[0]);
                    if (Files.exists(path)) {
                        oldFile = path.toFile();
                    }
                } catch (Exception e1) {
                    // ignore
                }
                String[] extensions = {
                        I18N.getGUILabel("onprem.file.type.lic.ext"),
                        I18N.getGUILabel("onprem.file.type.dat.ext")};
                String[] label = {I18N.getGUILabel("onprem.file.type.lic.label"),
                        I18N.getGUILabel("onprem.file.type.dat.label")};
                File file = SwingTools.chooseFile(dialog, oldFile, true, false, extensions, label, true);
                if (file != null) {
                    // The chosen file replaces the whole field, including any further entries.
                    licenseFile.setText(file.toPath().toAbsolutePath().toString());
                }
            }
        });
        // Pressing Enter in the file field opens the chooser as well.
        licenseFile.setAction(chooseFile.getAction());

        onPrem.add(licenseServerLabel, xFirst);
        onPrem.add(licenseServer, xFiller);
        onPrem.add(licenseFileLabel, xFirst);
        // Width 1 leaves the rest of the row for the chooser button.
        GridBagConstraints middle = (GridBagConstraints) xFiller.clone();
        middle.insets.left = 10;
        middle.insets.right = 5;
        middle.gridwidth = 1;
        onPrem.add(licenseFile, middle);
        onPrem.add(chooseFile, xLast);
        addFiller(onPrem);
        return onPrem;
    }

    /**
     * Creates a {@link JTextField} with {@link UserConfig}. This also adds a change listener that
     * updates the {@link UserConfig} object.
     *
     * @param config
     *         the config object related to the text field
     * @return the created text field
     */
    private JTextField createTextField(UserConfig<String> config) {
        return addListener(new JTextField(config.getValue()), config);
    }

    /**
     * Adds a {@link UserConfig} listener to the text field.
     *
     * @param textField
     *         the text field the listener is applied to
     * @param config
     *         the config object related to the text field
     * @return the textField
     */
    private JTextField addListener(JTextField textField, UserConfig<String> config) {
        // Every document change writes the full current text to the config, so it always matches
        // the field.
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent ignore) {
                config.setValue(textField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent ignore) {
                config.setValue(textField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent ignore) {
                config.setValue(textField.getText());
            }
        });
        textField.setColumns(20);
        return textField;
    }

    /**
     * Creates a {@link JPasswordField} with {@link UserConfig}. This also adds a change listener
     * that updates the {@link UserConfig} object.
     *
     * @param config
     *         the config object related to the password string field
     * @return the created password text field
     */
    private JPasswordField createPasswordField(UserConfig<char[]> config) {
        // use String here as the password is converted to a string anyway.
        JPasswordField textField = new JPasswordField(new String(config.getValue()));
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent ignore) {
                // getPassword returns a new array on each call, so the config receives a fresh
                // array per edit.
                config.setValue(textField.getPassword());
            }

            @Override
            public void insertUpdate(DocumentEvent ignore) {
                config.setValue(textField.getPassword());
            }

            @Override
            public void removeUpdate(DocumentEvent ignore) {
                config.setValue(textField.getPassword());
            }
        });
        textField.setColumns(20);
        return textField;
    }

    /**
     * Creates a {@link JLabel} with a corresponding entry in the GUI resource bundle.
     *
     * <ul> <li>name: gui.label.<b>[key]</b>.label</li> <li>tip 'tooltip' (optional):
     * gui.label.<b>[key]</b>.tip</li> <li>prompt 'empty text field hint' (optional):
     * gui.label.<b>[key]</b>.prompt</li> </ul>
     *
     * @param component
     *         the component the label is set for
     * @param i18nKey
     *         the specific key (gui.label.<b>[key]</b>.label)
     */
    private JLabel createLabelFor(JComponent component, String i18nKey) {
        JLabel label = new JLabel(I18N.getGUILabel(i18nKey + ".label"));
        // The tip and prompt keys are optional and looked up without failing; the label key is
        // always expected.
        String tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.label." + i18nKey + ".tip");

        if (tip != null) {
            label.setToolTipText(tip);
            component.setToolTipText(tip);
        }

        label.setLabelFor(component);
        String prompt = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.label." + i18nKey + ".prompt");
        // Prompts apply only to text components; other components ignore the key.
        if (prompt != null && component instanceof JTextComponent) {
            SwingTools.setPrompt(prompt, (JTextComponent) component);
        }
        return label;
    }

    /**
     * Adds a filler, such that the last row takes all remaining space.
     *
     * @param panel
     *         the panel the filler is appended to
     */
    private void addFiller(JPanel panel) {
        // The empty panel takes the spare height, which keeps the real rows at the top of the tab.
        panel.add(new JPanel(), yFiller);
    }

    /**
     * Determines the preselected tab.
     *
     * @param settings
     *         current user settings object
     * @return the index of the preselected tab
     */
    private static int guessPreselectedTabIndex(AltairUserLicenseConfig settings) {
        int preferredTab;
        // Not manual means general. Manual with no token and a server or file set means
        // on-premise. Otherwise managed, so an existing token wins over on-premise values. Both
        // values must be non-null for isBlank.
        if (!settings.useManualLicenseConfiguration().getValue()) {
            preferredTab = GENERAL_TAB_INDEX;
        } else if (!settings.hasToken()
                && (!settings.getLicenseServer().getValue().isBlank()
                || !settings.getLicenseFile().getValue().isBlank())) {
            preferredTab = ON_PREM_TAB_INDEX;
        } else {
            preferredTab = MANAGED_TAB_INDEX;
        }
        return preferredTab;
    }

    /**
     * Determines whether some irreversible changes have been done by the configuration.
     *
     * @param oldSettings
     *         the settings before connecting
     * @param newSettings
     *         the settings after the connection attempt
     * @return true if irreversible changes have been found
     */
    private static boolean hasIrreversibleChanged(AltairUserLicenseConfig oldSettings, AltairUserLicenseConfig newSettings) {
        // True when a token was gained or lost during the attempt, whichever way.
        boolean hasChangedIrreversible = newSettings.hasToken() != oldSettings.hasToken();
        // Also true when the proxy password is now empty in storage, was non-empty before and the
        // user did not edit it, which means applying wiped the stored password.
        hasChangedIrreversible |= newSettings.getProxyPassword().getValue().length == 0
                && !oldSettings.getProxyPassword().hasChanged()
                && oldSettings.getProxyPassword().getValue().length != 0;
        return hasChangedIrreversible;
    }

}
