/*
 * ImageLoader calls this once per loadImage call and passes back the same source it was given.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded image on the main thread; the drawable is null when loading failed.
 */
public interface IImageLoaderListener {
    void onImageLoaded(Drawable drawable, IImageDataSource source);
}
