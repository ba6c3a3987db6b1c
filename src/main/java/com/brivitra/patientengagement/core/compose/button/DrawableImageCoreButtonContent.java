/*
 * Keeps the eighteen arguments of a drawableImageCoreButtonContent call so that the same button
 * can be rendered again. It combines both extensions of the basic core button: a Drawable icon and
 * an image from an IImageDataSource, with a showImage flag and an optional processor. The
 * constructor copies every value into a final field. invoke forwards them, in order, to
 * ComposableCoreButtonKt.drawableImageCoreButtonContent, appending the Composer and Integer it
 * receives. Of the four button holders, this is the only one that captures both icon and image.
 */
package com.brivitra.patientengagement.core.compose.button;

import android.graphics.drawable.Drawable;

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
 * Implements Function2, so it fits wherever a function of a Composer and an Integer is expected.
 * Its fields never change after construction, so each invocation redraws an identical button.
 */
public final class DrawableImageCoreButtonContent implements Function2 {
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
     * The icon and the image source are both captured. Which of them appears is decided by the
     * target together with showImage, not by this class.
     */
    public final Drawable icon;
    public final IImageDataSource imageSource;
    /**
     * showImage is a primitive boolean and is passed through without being read here.
     */
    public final boolean showImage;
    /**
     * The image processor is stored by reference and handed to the target unchanged; this class
     * never calls it.
     */
    public final ImageLoaderImageView.IImageProcessor imageProcessor;
    /**
     * changedBits, changedBits2 and defaultBits are only carried and forwarded after
     * imageProcessor.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public DrawableImageCoreButtonContent(Function0 onClick,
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
                                   Drawable icon,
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
        this.icon = icon;
        this.imageSource = imageSource;
        this.showImage = showImage;
        this.imageProcessor = imageProcessor;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // Wrong argument types throw ClassCastException at the casts. The order icon, imageSource,
        // showImage, imageProcessor must match the target exactly, and backgroundColor and
        // borderColor share a type, so a swap there compiles but reverses fill and border.
        return ComposableCoreButtonKt.drawableImageCoreButtonContent(onClick, modifier, buttonType, enabled, text, backgroundColor, borderColor, priority, tone, theme, orientation, icon, imageSource, showImage, imageProcessor, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
