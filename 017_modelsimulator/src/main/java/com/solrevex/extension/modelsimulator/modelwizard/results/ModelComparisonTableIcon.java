/*
 * Draws in one table cell the badges a model type has won in a comparison: best performance, best
 * gain, fastest scoring and fastest total time. setCurrentModelType compares the given type with
 * the winners reported by the ModelComparisonPanel and stores the outcome in showFlags. paintIcon,
 * getIconWidth and getIconHeight read only those flags, so the type must be set before the icon is
 * measured or painted. Until then the icon has zero size and draws nothing.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ModelComparisonTableIcon implements Icon {

    /**
     * Horizontal pixels between two visible badges; the gap is added only between badges, never
     * before the first.
     */
    private static final int GAP = 8;
    /**
     * Badges are drawn this many pixels below the given y, and the reported height grows by the
     * same amount.
     */
    private static final int ADDITIONAL_HEIGHT = 4;

    private static final String BEST_ICON = "medal_highlight_16.png";
    private static final String GAIN_ICON = "dollar_highlight_16.png";
    private static final String SCORING_ICON = "running_alternative_16.png";
    private static final String TOTAL_ICON = "running_normal_16.png";
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

    /**
     * Loaded once through the class loader of IconAction from the shared resource folder and
     * shared by all instances.
     */
    private static Icon bestPerformanceIcon = new ImageIcon(Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, BEST_ICON));
    private static Icon bestGainIcon = new ImageIcon(Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, GAIN_ICON));
    private static Icon fastestScoringIcon = new ImageIcon(Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, SCORING_ICON));
    private static Icon fastestTotalIcon = new ImageIcon(Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, TOTAL_ICON));

    private ModelComparisonPanel modelComparisonPanel;
    /**
     * Index 0 is best performance, 1 best gain, 2 fastest scoring and 3 fastest total; paintIcon
     * and getIconWidth walk the flags in this same order and must stay in step.
     */
    private boolean[] showFlags = new boolean[4];

    ModelComparisonTableIcon(final ModelComparisonPanel modelComparisonPanel) {
        this.modelComparisonPanel = modelComparisonPanel;
    }

    void setCurrentModelType(final ModelWizardProcessModel.ModelType currentModelType) {
        // A null type clears every flag. Each flag is set on its own, so one type can earn several
        // badges.
        showFlags[0] = currentModelType != null && currentModelType.equals(modelComparisonPanel.getBestPerformanceModelType());
        showFlags[1] = currentModelType != null && currentModelType.equals(modelComparisonPanel.getBestGainModelType());
        showFlags[2] = currentModelType != null && currentModelType.equals(modelComparisonPanel.getFastestScoringModelType());
        showFlags[3] = currentModelType != null && currentModelType.equals(modelComparisonPanel.getFastestTotalModelType());
    }

    @Override
    public void paintIcon(Component c, Graphics graphics, int x, int y) {
        // first records whether a badge has been drawn yet, so a gap goes only between neighbours;
        // the x position is not advanced after the last badge because nothing follows it.
        boolean first = true;
        int currentXPos = 0;
        if (showFlags[0]) {
            bestPerformanceIcon.paintIcon(c, graphics, currentXPos + x, ADDITIONAL_HEIGHT + y);
            currentXPos += bestPerformanceIcon.getIconWidth();
            first = false;
        }
        if (showFlags[1]) {
            if (!first) {
                currentXPos += GAP;
            }
            bestGainIcon.paintIcon(c, graphics, currentXPos + x, ADDITIONAL_HEIGHT + y);
            currentXPos += bestGainIcon.getIconWidth();
            first = false;
        }
        if (showFlags[2]) {
            if (!first) {
                currentXPos += GAP;
            }
            fastestScoringIcon.paintIcon(c, graphics, currentXPos + x, ADDITIONAL_HEIGHT + y);
            currentXPos += fastestScoringIcon.getIconWidth();
            first = false;
        }
        if (showFlags[3]) {
            if (!first) {
                currentXPos += GAP;
            }
            fastestTotalIcon.paintIcon(c, graphics, currentXPos + x, ADDITIONAL_HEIGHT + y);
        }
    }

    @Override
    public int getIconWidth() {
        // Mirrors the layout in paintIcon: the sum of visible badge widths plus one GAP between
        // each pair. For example, with 16-pixel badges and flags 0 and 2 set, the width is 16 + 8
        // + 16 = 40.
        boolean first = true;
        int width = 0;
        if (showFlags[0]) {
            width += bestPerformanceIcon.getIconWidth();
            first = false;
        }
        if (showFlags[1]) {
            if (!first) {
                width += GAP;
            }
            width += bestGainIcon.getIconWidth();
            first = false;
        }
        if (showFlags[2]) {
            if (!first) {
                width += GAP;
            }
            width += fastestScoringIcon.getIconWidth();
            first = false;
        }
        if (showFlags[3]) {
            if (!first) {
                width += GAP;
            }
            width += fastestTotalIcon.getIconWidth();
        }
        return width;
    }

    @Override
    public int getIconHeight() {
        // Whenever any flag is set, the best performance badge's height stands in for all badges,
        // plus ADDITIONAL_HEIGHT; with no flags set, the icon takes no height.
        boolean showAnything = false;
        for (boolean show : showFlags) {
            showAnything |= show;
        }
        if (showAnything) {
            return bestPerformanceIcon.getIconHeight() + ADDITIONAL_HEIGHT;
        } else {
            return 0;
        }
    }
}
