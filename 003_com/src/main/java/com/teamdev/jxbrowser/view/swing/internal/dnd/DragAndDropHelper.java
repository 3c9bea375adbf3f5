/*
 * Connects Swing drag and drop to the browser widget in both directions. For outgoing drags, the
 * browser calls startDrag, which stores a BrowserTransferable, a drag image and an offset in the
 * shared DragContext. The AWT gesture listener then starts a real AWT drag only while that context
 * reports dragging, and dragDropEnd reports the result and clears it. For incoming drags,
 * DropListener checks and parses the Transferable with a fixed chain of parsers and forwards
 * enter, over, leave and drop to the widget with component and screen coordinates. Nothing is
 * active until attach, and detach undoes each registration.
 */
package com.teamdev.jxbrowser.view.swing.internal.dnd;

import static com.teamdev.jxbrowser.deps.com.google.protobuf.ByteString.copyFrom;
import static com.teamdev.jxbrowser.ui.internal.Geometry.newPoint;
import static com.teamdev.jxbrowser.ui.internal.Geometry.scaleDown;
import static com.teamdev.jxbrowser.view.swing.internal.ToolkitConverters.toProtoPoint;
import static com.teamdev.jxbrowser.view.swing.internal.dnd.parser.UrlTransferableParser.isDataFormat;

