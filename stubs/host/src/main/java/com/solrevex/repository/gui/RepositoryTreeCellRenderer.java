/*
 * Stand-in for the absent host program: icons of the repository tree (from the host's icon set,
 * which the stand-in has not; absent icons are blank placeholders).
 */
package com.solrevex.repository.gui;

import javax.swing.Icon;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;

public final class RepositoryTreeCellRenderer {

	private RepositoryTreeCellRenderer() {}

	public static Icon getIconForEntry(Entry entry) {
		return SwingTools.createIcon("16/" + (entry instanceof Folder ? "folder" : entry.getType()) + ".png");
	}

	public static Icon getIconForFileSuffix(String suffix) {
		return SwingTools.createIcon("16/file_" + suffix + ".png");
	}

	public static Icon getRepositoryIcon(String iconName) {
		return SwingTools.createIcon("16/" + iconName);
	}
}
