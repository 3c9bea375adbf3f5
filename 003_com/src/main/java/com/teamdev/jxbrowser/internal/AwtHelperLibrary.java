/*
 * Loads the native AWT helper library once, lazily, and exposes a lookup of the native handle of
 * an AWT Window. instance() uses double-checked locking on a volatile field, and on Windows and
 * Linux loads the AWT and JAWT libraries first.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.os.Environment;

import java.awt.Window;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Provides access to native AWT library, which is used for common AWT operations.
 */
public final class AwtHelperLibrary extends JniLibrary {

    private static volatile AwtHelperLibrary instance;

    public static AwtHelperLibrary instance() {
        if (instance == null) {
            synchronized (AwtHelperLibrary.class) {
                if (instance == null) {

                    // Explicitly load the AWT and JAWT libraries before the helper library.
                    if (Environment.isWindows() || Environment.isLinux()) {
                        // Runs the loads with this class's own permissions when a security manager
                        // is installed.
                        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                            ensureRequiredLibrariesAreLoaded();
                            return null;
                        });
                    }
                    instance = new AwtHelperLibrary();
                }
            }
        }
        return instance;
    }

    private AwtHelperLibrary() {
        super(JniLibraryName.AWT_HELPER);
    }

    public native long getWindowHandle(Window window);

    /**
     * Load failures are ignored, so a missing system library does not stop the helper library from
     * being constructed.
     */
    private static void ensureRequiredLibrariesAreLoaded() {
        try {
            System.loadLibrary("awt");
        } catch (UnsatisfiedLinkError ignored) {
        }
        try {
            System.loadLibrary("jawt");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }
}
