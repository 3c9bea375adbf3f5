/*
 * Renders a diff text as HTML in an embedded browser, using the bundled Diff2Html script and
 * stylesheet. The constructor builds one self-contained page: writeHeader inlines the CSS
 * resource, and writeBody inlines the JS resource, the escaped diff as a JavaScript variable and a
 * startup script. That page is loaded into a new browser, whose Swing component is size-clamped
 * and placed in the dialog. The dialog owns that browser, and dispose removes the panel and closes
 * it.
 */
package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.browser.BrowserFactory;
import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.browser.gui.HTML5ComponentFactory;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ValidationUtilV2;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for displaying the differences using {@code Diff2Html}.
 */
public class GitDiffDialog extends ButtonDialog {

	/**
	 * Each dimension of the browser component's preferred size is clamped to these bounds; for
	 * example, a width of 1200 becomes 1000 and 400 becomes 600.
	 */
	private static final int MIN_HEIGHT_DIFF = 300;
	private static final int MAX_HEIGHT_DIFF = 800;
	private static final int MIN_WIDTH_DIFF = 600;
	private static final int MAX_WIDTH_DIFF = 1000;

	/**
	 * Classpath resources that are read as text and copied into the page, so the HTML references
	 * no external files.
	 */
	private static final String CSS_FILE = "/com/solrevex/extension/resources/html5/diff/diff2html.min.css";
	private static final String JS_FILE = "/com/solrevex/extension/resources/html5/diff/diff2html.min.js";
	private static final String JAVASCRIPT_START = "<script type=\"text/javascript\">";
	private static final String JAVASCRIPT_END = "</script>";
	/**
	 * Runs on DOMContentLoaded because it is emitted before the destination div exists. It reads
	 * the global diff variable set by the preceding script and writes the generated HTML into that
	 * div.
	 */
	private static final String JS_MAIN = "document.addEventListener('DOMContentLoaded', () => {" +
			"  var diffHtml = Diff2Html.html(diff, {" +
			"    drawFileList: false," +
			"    matching: 'none'," +
			"  });" +
			"  document.getElementById('destination-element').innerHTML = diffHtml;" +
			"});";

	private final BrowserComponent browserComponent;
	private final JPanel mainPanel;

	public GitDiffDialog(Window owner, String i18nKey, Dialog.ModalityType modalityType, String diff,
	                     Object... arguments) {
		// A null i18nKey falls back to the "versioning.diff" title key.
		super(ValidationUtilV2.requireNonNull(owner, "owner"), (i18nKey != null ? i18nKey : "versioning.diff"), ValidationUtilV2.requireNonNull(modalityType, "modalityType"), arguments);

		StringBuilder sb = new StringBuilder();
		writeHeader(sb);
		writeBody(sb, diff);
		browserComponent = createBrowser(sb.toString());
		mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(15, 50, 10, 50);
		JComponent component = browserComponent.getComponent();
		// keep the preferred size of the browser component within the min and max bounds
		component.setPreferredSize(new Dimension(Math.max(MIN_WIDTH_DIFF, Math.min(component.getPreferredSize().width, MAX_WIDTH_DIFF)), Math.max(MIN_HEIGHT_DIFF, Math.min(component.getPreferredSize().height, MAX_HEIGHT_DIFF))));
		mainPanel.add(component, gbc);

		layoutDefault(mainPanel, makeCloseButton());
		setResizable(true);
	}


	@Override
	public void dispose() {
		remove(mainPanel);
		super.dispose();
		// close the browser component to dispose potential Chromium processes that are still open
		browserComponent.close();
	}

	private BrowserComponent createBrowser(String html) {
		Browser browser = BrowserFactory.createBrowser();
		// The HTML is loaded only when the browser has a main frame; otherwise the component stays
		// empty.
		browser.mainFrame().ifPresent(frame -> frame.loadHtml(html));
		return HTML5ComponentFactory.createBrowserComponent(browser);

	}

	/**
	 * The library CSS is appended inside the same style element after the page's own rules, so on
	 * equal specificity its rules take precedence.
	 */
	private void writeHeader(StringBuilder sb) {
		sb.append("<html><head>");
		sb.append("<style>").append("body{background-color:#e9eaea;}");
		sb.append("#destination-element{background: white;padding-right: 15px;padding-left: 15px;padding-top: 15px;padding-bottom: 1px;}");
		sb.append(loadScriptFromResources(CSS_FILE)).append("</style>");
		sb.append("<meta charset=\"utf-8\"/>");
		sb.append("<title>").append("Diff").append("</title>");
		sb.append("</head>");
	}

	private void writeBody(StringBuilder sb, String diff) {
		sb.append("<body>");
		sb.append(JAVASCRIPT_START).append(loadScriptFromResources(JS_FILE)).append(JAVASCRIPT_END);
		sb.append(JAVASCRIPT_START);
		// The diff goes between backticks as a template literal so multi-line text keeps its line
		// breaks; escaping keeps it from ending the literal or the script early.
		sb.append("\n").append("var diff = `").append(escapeForTemplateLiteral(diff)).append("`").append("\n");
		sb.append(JS_MAIN);
		sb.append(JAVASCRIPT_END);
		sb.append("<div id=\"destination-element\"></div>");
		sb.append("</body>");
		sb.append("</html>");
	}

	/**
	 * Escapes the given text so it can be embedded literally in a JavaScript template literal inside a script tag.
	 *
	 * @param text
	 * 		the text to escape, may be {@code null}
	 * @return the escaped text, or {@code null} if the text was {@code null}
	 */
	private static String escapeForTemplateLiteral(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so that the ones added by the later replacements are not
		// doubled again. "${" is escaped to stop interpolation, and "</" becomes "<\/" so a
		// "</script>" inside the diff cannot close the tag; for example, a`b becomes a\`b.
		return text.replace("\\", "\\\\").replace("`", "\\`").replace("${", "\\${").replace("</", "<\\/");
	}


	/**
	 * Loads the code of the script from the given resources.
	 *
	 * @param resourcePath
	 * 		the path to the resource
	 * @return the content of the resource.
	 */
	private String loadScriptFromResources(String resourcePath) {
		URL scriptResource = getClass().getResource(resourcePath);
		String script = "";

		// A missing resource is logged and yields an empty string, so the page is still built,
		// just without that script or style.
		if (scriptResource == null) {
			LogService.getRoot().log(Level.SEVERE, "Could not find JavaScript '" + resourcePath + "' for text diff!");
			return script;
		}

		try (Scanner scanner = new Scanner(scriptResource.openStream(), StandardCharsets.UTF_8.name())) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty resource has no token and returns the empty string.
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : script;
		} catch (IOException e) {
			LogService.getRoot().log(Level.SEVERE, "Could not open JavaScript resource for text diff!", e);
			return script;
		}
	}
}
