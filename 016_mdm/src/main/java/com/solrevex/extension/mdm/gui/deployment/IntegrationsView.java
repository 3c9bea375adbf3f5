/*
 * Shows how the current deployment can be called as a web service: the scoring URL, the actuals
 * URL, and a form that sends a test request and shows the reply. Everything starts in
 * setDeployment, which clears the view, shows the wait card and fetches the URLs and the parameter
 * list on a background worker. When that worker finishes, it fills the URL boxes and builds one
 * text field per parameter. The Test button runs performTest, which reads those fields, calls
 * WebServicesHandler on a second worker and puts the request URL and the response into the
 * right-hand panel. That panel has its own wait and content cards, and both workers share the
 * deployment, scoringURL and parameterEditors fields with the Swing event code.
 */
package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.Model.Status;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.services.TestResult;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.modelwizard.results.ModelComparisonPanel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.InfoBox;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel that displays the web-service integration details of one deployment; it is exposed to its
 * container through ViewComponent.getComponent.
 */
class IntegrationsView extends JPanel implements ViewComponent {

    private static final long serialVersionUID = 1087591994084404404L;

    /**
     * Card names for the outer CardLayout: a loading panel while web-service data is fetched, and
     * the real content afterwards.
     */
    private static final String VIEW_WAIT = "wait";
    private static final String VIEW_CONTENT = "content";

    /**
     * Card names for the inner CardLayout of the response area, which swaps between a loading
     * panel and the URL/response text panes while a test runs.
     */
    private static final String VIEW_RESPONSE_WAIT = "response_wait";
    private static final String VIEW_RESPONSE_CONTENT = "response_content";

    /**
     * Inserted into an HTML editor pane, which is why the quotes are written as &quot; entities.
     */
    private static final String INTRO = "You can use the URL below for integrating the predictions of the active " +
            "model into other applications.  You will need to authenticate on the AI Hub.  The query format is the " +
            "URL shown below followed by the any number of query parameters defining the values of the input " +
            "factors, i.e. the format is &quot;URL?factor1=value1&factor2=value2&... &quot;.  You can also test the " +
            "service below to see a full example as well as the response from the server.";

    /**
     * Deployment shown by the view; while it is null, performTest does nothing.
     */
    private Deployment deployment;
    /**
     * Plain scoring URL used by the Copy button. It stays null until a fetch succeeds, because
     * urlBox holds an HTML-wrapped copy that is unsuitable for the clipboard.
     */
    private String scoringURL;
    private JEditorPane urlBox;
    private JTextArea defineActualsUrlBox;
    private CardLayout mainLayout;

    private JPanel parametersPanel;
    private JTextArea testURLTextPane;
    private JTextArea testResponseTextPane;

    private CardLayout responseLayout = new CardLayout();
    private JPanel responsePanel = new JPanel(responseLayout);

    /**
     * Maps each service parameter name to the text field holding its test value. setDeployment
     * clears it, and the fetch worker's done method refills it on the event thread.
     */
    private Map<String, JTextField> parameterEditors = new HashMap<>();

    /**
     * Most recently started fetch worker; done methods compare against it so that only the latest
     * setDeployment call updates the view.
     */
    private MultiSwingWorker<Void, Void> currentFetchWorker;

    IntegrationsView() {
        initGUI();
    }

