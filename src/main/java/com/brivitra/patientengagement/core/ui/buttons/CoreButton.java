/*
 * Non-instantiable holder of a nested enum; the private constructor keeps it from being created.
 */
package com.brivitra.patientengagement.core.ui.buttons;

/**
 * Home of the button type shared by the app's buttons.
 */
public final class CoreButton {

    private CoreButton() {
    }

    /**
     * How a button is drawn: a filled or outlined button, or a text link.
     */
    public enum ButtonType {
        /**
         * The filled and the outlined styles share this value; ButtonPriority tells them apart.
         */
        BUTTON,
        LINK
    }
}
