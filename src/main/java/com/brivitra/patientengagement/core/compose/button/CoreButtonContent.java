/*
 * Freezes the fourteen arguments of a coreButtonContent call so that the button can be drawn again
 * with a new Composer. The constructor copies onClick, styling, theme, orientation and three
 * trailing ints into final fields. invoke forwards all of them, in the same order, to
 * ComposableCoreButtonKt.coreButtonContent and appends the two values it receives. The plain
 * variant carries text and no icon or image.
 */
package com.brivitra.patientengagement.core.compose.button;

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
 * Implements Function2, so an instance fits wherever a function of a Composer and an Integer is
 * expected. Each call replays the same captured button.
 */
public final class CoreButtonContent implements Function2 {
    public final Function0 onClick;
    public final Modifier modifier;
    public final CoreButton.ButtonType buttonType;
    /**
     * enabled is a primitive boolean here, so it can never be null, unlike the boxed flags of the
     * text-field content classes.
     */
    public final boolean enabled;
    public final String text;
    public final Color backgroundColor;
    public final Color borderColor;
    public final ButtonPriority priority;
    public final ButtonTone tone;
    public final IPETheme theme;
    public final ButtonOrientation orientation;
    /**
     * changedBits, changedBits2 and defaultBits are only carried through; nothing here reads or
     * combines them.
     */
    public final int changedBits;
    public final int changedBits2;
    public final int defaultBits;

    public CoreButtonContent(Function0 onClick,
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
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object pComposer, Object pChanged) {
        // Casts throw ClassCastException on a wrong argument type. backgroundColor and borderColor
        // share the Color type, so exchanging them would compile but swap the fill and border.
        return ComposableCoreButtonKt.coreButtonContent(onClick, modifier, buttonType, enabled, text, backgroundColor, borderColor, priority, tone, theme, orientation, changedBits, changedBits2, defaultBits, (Composer) pComposer, (Integer) pChanged);
    }
}
