package com.solrevex.extension.modelsimulator;

import com.solrevex.gui.SolreVexGUI;

/**
 * Simply changes the perspective on the mainframe.
 *
 */
public class PerspectiveChangerMainframe implements PerspectiveChanger {

    @Override
    public void show(String perspectiveName) {
        // Registered for FULL mode by PerspectiveManager. This needs the main frame to exist when
        // it is called.
        SolreVexGUI.getMainFrame().getPerspectiveController().showPerspective(perspectiveName);
    }
}
