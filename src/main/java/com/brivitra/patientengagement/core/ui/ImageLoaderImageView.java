/*
 * Non-instantiable holder whose only member is a nested single-method interface for transforming a
 * bitmap.
 */
package com.brivitra.patientengagement.core.ui;

import android.graphics.Bitmap;

/**
 * Home of the image processor type that image buttons apply to a loaded image before they show it.
 */
public final class ImageLoaderImageView {

    /**
     * The private constructor prevents instances.
     */
    private ImageLoaderImageView() {
    }

    /**
     * Turns a loaded bitmap into the bitmap to show (for example a scaled or cropped copy).
     */
    public interface IImageProcessor {
        /**
         * The interface does not say whether the result is the input bitmap or a new one.
         */
        Bitmap process(Bitmap bitmap);
    }
}
