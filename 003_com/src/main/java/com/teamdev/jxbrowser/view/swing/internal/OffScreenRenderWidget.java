/*
 * Embeds an off-screen rendered browser in a Swing component by turning AWT mouse, wheel, key and
 * focus events into browser input events, and by keeping the browser's bounds, display and window
 * attachment in step with the component. showRenderWidget and hideRenderWidget are a guarded pair,
 * driven by addNotify, removeNotify, hierarchy changes and browser closing. The pair adds and
 * removes listeners and browser subscriptions together, and the visible flag records which state
 * is current. Coordinates are scaled down by the current display's scale factor when the platform
 * is not DPI aware, and that display is replaced whenever the display watcher reports a change.
 */
package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.internal.BrowserWidget;
import com.teamdev.jxbrowser.browser.internal.rpc.CursorChanged;
import com.teamdev.jxbrowser.browser.internal.rpc.DoneTabbing;
import com.teamdev.jxbrowser.browser.internal.rpc.TooltipChanged;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.internal.AwtHelperLibrary;
import com.teamdev.jxbrowser.internal.Display;
import com.teamdev.jxbrowser.internal.Lazy;
import com.teamdev.jxbrowser.internal.SystemProperties;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.KeyLocation;
import com.teamdev.jxbrowser.ui.KeyModifiers;
import com.teamdev.jxbrowser.ui.MouseButton;
import com.teamdev.jxbrowser.ui.MouseModifiers;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.ScrollType;
import com.teamdev.jxbrowser.ui.event.KeyPressed;
import com.teamdev.jxbrowser.ui.event.KeyReleased;
import com.teamdev.jxbrowser.ui.event.KeyTyped;
import com.teamdev.jxbrowser.ui.event.MouseDragged;
import com.teamdev.jxbrowser.ui.event.MouseEntered;
import com.teamdev.jxbrowser.ui.event.MouseExited;
import com.teamdev.jxbrowser.ui.event.MouseMoved;
import com.teamdev.jxbrowser.ui.event.MousePressed;
import com.teamdev.jxbrowser.ui.event.MouseReleased;
import com.teamdev.jxbrowser.ui.event.MouseWheel;
import com.teamdev.jxbrowser.ui.internal.Geometry;
import com.teamdev.jxbrowser.view.swing.internal.dnd.DragAndDropHelper;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class OffScreenRenderWidget extends JComponent implements Widget {

    /**
     * Listener instances are created once and kept, so the same object can be added and later
     * removed by identity on each show or hide cycle.
     */
    private final KeyListener keyListener;
    private final MouseListener mouseListener;
    private final FocusListener focusListener;
    private final ComponentListener resizeListener;
    private final WindowListener windowIconifiedListener;
    private final MouseWheelListener mouseWheelListener;
    private final ComponentListener windowMovedListener;
    private final HierarchyListener hierarchyListener;
    private final BrowserWidget widget;
    private final Subscription browserClosed;
    private final NativeKeyCodes nativeKeyCodes;
    private final SwingCursorFactory cursorFactory;
    private final AwtHelperLibrary awtHelperLibrary;
    private final Lazy<DragAndDropHelper> dragAndDropHelper;

    /**
     * AWT key code of the last pressed key, or 0 after a release. keyTyped reads it because AWT
     * typed events carry VK_UNDEFINED as their key code.
     */
    private int lastKeyCode;

    /**
     * Starts as the primary display and is replaced by onDisplayChanged. Its scale factor drives
     * every scale-down of coordinates.
     */
    private Display display;
    /**
     * Stays null when the display watcher is switched off by system property, which is why it is
     * only read through the Optional accessor.
     */
    private DisplayWatcher displayWatcher;

    /**
     * These three subscriptions exist only between showRenderWidget and hideRenderWidget, and
     * hideRenderWidget unsubscribes them only when visible is true.
     */
    private Subscription doneTabbing;
    private Subscription cursorChanged;
    private Subscription tooltipChanged;

    /**
     * Tracks whether the render widget is attached and listening. This is separate from Swing's
     * own visibility, which setVisible handles.
     */
    private boolean visible;

    OffScreenRenderWidget(BrowserWidget widget) {
        this.widget = widget;
        nativeKeyCodes = new NativeKeyCodes();
        awtHelperLibrary = AwtHelperLibrary.instance();

        focusListener = new FocusListener();
        resizeListener = new ResizeListener();
        keyListener = new KeyListener();
        mouseListener = new MouseListener();
        mouseWheelListener = new MouseWheelListener();
        windowMovedListener = new WindowMovedListener();
        windowIconifiedListener = new WindowIconifiedListener();
        hierarchyListener = new HierarchyListenerImpl();

        // Bootstrap display helpers.
        display = Display.primaryDisplay();
        if (!SystemProperties.hasProperty("jxbrowser.display.watcher.off")) {
            displayWatcher = new DisplayWatcher(this::onDisplayChanged);
        }
        // The helper is built on first use. In a headless environment the supplier yields null,
        // and maybeGet callers then see no helper.
        dragAndDropHelper = new Lazy<>(() -> {
            if (!GraphicsEnvironment.isHeadless()) {
                return new DragAndDropHelper(this, widget, display);
            }
            return null;
        });

        cursorFactory = new SwingCursorFactory();

        setFocusable(true);
        setOpaque(false);
        // Painting is done by the off-screen renderer, so Swing repaint requests are ignored.
        setIgnoreRepaint(true);
        // Keeping traversal keys off lets Tab reach the key listener, so the browser can move
        // focus inside the page; DoneTabbing hands focus back to Swing.
        setFocusTraversalKeysEnabled(false);
        // These masks make key, motion and input method events reach the process methods even when
        // no matching listener is registered. Motion events are consumed in
        // processMouseMotionEvent.
        enableEvents(
                AWTEvent.KEY_EVENT_MASK
                        | AWTEvent.MOUSE_MOTION_EVENT_MASK
                        | AWTEvent.INPUT_METHOD_EVENT_MASK
        );
        // Closing the browser hides the widget and drops this subscription through close().
        browserClosed = widget.browser().on(BrowserClosed.class, event -> close());
    }

    private Optional<DisplayWatcher> displayWatcher() {
        return Optional.ofNullable(displayWatcher);
    }

    @Override
    public void addNotify() {
        // The peer must exist first, so that showRenderWidget can find the window ancestor and its
        // native handle.
        super.addNotify();
        addHierarchyListener(hierarchyListener);
        showRenderWidget();
    }

    @Override
    public void removeNotify() {
        // Hiding runs before super.removeNotify, while the window ancestor is still reachable, so
        // its listeners can be removed from the same window they were added to.
        hideRenderWidget();
        removeHierarchyListener(hierarchyListener);
        super.removeNotify();
    }

    boolean isShown() {
        return visible;
    }

    protected void close() {
        hideRenderWidget();
        browserClosed.unsubscribe();
    }

    final BrowserWidget widget() {
        return widget;
    }

    protected void showRenderWidget() {
        // Calling this twice must not duplicate listeners or subscriptions, so a second call
        // returns at once.
        if (isShown()) {
            return;
        }

        updateMouseListeners();
        addWindowListeners();

        addKeyListener(keyListener);
        addFocusListener(focusListener);
        addComponentListener(resizeListener);

        widget.show();

        Window window = SwingUtilities.getWindowAncestor(this);
        // Without a window ancestor, nothing is attached to a native window. The final
        // notifyBoundsUpdated then returns early unless the component is showing.
        if (window != null) {
            // We cannot create native peer in the headless mode, so just skip attaching here
            if (!SystemProperties.hasProperty("jxbrowser.desktop.headless.on")) {
                // Attach the off-screen rendered browser to the native window of the ancestor.
                widget.attach(awtHelperLibrary.getWindowHandle(window));
            }
            // Bounds are sent as soon as the widget is attached, before the widget is shown again.
            notifyBoundsUpdated();
            widget.show();
        }

        // Assign cursor.
        cursorChanged = widget.on(CursorChanged.class, event -> {
            // The cursor is built on the thread that delivers the event and applied on the event
            // dispatch thread. A failure is logged and the current cursor stays.
            try {
                Cursor cursor = cursorFactory.newCursor(event);
                SwingUtilities.invokeLater(() -> setCursor(cursor));
            } catch (Exception e) {
                Logger.error("Failed to change cursor", e);
            }
        });

        // Assign tooltip.
        tooltipChanged = widget.on(TooltipChanged.class, event -> SwingUtilities.invokeLater(() -> {
            String text = event.getTooltipText();
            // An empty tooltip text clears the tooltip, because Swing removes a component's
            // tooltip when the text is null.
            if (text.isEmpty()) {
                setToolTipText(null);
            } else {
                setToolTipText(text);
            }
        }));

        // When the browser finishes tabbing past its first or last element, Swing focus moves to
        // the next or previous component, depending on the reason.
        doneTabbing = widget.on(DoneTabbing.class, event -> SwingUtilities.invokeLater(() -> {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (event.getReason() == DoneTabbing.Reason.DONE_TABBING_NEXT) {
                focusManager.focusNextComponent();
            } else {
                focusManager.focusPreviousComponent();
            }
        }));
        // Drag and drop is attached only if the browser has it enabled at show time.
        // enableDragAndDrop and disableDragAndDrop handle later changes.
        if (isDragAndDropEnabled()) {
            dragAndDropHelper.get().attach();
        }
        notifyBoundsUpdated();
        // The flag is set last, so hideRenderWidget only runs after every subscription above
        // exists.
        visible = true;
    }

    protected void hideRenderWidget() {
        if (!isShown()) {
            return;
        }
        cursorChanged.unsubscribe();
        tooltipChanged.unsubscribe();
        doneTabbing.unsubscribe();

        // If the browser is already closed, the widget is not asked to detach drag and drop or to
        // hide. Only the local listeners and subscriptions are released.
        if (!widget.isClosed()) {
            if (isDragAndDropEnabled()) {
                dragAndDropHelper.get().detach();
            }
            widget.hide();
        }

        removeKeyListener(keyListener);
        removeFocusListener(focusListener);
        removeComponentListener(resizeListener);

        removeWindowListeners();
        // Mouse listeners follow the enabled state, not the shown state. While enabled, they are
        // re-added, which the duplicate checks turn into a no-op.
        updateMouseListeners();
        visible = false;
    }

    private void addWindowListeners() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            // Window moves change the component's screen location without changing its bounds
            // inside the window, so they need their own listener.
            window.addComponentListener(windowMovedListener);
            window.addWindowListener(windowIconifiedListener);
            displayWatcher().ifPresent(watcher -> watcher.attach(window));
        }
    }

    protected void removeWindowListeners() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.removeComponentListener(windowMovedListener);
            window.removeWindowListener(windowIconifiedListener);
            displayWatcher().ifPresent(watcher -> watcher.detach(window));
        }
    }

    /**
     * This can be called repeatedly from show, hide and setEnabled. The add overrides below skip
     * listeners that are already registered, so repeated calls never stack duplicates.
     */
    private void updateMouseListeners() {
        if (isEnabled()) {
            addMouseListener(mouseListener);
            addMouseWheelListener(mouseWheelListener);
        } else {
            // Mouse motion events are handled in processMouseMotionEvent, so there is
            // no mouse motion listener to remove.
            removeMouseListener(mouseListener);
            removeMouseWheelListener(mouseWheelListener);
        }
    }

    @Override
    public synchronized void addMouseListener(java.awt.event.MouseListener l) {
        // We want to keep single mouse listener only
        if (!Arrays.asList(getMouseListeners()).contains(l)) {
            super.addMouseListener(l);
        }
    }

    @Override
    public synchronized void addMouseMotionListener(MouseMotionListener l) {
        // We want to keep single mouse listener only
        if (!Arrays.asList(getMouseMotionListeners()).contains(l)) {
            super.addMouseMotionListener(l);
        }
    }

    @Override
    public synchronized void addMouseWheelListener(java.awt.event.MouseWheelListener l) {
        // We want to keep single mouse listener only
        if (!Arrays.asList(getMouseWheelListeners()).contains(l)) {
            super.addMouseWheelListener(l);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling removes the mouse and wheel listeners, and processMouseMotionEvent also checks
        // isEnabled, so a disabled component sends no mouse input.
        updateMouseListeners();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Every change of position or size is forwarded, which ResizeListener relies on.
        notifyBoundsUpdated();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            widget.show();
        } else {
            widget.hide();
        }
    }

    private void notifyBoundsUpdated() {
        // getLocationOnScreen throws when the component is not showing, so bounds are sent only
        // while it is on screen.
        if (!isShowing()){
            return;
        }
        Rectangle bounds = getBounds();
        Point locationOnScreen = getLocationOnScreen();
        if (bounds.width >= 0 && bounds.height >= 0) {
            // The window-relative location replaces the parent-relative one from getBounds. The
            // width and height are kept, and the same size is paired with the screen location.
            bounds.setLocation(ComponentLocator.locationInWindow(this));
            Rect boundsInWindow = Geometry.newRect(bounds.x, bounds.y, bounds.width, bounds.height);
            Rect boundsInScreen = Geometry.newRect(locationOnScreen.x, locationOnScreen.y, bounds.width, bounds.height);
            if (!Platform.instance().isDpiAware()) {
                boundsInWindow = Geometry.scaleDown(boundsInWindow, display.scaleFactor());
                boundsInScreen = Geometry.scaleDown(boundsInScreen, display.scaleFactor());
            }
            widget.bounds(boundsInWindow, boundsInScreen);
        }
    }

    private void onDisplayChanged(Display display) {
        // The new display is stored first, so later coordinate conversions use its scale factor.
        this.display = display;
        // The drag and drop helper is notified only if it was already created, so a display change
        // never builds one.
        dragAndDropHelper.maybeGet().ifPresent(helper -> helper.onDisplayChanged(display));
        widget.displayId(display.id());
    }

    private com.teamdev.jxbrowser.ui.Point screenPoint(MouseEvent e) {
        // The screen location is the component's screen origin plus the event offset. For example,
        // a component at (100, 200) with an event at (5, 7) gives (105, 207) before any scaling.
        Point location = ComponentLocator.locationOnScreen(e.getComponent());
        int x = e.getX();
        int y = e.getY();
        int globalX = location.x + x;
        int globalY = location.y + y;
        com.teamdev.jxbrowser.ui.Point point = Geometry.newPoint(globalX, globalY);
        if (!Platform.instance().isDpiAware()) {
            return Geometry.scaleDown(point, display.scaleFactor());
        }
        return point;
    }

    private com.teamdev.jxbrowser.ui.Point localPoint(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        com.teamdev.jxbrowser.ui.Point point = Geometry.newPoint(x, y);
        if (!Platform.instance().isDpiAware()) {
            return Geometry.scaleDown(point, display.scaleFactor());
        }
        return point;
    }

    private void dispatchMouseDragged(MouseEvent e) {
        widget.dispatch(
                MouseDragged.newBuilder(localPoint(e))
                        .locationOnScreen(screenPoint(e))
                        .button(mouseButton(e))
                        .mouseModifiers(mouseModifiers(e))
                        .keyModifiers(keyModifiers(e))
                        .build()
        );
    }

    /**
     * Used for key events. Mouse events bind to the more specific MouseEvent overload below.
     */
    private static KeyModifiers keyModifiers(InputEvent e) {
        return KeyModifiers.newBuilder()
                .altDown(isAltDown(e))
                .altGraphDown(isAltGraphDown(e))
                .shiftDown(isShiftDown(e))
                .controlDown(isControlDown(e))
                .metaDown(isMetaDown(e))
                .build();
    }

    private static KeyModifiers keyModifiers(MouseEvent e) {
        KeyModifiers.Builder builder = KeyModifiers.newBuilder()
                .altDown(isAltDown(e))
                .altGraphDown(isAltGraphDown(e))
                .shiftDown(isShiftDown(e))
                .controlDown(isControlDown(e))
                .metaDown(isMetaDown(e));
        // On a right-button event the meta flag is forced to false, whatever the modifier bits
        // say.
        if (SwingUtilities.isRightMouseButton(e)) {
            // A right click is not reported as a pressed meta key.
            builder.metaDown(false);
        }
        return builder.build();
    }

    private static KeyLocation keyLocation(KeyEvent e) {
        // Any location other than numpad, left or right, including the unknown location that typed
        // events carry, maps to STANDARD.
        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
            return KeyLocation.NUMERIC_KEYPAD;
        }
        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
            return KeyLocation.LEFT;
        }
        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
            return KeyLocation.RIGHT;
        }
        return KeyLocation.STANDARD;
    }

    private static MouseModifiers mouseModifiers(MouseEvent e) {
        // Each button flag is true only when its extended down-mask bit is set, so several buttons
        // can be reported as down at once.
        int modifiersEx = e.getModifiersEx();
        return MouseModifiers.newBuilder()
                .primaryButtonDown((modifiersEx & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK)
                .middleButtonDown((InputEvent.BUTTON2_DOWN_MASK & modifiersEx) == InputEvent.BUTTON2_DOWN_MASK)
                .secondaryButtonDown((modifiersEx & InputEvent.BUTTON3_DOWN_MASK) == InputEvent.BUTTON3_DOWN_MASK)
                .build();
    }

    private void dispatchMouseMoved(MouseEvent e) {
        widget.dispatch(
                MouseMoved.newBuilder(localPoint(e))
                        .locationOnScreen(screenPoint(e))
                        .mouseModifiers(mouseModifiers(e))
                        .keyModifiers(keyModifiers(e))
                        .build()
        );
    }

    /**
     * The checks run in the order left, middle, right. An event with none of these and no button,
     * such as a plain move, gives NO_BUTTON. Any other button gives MOUSE_BUTTON_UNSPECIFIED.
     */
    static MouseButton mouseButton(MouseEvent event) {
        if (SwingUtilities.isLeftMouseButton(event)) {
            return MouseButton.PRIMARY;
        } else if (SwingUtilities.isMiddleMouseButton(event)) {
            return MouseButton.MIDDLE;
        } else if (SwingUtilities.isRightMouseButton(event)) {
            return MouseButton.SECONDARY;
        } else {
            if (event.getButton() == MouseEvent.NOBUTTON) {
                return MouseButton.NO_BUTTON;
            }
            return MouseButton.MOUSE_BUTTON_UNSPECIFIED;
        }
    }

    private static boolean isShiftDown(InputEvent event) {
        // On JRE 8 the extended modifier mask is tested directly. Other runtimes use the event's
        // own accessor. The four helpers below follow the same pattern.
        return Environment.isJre8()
                ? (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0
                : event.isShiftDown();
    }

    private static boolean isControlDown(InputEvent event) {
        return Environment.isJre8()
                ? (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0
                : event.isControlDown();
    }

    private static boolean isMetaDown(InputEvent event) {
        return Environment.isJre8()
                ? (event.getModifiersEx() & InputEvent.META_DOWN_MASK) != 0
                : event.isMetaDown();
    }

    private static boolean isAltDown(InputEvent event) {
        return Environment.isJre8()
                ? (event.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0
                : event.isAltDown();
    }

    private static boolean isAltGraphDown(InputEvent event) {
        return Environment.isJre8()
                ? (event.getModifiersEx() & InputEvent.ALT_GRAPH_DOWN_MASK) != 0
                : event.isAltGraphDown();
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Motion events are handled here instead of in a listener, so disabling must be checked
        // explicitly.
        if (!isEnabled()) {
            return;
        }
        if (e.getID() == MouseEvent.MOUSE_MOVED) {
            // super still notifies any registered motion listeners before the move goes to the
            // browser.
            super.processMouseMotionEvent(e);
            dispatchMouseMoved(e);
            return;
        }
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            // During a drag and drop gesture, drags go to Swing's motion listeners instead of the
            // browser. Otherwise the browser sees a mouse drag.
            if (isDragging()) {
                super.processMouseMotionEvent(e);
            } else {
                dispatchMouseDragged(e);
            }
        }
    }

    private boolean isDragging() {
        // False when the helper has not been created, so no drag is in progress.
        return dragAndDropHelper.maybeGet()
                                .map(DragAndDropHelper::isDragging)
                                .orElse(false);
    }

    private void requestFocusIfNecessary() {
        if (!hasFocus()) {
            requestFocus();
        }
    }

    @Override
    public void enableDragAndDrop() {
        if (isDragAndDropEnabled()) {
            dragAndDropHelper.get().attach();
        }
    }

    @Override
    public void disableDragAndDrop() {
        if (isDragAndDropEnabled()) {
            dragAndDropHelper.get().detach();
        }
    }

    private boolean isDragAndDropEnabled() {
        // The setting is read from the browser each time, so the show, hide and enable paths all
        // follow its current value.
        return widget.browser().dragAndDrop().isEnabled();
    }

    /**
     * Forwards enter, exit, press and release to the browser with local and screen coordinates,
     * button and modifiers. It is registered only while the component is enabled.
     */
    private class MouseListener extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            widget.dispatch(
                    MouseEntered.newBuilder(localPoint(e))
                            .button(mouseButton(e))
                            .locationOnScreen(screenPoint(e))
                            .mouseModifiers(mouseModifiers(e))
                            .keyModifiers(keyModifiers(e))
                            .build()
            );
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            widget.dispatch(
                    MouseExited.newBuilder(localPoint(e))
                            .button(mouseButton(e))
                            .locationOnScreen(screenPoint(e))
                            .mouseModifiers(mouseModifiers(e))
                            .keyModifiers(keyModifiers(e))
                            .build()
            );
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            // A click takes keyboard focus, and focusGained then tells the browser it has focus.
            requestFocusIfNecessary();
            widget.dispatch(
                    MousePressed.newBuilder(localPoint(e))
                            .button(mouseButton(e))
                            .locationOnScreen(screenPoint(e))
                            .clickCount(e.getClickCount())
                            .mouseModifiers(mouseModifiers(e))
                            .keyModifiers(keyModifiers(e))
                            .build()
            );
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            widget.dispatch(
                    MouseReleased.newBuilder(localPoint(e))
                            .button(mouseButton(e))
                            .locationOnScreen(screenPoint(e))
                            .clickCount(e.getClickCount())
                            .mouseModifiers(mouseModifiers(e))
                            .keyModifiers(keyModifiers(e))
                            .build()
            );
        }
    }

    private class MouseWheelListener extends MouseAdapter {

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (!isEnabled()) {
                return;
            }
            // Wheel direction is inverted between AWT and the browser. Positive AWT rotation gives
            // a negative delta.
            final int directionFix = -1;
            ScrollType scrollType = ScrollType.forNumber(e.getScrollType());
            // An AWT scroll type with no matching ScrollType constant falls back to
            // SCROLL_TYPE_UNSPECIFIED.
            if (scrollType == null) {
                scrollType = ScrollType.SCROLL_TYPE_UNSPECIFIED;
            }
            // The delta is units to scroll times points per unit times -1. For example, 3 units
            // off Mac gives 3 × 100/3 × -1 = -100, and on Mac gives 3 × 10 × -1 = -30.
            final float pointsPerUnit = Environment.isMac() ? 10f : 100 / 3f;
            float delta = e.getUnitsToScroll() * pointsPerUnit * directionFix;
            // With Shift held, the whole delta goes to horizontal scrolling and the vertical delta
            // is 0. Otherwise the reverse applies.
            final float deltaX = e.isShiftDown() ? delta : 0;
            final float deltaY = !e.isShiftDown() ? delta : 0;
            widget.dispatch(
                    MouseWheel.newBuilder(localPoint(e))
                            .locationOnScreen(screenPoint(e))
                            .deltaX(deltaX)
                            .deltaY(deltaY)
                            .keyModifiers(keyModifiers(e))
                            .scrollType(scrollType)
                            .build()
            );
        }
    }

    private class KeyListener extends KeyAdapter {

        @Override
        public void keyTyped(KeyEvent e) {
            // For example, pressing A stores VK_A in lastKeyCode. The following typed event, whose
            // own key code is undefined, is then reported with A's virtual key code. If no press
            // preceded it, the typed event's own code is used.
            widget.dispatch(
                    KeyTyped.newBuilder(nativeKeyCodes.toVirtualKeyCode(lastKeyCode != 0 ? lastKeyCode : e.getKeyCode(), e.getKeyLocation()))
                            .keyChar(e.getKeyChar())
                            .keyModifiers(keyModifiers(e))
                            .build()
            );
        }

        @Override
        public void keyPressed(KeyEvent e) {
            suppressTraversalKey(e);
            // A key with no virtual key mapping, other than Enter, throws instead of being
            // dispatched.
            KeyCode keyCode = nativeKeyCodes.toVirtualKeyCode(e.getKeyCode(), e.getKeyLocation());
            // The ENTER key falls back to the return key code.
            if (keyCode == null && e.getKeyCode() == KeyEvent.VK_ENTER) {
                keyCode = KeyCode.KEY_CODE_RETURN;
            }
            if (keyCode == null) {
                throw new IllegalStateException("Unsupported key code: " + e.getKeyCode());
            }
            // Stored only after the key code is known to be supported, so keyTyped never picks up
            // an unsupported code.
            lastKeyCode = e.getKeyCode();
            KeyPressed.Builder builder = KeyPressed.newBuilder(keyCode)
                    .keyModifiers(keyModifiers(e))
                    .keyLocation(keyLocation(e));
            char keyChar = e.getKeyChar();
            // The character goes with the press only when AWT defined one and the key is not
            // Enter.
            if (keyChar != KeyEvent.CHAR_UNDEFINED && !isSystemKey(e)) {
                builder.keyChar(keyChar);
            }
            widget.dispatch(builder.build());
        }

        private boolean isSystemKey(KeyEvent e) {
            // The ENTER key press is sent without its '\r' character.
            return e.getKeyCode() == KeyEvent.VK_ENTER;
        }

        private void suppressTraversalKey(KeyEvent event) {
            // Keeps the Tab key away from Swing focus traversal.
            if (event.getKeyChar() == KeyEvent.VK_TAB) {
                // Consuming the event marks it as handled for Swing. The press is still dispatched
                // to the browser afterwards.
                event.consume();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            KeyCode keyCode = nativeKeyCodes.toVirtualKeyCode(e.getKeyCode(), e.getKeyLocation());
            // The ENTER key falls back to the return key code.
            if (keyCode == null && e.getKeyCode() == KeyEvent.VK_ENTER) {
                keyCode = KeyCode.KEY_CODE_RETURN;
            }
            if (keyCode == null) {
                throw new IllegalStateException("Unsupported key code: " + e.getKeyCode());
            }
            // Cleared on every release, so a later typed event without a preceding press falls
            // back to its own key code.
            lastKeyCode = 0;
            widget.dispatch(
                    KeyReleased.newBuilder(keyCode)
                            .keyModifiers(keyModifiers(e))
                            .keyLocation(keyLocation(e))
                            .build()
            );
        }
    }

    private class ResizeListener extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            // Sets the same bounds because override AWT setBounds method wich notifies
            // widget about bounds updates.
            setBounds(getBounds());
        }
    }

    private class FocusListener extends FocusAdapter {

        @Override
        public void focusGained(FocusEvent e) {
            // Focus events don't reach the browser when the component is disabled.
            if (isEnabled()) {
                // The browser's focus follows Swing focus only while the component is enabled.
                widget.focus();
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            // See focusGained() comment.
            if (isEnabled()) {
                widget.unfocus();
            }
        }
    }

    private class WindowMovedListener extends ComponentAdapter {

        @Override
        public void componentMoved(ComponentEvent e) {
            // The component's screen location changes with its window, so bounds are resent even
            // though its size and place inside the window are the same.
            notifyBoundsUpdated();
        }
    }

    private class WindowIconifiedListener extends WindowAdapter {

        @Override
        public void windowIconified(WindowEvent e) {
            // Iconifying and restoring the ancestor window minimizes and restores the browser
            // widget.
            widget.minimize();
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            widget.restore();
        }
    }

    private class HierarchyListenerImpl implements HierarchyListener {

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Only events whose flags equal SHOWING_CHANGED exactly, with no other change bit set,
            // show or hide the widget. The guards in show and hide absorb repeats from addNotify
            // and removeNotify.
            if (e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED) {
                if (isShowing()) {
                    showRenderWidget();
                } else {
                    hideRenderWidget();
                }
            }
        }
    }
}
