/*
 * Gson model with two fields that are filled only from the JSON keys named in the annotations.
 */
package com.brivitra.patientengagement.core.mychartcentral;

import com.google.gson.annotations.SerializedName;

/**
 * The MyChart Central settings the login information carries before login (Gson model).
 */
public class MyChartCentralPreloginConfig {

    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("IsEnabled")
    private boolean enabled;

    /**
     * Stays null when the key is absent from the JSON.
     */
    @SerializedName("CentralIcBaseUrl")
    private String centralIcBaseUrl;

    public boolean isEnabled() {
        return enabled;
    }

    public String getCentralIcBaseUrl() {
        return centralIcBaseUrl;
    }
}
