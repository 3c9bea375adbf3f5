package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.os.Environment;

/**
 * The names of all JNI libraries.
 */
@SuppressWarnings("ImmutableEnumChecker") // String is an immutable object.
public enum JniLibraryName {
    TOOLKIT("browsercore_toolkit"),
    IPC("browsercore_ipc"),
    AWT_HELPER("awt_helper");

    private final String value;

    JniLibraryName(String value) {
        this.value = value;
    }

    /**
     * Returns the library name for current platform.
     */
    public String toPlatform() {
        /**
         * The checks are platform specific.
         */
        if (Environment.isWindows()) {
            // On Windows the bitness goes into the file name and there is no "lib" prefix. For
            // example, TOOLKIT maps to browsercore_toolkit64.dll.
            return Environment.is32Bit() ? value + "32.dll" : value + "64.dll";
        }

        if (Environment.isMac()) {
            return "lib" + value + ".dylib";
        }

        if (Environment.isLinux()) {
            return "lib" + value + ".so";
        }

        // Any other operating system has no library name and fails here.
        throw new IllegalStateException("Unsupported operating system.");
    }

    @Override
    public String toString() {
        return value;
    }
}
