package com.teamdev.jxbrowser.view.swing.internal;

import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.internal.ToolkitLibrary;
import com.teamdev.jxbrowser.internal.rpc.MemoryId;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.ui.Size;
import com.teamdev.jxbrowser.ui.internal.Geometry;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Memory image used for the off-screen rendering.
 */
public final class MemoryImage {

    /**
     * Tracks the current image size; both start at 0, so the first initialize always creates an
     * image.
     */
    private int width;
    private int height;
    private BufferedImage image;
    private double deviceScaleFactor = 1.0;

    /**
     * Creates a new instance of this image.
     */
    MemoryImage() {
        // Starts at 1x1 so the image exists before the first frame; the first updatePixels
        // recreates it at the view size.
        initialize(Size.of(1, 1));
    }

    /**
     * Obtains the underlying {@link Image}.
     *
     * @return the cached image
     */
    @SuppressWarnings({"NonThreadSafeLazyInitialization",
            "DoubleCheckedLocking",
            "SynchronizeOnNonFinalField"})
    public Optional<Image> image() {
        return Optional.ofNullable(image);
    }

    double deviceScaleFactor() {
        return deviceScaleFactor;
    }

    @SuppressWarnings({"AutoBoxing", "AutoUnboxing"})
    private void initialize(Size clientSize) {
        // The image is recreated only when the size changes; same-size frames write into the
        // existing buffer and keep the pixels outside the dirty rect.
        if (width != clientSize.width() || height != clientSize.height()) {
            width = clientSize.width();
            height = clientSize.height();

            final GraphicsEnvironment environment =
                    GraphicsEnvironment.getLocalGraphicsEnvironment();
            final GraphicsDevice device = environment.getDefaultScreenDevice();
            final GraphicsConfiguration config = device.getDefaultConfiguration();
            // updatePixels casts this image's buffer to DataBufferInt and relies on one int per
            // pixel.
            final BufferedImage compatible =
                    config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            image = compatible.getType() == BufferedImage.TYPE_INT_ARGB_PRE
                    ? compatible
                    : new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        }
    }

    /**
     * Updates pixels for the given dirty rectangle.
     *
     * @param dirtyRect    the "dirty rect" to draw from the memory address
     * @param memoryId     the memory address of the pixels
     * @param scaleFactor  the scale factor used to rescale "dirty rect" according to the size of
     *                     the {@link Image}
     * @param repaintCallback the callback which is responsible for the final rendering of the pixels
     */
    void updatePixels(Size viewSize,
            Rect dirtyRect,
            MemoryId memoryId,
            double scaleFactor,
            Consumer<Rectangle> repaintCallback) {
        Preconditions.checkNotNull(repaintCallback);

        // Stored before the update so paintComponent can apply the reciprocal scale for this
        // frame.
        deviceScaleFactor = scaleFactor;

        initialize(viewSize);

        final DataBufferInt dataBuffer = (DataBufferInt) image.getRaster().getDataBuffer();
        final int[] data = dataBuffer.getData();
        // Writes straight into the image's backing array; the dirty rect here is in image pixels.
        ToolkitLibrary.instance().updatePixels(memoryId.getValue(), dirtyRect, viewSize, data);

        if (Platform.instance().isDpiAware()) {
            // The repaint area must be in component units; for example, (200,100,400,300) at 2.0
            // becomes (100,50,200,150).
            dirtyRect = Geometry.scaleDown(dirtyRect, scaleFactor);
        }

        final int x = dirtyRect.origin().x();
        final int y = dirtyRect.origin().y();
        final int width = dirtyRect.size().width();
        final int height = dirtyRect.size().height();
        final Rectangle dirtyArea = new Rectangle(x, y, width, height);

        repaintCallback.accept(dirtyArea);
    }
}
