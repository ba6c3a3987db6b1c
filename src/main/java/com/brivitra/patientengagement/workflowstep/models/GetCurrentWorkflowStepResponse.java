/*
 * Gson maps this reply from two string keys, StepName and StepStatus; either getter returns null
 * when its key is absent.
 */
package com.brivitra.patientengagement.workflowstep.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getCurrentWorkflowStep: the step an encounter is in and that step's status.
 */
public class GetCurrentWorkflowStepResponse {
    @SerializedName("StepName")
    private String stepName;

    @SerializedName("StepStatus")
    private String stepStatus;

    @Nullable
    public String getStepName() {
        return stepName;
    }

    @Nullable
    public String getStepStatus() {
        return stepStatus;
    }
}