    /**
     * Builds the whole component tree once; setDeployment and the two workers later change only
     * the text and the cards.
     */
    private void initGUI() {
        mainLayout = new CardLayout();
        setLayout(mainLayout);
        setBackground(Color.WHITE);

        GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
        waitPanel.setTitle("Please wait...");
        add(waitPanel, VIEW_WAIT);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        add(contentPanel, VIEW_CONTENT);
        // The content card is visible from the start so the view shows its placeholders before any
        // deployment is set; setDeployment switches to the wait card.
        mainLayout.show(this, VIEW_CONTENT);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(Color.WHITE);
        contentPanel.add(headerPanel, BorderLayout.NORTH);

        JEditorPane introText = new JEditorPane("text/html", "<html>-</html>");
        introText.setEditable(false);
        ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
        hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
        introText.setEditorKit(hed);
        introText.setContentType("text/html");
        introText.setText("<html>" + INTRO + "</html>");
        introText.setEditable(false);
        introText.setBackground(Color.WHITE);
        introText.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
        headerPanel.add(introText, BorderLayout.NORTH);

        JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        urlPanel.setBackground(Color.WHITE);
        headerPanel.add(urlPanel, BorderLayout.CENTER);

        JLabel urlInfoLabel = new JLabel("Scoring URL:");
        urlInfoLabel.setFont(urlInfoLabel.getFont().deriveFont(Font.BOLD));
        urlPanel.add(urlInfoLabel);
        urlPanel.add(Box.createHorizontalStrut(5));

        urlBox = new JEditorPane("text/html", "<html>-</html>");
        ExtendedHTMLEditorKit hed2 = new ExtendedHTMLEditorKit();
        hed2.setStyleSheet(StylesheetProvider.updateStyleSheet(hed2.getStyleSheet()));
        urlBox.setEditorKit(hed2);
        urlBox.setContentType("text/html");
        urlBox.setEditable(false);
        urlBox.setBackground(InfoBox.DEFAULT_BACKGROUND_COLOR);
        urlBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(InfoBox.DEFAULT_TEXT_COLOR,
                3), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        urlPanel.add(urlBox);
        urlPanel.add(Box.createHorizontalStrut(10));

        JButton urlCopyButton = new JButton("Copy");
        // Copies the raw scoringURL rather than urlBox's text, because the box contains HTML
        // markup.
        urlCopyButton.addActionListener(e -> {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(new StringSelection(scoringURL), null);
        });
        urlPanel.add(urlCopyButton);

        urlPanel.add(Box.createHorizontalStrut(70));

        JLabel defineActualsUrlInfoLabel = new JLabel("Actuals URL:");
        defineActualsUrlInfoLabel.setFont(defineActualsUrlInfoLabel.getFont().deriveFont(Font.BOLD));
        defineActualsUrlInfoLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
        urlPanel.add(defineActualsUrlInfoLabel);
        urlPanel.add(Box.createHorizontalStrut(5));

        defineActualsUrlBox = new JTextArea();
        defineActualsUrlBox.setEditable(false);
        defineActualsUrlBox.setLineWrap(false);
        defineActualsUrlBox.setBackground(Color.WHITE);
        defineActualsUrlBox.setForeground(ChartTools.NEUTRAL2_COLOR);
        urlPanel.add(defineActualsUrlBox);
        urlPanel.add(Box.createHorizontalStrut(5));

        // Two equal columns with a 20 pixel gap: the test form on the left and the response area
        // on the right.
        JPanel testingMainPanel = new JPanel(new GridLayout(1, 2, 20, 0));
        testingMainPanel.setBackground(Color.WHITE);
        testingMainPanel.setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
        contentPanel.add(testingMainPanel, BorderLayout.CENTER);

        JPanel testingPanel = new JPanel(new BorderLayout());
        testingPanel.setBackground(Color.WHITE);

        // Starts empty; the fetch worker adds one label/field row per service parameter, followed
        // by vertical glue.
        parametersPanel = new JPanel(new GridBagLayout());
        parametersPanel.setBackground(Color.WHITE);
        ExtendedJScrollPane parametersPane = new ExtendedJScrollPane(parametersPanel);
        parametersPane.setBackground(Color.WHITE);
        parametersPane.getViewport().setBackground(Color.WHITE);
        parametersPane.setBorder(null);
        testingPanel.add(parametersPane, BorderLayout.CENTER);

        // Local action class that wraps performTest with a button label and a tooltip.
        class TestAction extends AbstractAction {
            private static final long serialVersionUID = -5138668832656949773L;

            TestAction() {
                super("Test Web Service");
                putValue(SHORT_DESCRIPTION, "Sends the value above to the web service and shows the results.");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                performTest();
            }

        }

        WebButton testButton = new WebButton(new TestAction());
        testButton.setHighlighted(false);
        testButton.setShowBorder(true);
        JPanel testButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        testButtonPanel.setBackground(Color.WHITE);
        testButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        testButtonPanel.add(testButton);
        testingPanel.add(testButtonPanel, BorderLayout.SOUTH);

        testingPanel.setBorder(BorderFactory.createTitledBorder("Test"));
        testingMainPanel.add(testingPanel);

        // These are the layout and panel used from here on; performTest and its worker's done
        // method switch cards on these instances.
        responseLayout = new CardLayout();
        responsePanel = new JPanel(responseLayout);
        testingMainPanel.add(responsePanel);

        GeneralLoadingPanel waitResponsePanel = new GeneralLoadingPanel();
        waitResponsePanel.setTitle("Waiting for response...");
        responsePanel.add(waitResponsePanel, VIEW_RESPONSE_WAIT);

        JPanel responseContentPanel = new JPanel(new GridLayout(2, 1, 0, 20));
        responseContentPanel.setBackground(Color.WHITE);
        responsePanel.add(responseContentPanel, VIEW_RESPONSE_CONTENT);
        // The response area starts on its content card so the two placeholder texts are visible
        // before the first test.
        responseLayout.show(responsePanel, VIEW_RESPONSE_CONTENT);

        JPanel testURLPanel = new JPanel(new BorderLayout());
        testURLPanel.setBackground(Color.WHITE);
        testURLPanel.setBorder(BorderFactory.createTitledBorder("Test URL"));
        testURLTextPane = new JTextArea();
        testURLTextPane.setEditable(false);
        testURLTextPane.setBackground(Color.WHITE);
        testURLTextPane.setLineWrap(true);
        testURLTextPane.setWrapStyleWord(false);
        testURLTextPane.setBorder(null);
        testURLTextPane.setText("Perform a test to see the complete URL.");
        ExtendedJScrollPane testURLScrollPane = new ExtendedJScrollPane(testURLTextPane);
        testURLScrollPane.setBorder(null);
        testURLScrollPane.setBackground(Color.WHITE);
        testURLScrollPane.getViewport().setBackground(Color.WHITE);
        testURLPanel.add(testURLScrollPane);
        responseContentPanel.add(testURLPanel);

        JPanel testResponsePanel = new JPanel(new BorderLayout());
        testResponsePanel.setBackground(Color.WHITE);
        testResponsePanel.setBorder(BorderFactory.createTitledBorder("Test Response"));
        testResponseTextPane = new JTextArea();
        testResponseTextPane.setEditable(false);
        testResponseTextPane.setBackground(Color.WHITE);
        testResponseTextPane.setLineWrap(true);
        testResponseTextPane.setWrapStyleWord(false);
        testResponseTextPane.setBorder(null);
        testResponseTextPane.setText("Perform a test to see the response of the web service.");
        ExtendedJScrollPane testResponseScrollPane = new ExtendedJScrollPane(testResponseTextPane);
        testResponseScrollPane.setBorder(null);
        testResponseScrollPane.setBackground(Color.WHITE);
        testResponseScrollPane.getViewport().setBackground(Color.WHITE);
        testResponsePanel.add(testResponseScrollPane);
        responseContentPanel.add(testResponsePanel);
    }

