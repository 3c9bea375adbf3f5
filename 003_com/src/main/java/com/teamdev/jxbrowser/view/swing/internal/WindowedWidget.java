/*
 * Embeds a native browser window in a Swing hierarchy. When the component becomes showing, it
 * attaches the browser widget to its window's native handle, sends bounds in window and screen
 * coordinates, and shows it; when hidden or removed, it hides the widget. Listeners on the
 * component, its ancestors and its window turn resizes, moves, iconify events and display changes
 * into bounds updates or show/hide calls. Focus flows both ways: Swing focus gained here focuses
 * the browser, focus gained elsewhere unfocuses it, and browser focus or tab-out events move Swing
 * focus. close runs when the browser closes and removes the listeners this class registered; after
 * that, addNotify and removeNotify do nothing extra.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.FocusGained;
import com.teamdev.jxbrowser.browser.internal.BrowserWidget;
import com.teamdev.jxbrowser.browser.internal.rpc.DoneTabbing;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.internal.AwtHelperLibrary;
import com.teamdev.jxbrowser.internal.Display;
import com.teamdev.jxbrowser.internal.SystemProperties;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.internal.Geometry;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import sun.awt.AWTAccessor;

import static com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions.checkNotNull;
import static com.teamdev.jxbrowser.internal.Display.primaryDisplay;
import static com.teamdev.jxbrowser.os.Environment.isLinux;
import static com.teamdev.jxbrowser.os.Environment.isWindows;
import static com.teamdev.jxbrowser.view.swing.internal.ComponentLocator.locationInWindow;
import static java.awt.AWTEvent.FOCUS_EVENT_MASK;
import static java.awt.AWTEvent.WINDOW_FOCUS_EVENT_MASK;

/**
 * Provides experience of working with heavyweight {@link BrowserWidget}.
 */
public final class WindowedWidget extends JComponent implements Widget {

    /**
     * Registry of instances currently showing, filled and emptied by setShowing and close. It is a
     * synchronized set, but the FocusGained handler still locks it explicitly while iterating, as
     * synchronizedSet requires for iteration.
     */
    private static final Set<WindowedWidget> windowedWidgets =
            Collections.synchronizedSet(new HashSet<>());

    private final BrowserWidget widget;
    private final ResizeListener resizeListener;
    private final HierarchyListener hierarchyListener;
    private final HierarchyBoundsListener hierarchyBoundsListener;
    private final ComponentListener windowMovedListener;
    private final WindowListener windowIconifiedListener;
    private final ComponentFocusListener componentFocusListener;

    /**
     * These two listeners receive focus events from every component in the application, not just
     * this one; they are registered in the constructor and removed only in close.
     */
    private final AWTEventListener globalFocusListener;
    private final AWTEventListener globalFocusListenerWin;
    private final Subscription browserClosed;

    /**
     * Set once by close; from then on addNotify and removeNotify skip listener registration and
     * show/hide handling.
     */
    private boolean closed;
    /**
     * Supplies the scale factor used when the platform is not DPI aware; it starts as the primary
     * display and is replaced by onDisplayChanged.
     */
    private Display display;
    private Subscription focusGained;
    /**
     * Stays null when the display watcher is turned off, so callers go through displayWatcher()
     * instead of reading the field.
     */
    private DisplayWatcher displayWatcher;

    private Subscription windowedDoneTabbing;

