/*
 * Gson model with one field; Gson fills it by reflection, so the class needs no setter or
 * constructor.
 */
package com.brivitra.patientengagement.core.session.theme.models;

import com.google.gson.annotations.SerializedName;

/**
 * One named theme of the login information the server sends (JSON key "Name" holds its name).
 */
public class ThemeSettings {

    @SerializedName("Name")
    private String name;

    /**
     * @return the theme's name, or null when the server sent none
     */
    public String getName() {
        return name;
    }
}
