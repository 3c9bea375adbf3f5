package com.solrevex.extension.remote.gui.process;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Repository;
import com.solrevex.repository.gui.RepositoryTreeCellRenderer;
import com.solrevex.tools.I18N;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/***
 * This is the cell renderer for a remote repository tree element. This element can be either a
 * hyperlink to show the executions in the browser or a remote repository.
 */
public class FallbackRemoteProcessTreeCellRenderer extends DefaultTreeCellRenderer {

	/** ID required by Java. */
	private static final long serialVersionUID = 1L;

	private static final Icon GLOBE_ICON = SwingTools.createIcon("16/" + "globe.png");

	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded,
			final boolean leaf, final int row, final boolean hasFocus) {
		// The superclass call applies selection and focus styling; the same label is reused for
		// every row, so text and icon must be set on every branch.
		final JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof Repository) {
			final Repository repository = (Repository) value;
			label.setText(repository.getName());
			label.setIcon(RepositoryTreeCellRenderer.getRepositoryIcon(repository.getIconName()));
		} else if (value instanceof FallbackRemoteProcessTreeModel.BrowserLink) {
			final String showInBrowser = I18N.getMessage(I18N.getGUIBundle(), "gui.label.remoteprocessviewer.executions");
			// The href target is never opened; the anchor only makes the text look like a link.
			// Clicks on this row are handled by the viewer's single-click handler.
			label.setText("<html><body><a href=\"JustForHighlighting\">" + showInBrowser + "</a></body></html>");
			label.setIcon(GLOBE_ICON);
		} else {
			// Any other node, such as the hidden root, is shown through its toString().
			label.setText(value.toString());
		}
		return label;
	}
}
