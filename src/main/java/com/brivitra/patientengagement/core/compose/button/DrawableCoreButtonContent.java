/*
 * Stores every argument of a drawableCoreButtonContent call so that the same button can be
 * rendered again later. It matches the plain core-button holder but adds a Drawable icon after
 * orientation. The constructor fills fifteen final fields. invoke passes them in the same order to
 * ComposableCoreButtonKt.drawableCoreButtonContent, followed by the Composer and Integer it is
 * handed.
 */
package com.brivitra.patientengagement.core.compose.button;

import android.graphics.drawable.Drawable;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.Modifier;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

/**
 * As a Function2, an instance can be supplied where a function of a Composer and an Integer is
 * expected. Its final fields make each call replay an identical button with the same icon.
 */
public final class DrawableCoreButtonContent implements Function2 {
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
     * The icon is held by reference and passed to the target as-is; this class does not read or
     * modify it.
     */
    public final Drawable icon;
    /**
     * The three trailing ints are not interpreted here; they are forwarded after the icon in the
     * order the target expects.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public DrawableCoreButtonContent(Function0 onClick,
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
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // A pComposer that is not a Composer, or a pChanged that is not an Integer, throws
        // ClassCastException. The icon sits between orientation and the trailing ints, and this
        // position must match the target's parameter list, because backgroundColor and borderColor
        // share a type and a swap there would also compile.
        return ComposableCoreButtonKt.drawableCoreButtonContent(onClick, modifier, buttonType, enabled, text, backgroundColor, borderColor, priority, tone, theme, orientation, icon, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