import com.teamdev.jxbrowser.browser.internal.BrowserWidget;
import com.teamdev.jxbrowser.browser.internal.DragAndDrop;
import com.teamdev.jxbrowser.browser.internal.callback.StartDragCallback;
import com.teamdev.jxbrowser.browser.internal.rpc.DragCursorUpdated;
import com.teamdev.jxbrowser.browser.internal.rpc.DragOperation;
import com.teamdev.jxbrowser.browser.internal.rpc.DropData;
import com.teamdev.jxbrowser.browser.internal.rpc.DropMetadata;
import com.teamdev.jxbrowser.browser.internal.rpc.StartDrag;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.internal.Display;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.ui.internal.rpc.Bitmap;
import com.teamdev.jxbrowser.ui.internal.rpc.Size;
import com.teamdev.jxbrowser.view.swing.graphics.BitmapImage;
import com.teamdev.jxbrowser.view.swing.internal.ComponentLocator;
import com.teamdev.jxbrowser.view.swing.internal.Platform;
import com.teamdev.jxbrowser.view.swing.internal.ToolkitConverters;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.FileTransferableParser;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.HtmlTransferableParser;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.NoFlavorTransferableParser;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.TextTransferableParser;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.TransferableParser;
import com.teamdev.jxbrowser.view.swing.internal.dnd.parser.UrlTransferableParser;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public final class DragAndDropHelper {

    /**
     * Used when the browser sends no usable drag image, so startDragging always receives an image.
     */
    private static final Image DUMMY_DRAG_IMAGE =
            BitmapImage.toToolkit(Bitmap.newBuilder()
                                        .setSize(Size.newBuilder()
                                                     .setWidth(1)
                                                     .setHeight(1)
                                                     .build())
                                        .setPixels(copyFrom(new byte[]{0, 0, 0, 0}))
                                        .build());

    private final BrowserWidget widget;
    private final JComponent component;
    private final DragAndDrop dragAndDrop;
    private final DragContext context;
    private final DropTarget dropTarget;
    private final DragGestureRecognizer dragGestureRecognizer;
    /**
     * Starts DETACHED and is switched only by attach and detach, which makes both calls
     * idempotent.
     */
    private State state;
    /**
     * Replaced by onDisplayChanged. Its scale factor is read anew at each event, so coordinates
     * follow the display the view is on now.
     */
    private Display display;
    /**
     * Set only in attach. detach returns early while DETACHED, so it never unsubscribes a null
     * subscription.
     */
    private Subscription dragCursorUpdated;

    public DragAndDropHelper(JComponent component, BrowserWidget widget, Display display) {
        this.widget = widget;
        this.component = component;
        this.display = display;
        context = new DragContext();
        dragAndDrop = widget.browser().dragAndDrop();
        // Both the drop target and the gesture recognizer start with no component, so no DnD
        // events arrive until attach assigns one.
        dropTarget = new DropTarget(null, new DropListener());
        DragSource dragSource = new DragSource();
        dragGestureRecognizer =
                dragSource.createDefaultDragGestureRecognizer(null,
                                                              DnDConstants.ACTION_COPY_OR_MOVE
                                                                      | DnDConstants.ACTION_LINK,
                                                              new DragListener());

        // A transfer handler must be present because dragGestureRecognized calls
        // getTransferHandler() to set the drag image, and JComponent returns null when none was
        // set.
        component.setTransferHandler(new DefaultTransferHandler());
        state = State.DETACHED;
    }

    /**
     * This method makes current component available for DnD operations.
     */
    public void attach() {
        if (state == State.ATTACHED) {
            return;
        }
        dropTarget.setComponent(component);
        dragGestureRecognizer.setComponent(component);
        // While attached, the browser starts outgoing drags through this callback, and
        // DragCursorUpdated events keep the context's current operation up to date.
        dragAndDrop.set(StartDragCallback.class, (StartDragCallback) this::startDrag);
        dragCursorUpdated = widget.on(DragCursorUpdated.class, this::updateDragCursor);
        state = State.ATTACHED;
    }

    /**
     * This method prohibits the current component from DnD operations.
     */
    public void detach() {
        if (state == State.DETACHED) {
            return;
        }
        dropTarget.setComponent(null);
        dragGestureRecognizer.setComponent(null);
        dragAndDrop.remove(StartDragCallback.class);
        dragCursorUpdated.unsubscribe();
        state = State.DETACHED;
    }

    private StartDrag.Response startDrag(StartDrag.Request params) {
        BrowserTransferable transferable = BrowserTransferable.newInstance();
        transferable.setData(params.getDropData());
        Point imageOffset = ToolkitConverters.toPoint(params.getDragImageOffset());
        Bitmap dragImageBitmap = params.getDragImage();
        Bitmap dragImage1xBitmap = params.getDragImage1X();
        // If either bitmap has an empty size, the placeholder image is used. Otherwise the 1x and
        // full-scale bitmaps are combined into a multi-resolution image.
        if (dragImageBitmap.size().isEmpty() || dragImage1xBitmap.size().isEmpty()) {
            context.startDragging(transferable, DUMMY_DRAG_IMAGE, imageOffset);
        } else {
            Image image = BitmapImage.toToolkit(dragImageBitmap);
            Image image1x = BitmapImage.toToolkit(dragImage1xBitmap);
            Image dragImage = Platform.instance().createMultiResolutionImage(image1x, image);
            // On macOS the offset is passed negated: an offset of (12, 8) becomes (-12, -8).
            if (Environment.isMac()) {
                imageOffset.x = -imageOffset.x;
                imageOffset.y = -imageOffset.y;
            }
            // The drag itself doesn't begin here. It starts when the AWT gesture recognizer fires
            // and finds the context dragging.
            context.startDragging(transferable, dragImage, imageOffset);
        }
        // Always returns an empty response, whatever image branch was taken.
        return StartDrag.Response.newBuilder().build();
    }

    private void updateDragCursor(DragCursorUpdated event) {
        // Records the operation the browser now allows, which acceptOrReject uses while this
        // view's own drag passes over it.
        context.operation(event.getDragOperation());
    }

    public boolean isDragging() {
        return context.isDragging();
    }

    public void onDisplayChanged(Display display) {
        this.display = display;
    }

    private enum State {
        ATTACHED,
        DETACHED
    }

    /**
     * Adds nothing to TransferHandler; its only role is to be the component's non-null handler.
     */
    private static final class DefaultTransferHandler extends TransferHandler {
    }

    private class DropListener extends DropTargetAdapter {

        /**
         * A list of registered parsers.
         */
        private final List<TransferableParser> parsers;

        DropListener() {
            parsers = new ArrayList<>();
            parsers.add(new TextTransferableParser());
            parsers.add(new UrlTransferableParser());
            parsers.add(new HtmlTransferableParser());
            parsers.add(new FileTransferableParser());
            parsers.add(new NoFlavorTransferableParser());
        }

        private void postProcessParsedData(DropData.Builder builder) {
            // After all parsers have run, a text that passes isDataFormat fills an empty URL. Then
            // an empty text takes the URL, so URL "u" with no text ends with text "u".
            if (builder.getUrl().isEmpty() && isDataFormat(builder.getText())) {
                builder.setUrl(builder.getText());
            }
            if (builder.getText().isEmpty()) {
                builder.setText(builder.getUrl());
            }
        }

        /**
         * Checks whether there is a parser that can parse the given {@code Transferable}.
         *
         * @param transferable the data that should be parsed
         * @return True iff a parser was found
         */
        private boolean canParse(Transferable transferable) {
            for (TransferableParser parser : parsers) {
                if (parser.canParse(transferable)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Parses the provided {@code Transferable} using all added parsers and returns final
         * result.
         *
         * @param transferable data that should be parsed
         * @return parsed drop data
         */
        private DropData parse(Transferable transferable) {
            DropData.Builder builder = DropData.newBuilder();
            for (TransferableParser parser : parsers) {
                parser.parse(transferable, builder);
            }
            postProcessParsedData(builder);
            return builder.build();
        }

        private DropMetadata parseMetadata(Transferable transferable) {
            DropMetadata.Builder builder = DropMetadata.newBuilder();
            for (TransferableParser parser : parsers) {
                parser.parse(transferable, builder);
            }
            return builder.build();
        }

        private void acceptOrReject(DropTargetDragEvent event) {
            // A drag that this view started follows the browser's last reported operation and is
            // rejected for OPERATION_NONE. A drag from elsewhere is always offered as a copy.
            if (context.isDragging()) {
                DragOperation operation = context.operation();
                if (operation == DragOperation.OPERATION_NONE) {
                    event.rejectDrag();
                } else {
                    event.acceptDrag(toAwtOperation(operation));
                }
            } else {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            // A drag no parser understands is rejected and never reported to the widget.
            if (!canParse(dtde.getTransferable())) {
                dtde.rejectDrag();
                return;
            }
            com.teamdev.jxbrowser.ui.Point location = toProtoPoint(dtde.getLocation());
            com.teamdev.jxbrowser.ui.Point locationOnScreen = toProtoPoint(ComponentLocator.locationOnScreen(component));
            // Screen position is the component's screen origin plus the event location: origin
            // (100, 50) and location (10, 20) give (110, 70).
            com.teamdev.jxbrowser.ui.Point screenLocation =
                    newPoint(locationOnScreen.x() + location.x(), locationOnScreen.y() + location.y());
            DropMetadata dropMetadata = parseMetadata(dtde.getTransferable());
            // The AWT source actions are turned into the widget's operation mask.
            int operationsAllowed = DragActionConverter.toDragOperationMask(dtde.getSourceActions());
            // When the platform isn't DPI-aware, both points are scaled down by the current
            // display's scale factor before they reach the widget.
            if (!Platform.instance().isDpiAware()) {
                location = scaleDown(location, display.scaleFactor());
                screenLocation = scaleDown(screenLocation, display.scaleFactor());
            }
            // Only dragEnter sends metadata. dragOver sends just positions and allowed operations.
            widget.dragEnter(dropMetadata, location, screenLocation, operationsAllowed);
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            if (!canParse(dtde.getTransferable())) {
                dtde.rejectDrag();
                return;
            }
            // Accept or reject is decided on every move, since the browser's allowed operation can
            // change during a drag.
            acceptOrReject(dtde);
            com.teamdev.jxbrowser.ui.Point location = toProtoPoint(dtde.getLocation());
            com.teamdev.jxbrowser.ui.Point locationOnScreen = toProtoPoint(ComponentLocator.locationOnScreen(component));
            com.teamdev.jxbrowser.ui.Point screenLocation =
                    newPoint(locationOnScreen.x() + location.x(), locationOnScreen.y() + location.y());
            int operationsAllowed = DragActionConverter.toDragOperationMask(dtde.getSourceActions());
            if (!Platform.instance().isDpiAware()) {
                location = scaleDown(location, display.scaleFactor());
                screenLocation = scaleDown(screenLocation, display.scaleFactor());
            }
            widget.dragOver(location, screenLocation, operationsAllowed);
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            widget.dragLeave();
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            com.teamdev.jxbrowser.ui.Point location = toProtoPoint(dtde.getLocation());
            com.teamdev.jxbrowser.ui.Point locationOnScreen = toProtoPoint(ComponentLocator.locationOnScreen(component));
            com.teamdev.jxbrowser.ui.Point screenLocation =
                    newPoint(locationOnScreen.x() + location.x(), locationOnScreen.y() + location.y());
            // The drop is accepted before the transferable is read, because AWT permits reading
            // drop data only after acceptDrop.
            dtde.acceptDrop(dtde.getDropAction());
            DropData dropData = parse(dtde.getTransferable());
            if (!Platform.instance().isDpiAware()) {
                location = scaleDown(location, display.scaleFactor());
                screenLocation = scaleDown(screenLocation, display.scaleFactor());
            }
            widget.drop(dropData, location, screenLocation);
            // Always reports success once the widget has been given the drop.
            dtde.dropComplete(true);
        }

        private Integer toAwtOperation(DragOperation operation) {
            // Uses the reverse converter to map a browser operation back to an AWT action
            // constant.
            return new DragActionConverter().reverse().convert(operation);
        }
    }

    private class DragListener extends DragSourceAdapter implements DragGestureListener {

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            // The recognizer also fires for ordinary mouse drags in the view. They are ignored
            // unless startDrag has already filled the context.
            if (!context.isDragging()) {
                // Nothing to drag unless the browser has started dragging.
                return;
            }
            DragSource dragSource = dge.getDragSource();
            BrowserTransferable transferable = (BrowserTransferable) context.transferable();
            Image dragImage = context.dragImage();
            Point imageOffset = context.imageOffset();
            // The image and offset go both to the transfer handler and to startDrag. Passing this
            // as the listener routes the drag's end back to dragDropEnd.
            component.getTransferHandler().setDragImage(dragImage);
            component.getTransferHandler().setDragImageOffset(imageOffset);
            dragSource.startDrag(dge, null, dragImage, imageOffset, transferable, this);
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
            com.teamdev.jxbrowser.ui.Point location = (toProtoPoint(dsde.getLocation()));
            // The final AWT drop action is converted to a browser operation so the page learns the
            // outcome.
            DragOperation operation = new DragActionConverter().convert(dsde.getDropAction());
            if (!Platform.instance().isDpiAware()) {
                location = scaleDown(location, display.scaleFactor());
            }
            // The first point is always passed empty, and only the scaled drop location is sent.
            widget.dragEnd(com.teamdev.jxbrowser.ui.Point.empty(), location, operation);
            // Called after the widget is told, so isDragging stays false and new gestures are
            // ignored until the browser calls startDrag again.
            context.endDragging();
        }
    }
}
