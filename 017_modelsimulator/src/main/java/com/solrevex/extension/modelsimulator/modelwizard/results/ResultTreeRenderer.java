/*
 * Draws result tree cells on a white background with each entry's own icon, showing folder nodes
 * in bold and leaves in plain text.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ResultTreeRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = -1372879059622887743L;

    ResultTreeRenderer() {
        setBackgroundNonSelectionColor(Color.WHITE);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        // Assumes every node is a DefaultMutableTreeNode holding a ResultTreeEntry; any other
        // value throws ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        ResultTreeEntry entry = (ResultTreeEntry) node.getUserObject();
        JLabel result = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        result.setIcon(entry.getIcon());

        // The label text is the entry key, so an entry keyed "SPACER_KEY" renders as an empty row
        // without an icon.
        if (result.getText().equals("SPACER_KEY")) {
            result.setText("");
            result.setIcon(null);
        }

        if (!leaf) {
            result.setFont(result.getFont().deriveFont(Font.BOLD));
        } else {
            result.setFont(result.getFont().deriveFont(Font.PLAIN));
        }

        return result;
    }
}
