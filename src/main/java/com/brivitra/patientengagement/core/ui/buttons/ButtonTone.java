/*
 * Two-value enum that picks which colours a button draws with.
 */
package com.brivitra.patientengagement.core.ui.buttons;

/**
 * The tone of a button: neutral uses the theme's button colours, destructive the error colour.
 */
public enum ButtonTone {
    NEUTRAL,
    DESTRUCTIVE
}
