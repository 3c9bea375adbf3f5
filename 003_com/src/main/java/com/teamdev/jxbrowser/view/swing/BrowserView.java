/*
 * Hosts a browser's rendered content in a Swing component. For a BrowserImpl, the constructor
 * picks a rendering widget by rendering mode and OS and adds it on the event thread. It also
 * subscribes to browser closing so that the widget is removed and the default callbacks are
 * unregistered. The default dialog, file, popup, print, menu and download callbacks are registered
 * for any browser. Focus, visibility and enabled state are forwarded to the widget when one
 * exists, and drag and drop settings go to both the browser and the widget.
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.BrowserCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.internal.BrowserImpl;
import com.teamdev.jxbrowser.callback.internal.DefaultCallbacks;
import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.view.swing.callback.DefaultAlertCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultBeforeFormRepostCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultBeforeUnloadCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultConfirmCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultOpenFileCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultOpenFilesCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultOpenFolderCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultOpenPopupCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultPrintCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultPromptCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultSaveAsPdfCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultSelectClientCertificateCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultSelectColorCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultShowContextMenuCallback;
import com.teamdev.jxbrowser.view.swing.callback.DefaultStartDownloadCallback;
import com.teamdev.jxbrowser.view.swing.internal.Graphics2dRenderWidget;
import com.teamdev.jxbrowser.view.swing.internal.IoSurfaceRenderWidget;
import com.teamdev.jxbrowser.view.swing.internal.Widget;
import com.teamdev.jxbrowser.view.swing.internal.WindowedWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The browser view that represents the web content of the {@linkplain Browser browser}
 * in the Swing-component.
 *
 * <p>Note that JxBrowser registers {@linkplain DefaultCallbacks default callbacks} in order to
 * implement the basic user interaction capabilities, such as selecting a file, and to handle other
 * events happening on this {@code BrowserView}.
 *
 * @see DefaultCallbacks
 */
public final class BrowserView extends JComponent {

    /**
     * Creates new instance of {@link BrowserView} for the specified {@code Browser}.
     */
    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    private final Browser browser;
    private final DragAndDrop dragAndDrop;
    private final DefaultCallbacks<BrowserCallback> defaultCallbacks;

    /**
     * Kept in a field so the closing handler can unsubscribe itself; set only when the browser is
     * a BrowserImpl.
     */
    private Subscription onBrowserClosed;
    /**
     * Stays null when the browser is not a BrowserImpl, which is why every forwarding method
     * checks it first.
     */
    private Widget widget;

    private BrowserView(Browser browser) {
        // Fails on null before any component state is changed.
        Preconditions.checkNotNull(browser);
        Logger.debug("UI Toolkit: Swing");
        this.browser = browser;
        setOpaque(false);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        // Size 800x600 is only a preferred size; a layout manager or caller may override it.
        setPreferredSize(new Dimension(800, 600));

        // Built before the widget so the close handler can unregister it, but registered only as
        // the constructor's last step.
        defaultCallbacks = defaultCallbacks();
        if (browser instanceof BrowserImpl) {
            BrowserImpl browserImpl = (BrowserImpl) browser;
            // Throws IllegalStateException for an unsupported mode and OS combination, so
            // construction fails.
            widget = createBrowserWidget(browserImpl);
            addWidget(widget.asComponent());

            // Runs once: it removes the widget on the event thread, unregisters the default
            // callbacks and then unsubscribes itself.
            onBrowserClosed = browser.on(BrowserClosed.class, event -> {
                removeWidget(widget.asComponent());
                defaultCallbacks.unregister();
                onBrowserClosed.unsubscribe();
            });
        }
        dragAndDrop = new DragAndDropSupport();
        defaultCallbacks.register();
    }

    /**
     * Deferred with invokeLater so the Swing hierarchy changes on the event dispatch thread even
     * when the browser closes elsewhere; validate lays out again before repaint.
     */
    private void removeWidget(JComponent widget) {
        SwingUtilities.invokeLater(() -> {
            remove(widget);
            validate();
            repaint();
        });
    }

    /**
     * Deferred to the event dispatch thread like removeWidget, so the widget appears after the
     * constructor returns rather than inside it.
     */
    private void addWidget(JComponent widget) {
        SwingUtilities.invokeLater(() -> {
            add(widget, BorderLayout.CENTER);
            validate();
            repaint();
        });
    }

