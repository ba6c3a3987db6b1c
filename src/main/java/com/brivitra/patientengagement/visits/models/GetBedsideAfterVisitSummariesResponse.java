/*
 * Gson maps the bedside after-visit-summary reply into these classes. Each SerializedName ties a
 * field to a JSON key, so a Java field can be renamed freely but the annotation strings must match
 * the server's keys. Gson leaves a field at its default when its key is absent, which is why every
 * getter may return null.
 */
package com.brivitra.patientengagement.visits.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Appointments/GetBedsideAVS: the after-visit summaries of an encounter.
 */
public class GetBedsideAfterVisitSummariesResponse {
    /**
     * Null, not an empty list, when the reply has no Summaries key.
     */
    @SerializedName("Summaries")
    private List<Summary> summaries;

    @Nullable
    public List<Summary> getSummaries() {
        return summaries;
    }

    /**
     * One after-visit summary: the contact serial number, a title and the url that shows it.
     */
    public static class Summary {
        @SerializedName("Csn")
        private String csn;

        @SerializedName("Title")
        private String title;

        @SerializedName("Url")
        private String url;

        @Nullable
        public String getCsn() {
            return csn;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getUrl() {
            return url;
        }
    }
}
