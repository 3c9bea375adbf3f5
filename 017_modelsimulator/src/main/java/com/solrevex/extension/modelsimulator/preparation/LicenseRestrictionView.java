/*
 * Shows, in a one-row GridBagLayout, a message naming the active license's product edition next to
 * an HTML link. Activating the link hands a URL read from the GUI message bundle to RMUrlHandler.
 * All text and the target come from I18N keys, and the panel keeps no state beyond its two child
 * components.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedHTMLJEditorPane;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.StyleSheet;

/**
 * View to display information about license restrictions and a link with further details.
 *
 */
class LicenseRestrictionView extends JPanel {

    private static final long serialVersionUID = -6612606637103831559L;

    LicenseRestrictionView() {
        setLayout(new GridBagLayout());

        // constraints for text label + button label
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;

        //create JLabel message for the current license
        String currentLicense = ProductConstraintManager.INSTANCE.getActiveLicense().getProductEdition();
        // The active license's product edition is spliced into the message key, so every edition
        // needs a matching "gui.license.solrevex-studio.<edition>.label" entry.
        String licenseReadable = I18N.getGUIMessage("gui.license.solrevex-studio." + currentLicense + ".label");

        JLabel infoText = new JLabel();
        // The readable edition label is passed as a format argument, so the message text decides
        // where it appears.
        infoText.setText(I18N.getGUIMessage("gui.label.turbo_prep.license_violation.message", licenseReadable, 0));
        add(infoText, constraints);

        final JEditorPane link = new ExtendedHTMLJEditorPane("text/html", "");
        // The cast relies on ExtendedHTMLJEditorPane installing an ExtendedHTMLEditorKit for
        // "text/html".
        ExtendedHTMLEditorKit editorKit = (ExtendedHTMLEditorKit) link.getEditorKit();
        StyleSheet css = editorKit.getStyleSheet();
        // Rules go into the kit's style sheet before setText, so the HTML content is rendered with
        // them.
        css.addRule("body {font-family:Sans-serif;font-size:12pt}");
        css.addRule("h3 {margin:0; padding:0; margin-top:10px; }");
        css.addRule("h4 {margin-bottom:1px; margin-top:10px; padding:0; color:#446699; font-size:12px}");
        css.addRule("p  {margin-top:0; margin-bottom:2ex; padding:0}");
        css.addRule("ul li {padding-bottom:1ex}");
        css.addRule("li ul li {padding-bottom:0}");
        css.addRule("dt  {font-weight:bold;}");
        css.addRule("p  {margin-top:0px; margin-bottom:10px;}");
        // A JEditorPane only fires hyperlink events while it is not editable, so the listener
        // depends on this line.
        link.setEditable(false);
        // Non-opaque, so the panel's background shows through behind the link text.
        link.setOpaque(false);
        link.setText(I18N.getGUIMessage("gui.label.turbo_prep.license_violation.button"));
        link.addHyperlinkListener(e -> {
            // ENTERED and EXITED events from hovering are ignored, and only a click opens the URL.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // The target comes from its own message key, so any href inside the link text
                // itself is not used.
                RMUrlHandler.handleUrl(I18N.getGUIMessage("gui.label.turbo_prep.license_violation.url"));
            }
        });

        // GridBagLayout copies constraints when a component is added, so reusing the object with
        // gridx 1 puts the link to the right of the label in row 0.
        constraints.gridx = 1;
        add(link, constraints);
    }

}
