package com.brivitra.patientengagement.core.component;

/**
 * The onboarding component's API. Only its listener types are used by this app, as parameters of
 * {@link IMyChartRefComponentAPI}.
 */
public interface IOnboardingComponentAPI extends IComponentAPI {

    /**
     * Told when the user deactivates the account.
     */
    interface IOnDeactivateAccountListener {
    }

    /**
     * Told when the organization's terms and conditions have been fetched.
     */
    interface IOnGetOrgTermsConditionsListener {
    }

    /**
     * Told when the user accepts the organization's terms and conditions.
     */
    interface IOnAcceptOrgTermsConditionsListener {
    }

    /**
     * Told when the user turns biometric login on or off.
     */
    interface IOnEnableBiometricsListener {
    }
}
