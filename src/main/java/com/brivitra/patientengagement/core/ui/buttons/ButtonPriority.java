/*
 * Two-value enum that picks between a filled and an outlined button style.
 */
package com.brivitra.patientengagement.core.ui.buttons;

/**
 * How prominent a button is: a primary button is filled with the brand colour, a secondary one is
 * outlined.
 */
public enum ButtonPriority {
    PRIMARY,
    SECONDARY
}
