/*
 * Implements PerspectiveChanger by passing the requested perspective name straight to the
 * LightMainFrame singleton's showPerspective.
 */
package com.solrevex.extension.mdm;

import com.solrevex.extension.mdm.gui.light.LightMainFrame;
import com.solrevex.extension.modelsimulator.PerspectiveChanger;

/**
 * Changes the perspective in RM Light
 *
 */
public class PerspectiveChangerLight implements PerspectiveChanger {

    @Override
    public void show(String name) {
        LightMainFrame.getInstance().showPerspective(name);
    }
}
