/*
 * Two-value enum that picks how a button lays out its icon relative to its text.
 */
package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Where a button's icon or image sits: beside the text (horizontal) or above it (vertical).
 */
public enum ButtonOrientation {
    HORIZONTAL,
    VERTICAL
}