    /**
     * Runs one test call against the deployment's web service with the values typed into the
     * parameter fields. The response panel shows its wait card until the worker's done method
     * switches back.
     */
    private void performTest() {
        if (deployment == null) {
            return;
        }

        responseLayout.show(responsePanel, VIEW_RESPONSE_WAIT);
        // Copies the map so the background loop iterates a snapshot; a setDeployment call during
        // the test clears and refills parameterEditors without disturbing this iteration.
        final Map<String, JTextField> editors = new HashMap<>(parameterEditors);

        // Results are kept in worker fields set by doInBackground and read by done, which updates
        // the text panes.
        MultiSwingWorker<Void, Void> testWorker = new MultiSwingWorker<Void, Void>() {

            private TestResult testResult;
            private Throwable exception;

            @Override
            protected Void doInBackground() {

                Map<String, String> parameterValuesForTest = new HashMap<>();
                for (Entry<String, JTextField> setting : editors.entrySet()) {
                    String settingValue = setting.getValue().getText();
                    // Empty fields are left out of the request entirely, so the service receives
                    // only parameters that have a value.
                    if (settingValue != null && settingValue.length() > 0) {
                        try {
                            // Form-encodes each value as UTF-8, for example "a b&c" becomes
                            // "a+b%26c"; keys are passed through unencoded.
                            String encodedSettingValue = URLEncoder.encode(settingValue, StandardCharsets.UTF_8.toString());
                            parameterValuesForTest.put(setting.getKey(), encodedSettingValue);
                        } catch (UnsupportedEncodingException e) {
                            // A value that cannot be encoded is logged and left out, and the test
                            // still runs with the remaining parameters.
                            LogService.getRoot().log(Level.WARNING, "Cannot encode value '" + settingValue + "': " + e.getMessage());
                        }
                    }
                }

                try {
                    testResult = WebServicesHandler.performWebServiceTest(deployment, parameterValuesForTest);

                    // Log
                    boolean first = true;
                    StringBuilder modelTypes = new StringBuilder();
                    // Builds a "|"-separated list of the model classes of all models that are not
                    // INACTIVE. For example, active models of classes A and B plus one inactive
                    // model give "A|B".
                    for (Model model : deployment.getModels()) {
                        if (Status.INACTIVE.equals(model.getStatus())) {
                            continue;
                        }

                        if (first) {
                            first = false;
                        } else {
                            modelTypes.append("|");
                        }
                        modelTypes.append(model.getModelClass());
                    }

                    UsageStatistics.logModelOpsAction(UsageStatistics.SCORING_WEB_SERVICE_TEST, modelTypes.toString());

                } catch (Throwable e) {
                    exception = e;
                }
                return null;
            }

            @Override
            public void done() {
                // The content card is shown again in every outcome, so the wait panel never stays
                // visible after the worker finishes.
                responseLayout.show(responsePanel, VIEW_RESPONSE_CONTENT);

                // An exception takes priority over a result; if there is neither, a generic
                // failure message is shown.
                if (exception != null) {
                    testURLTextPane.setText("Test failed: " + exception.getMessage());
                    testResponseTextPane.setText("Test failed: " + exception.getMessage());
                } else if (testResult != null) {
                    testURLTextPane.setText(testResult.getUrl());
                    // Uses ModelComparisonPanel's time formatting for the response time; the reply
                    // body follows a blank line.
                    String timeString = ModelComparisonPanel.getTimeString(testResult.getResponseTime(), false);
                    testResponseTextPane.setText("Response Time: " + timeString + Tools.getLineSeparators(2) +
                            "Response:" + Tools.getLineSeparator() + testResult.getResponse());
                } else {
                    testURLTextPane.setText("Test failed: unknown result, see logs for details.");
                    testResponseTextPane.setText("Test failed: unknown result, see logs for details.");
                }
                // Resets the caret so long URLs and responses are shown from their start instead
                // of being scrolled to the end.
                testURLTextPane.setCaretPosition(0);
                testResponseTextPane.setCaretPosition(0);
            }

        };
        testWorker.execute();
    }

