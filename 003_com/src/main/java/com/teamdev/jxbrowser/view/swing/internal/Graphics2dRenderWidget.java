/*
 * Draws the browser's off-screen frames in a Swing component by copying pixels from shared memory
 * into a MemoryImage and painting that image. Paint requests arrive through the OnPaint callback,
 * which writes the image while holding the component's monitor and then asks Swing to repaint the
 * changed rectangle. paintComponent reads the same image under that same lock. Each popup web
 * dialog gets a child Graphics2dWebDialogView, which is added, moved and removed on the event
 * dispatch thread as dialog events arrive. close() drops the subscription and the callback that
 * the constructor registered.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.internal.BrowserImpl;
import com.teamdev.jxbrowser.browser.internal.BrowserWidget;
import com.teamdev.jxbrowser.browser.internal.WebDialog;
import com.teamdev.jxbrowser.browser.internal.callback.PaintCallback;
import com.teamdev.jxbrowser.browser.internal.callback.ShowDropdownCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.DialogBoundsUpdated;
import com.teamdev.jxbrowser.browser.internal.rpc.DialogClosed;
import com.teamdev.jxbrowser.browser.internal.rpc.Paint;
import com.teamdev.jxbrowser.browser.internal.rpc.PaintRequest;
import com.teamdev.jxbrowser.browser.internal.rpc.WebDialogCreated;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.internal.SystemProperties;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;
import com.teamdev.jxbrowser.ui.internal.Geometry;
import com.teamdev.jxbrowser.view.swing.callback.DefaultShowDropdownCallback;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Off-screen rendering widget with {@link java.awt.Graphics2D} painting engine.
 */
public class Graphics2dRenderWidget extends OffScreenRenderWidget {

    /**
     * Pixel buffer written by OnPaint and read by paintComponent; both access it only while
     * synchronized on this component.
     */
    private final MemoryImage memoryImage;
    /**
     * Kept so close() can stop creating dialog views.
     */
    private final Subscription webDialogCreated;

    public Graphics2dRenderWidget(BrowserWidget widget) {
        super(widget);

        // With no layout manager, child dialog views keep the absolute pixel bounds set from
        // dialog events.
        setLayout(null);

        BrowserImpl browser = widget.browser();

        memoryImage = new MemoryImage();

        // The custom dropdown callback is installed only when this system property is present.
        if (SystemProperties.hasProperty("jxbrowser.enable.custom.dropdowns")) {
            widget().set(ShowDropdownCallback.class, new DefaultShowDropdownCallback(this));
        }

        // Component changes below are posted with invokeLater, so they run on the event dispatch
        // thread whatever thread delivers the dialog events.
        webDialogCreated = widget.on(WebDialogCreated.class, event -> {
            WebDialog webDialog = new WebDialog(browser, event.getWebDialogId());
            Graphics2dWebDialogView webDialogView = new Graphics2dWebDialogView(webDialog);
            // The initial bounds are converted with the event's scale factor before the view is
            // added.
            webDialogView.setBounds(Geometry.scaleUp(event.getInitialBounds(),
                                                     event.getScaleFactor()));

            SwingUtilities.invokeLater(() -> {
                add(webDialogView);
                validate();
                repaint();
            });

            webDialog.on(DialogBoundsUpdated.class, e -> SwingUtilities.invokeLater(() -> {
                webDialogView.setBounds(Geometry.scaleUp(e.getBounds(), e.getScaleFactor()));
                validate();
                repaint();
            }));

            // On close the view is removed, and focus returns to the browser widget unless that
            // widget has been closed in the meantime.
            webDialog.on(DialogClosed.class, e -> SwingUtilities.invokeLater(() -> {
                remove(webDialogView);
                validate();
                repaint();

                if (!widget.isClosed()) {
                    widget.focus();
                }
            }));
        });

        // Registered after memoryImage is assigned, because the callback writes into it.
        widget().set(PaintCallback.class, new OnPaint());
    }

    @Override
    protected void showRenderWidget() {
        // A second show call does nothing. The repaint after showing draws any frames copied while
        // the widget was hidden, since repaintIfShown skips repaints at that time.
        if (isShown()) {
            return;
        }

        super.showRenderWidget();

        repaint();
    }

    @Override
    protected void hideRenderWidget() {
        if (!isShown()) {
            return;
        }

        super.hideRenderWidget();
    }

    @Override
    protected void close() {
        // Unsubscribe and remove the paint callback before the base close, so no new dialogs or
        // frames reach a component that is closing.
        webDialogCreated.unsubscribe();

        widget().remove(PaintCallback.class);

        super.close();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // When the system applies the scaling, compensate it by applying the reciprocal
        // of the scale factor received from Chromium.
        Graphics2D g2d = ((Graphics2D) g);
        // With a DPI-aware platform, drawing is scaled by the reciprocal of the last frame's scale
        // factor: for a factor of 2.0 the scale is 0.5, so each image pixel covers half a logical
        // unit.
        if (Platform.instance().isDpiAware()) {
            double scale = 1.0 / memoryImage.deviceScaleFactor();
            g2d.scale(scale, scale);
        }

        // Same monitor that OnPaint holds while copying pixels or replacing the image, so a frame
        // is never drawn while it is partly written.
        synchronized (this) {
            memoryImage.image().ifPresent(image -> g.drawImage(image, 0, 0, this));

        }

        widget().onPainted();
    }

    private final class OnPaint implements PaintCallback {

        @Override
        public Paint.Response on(Paint.Request params) {
            // Locks the outer component, which paintComponent also synchronizes on.
            synchronized (Graphics2dRenderWidget.this) {
                PaintRequest request = params.getPaintRequest();
                Size viewSize = request.getViewSize();
                Rect dirtyRect = request.getDirtyRect();
                // A dirty rectangle that does not fit inside the view is answered with an empty
                // response, and no pixels are copied.
                if (!validateDirtyRect(dirtyRect, viewSize)) {
                    return Paint.Response.newBuilder().build();
                }
                // MemoryImage resizes to the view size if needed, copies the dirty area, and
                // passes the repaint area to repaintIfShown, which queues a Swing repaint only
                // while the widget is shown.
                memoryImage
                        .updatePixels(viewSize,
                                      dirtyRect,
                                      request.getMemoryId(),
                                      request.getScaleFactor(),
                                      rectangle -> repaintIfShown(rectangle));
            }
            return Paint.Response.newBuilder().build();
        }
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
        // Example: for a view of 800x600, a rectangle at x 700 with width 150 ends at 850, which
        // exceeds 800, so it is rejected. A zero-width rectangle with origin x 800 passes.
        return dirtyRectOrigin.x() <= viewWidth &&
               dirtyRectOrigin.y() <= viewHeight &&
               dirtyRectOrigin.x() + dirtyRectSize.width() <= viewWidth &&
               dirtyRectOrigin.y() + dirtyRectSize.height() <= viewHeight;
    }

    /**
     * While hidden, frames still update the image but no repaint is queued.
     */
    private void repaintIfShown(Rectangle rectangle) {
        if (isShown()) {
            repaint(rectangle);
        }
    }
}
