/*
 * ImageLoader reads only getImageURL; a null or blank url yields a null drawable.
 */
package com.brivitra.patientengagement.core.images;

/**
 * An image source identified by its url, so the image can be fetched (and cached) by that url.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
    String getImageURL();
}
