/*
 * Maps the browser's cursor types to AWT predefined cursor constants, all held in one
 * ToolkitCursors table. The table lives in the single constant of a nested enum, so it is built
 * when instance() first reads that enum. The JVM's class initialization builds it only once and
 * makes it visible to every thread.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.ui.internal.ToolkitCursors;
import com.teamdev.jxbrowser.ui.internal.rpc.Cursor;

/**
 * Supported native cursors.
 */
final class BuiltInCursors {

    /**
     * Private, so the class is reached only through its static instance() method.
     */
    private BuiltInCursors() {
    }

    /**
     * Obtains the singleton instance of the built-in cursors.
     */
    static ToolkitCursors<Integer> instance() {
        return Holder.INSTANCE.cursors;
    }

    /**
     * Holder idiom: the enum, and with it the cursor table, is not initialized until instance()
     * reads INSTANCE.
     */
    private enum Holder {
        INSTANCE;

        /**
         * AWT has no two-way resize cursors, so each two-way type reuses a one-way constant:
         * NORTH_SOUTH takes N_RESIZE, EAST_WEST takes E_RESIZE, NORTH_EAST_SOUTH_WEST takes
         * NE_RESIZE and NORTH_WEST_SOUTH_EAST takes NW_RESIZE.
         */
        private final ToolkitCursors<Integer> cursors =
                ToolkitCursors.<Integer>newBuilder()
                              .add(Cursor.Type.POINTER, java.awt.Cursor.DEFAULT_CURSOR)
                              .add(Cursor.Type.CROSS, java.awt.Cursor.CROSSHAIR_CURSOR)
                              .add(Cursor.Type.HAND, java.awt.Cursor.HAND_CURSOR)
                              .add(Cursor.Type.WAIT, java.awt.Cursor.WAIT_CURSOR)
                              .add(Cursor.Type.IBEAM, java.awt.Cursor.TEXT_CURSOR)
                              .add(Cursor.Type.NORTH_RESIZE, java.awt.Cursor.N_RESIZE_CURSOR)
                              .add(Cursor.Type.EAST_RESIZE, java.awt.Cursor.E_RESIZE_CURSOR)
                              .add(Cursor.Type.SOUTH_RESIZE, java.awt.Cursor.S_RESIZE_CURSOR)
                              .add(Cursor.Type.WEST_RESIZE, java.awt.Cursor.W_RESIZE_CURSOR)
                              .add(Cursor.Type.NORTH_EAST_RESIZE, java.awt.Cursor.NE_RESIZE_CURSOR)
                              .add(Cursor.Type.SOUTH_EAST_RESIZE, java.awt.Cursor.SE_RESIZE_CURSOR)
                              .add(Cursor.Type.NORTH_WEST_RESIZE, java.awt.Cursor.NW_RESIZE_CURSOR)
                              .add(Cursor.Type.SOUTH_WEST_RESIZE, java.awt.Cursor.SW_RESIZE_CURSOR)
                              .add(Cursor.Type.NORTH_SOUTH_RESIZE, java.awt.Cursor.N_RESIZE_CURSOR)
                              .add(Cursor.Type.EAST_WEST_RESIZE,  java.awt.Cursor.E_RESIZE_CURSOR)
                              .add(Cursor.Type.NORTH_EAST_SOUTH_WEST_RESIZE,
                                   java.awt.Cursor.NE_RESIZE_CURSOR)
                              .add(Cursor.Type.NORTH_WEST_SOUTH_EAST_RESIZE,
                                   java.awt.Cursor.NW_RESIZE_CURSOR)
                              .build();
    }
}
