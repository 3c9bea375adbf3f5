/*
 * Shows a web dialog as its own native NsView over the window that holds the IOSurface widget.
 * Surfaces and bounds from the dialog go straight to the native view. centeredRelativeToWindowRect
 * converts the bounds from parent coordinates into window coordinates, with y measured from the
 * window's bottom. show attaches the view to a native parent, and a DialogClosed event closes it
 * and returns focus to the browser widget on the event dispatch thread.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.internal.WebDialog;
import com.teamdev.jxbrowser.browser.internal.callback.UpdateWebDialogSurfaceCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.DialogBoundsUpdated;
import com.teamdev.jxbrowser.browser.internal.rpc.DialogClosed;
import com.teamdev.jxbrowser.browser.internal.rpc.UpdateDialogSurface;
import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.view.internal.mac.NsView;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * IOSurface implementation of the web dialog view.
 */
public final class IoSurfaceWebDialogView {

    private final NsView nsView;
    /**
     * The component the dialog bounds are relative to; it is used to find the window and the
     * offsets within it.
     */
    private final JComponent parent;

    /**
     * Creates a new instance of this view.
     *
     * @param dialog native web dialog
     */
    IoSurfaceWebDialogView(JComponent parent, WebDialog dialog) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(dialog);

        this.parent = parent;
        this.nsView = new NsView();

        dialog.set(
                UpdateWebDialogSurfaceCallback.class,
                (UpdateWebDialogSurfaceCallback) (params) -> {
                    nsView.updateSurface(params.getSurfaceId(), params.getScaleFactor(), true);
                    return UpdateDialogSurface.Response.newBuilder().build();
                });

        dialog.on(DialogBoundsUpdated.class, event -> {
            // The bounds are converted and applied on whatever thread delivers the event; only
            // closing is posted to the event dispatch thread.
            nsView.updateBounds(centeredRelativeToWindowRect(event.getBounds()));
        });

        // Close and refocus are posted with invokeLater, so they run on the event dispatch thread.
        dialog.on(DialogClosed.class, event -> SwingUtilities.invokeLater(() -> {
            nsView.close();
            dialog.browser().widget().focus();
        }));
    }

    /**
     * The parent must be showing inside a window: getLocationOnScreen throws
     * IllegalComponentStateException for a component that is not showing.
     */
    private Rect centeredRelativeToWindowRect(Rect bounds) {
        Window window = SwingUtilities.getWindowAncestor(parent);
        Point windowLocationOnScreen = window.getLocationOnScreen();
        Point parentLocationOnScreen = parent.getLocationOnScreen();
        Point parentLocationOnWindow =
                new Point(parentLocationOnScreen.x - windowLocationOnScreen.x,
                          parentLocationOnScreen.y - windowLocationOnScreen.y);
        Dimension parentSize = parent.getSize();
        Dimension windowSize = window.getSize();
        com.teamdev.jxbrowser.ui.Point origin = bounds.origin();
        // x is the dialog x plus the parent's horizontal offset in the window.
        int x = origin.x() + parentLocationOnWindow.x;
        // This equals the window height minus the parent y, dialog y and dialog height. Example:
        // window height 800, parent at y 50 with height 700, dialog y 100 and height 200 gives 800
        // - 750 + 400 = 450.
        int y = windowSize.height - (parentLocationOnWindow.y + parentSize.height) +
                (parentSize.height - (bounds.y() + bounds.height()));
        return Rect.of(x, y, bounds.width(), bounds.height());
    }

    /**
     * Shows this view for the specified parent view.
     *
     * @param parentNsViewId parent view identifier
     * @param initialBounds initial bounds
     */
    public void show(long parentNsViewId, Rect initialBounds) {
        // Bounds go through the same conversion as later bounds updates, so the first position
        // matches those that follow.
        nsView.show(parentNsViewId, centeredRelativeToWindowRect(initialBounds));
    }
}
