package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.gui.NewProjectDialog;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.LogService;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

/**
 * Action for opening the {@link NewProjectDialog}.
 */
public class NewProjectAction extends ResourceAction {

	private static final long serialVersionUID = 1L;
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	public NewProjectAction() {
		super("add_project");
		setCondition(9, 0);
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// The action command carries the optional preset project URL.
		showNewProjectDialog(e.getActionCommand());
	}

	/**
	 * Starts the wizard to create a new project, optionally with a preset repository URL
	 *
	 * @param presetProjectUrl
	 * 		if it starts with {@link #HTTP} or {@link #HTTPS}, will prefill the corresponding textfield
	 */
	public static void showNewProjectDialog(String presetProjectUrl) {
		// Blank or whitespace-only input becomes null and surrounding whitespace is removed.
		String presetUrl = StringUtils.stripToNull(presetProjectUrl);
		final String gitUrl;
		// The prefix check is case-sensitive. Other schemes or bare paths are discarded and the
		// dialog opens without a URL.
		if (presetUrl == null || presetUrl.startsWith(HTTP) || presetUrl.startsWith(HTTPS)) {
			gitUrl = presetUrl;
		} else {
			gitUrl = null;
			LogService.getRoot().log(Level.WARNING,
					() -> String.format("Preset project url (%s) was invalid, discarding.", presetUrl));
		}

		// The dialog is created and shown on the event dispatch thread.
		SwingTools.invokeLater(() -> {
			NewProjectDialog dialog = new NewProjectDialog(gitUrl);
			dialog.setVisible(true);
		});
	}
}
