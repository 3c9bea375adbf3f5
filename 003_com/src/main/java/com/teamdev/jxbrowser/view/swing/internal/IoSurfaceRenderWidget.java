/*
 * Shows the browser on macOS by hosting a native NsView in the Swing window and passing it
 * surfaces that arrive through UpdateSurfaceCallback, instead of copying pixels into Java.
 * showRenderWidget attaches the native view to the window's handle at the component's location
 * within the window. While the widget is shown, a resize listener and setBounds keep the native
 * view's bounds in step. Web dialogs get their own native views placed over the same window.
 * close() unsubscribes from dialog events and closes the native view.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.internal.BrowserWidget;
import com.teamdev.jxbrowser.browser.internal.WebDialog;
import com.teamdev.jxbrowser.browser.internal.callback.UpdateSurfaceCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.UpdateSurface;
import com.teamdev.jxbrowser.browser.internal.rpc.WebDialogCreated;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.internal.AwtHelperLibrary;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.view.internal.mac.NsView;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * Off-screen rendering widget with IOSurface macOS extension.
 */
public final class IoSurfaceRenderWidget extends OffScreenRenderWidget {

    /**
     * Native view that displays the browser's surfaces; it is shown, moved, hidden and closed by
     * the methods below.
     */
    private final NsView nsView = new NsView();
    /**
     * Attached only while the widget is shown, so resizes reach the native view only during that
     * time.
     */
    private final ResizeListener resizeListener = new ResizeListener();
    private final Subscription webDialogCreated;
    /**
     * Turns the AWT window into the native handle that native views are attached to.
     */
    private final AwtHelperLibrary awtHelperLibrary = AwtHelperLibrary.instance();

    public IoSurfaceRenderWidget(BrowserWidget widget) {
        super(widget);
        // The dialog view is shown only if this component has a window ancestor and the helper
        // returns a nonzero handle; otherwise it is created but never shown.
        webDialogCreated = widget.on(WebDialogCreated.class, event -> {
            WebDialog webDialog = new WebDialog(widget.browser(), event.getWebDialogId());
            IoSurfaceWebDialogView webDialogView = new IoSurfaceWebDialogView(this, webDialog);
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) {
                long nsViewId = awtHelperLibrary.getWindowHandle(window);
                if (nsViewId != 0) {
                    webDialogView.show(nsViewId, event.getInitialBounds());

                }
            }
        });

        widget().set(
                UpdateSurfaceCallback.class,
                (UpdateSurfaceCallback) (params) -> {
                    // The surface id and scale factor go straight to the native view; no Swing
                    // repaint is involved.
                    nsView.updateSurface(params.getSurfaceId(), params.getScaleFactor());
                    return UpdateSurface.Response.newBuilder().build();
                });
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // The component's location is replaced with its location in the window, matching the
        // window handle that the native view is shown on.
        final Rectangle bounds = getComponentBounds();

        // The update is skipped when the width is zero or less or the height is negative; a zero
        // height still goes through.
        if (bounds.width > 0 && bounds.height >= 0) {
            nsView.updateBounds(Rect.of(bounds.x, bounds.y, bounds.width, bounds.height));
        }
    }

    @Override
    public void close() {
        // Stops new dialog views before the native view is closed and the base close runs.
        webDialogCreated.unsubscribe();
        nsView.close();
        super.close();
    }

    @Override
    protected void showRenderWidget() {
        // A component that is not yet showing has no window to attach to, so showing waits for a
        // later call.
        if (!isShowing()) {
            return;
        }

        if (isShown()) {
            return;
        }

        // Without a window ancestor or a nonzero handle the native view is not shown, but the
        // listener is still added and the widget is still attached.
        final Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            long parentViewId = awtHelperLibrary.getWindowHandle(window);
            if (parentViewId != 0) {
                final Rectangle bounds = getComponentBounds();
                nsView.show(parentViewId, Rect.of(bounds.x, bounds.y, bounds.width, bounds.height));
            }
        }

        // Bounds are tracked only after the native view has been shown.
        addComponentListener(resizeListener);

        widget().attach(0L);

        super.showRenderWidget();
    }

    @Override
    protected void hideRenderWidget() {
        if (!isShown()) {
            return;
        }

        // The base hide runs first, then listening stops, then the native view is hidden.
        super.hideRenderWidget();
        removeComponentListener(resizeListener);
        nsView.hide();
    }

    private Rectangle getComponentBounds() {
        // getBounds returns a new Rectangle, so setting its location leaves the component's own
        // bounds unchanged.
        final Rectangle bounds = getBounds();
        bounds.setLocation(ComponentLocator.locationInWindow(this));
        return bounds;
    }

    private class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            final Rectangle bounds = getComponentBounds();
            // Unlike setBounds, this listener also passes a zero width.
            if (bounds.width >= 0 && bounds.height >= 0) {
                nsView.updateBounds(Rect.of(bounds.x, bounds.y, bounds.width, bounds.height));
            }
        }
    }
}
