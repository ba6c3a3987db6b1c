/*
 * Saves the seventeen arguments of an imageCoreButtonContent call so that the identical button can
 * be produced again with a new Composer. It extends the plain core-button holder with an
 * IImageDataSource, a showImage flag and an image processor, but carries no Drawable icon. The
 * constructor copies each value into a final field. invoke forwards them in the same order to
 * ComposableCoreButtonKt.imageCoreButtonContent, adding the Composer and Integer passed to it.
 */
package com.brivitra.patientengagement.core.compose.button;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.Modifier;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

/**
 * Being a Function2, it can be supplied where a function of a Composer and an Integer is expected.
 * Final fields mean every call repeats exactly the same captured button.
 */
public final class ImageCoreButtonContent implements Function2 {
    public final Function0 onClick;
    public final Modifier modifier;
    public final CoreButton.ButtonType buttonType;
    public final boolean enabled;
    public final String text;
    public final Color backgroundColor;
    public final Color borderColor;
    public final ButtonPriority priority;
    public final ButtonTone tone;
    public final IPETheme theme;
    public final ButtonOrientation orientation;
    /**
     * imageSource, showImage and imageProcessor are only stored here; the target decides how they
     * affect the drawn button.
     */
    public final IImageDataSource imageSource;
    public final boolean showImage;
    public final ImageLoaderImageView.IImageProcessor imageProcessor;
    /**
     * The three trailing ints are never read by this class; they follow imageProcessor in the
     * forwarded argument list.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public ImageCoreButtonContent(Function0 onClick,
                           Modifier modifier,
                           CoreButton.ButtonType buttonType,
                           boolean enabled,
                           String text,
                           Color backgroundColor,
                           Color borderColor,
                           ButtonPriority priority,
                           ButtonTone tone,
                           IPETheme theme,
                           ButtonOrientation orientation,
                           IImageDataSource imageSource,
                           boolean showImage,
                           ImageLoaderImageView.IImageProcessor imageProcessor,
                           int changedBits,
                           int changedBits2,
                           int defaultBits) {
        this.onClick = onClick;
        this.modifier = modifier;
        this.buttonType = buttonType;
        this.enabled = enabled;
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.priority = priority;
        this.tone = tone;
        this.theme = theme;
        this.orientation = orientation;
        this.imageSource = imageSource;
        this.showImage = showImage;
        this.imageProcessor = imageProcessor;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // The casts throw ClassCastException when the arguments have the wrong types. With no
        // icon, imageSource follows orientation directly, which sets this call apart from the
        // drawable-image variant; the order must stay aligned with the target's parameters.
        return ComposableCoreButtonKt.imageCoreButtonContent(onClick, modifier, buttonType, enabled, text, backgroundColor, borderColor, priority, tone, theme, orientation, imageSource, showImage, imageProcessor, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