    /**
     * The popup-creation callback always answers Response.create, so every popup is created and
     * then handed to DefaultOpenPopupCallback, which puts it in its own frame. Callbacks given
     * this view use it as the parent for their dialogs.
     */
    private DefaultCallbacks<BrowserCallback> defaultCallbacks() {
        return DefaultCallbacks.of(browser)
                .add((CreatePopupCallback) params -> CreatePopupCallback.Response.create())
                .add(new DefaultOpenPopupCallback())
                .add(new DefaultAlertCallback(this))
                .add(new DefaultConfirmCallback(this))
                .add(new DefaultPromptCallback(this))
                .add(new DefaultOpenFileCallback(this))
                .add(new DefaultOpenFilesCallback(this))
                .add(new DefaultOpenFolderCallback(this))
                .add(new DefaultSaveAsPdfCallback(this))
                .add(new DefaultSelectColorCallback(this))
                .add(new DefaultBeforeUnloadCallback(this))
                .add(new DefaultSelectClientCertificateCallback(this))
                .add(new DefaultBeforeFormRepostCallback(this))
                .add(new DefaultPrintCallback())
                .add(new DefaultShowContextMenuCallback(this))
                .add(new DefaultStartDownloadCallback(this))
                .build();
    }

    /**
     * Example: OFF_SCREEN on any OS gives Graphics2dRenderWidget, and HARDWARE_ACCELERATED gives
     * IoSurfaceRenderWidget on macOS or WindowedWidget on Windows or Linux. Any other combination
     * throws.
     */
    private Widget createBrowserWidget(BrowserImpl browser) {
        RenderingMode renderingMode = browser.engine().options().renderingMode();
        if (renderingMode == RenderingMode.OFF_SCREEN) {
            return new Graphics2dRenderWidget(browser.widget());
        }
        if (renderingMode == RenderingMode.HARDWARE_ACCELERATED) {
            if (Environment.isMac()) {
                return new IoSurfaceRenderWidget(browser.widget());
            }
            if (Environment.isWindows() || Environment.isLinux()) {
                return new WindowedWidget(browser.widget());
            }
        }
        throw new IllegalStateException("Unsupported operating system");
    }

    /**
     * Returns the browser backing this view.
     */
    public Browser getBrowser() {
        return browser;
    }

    @Override
    public void requestFocus() {
        // Focuses this wrapper first, then the widget, so focus ends on the widget.
        super.requestFocus();
        if (widget != null) {
            widget.asComponent().requestFocus();
        }
    }

    @Override
    public boolean requestFocus(boolean temporary) {
        if (widget != null) {
            // Returns the widget's result, so callers learn whether the widget, not the wrapper,
            // got focus.
            return widget.asComponent().requestFocus(temporary);
        }
        return super.requestFocus(temporary);
    }

    @Override
    public boolean requestFocusInWindow() {
        if (widget != null) {
            return widget.asComponent().requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    @Override
    public void setVisible(boolean visible) {
        // Keeps the widget's own visibility flag in step with this view's.
        super.setVisible(visible);
        if (widget != null) {
            widget.asComponent().setVisible(visible);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to the widget so that it matches this view.
        super.setEnabled(enabled);
        if (widget != null) {
            widget.asComponent().setEnabled(enabled);
        }
    }

    /**
     * Returns the drag and drop settings of this view.
     */
    public DragAndDrop dragAndDrop() {
        return dragAndDrop;
    }

    /**
     * Every operation does nothing in headless mode, where isEnabled reports false. enable turns
     * on the browser side before the widget, and disable undoes them in reverse order.
     */
    private class DragAndDropSupport implements DragAndDrop {

        @Override
        public void enable() {
            if (GraphicsEnvironment.isHeadless()) { return; }
            if (browser instanceof BrowserImpl) {
                ((BrowserImpl) browser).dragAndDrop().enable();
            }
            if (widget != null) {
                widget.enableDragAndDrop();
            }
        }

        @Override
        public void disable() {
            if (GraphicsEnvironment.isHeadless()) { return; }
            if (widget != null) {
                widget.disableDragAndDrop();
            }
            if (browser instanceof BrowserImpl) {
                ((BrowserImpl) browser).dragAndDrop().disable();
            }
        }

        @Override
        public boolean isEnabled() {
            if (GraphicsEnvironment.isHeadless()) { return false; }
            if (browser instanceof BrowserImpl) {
                // Reports only the browser's state; the widget is not consulted.
                return ((BrowserImpl) browser).dragAndDrop().isEnabled();
            }
            return false;
        }
    }
}
