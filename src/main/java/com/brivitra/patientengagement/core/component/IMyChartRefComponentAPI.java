/*
 * Declares the contract that one component offers the rest of the app. It covers session and
 * sign-out, onboarding and terms state, organization choice, stored strings and preferences,
 * permissions, push notifications, theming, downloads and the intents that open other screens. It
 * extends IComponentAPI. Its only concrete code is in the two nested enums, so every other
 * behavior depends on the implementation. Several methods form groups keyed by the same string:
 * storeString, getStoredString and removeStoredString, plus saveUserPreference and
 * setBooleanPreference. The register...Listener methods take callback types declared in
 * IOnboardingComponentAPI.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.utilities.CryptoUtil;

import java.security.KeyStoreException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface IMyChartRefComponentAPI extends IComponentAPI {
    boolean isUpdateRequired();

    boolean isMultiOrgEnabled();

    void selectOrganization(String orgId);

    void showErrorDialog(Context context);

    void registerDeactivateAccountListener(IOnboardingComponentAPI.IOnDeactivateAccountListener callback);

    boolean isBatteryOptimized(Context context);

    void refreshSession();

    List getOrganizations(Context context);

    View createHeaderView(Context context, String title, String subtitle, String message, String imageUrl,
            String linkText, boolean showImage, boolean showLink, boolean isDismissible, boolean isCompact,
            String buttonText, boolean showButton, String buttonUrl, String accessibilityLabel);

    ZonedDateTime getLastSyncTime();

    boolean isLocationPermissionGranted(Context context);

    /**
     * The value comes before the key here, while getStoredString takes the key first; both are
     * Strings, so swapped arguments still compile but store under the wrong key.
     */
    void storeString(String value, String key, boolean encrypted);

    boolean isNotificationsEnabled(Context context);

    boolean isOrgSupported(String orgId);

    /**
     * Returns a boxed Boolean rather than boolean, so an implementation may return null, and a
     * caller that unboxes it directly would then get a NullPointerException;
     * isHealthConnectInstalled has the same shape.
     */
    Boolean isBiometricsEnrolled(Context context);

    boolean isAccountLinked();

    boolean isSignedUp();

    List getBrandedPalette(IPETheme.BrandedColor brandedColor);

    String getUserDisplayName(Context context);

    HealthConnectBackgroundAccessStatus getHealthConnectAccessStatus();

    void removeStoredString(String key);

    boolean isTermsAccepted();

    AsyncTask startDownloadTask(String url, String type);

    Boolean isHealthConnectInstalled(Context context);

    void signOut();

    boolean hasActiveSession();

    void downloadDocument(FragmentActivity activity, ActivityResultLauncher pRegister, String filename, String fileExt, byte[] fileData, boolean isOpenPDF, IOnDownloadFileListener fileDownloadListener);

    void onSessionExpired();

    Intent getSettingsIntent(Context context);

    String resolveUrl(String url, Boolean isTracking);

    boolean isBiometricsAvailable();

    void showToast(Context context, String message);

    int getOnboardingStep();

    /**
     * Declares two checked exceptions, so every caller must handle a crypto failure and a keystore
     * failure separately or rethrow them.
     */
    void initializeKeystore(Context context) throws CryptoUtil.CryptoException, KeyStoreException;

    void showBiometricPrompt(ComponentActivity activity, boolean isSignUp);

    void clearCache();

    void fetchOrgTermsConditions(boolean forceFetch, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener callback);

    /**
     * Reads with the same key used by storeString and takes the encrypted flag again;
     * removeStoredString takes only the key.
     */
    String getStoredString(String key, boolean encrypted);

    void handleAppBackground();

    void resetOnboarding();

    boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry);

    void requestServerConfig(Context context, OnWebServiceCompleteListener listener);

    void resetPreferences();

    void logAuditAction(AuditUtil.LogType logType, AuditUtil.CommandActionType commandActionType, String details, boolean success);

    Intent getDeepLinkIntent(Context context, IDeepLink deepLink);

    boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted iOnProminentDisclosuresCompleted);

    Intent getOrgSelectionIntent(Context context);

    void launchLocationSettings(Context context);

    boolean hasUserViewedLocationOnboarding();

    boolean hasUserViewedNotificationsOnboarding();

    void triggerSync();

    boolean isDeviceSecure();

    boolean shouldShowOnboarding(Context context);

    void dismissBanner();

    void clearUserClearedProfileImage();

    Drawable getBrandLogo();

    void saveUserPreference(String key, String value);

    /**
     * Declares InterruptedException, ExecutionException and TimeoutException, so callers must
     * handle an interrupted wait, a failed refresh and a wait that ran out of time as three
     * separate outcomes.
     */
    boolean waitForTokenRefresh(Context context) throws InterruptedException, ExecutionException, TimeoutException;

    void requestLocationPermission(Context context);

    boolean isOffline();

    ComponentAccessResult getComponentAccess(PatientContext patientContext);

    TokenType getTokenType();

    AuthSettings getAuthSettings();

    void setAnalyticsEnabled(boolean enable);

    boolean isPasscodeEnabled();

    boolean isUserClearedProfileImage();

    boolean hasNotificationPermission(Context context);

    void setBooleanPreference(String key, boolean value);

    void registerAcceptTermsListener(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener callback);

    IPETheme createTheme(String themeKey, IBrandedColorProvider themePalette, IBrandedAssetsProvider brandedAssets, ICardStyle primaryStyle, ICardStyle secondaryStyle, List properties);

    void setDebugMode(boolean isDebug);

    void openUrlInBrowser(Context context, String url);

    Bitmap cropBitmap(Context context, Bitmap bitmap, int x, int y, int width, int height);

    Intent getFeatureIntent(PatientContext patientContext, Context context, String featureId, String title, String url, String parameters);

    int getVersionCode();

    boolean isPushEnabled();

    Date parseDate(String value);

    void enablePushNotifications(Context context, UserContext userContext, boolean forceToast, IEnableDetailedPushCallback callback);

    void clearNotifications();

    Intent getSignUpIntent(Context context);

    List getAvailableThemes();

    Intent getAccountSettingsIntent(Context context, UserContext userContext);

    void showSnackbar(Context context, String message);

    List getSecondaryLoginMethods();

    void registerBiometricsListener(IOnboardingComponentAPI.IOnEnableBiometricsListener biometricsListener);

    /**
     * Each constant carries an explicit int that is separate from its ordinal. A value saved with
     * getValue therefore maps back through getEnum to the same constant even if the declaration
     * order changes.
     */
    enum HealthConnectBackgroundAccessStatus {
        UNKNOWN(0),
        PROMINENT_DISCLOSURE_DECLINED(1),
        PERMISSION_DECLINED(2),
        GRANTED(3),
        POWER_SAVER_MODE(4),
        APP_HIBERNATION_ENABLED(5);

        private final int _value;

        HealthConnectBackgroundAccessStatus(int value) {
            _value = value;
        }

        /**
         * Scans all six constants in declaration order and returns the first whose stored int
         * equals the argument. For example, getEnum(3) returns GRANTED and getEnum(5) returns
         * APP_HIBERNATION_ENABLED.
         */
        public static HealthConnectBackgroundAccessStatus getEnum(int value) {
            for (HealthConnectBackgroundAccessStatus item : HealthConnectBackgroundAccessStatus.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            // Any unmatched int, such as 9 or -1, falls back to UNKNOWN. UNKNOWN itself holds 0,
            // so getEnum(0) and an unrecognized code give the same result.
            return UNKNOWN;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Holds three plain constants with no attached number, so code that persists one relies on its
     * name or ordinal.
     */
    enum SecondaryLoginMethod {
        PASSCODE,
        BIOMETRIC,
        PASSKEY
    }
}
