package com.brivitra.patientengagement.core.images;

/**
 * Marker for anything an image can be loaded from.
 */
public interface IImageDataSource {
}
