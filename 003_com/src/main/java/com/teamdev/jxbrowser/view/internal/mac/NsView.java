/*
 * Wraps a native view handle made through the toolkit library and tracks whether it is attached to
 * a parent view. show attaches it under a nonzero parent and then applies bounds, and hide
 * detaches it. Bounds sent while hidden are dropped, so a caller must pass current bounds to show
 * again after hiding. Surface updates go to the toolkit whether or not the view is shown, and
 * close deletes the native view.
 */
package com.teamdev.jxbrowser.view.internal.mac;

import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.internal.ToolkitLibrary;
import com.teamdev.jxbrowser.internal.rpc.MemoryId;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;

public final class NsView {

    private final long nsViewId;
    private final ToolkitLibrary toolkit = ToolkitLibrary.instance();

    /**
     * Guards against attaching twice and against sending bounds to a detached view.
     */
    private boolean visible;

    public NsView() {
        // Starts as a 1x1 view at the origin; real bounds arrive through show.
        this.nsViewId = toolkit.createNsView(0, 0, 1, 1);
    }

    public void close() {
        toolkit.deleteNsView(nsViewId);
    }

    public void show(long parentViewId, Rect bounds) {
        Preconditions.checkArgument(parentViewId != 0);
        if (visible) {
            return;
        }
        toolkit.showNsView(parentViewId, nsViewId);
        // Must be set before updateBounds, which ignores calls while hidden.
        visible = true;
        updateBounds(bounds);
    }

    public void hide() {
        if (!visible) {
            return;
        }
        toolkit.hideNsView(nsViewId);
        visible = false;
    }

    public void updateBounds(Rect bounds) {
        if (!visible) {
            return;
        }
        toolkit.setNsViewBounds(nsViewId, bounds.x(), bounds.y(), bounds.width(), bounds.height());
    }

    public void updateSurface(long surfaceId, float scaleFactor) {
        updateSurface(surfaceId, scaleFactor, false);
    }

    public void updateSurface(long surfaceId, float scaleFactor, boolean drawBorder) {
        toolkit.setNsViewSurface(nsViewId, surfaceId, scaleFactor, drawBorder);
    }

    public void updateSurface(Size size, float scaleFactor, MemoryId memoryId, boolean drawBorder) {
        toolkit.updateSurface(nsViewId, size.width(), size.height(), scaleFactor, memoryId.getValue(), drawBorder);
    }
}
