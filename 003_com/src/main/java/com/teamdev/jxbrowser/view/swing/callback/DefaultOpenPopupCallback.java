package com.teamdev.jxbrowser.view.swing.callback;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.browser.event.UpdateBoundsRequested;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;
import com.teamdev.jxbrowser.ui.internal.Geometry;
import com.teamdev.jxbrowser.view.swing.BrowserView;
import com.teamdev.jxbrowser.view.swing.internal.Platform;
import com.teamdev.jxbrowser.view.swing.internal.ToolkitConverters;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The default implementation of the {@linkplain OpenPopupCallback open pop-up callback}.
 *
 * <p>The default implementation creates a new {@code JFrame}, instantiates a new
 * {@code BrowserView} for the provided {@link Params#popupBrowser() popupBrowser} and adds it to
 * the frame.
 *
 * <p>The pop-up window is shown with the requested content size if it is not empty, otherwise
 * the default size is {@code 800x600}.
 */
public final class DefaultOpenPopupCallback implements OpenPopupCallback {

    private static final Size DEFAULT_POPUP_SIZE = Size.of(800, 600);

    /** {@inheritDoc} */
    @Override
    public Response on(Params params) {
        // The frame is built later on the Swing thread, so the response is returned before the
        // frame exists.
        Browser browser = params.popupBrowser();
        SwingUtilities.invokeLater(() -> {
            BrowserView view = BrowserView.newInstance(browser);
            JFrame frame = new JFrame();
            frame.add(view, BorderLayout.CENTER);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Closing the window closes the pop-up browser; the BrowserClosed listener
                    // below then hides and disposes the frame.
                    SwingUtilities.invokeLater(browser::close);
                }
            });
            // The initial bounds are applied before the listeners are added and before the frame
            // is shown.
            updateBounds(frame, params.initialBounds(), params.scaleFactor());

            browser.on(TitleChanged.class, event -> SwingUtilities
                    .invokeLater(() -> frame.setTitle(event.title())));
            browser.on(BrowserClosed.class, event -> SwingUtilities.invokeLater(() -> {
                frame.setVisible(false);
                frame.dispose();
            }));
            // Bounds the page asks for later are applied on the Swing thread the same way as the
            // initial ones.
            browser.on(UpdateBoundsRequested.class,
                       event -> SwingUtilities
                               .invokeLater(() -> updateBounds(frame,
                                                               event.bounds(),
                                                               event.scaleFactor())));
            frame.setVisible(true);
        });
        return Response.proceed();
    }

    /**
     * Origin is set before size, and pack then sizes the frame around its content when a size is
     * requested.
     */
    private static void updateBounds(JFrame frame, Rect bounds, double scaleFactor) {
        updateOrigin(frame, bounds.origin(), scaleFactor);
        updateSize(frame, bounds.size(), scaleFactor);

        if (!bounds.size().isEmpty()) {
            frame.pack();
        }
    }

    private static void updateOrigin(JFrame frame, Point origin, double scaleFactor) {
        // When the platform is not DPI aware, coordinates are scaled up by scaleFactor.
        if (shouldAdjustScaling()) {
            origin = Geometry.scaleUp(origin, scaleFactor);
        }
        frame.setLocation(ToolkitConverters.toPoint(origin));
    }

    private static void updateSize(JFrame frame, Size size, double scaleFactor) {
        // An empty requested size falls back to 800x600 for the whole frame, with no scaling.
        if (size.isEmpty()) {
            frame.setSize(ToolkitConverters.toDimension(DEFAULT_POPUP_SIZE));
            return;
        }
        if (shouldAdjustScaling()) {
            size = Geometry.scaleUp(size, scaleFactor);
        }
        // The size goes to the content pane, so pack adds the window decorations around it.
        frame.getContentPane().setPreferredSize(ToolkitConverters.toDimension(size));
    }

    private static boolean shouldAdjustScaling() {
        return !Platform.instance().isDpiAware();
    }
}
