/*
 * Exposes native functions of the toolkit JNI library through one lazily created, process-wide
 * instance: process id and DPI queries, display ids and scale factors, native window focus and
 * embedding, NSView and IOSurface handling, pasteboard URLs, shared memory open/close and pixel
 * transfers. Two Java wrappers adapt arguments before the native call: updatePixels flattens a
 * dirty Rect and a view Size into ints, and isDirectoryInUse hashes the absolute path of a data
 * directory and passes only the hash string.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * JNI connection with a toolkit library for interface purposes.
 *
 * @see #instance() for more details
 */
public final class ToolkitLibrary extends JniLibrary {

    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * lock in instance().
     */
    private static volatile ToolkitLibrary instance;

    private ToolkitLibrary() {
        super(JniLibraryName.TOOLKIT);
    }

    /**
     * Returns the singleton instance of the library loader.
     * Double-checked locking is applied to synchronize the loader creation.
     */
    public static ToolkitLibrary instance() {
        if (instance == null) {
            synchronized (ToolkitLibrary.class) {
                // Second check under the lock: another thread may have created the instance
                // between the unlocked check and taking the monitor, and without it two loaders
                // could be created.
                if (instance == null) {
                    instance = new ToolkitLibrary();
                }
            }
        }
        return instance;
    }

    public native long getCurrentProcessId();

    public void updatePixels(long memoryId, Rect dirtyRect, Size viewSize, int[] pixels) {
        // Only the view width is passed on; the view height is not sent to the native side.
        updatePixels(memoryId, dirtyRect.x(), dirtyRect.y(), dirtyRect.width(), dirtyRect.height(), viewSize.width(), pixels);
    }

    private native void updatePixels(long memoryId, int dirtyX, int dirtyY, int dirtyWidth, int dirtyHeight, int viewWidth, int[] pixels);

    public boolean isDirectoryInUse(Path dataDir) {
        try {
            // Taking the absolute path resolves a relative Path against the working directory
            // before hashing, and the text is encoded as UTF-8.
            byte[] pathBytes = dataDir.toFile().getAbsolutePath().getBytes(StandardCharsets.UTF_8);
            final HashedData hashedData = HashedData.fromBytes(pathBytes);
            final String hashStr = hashedData.digestStr();
            return isDirectoryInUse(hashStr);
        } catch (Exception ex) {
            Logger.warn("Failed to compute hash for the data directory path.", ex);
            return false;
        }
    }

    private native boolean isDirectoryInUse(String dataDirHash);

    public native int getProcessDpiAwareness();

    public native void setProcessDpiAware();

    public native double getScaleFactorForDisplay(String displayId);

    public native String getPrimaryDisplayId();

    public native String getDisplayIdForWindow(long windowHandle);

    public native String getDisplayIdForWindowAndScale(long windowHandle, double scaleFactor);

    public native void focusHWND(long windowHandle);

    public native long createNsView(int x, int y, int width, int height);

    public native void deleteNsView(long viewId);

    public native void showNsView(long viewId, long windowId);

    public native void hideNsView(long viewId);

    public native void setNsViewBounds(long viewId, int x, int y, int width, int height);

    public native void setNsViewSurface(long viewId, long surfaceId, float scaleFactor, boolean opaque);

    public native void updateSurface(long surfaceId, int width, int height, float scaleFactor, long ioSurfaceId, boolean opaque);

    public native void createIoSurfaceService(String serviceName);

    public native void deleteIoSurfaceService(String serviceName);

    public native byte[] serializeUrlForPasteboard(String url);

    public native String readUrlFromPasteboard();

    public native boolean writeToFile(byte[] content, String path);

    public native long openMemory(String name, int size);

    public native void closeMemory(long memoryId);

    public native void focusGdkWindow(long parentXWindowId, long xwindowId);

    public native void embedToGtkSocket(long socketId, long gdkWindowId);

    public native void drawPixels(long memoryId, int width, int height, long surfaceId);

    public native void runNestedMessageLoop();
}
