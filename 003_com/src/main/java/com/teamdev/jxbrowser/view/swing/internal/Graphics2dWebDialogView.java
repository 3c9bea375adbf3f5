/*
 * Shows one web dialog inside the off-screen widget by copying the dialog's frames into its own
 * MemoryImage and painting them as a child component. The paint callback is registered on
 * construction and again each time the component is added to a hierarchy. It is removed when the
 * component is taken out, so a detached view stops receiving frames. Pixel writes in the callback
 * and reads in paintComponent share this component's monitor.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.internal.WebDialog;
import com.teamdev.jxbrowser.browser.internal.callback.PaintWebDialogCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.PaintDialog;
import com.teamdev.jxbrowser.browser.internal.rpc.PaintRequest;
import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Graphics2D implementation of the web dialog view.
 */
public final class Graphics2dWebDialogView extends JComponent {

    private final WebDialog webDialog;
    /**
     * Written by the paint callback and read by paintComponent, both while synchronized on this
     * view.
     */
    private final MemoryImage memoryImage;

    /**
     * Creates a new instance of this view.
     *
     * @param dialog native web dialog
     */
    Graphics2dWebDialogView(WebDialog dialog) {
        Preconditions.checkNotNull(dialog);

        // Not opaque, so the parent's frame shows around and behind the dialog; the light gray
        // line border marks the dialog's edge.
        setOpaque(false);
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        this.webDialog = dialog;
        this.memoryImage = new MemoryImage();

        // Registering here lets frames arrive before the view is added to its parent; addNotify
        // registers again after each add.
        registerCallbacks();
    }

    private void registerCallbacks() {
        webDialog.set(
                PaintWebDialogCallback.class,
                (PaintWebDialogCallback) params -> {
                    // Same monitor that paintComponent holds while drawing the image.
                    synchronized (Graphics2dWebDialogView.this) {
                        PaintRequest request = params.getPaintRequest();
                        Size viewSize = request.getViewSize();
                        Rect dirtyRect = request.getDirtyRect();
                        // Frames whose dirty rectangle falls outside the view are answered empty,
                        // without any copy.
                        if (!validateDirtyRect(dirtyRect, viewSize)) {
                            return PaintDialog.Response.newBuilder().build();
                        }
                        memoryImage.updatePixels(viewSize,
                                                 dirtyRect,
                                                 request.getMemoryId(),
                                                 request.getScaleFactor(),
                                                 rectangle -> getParent().repaint());
                    }
                    return PaintDialog.Response.newBuilder().build();
                });
    }

    private void unregisterCallbacks() {
        webDialog.remove(PaintWebDialogCallback.class);
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Restores the callback that removeNotify took away, so a view that is removed and added
        // again gets frames once more.
        registerCallbacks();
    }

    @Override
    public void removeNotify() {
        // The callback is removed before the base removeNotify, so frames stop before the
        // component leaves the hierarchy.
        unregisterCallbacks();

        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The image is drawn under the lock that the paint callback holds while writing pixels.
        synchronized (this) {
            memoryImage.image().ifPresent(image -> g.drawImage(image, 0, 0, this));
        }
        super.paintComponent(g);
    }

    /**
     * Validates given rectangle.
     *
     * <p>Checks that the dirty rectangle lies within the view of the given size.
     */
    private static boolean validateDirtyRect(Rect dirtyRect, Size viewSize) {
        final int viewWidth = viewSize.width();
        final int viewHeight = viewSize.height();
        final Point dirtyRectOrigin = dirtyRect.origin();
        final Size dirtyRectSize = dirtyRect.size();
        // Example: for a view of 300x200, a rectangle at y 150 with height 60 ends at 210, which
        // exceeds 200, so it is rejected.
        return dirtyRectOrigin.x() <= viewWidth &&
               dirtyRectOrigin.y() <= viewHeight &&
               dirtyRectOrigin.x() + dirtyRectSize.width() <= viewWidth &&
               dirtyRectOrigin.y() + dirtyRectSize.height() <= viewHeight;
    }

    /**
     * Takes bounds already in pixels; Graphics2dRenderWidget scales them before calling this
     * method.
     */
    void setBounds(Rect rectInPixels) {
        setBounds(rectInPixels.x(), rectInPixels.y(), rectInPixels.width(), rectInPixels.height());
    }
}