    /**
     * Shows the URL bold at 14pt in InfoBox's text color; the string is placed into the HTML as
     * given, so both real URLs and the "Unknown URL" message pass through here.
     */
    private void updateScoringURL(String url) {
        String fontColorHex = ChartTools.toHex(InfoBox.DEFAULT_TEXT_COLOR);
        urlBox.setText("<html><span style=\"font-size: 14pt; color: " + fontColorHex + "\"><b>" + url + "</b></span></html>");
    }

    /**
     * The actuals URL box is a plain text area, so the string is set without any HTML wrapping.
     */
    private void updateDefineActualsURL(String url) {
        defineActualsUrlBox.setText(url);
    }

    @Override
    public void setDeployment(Deployment deployment) {
        this.deployment = deployment;
        mainLayout.show(this, VIEW_WAIT);
        // Clearing scoringURL first means Copy puts no old URL on the clipboard while the fetch is
        // running or after it fails.
        scoringURL = null;
        urlBox.setText("<html>-</html>");
        defineActualsUrlBox.setText("");

        // Both the editor map and the form rows are emptied together so they stay in step; the
        // fetch worker rebuilds both.
        parameterEditors.clear();
        parametersPanel.removeAll();

        testURLTextPane.setText("Perform a test to see the complete URL.");
        testResponseTextPane.setText("Perform a test to see the response of the web service.");

        MultiSwingWorker<Void, Void> fetchURLWorker = new MultiSwingWorker<Void, Void>() {
            private String scoringURLCandidate;
            private String defineActualsURL;
            private Map<String, String> parameters;
            private Throwable exception;

            @Override
            protected Void doInBackground() {
                // Fetches the scoring URL, the actuals URL and the parameter map in that order. If
                // any call throws, the rest are skipped and the exception is kept for done.
                try {
                    scoringURLCandidate = WebServicesHandler.getWebServiceURL(deployment, "score");
                    defineActualsURL = WebServicesHandler.getWebServiceURL(deployment, "define_actuals");
                    parameters = WebServicesHandler.getServiceParameters(deployment);
                } catch (Throwable e) {
                    exception = e;
                    LogService.getRoot().log(Level.WARNING, "Cannot fetch web service information: " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            public void done() {
                // Ignores a worker that a later setDeployment call has superseded. For example, if
                // deployment A is set and then B before A's fetch finishes, A's done sees B's
                // worker in currentFetchWorker and returns without touching the view.
                if (currentFetchWorker != this) {
                    return;
                }
                mainLayout.show(IntegrationsView.this, VIEW_CONTENT);

                // On failure the content card is still shown, but with the placeholder URLs and an
                // empty parameter form after the error dialog.
                if (exception != null) {
                    JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                            "Cannot fetch web service information:\n" + exception.getMessage());
                    return;
                }

                // Assigned before the null check, so a missing scoring URL leaves scoringURL null
                // while the box shows an explanatory message.
                scoringURL = scoringURLCandidate;
                if (scoringURLCandidate == null) {
                    updateScoringURL("Unknown URL for scoring.");
                } else {
                    updateScoringURL(scoringURLCandidate);
                }
                if (defineActualsURL == null) {
                    updateDefineActualsURL("Unknown URL for defining actuals.");
                } else {
                    updateDefineActualsURL(defineActualsURL);
                }

                // One constraints object is reused for every row: cells fill their space
                // horizontally with 6 pixel insets, and rows take no extra height.
                GridBagConstraints c = new GridBagConstraints();
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.FIRST_LINE_START;
                c.insets = new Insets(6, 6, 6, 6);
                c.weighty = 0;
                c.weightx = 1d;

                // Each parameter becomes one row. RELATIVE places the label next-to-last and
                // REMAINDER ends the row with the text field, which is prefilled with the value
                // from the parameter map.
                for (Entry<String, String> macro : parameters.entrySet()) {
                    JLabel macroLabel = new JLabel(macro.getKey());
                    c.gridwidth = GridBagConstraints.RELATIVE;
                    parametersPanel.add(macroLabel, c);

                    JTextField macroValue = new JTextField(macro.getValue());
                    c.gridwidth = GridBagConstraints.REMAINDER;
                    parametersPanel.add(macroValue, c);
                    parameterEditors.put(macro.getKey(), macroValue);
                }

                // The final glue gets all the extra vertical weight, which pushes the parameter
                // rows to the top of the scroll pane.
                c.weighty = 1d;
                c.gridwidth = GridBagConstraints.REMAINDER;
                parametersPanel.add(Box.createVerticalGlue(), c);

                // Called only after a successful fetch from the current worker, once the URLs and
                // the form are in place.
                DeploymentPanel.getSingleton().checkActivationState();
            }

        };
        // Set before execute so that this worker is already the current one by the time its done
        // method can run.
        currentFetchWorker = fetchURLWorker;
        fetchURLWorker.execute();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void cleanUp() {
        // not needed
    }
}
