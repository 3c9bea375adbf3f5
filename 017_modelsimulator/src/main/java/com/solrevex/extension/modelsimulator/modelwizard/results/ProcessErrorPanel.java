/*
 * Shows a failed process run as a read-only HTML page in a scroll pane framed by a rounded border
 * in the warning colour. The page names the process by its key and then gives one message, chosen
 * by the throwable's type and, for a UserError, its code. An OutOfMemoryError gets memory advice,
 * and UserError codes 106 and 502 or 503 get fixed explanations. Any other error shows its own
 * message followed by its stack trace.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.operator.UserError;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

class ProcessErrorPanel extends JPanel {

    private static final long serialVersionUID = -6762700651995025412L;

    ProcessErrorPanel(AnalyticsProcess analyticsProcess, Throwable e) {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        // The placeholder content is replaced once the full page has been built at the end of the
        // constructor.
        JEditorPane editor = new JEditorPane("text/html", "<html>-</html>");
        editor.setEditable(false);
        ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
        // The kit's stylesheet is passed through StylesheetProvider before the kit is installed,
        // so the headings and boxes below use those styles.
        hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
        editor.setEditorKit(hed);
        editor.setBackground(Color.WHITE);
        editor.setContentType("text/html");
        editor.setBorder(BorderFactory.createEmptyBorder(4, 4, 8, 8));

        ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(editor);
        scrollPane.setBorder(new RoundedCornerBorder(ChartTools.WARNING_COLOR, Color.WHITE));

        add(scrollPane, BorderLayout.CENTER);

        StringBuilder builder = new StringBuilder();
        builder.append("<html><h1>Error</h1>");
        builder.append("<h2>Process: ").append(analyticsProcess.getKey()).append("</h2>");
        // Branches are tested in order and only the first match is written; a UserError with any
        // other code falls through to the generic branch.
        if (e instanceof OutOfMemoryError) {
            builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">")
                    .append("You do not have enough memory to run this process on the selected data set.  Create a smaller sample of the data and try again.").append("</div>");
            builder.append("<br />");
        } else if (e instanceof UserError && ((UserError) e).getCode() == 106) {
            builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">")
                    .append("The input data did not have any attributes left after preprocessing.  " +
                            "One cause could be that the data only has text columns which have not been processed.  " +
                            "Please check your data and settings.").append("</div>");
            builder.append("<br />");

        } else if (e instanceof UserError && (((UserError) e).getCode() == 502 || ((UserError) e).getCode() == 503)) {
            builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">")
                    .append("The input data did only have one class left after preprocessing and / or validation splits.  " +
                            "This can happen if one or several of your classes are extremely rare.  " +
                            "Please consider to use a different data sample or map those smaller classes together to form a bigger one.").append("</div>");
            builder.append("<br />");
        } else {
            // The generic branch puts e.getMessage() in the box; StringBuilder writes a null
            // message as the text null.
            builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">")
                    .append(e.getMessage()).append("</div>");
            builder.append("<br />");
            builder.append("<h4>Details</h4>");
            builder.append("<p>");
            // Each stack frame goes on its own line inside one paragraph, in the order
            // getStackTrace returns them, most recent call first.
            for (StackTraceElement ste : e.getStackTrace()) {
                builder.append(ste.toString()).append("<br />");
            }


            builder.append("</p>");
        }
        builder.append("</html>");



        // The whole page is set at once, replacing the placeholder; moving the caret to 0
        // afterwards keeps the scroll pane at the top of a long trace.
        editor.setText(builder.toString());
        editor.setCaretPosition(0);
    }
}
