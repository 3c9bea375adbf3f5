/*
 * Reports DPI awareness and combines two images into one multi-resolution image through a
 * constructor found by name.
 */
package com.teamdev.jxbrowser.view.swing.internal.java9;

import com.teamdev.jxbrowser.internal.reflect.Constructors;
import com.teamdev.jxbrowser.internal.reflect.Types;
import com.teamdev.jxbrowser.view.swing.internal.Platform;

import java.awt.Image;
import java.lang.reflect.Constructor;

public final class PlatformImpl extends Platform {

    @Override
    public boolean isDpiAware() {
        return true;
    }

    @Override
    public Image createMultiResolutionImage(Image src1, Image src2) {
        String fqn = "java.awt.image.BaseMultiResolutionImage";
        // The constructor takes a single Image[] argument, so the two images are wrapped in an
        // array inside the argument array.
        Constructor<?> c = Constructors.getConstructor(fqn, Image[].class);
        return (Image) Types.newInstance(c, new Object[]{new Image[]{src1, src2}});
    }
}
