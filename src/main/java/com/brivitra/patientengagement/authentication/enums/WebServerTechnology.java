/*
 * Maps server kinds to stable int codes and back.
 */
package com.brivitra.patientengagement.authentication.enums;

/**
 * The kind of web server an organization runs. Each constant travels as its int value (for example
 * in a Parcel), and getEnum maps a value back, giving Unknown for a value it does not know.
 */
public enum WebServerTechnology {
    Unknown(0),
    Interconnect(1),
    WebServices(2);

    private final int value;

    WebServerTechnology(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in order and returns the first whose value matches. getEnum(2) gives
     * WebServices, and getEnum(7), or any other unlisted value, gives Unknown instead of failing.
     */
    public static WebServerTechnology getEnum(int value) {
        for (WebServerTechnology technology : values()) {
            if (technology.value == value) {
                return technology;
            }
        }
        return Unknown;
    }
}