    public WindowedWidget(BrowserWidget widget) {
        checkNotNull(widget);
        this.widget = widget;
        this.resizeListener = new ResizeListener();
        this.hierarchyListener = new HierarchyListenerImpl();
        this.hierarchyBoundsListener = new HierarchyBoundsListenerImpl();
        this.windowMovedListener = new WindowMovedListener();
        this.windowIconifiedListener = new WindowIconifiedListener();
        this.componentFocusListener = new ComponentFocusListener();
        this.globalFocusListener = new GlobalFocusListener();
        this.globalFocusListenerWin = new GlobalFocusListenerWin();
        this.display = primaryDisplay();
        // With this system property present, no watcher is created and display remains the primary
        // display for the widget's lifetime.
        if (!SystemProperties.hasProperty("jxbrowser.display.watcher.off")) {
            this.displayWatcher = new DisplayWatcher(this::onDisplayChanged);
        }

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The Windows-only listener additionally needs window focus events to see the top-level
        // window losing focus.
        toolkit.addAWTEventListener(globalFocusListener, FOCUS_EVENT_MASK);
        if (isWindows()) {
            toolkit.addAWTEventListener(globalFocusListenerWin, WINDOW_FOCUS_EVENT_MASK);
        }

        setFocusable(true);
        // close is posted with invokeLater so listener removal and the Swing state it touches run
        // on the event dispatch thread.
        browserClosed = widget.browser().on(BrowserClosed.class,
                                            event -> SwingUtilities.invokeLater(this::close));
    }

    private Optional<DisplayWatcher> displayWatcher() {
        return Optional.ofNullable(displayWatcher);
    }

    /**
     * close does not hide the native widget; it only detaches this component's listeners,
     * subscriptions and registry entry, then marks the instance closed.
     */
    private void close() {
        removeComponentListeners();
        Toolkit.getDefaultToolkit().removeAWTEventListener(globalFocusListener);
        if (isWindows()) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalFocusListenerWin);
        }
        windowedWidgets.remove(this);
        browserClosed.unsubscribe();
        closed = true;
    }

    private boolean isClosed() {
        return closed;
    }

    private void focus() {
        // Skips calls into a closed widget; a disabled component neither takes nor drops browser
        // focus.
        if (!widget.isClosed() && isEnabled()) {
            widget.focus();
        }
    }

    private void unfocus() {
        if (!widget.isClosed() && isEnabled()) {
            widget.unfocus();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Mirrors the Swing visibility flag to the native widget, attaching and showing it or
        // hiding it.
        setShowing(visible);
    }

    /**
     * Adding an instance that is already registered is harmless because the registry is a set;
     * hiding skips the native call once the widget is closed.
     */
    private void setShowing(boolean showing) {
        if (showing) {
            attachWidget();
            windowedWidgets.add(this);
        } else {
            if (!widget.isClosed()) {
                widget.hide();
            }
            windowedWidgets.remove(this);
        }
    }

    private void addComponentListeners() {
        addHierarchyListener(hierarchyListener);
        addHierarchyBoundsListener(hierarchyBoundsListener);
        addComponentListener(resizeListener);
        addFocusListener(componentFocusListener);
        addWindowListeners();
        // When the browser gains focus, on Windows every other registered instance is unfocused
        // first. On the EDT, the Swing focus owner is cleared, this component is recorded as its
        // window's most recent focus owner, and any open menu is closed.
        focusGained = widget.browser().on(FocusGained.class, event -> {
            if (isWindows()) {
                synchronized (windowedWidgets) {
                    for (WindowedWidget widget : windowedWidgets) {
                        if (!widget.equals(this)) {
                            widget.unfocus();
                        }
                    }
                }
            }
            SwingUtilities.invokeLater(() -> {
                KeyboardFocusManager focusManager =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager();
                if (focusManager.getFocusOwner() != null) {
                    focusManager.clearGlobalFocusOwner();
                }

                setMostRecentFocusOwner(this);

                MenuSelectionManager.defaultManager().clearSelectedPath();
            });
        });

        // DoneTabbing reports that tabbing left the browser's first or last element, so Swing
        // focus moves to the previous or next component. On Linux the window is brought to front
        // first, and the focus event this causes is ignored so it does not send focus straight
        // back into the browser.
        windowedDoneTabbing = widget.on(DoneTabbing.class, event -> {
            SwingUtilities.invokeLater(() -> {
                if (isLinux()) {
                    Window window = SwingUtilities.getWindowAncestor(this);
                    if (window != null) {
                        componentFocusListener.ignoreNextFocusEvent();
                        window.toFront();
                    }
                }
                if (event.getReason() == DoneTabbing.Reason.DONE_TABBING_PREV) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                        .focusPreviousComponent(this);
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                        .focusNextComponent(this);
                }
            });
        });
    }

    /**
     * Subscriptions are null until addComponentListeners has run, hence the checks.
     */
    private void removeComponentListeners() {
        if (focusGained != null) {
            focusGained.unsubscribe();
        }
        if (windowedDoneTabbing != null) {
            windowedDoneTabbing.unsubscribe();
        }
        removeComponentListener(resizeListener);
        removeHierarchyListener(hierarchyListener);
        removeHierarchyBoundsListener(hierarchyBoundsListener);
        removeFocusListener(componentFocusListener);
        removeWindowListeners();
    }

    @Override
    public void addNotify() {
        // Runs after super.addNotify so the window ancestor and the showing state are already
        // established when listeners are added and the widget is attached.
        super.addNotify();
        if (!isClosed()) {
            addComponentListeners();
            setShowing(isShowing());
        }
    }

    @Override
    public void removeNotify() {
        // Hides and unregisters before super.removeNotify, while the window ancestor is still
        // reachable, so removeWindowListeners can find the window it registered on.
        if (!isClosed()) {
            setShowing(false);
            removeComponentListeners();
        }
        super.removeNotify();
    }

    private void addWindowListeners() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.addComponentListener(windowMovedListener);
            window.addWindowListener(windowIconifiedListener);
            // The display watcher follows this window so a move to another display calls
            // onDisplayChanged.
            displayWatcher().ifPresent(watcher -> watcher.attach(window));
        }
    }

    private void removeWindowListeners() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.removeComponentListener(windowMovedListener);
            window.removeWindowListener(windowIconifiedListener);
            displayWatcher().ifPresent(watcher -> watcher.detach(window));
        }
    }

    // Explicitly registers the given component as the most recent focus owner
    // of its enclosing window in the KeyboardFocusManager.
    private static void setMostRecentFocusOwner(Component focusOwner) {
        // Walks up the parent chain to the first Window; a component with no enclosing window is
        // left unregistered.
        Component window = focusOwner;
        while (window != null && !(window instanceof Window)) {
            window = window.getParent();
        }
        if (window == null) {
            return;
        }
        Window parentWindow = (Window) window;
        // Uses the JDK-internal AWTAccessor because KeyboardFocusManager has no public method for
        // setting a window's most recent focus owner.
        AWTAccessor.getKeyboardFocusManagerAccessor()
                   .setMostRecentFocusOwner(parentWindow, focusOwner);
    }

    private void notifyBoundsUpdated() {
        // The isShowing check is required because getLocationOnScreen throws
        // IllegalComponentStateException for a component that is not showing.
        if (isShowing() && !widget.isClosed()) {
            Rectangle bounds = getBounds();
            Point locationOnScreen = getLocationOnScreen();
            // Only negative sizes are rejected; a size of 0 by 300 still passes and is sent to the
            // widget.
            if (isInvalid(bounds.getSize())) {
                return;
            }
            // Replaces the parent-relative location from getBounds with this component's location
            // inside its window, keeping the original width and height.
            bounds.setLocation(locationInWindow(this));
            Rect boundsInWindow = Geometry.newRect(bounds.x, bounds.y, bounds.width, bounds.height);
            Rect boundsInScreen = Geometry.newRect(
                    locationOnScreen.x, locationOnScreen.y, bounds.width, bounds.height);
            // When the platform is not DPI aware, both rectangles are converted using the current
            // display's scale factor before being handed to the native widget.
            if (!Platform.instance().isDpiAware()) {
                boundsInWindow = Geometry.scaleDown(boundsInWindow, display.scaleFactor());
                boundsInScreen = Geometry.scaleDown(boundsInScreen, display.scaleFactor());
            }
            widget.bounds(boundsInWindow, boundsInScreen);
        }
    }

    private static boolean isInvalid(Dimension size) {
        checkNotNull(size);
        return (size.width < 0 || size.height < 0);
    }

    private void attachWidget() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            // The widget is parented to the native handle of the enclosing window, given its
            // bounds, and only then shown, so it appears at its final position; without a window
            // ancestor nothing happens.
            widget.attach(AwtHelperLibrary.instance().getWindowHandle(window));
            notifyBoundsUpdated();
            widget.show();
        }
    }

    /**
     * Invoked by the display watcher; the new display's id goes to the widget and bounds are
     * resent with the new scale factor.
     */
    private void onDisplayChanged(Display display) {
        this.display = display;
        widget.displayId(display.id());
        notifyBoundsUpdated();
    }

    @Override
    public void enableDragAndDrop() {
    }

    @Override
    public void disableDragAndDrop() {
    }

    private class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            notifyBoundsUpdated();
        }
    }

    private class ComponentFocusListener extends FocusAdapter {
        /**
         * One-shot flag: set by the DoneTabbing handler on Linux and cleared by the next focus
         * gain, which is then swallowed.
         */
        private boolean ignoreNextFocusEvent;

        @Override
        public void focusGained(FocusEvent e) {
            if (ignoreNextFocusEvent) {
                ignoreNextFocusEvent = false;
                return;
            }
            focus();
        }

        void ignoreNextFocusEvent() {
            ignoreNextFocusEvent = true;
        }
    }

    private class WindowMovedListener extends ComponentAdapter {
        @Override
        public void componentMoved(ComponentEvent e) {
            notifyBoundsUpdated();
        }
    }

    private class WindowIconifiedListener extends WindowAdapter {
        @Override
        public void windowIconified(WindowEvent e) {
            // On Linux, iconifying also hides the widget and deiconifying shows it again, in
            // addition to the minimize and restore calls.
            if (isLinux()) {
                setShowing(false);
            }
            widget.minimize();
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            if (isLinux()) {
                setShowing(true);
            }
            widget.restore();
        }
    }

    private class GlobalFocusListener implements AWTEventListener {
        @Override
        public void eventDispatched(AWTEvent event) {
            boolean isFocusGained = event.getID() == FocusEvent.FOCUS_GAINED;
            // A focus gain by any other component in the application takes focus away from the
            // browser; this component's own focus gain is excluded.
            boolean isHeavyweightWidget = WindowedWidget.this.equals(event.getSource());

            if (isFocusGained && !isHeavyweightWidget) {
                unfocus();
            }
        }
    }

    private class GlobalFocusListenerWin implements AWTEventListener {
        @Override
        public void eventDispatched(AWTEvent event) {
            boolean isFocusLost = event.getID() == WindowEvent.WINDOW_LOST_FOCUS;
            Object source = event.getSource();
            // On Windows, losing focus in the window that contains this component unfocuses the
            // browser; other windows losing focus are ignored.
            if (source instanceof Window && isFocusLost) {
                Window window = (Window) source;
                Window topLevelWindow = SwingUtilities.getWindowAncestor(WindowedWidget.this);
                if (window.equals(topLevelWindow)) {
                    unfocus();
                }
            }
        }
    }

    private class HierarchyListenerImpl implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // The flags are compared with ==, so an event qualifies only when its change flags
            // equal exactly one of these values; an event carrying both flags at once matches
            // neither comparison.
            if (e.getChangeFlags() == HierarchyEvent.PARENT_CHANGED || e.getChangeFlags() ==
                    HierarchyEvent.SHOWING_CHANGED) {
                Component topLevelContainer = e.getChanged();
                // The widget is shown only when both the changed component and this component are
                // showing; otherwise it is hidden.
                setShowing(
                        topLevelContainer.isShowing() && isShowing());
            }
        }
    }

    /**
     * Moving or resizing any ancestor changes this component's position within its window and on
     * screen, so bounds are resent.
     */
    private final class HierarchyBoundsListenerImpl implements HierarchyBoundsListener {

        @Override
        public void ancestorMoved(HierarchyEvent e) {
            notifyBoundsUpdated();
        }

        @Override
        public void ancestorResized(HierarchyEvent e) {
            notifyBoundsUpdated();
        }
    }
}
