/*
 * Implements the MyChartRef component that MyChartManager registers with the ComponentAPIProvider,
 * and keeps no fields, so each call reads SharedPrefs or CurrentUser afresh. The storage members
 * form one path: initializeKeystore readies the CryptoUtil key before any encrypted call,
 * storeString writes plain text or ciphertext, getStoredString reads it back and decrypts only
 * when asked, and removeStoredString deletes it. Which form an entry is in is never recorded, so
 * each reader must pass the same encrypted flag the writer used. getTokenType decides from the
 * current user on each call, and getAuthSettings wraps that answer.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.component.AuthSettings;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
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
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.general.CurrentUser;
import epic.mychart.android.library.utilities.CryptoUtil;
import epic.mychart.android.library.utilities.SharedPrefs;

import java.security.KeyStoreException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The MyChartRef component of this app. The members the project calls do real work: a small
 * key-value store in SharedPrefs (getStoredString reads, storeString writes,
 * removeStoredString removes; encrypted values use CryptoUtil's AES/GCM app key, which
 * initializeKeystore prepares), getTokenType and getAuthSettings. Every other member is not
 * used by this app and throws UnsupportedOperationException.
 */
public class MyChartRefComponent implements IMyChartRefComponentAPI {

    /**
     * The stubs ignore their arguments and throw before doing any work, so calling one changes
     * nothing in SharedPrefs or the signed-in user.
     */
    @Override public boolean isUpdateRequired() { throw new UnsupportedOperationException(); }
    @Override public boolean isMultiOrgEnabled() { throw new UnsupportedOperationException(); }
    @Override public void selectOrganization(String orgId) { throw new UnsupportedOperationException(); }
    @Override public void showErrorDialog(Context context) { throw new UnsupportedOperationException(); }
    @Override public void registerDeactivateAccountListener(IOnboardingComponentAPI.IOnDeactivateAccountListener callback) { throw new UnsupportedOperationException(); }
    @Override public boolean isBatteryOptimized(Context context) { throw new UnsupportedOperationException(); }
    @Override public void refreshSession() { throw new UnsupportedOperationException(); }
    @Override public List getOrganizations(Context context) { throw new UnsupportedOperationException(); }
    @Override public View createHeaderView(Context context, String title, String subtitle, String message, String imageUrl, String linkText, boolean showImage, boolean showLink, boolean isDismissible, boolean isCompact, String buttonText, boolean showButton, String buttonUrl, String accessibilityLabel) { throw new UnsupportedOperationException(); }
    @Override public ZonedDateTime getLastSyncTime() { throw new UnsupportedOperationException(); }
    @Override public boolean isLocationPermissionGranted(Context context) { throw new UnsupportedOperationException(); }
    /**
     * Stores value under key (encrypted with the app key when encrypted is true); null removes it.
     */
    @Override
    public void storeString(String value, String key, boolean encrypted) {
        // A null value deletes the entry instead of storing it, so a later getStoredString for key
        // returns null, just as for a key never stored.
        if (value == null) {
            SharedPrefs.remove(key);
            // Returning here skips the encryption branch, so a delete never reaches CryptoUtil.
            return;
        }
        // Encryption happens before the write; if it fails nothing is stored and any older value
        // under key stays in place.
        if (encrypted) {
            try {
                // value is replaced by the ciphertext, so an encrypted entry holds only
                // CryptoUtil's output, never the plain text.
                value = CryptoUtil.encrypt(value);
            } catch (CryptoUtil.CryptoException e) {
                // storeString declares no checked exceptions, so the CryptoException is wrapped;
                // the message names the key but not the value.
                throw new IllegalStateException("Could not encrypt the value of " + key, e);
            }
        }
        // A value written with encrypted true and later read with encrypted false comes back as
        // the raw ciphertext.
        SharedPrefs.putString(key, value);
    }

    @Override public boolean isNotificationsEnabled(Context context) { throw new UnsupportedOperationException(); }
    @Override public boolean isOrgSupported(String orgId) { throw new UnsupportedOperationException(); }
    @Override public Boolean isBiometricsEnrolled(Context context) { throw new UnsupportedOperationException(); }
    @Override public boolean isAccountLinked() { throw new UnsupportedOperationException(); }
    @Override public boolean isSignedUp() { throw new UnsupportedOperationException(); }
    @Override public List getBrandedPalette(IPETheme.BrandedColor brandedColor) { throw new UnsupportedOperationException(); }
    @Override public String getUserDisplayName(Context context) { throw new UnsupportedOperationException(); }
    @Override public IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus getHealthConnectAccessStatus() { throw new UnsupportedOperationException(); }
    /**
     * Removes the value stored under key.
     */
    @Override
    public void removeStoredString(String key) {
        // Same effect as storeString(null, key, either flag); works whether the entry was stored
        // encrypted or plain.
        SharedPrefs.remove(key);
    }

    @Override public boolean isTermsAccepted() { throw new UnsupportedOperationException(); }
    @Override public AsyncTask startDownloadTask(String url, String type) { throw new UnsupportedOperationException(); }
    @Override public Boolean isHealthConnectInstalled(Context context) { throw new UnsupportedOperationException(); }
    @Override public void signOut() { throw new UnsupportedOperationException(); }
    @Override public boolean hasActiveSession() { throw new UnsupportedOperationException(); }
    @Override public void downloadDocument(FragmentActivity activity, ActivityResultLauncher pRegister, String filename, String fileExt, byte[] fileData, boolean isOpenPDF, IOnDownloadFileListener fileDownloadListener) { throw new UnsupportedOperationException(); }
    @Override public void onSessionExpired() { throw new UnsupportedOperationException(); }
    @Override public Intent getSettingsIntent(Context context) { throw new UnsupportedOperationException(); }
    @Override public String resolveUrl(String url, Boolean isTracking) { throw new UnsupportedOperationException(); }
    @Override public boolean isBiometricsAvailable() { throw new UnsupportedOperationException(); }
    @Override public void showToast(Context context, String message) { throw new UnsupportedOperationException(); }
    @Override public int getOnboardingStep() { throw new UnsupportedOperationException(); }
    /**
     * Creates the app key used for encrypted values if there is none yet.
     */
    @Override
    public void initializeKeystore(Context context) throws CryptoUtil.CryptoException, KeyStoreException {
        // context is ignored, since the key work lives in CryptoUtil.initializeAppKey. Its
        // CryptoException and KeyStoreException pass straight to the caller, unlike in
        // storeString, which wraps them.
        CryptoUtil.initializeAppKey();
    }

    @Override public void showBiometricPrompt(ComponentActivity activity, boolean isSignUp) { throw new UnsupportedOperationException(); }
    @Override public void clearCache() { throw new UnsupportedOperationException(); }
    @Override public void fetchOrgTermsConditions(boolean forceFetch, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener callback) { throw new UnsupportedOperationException(); }
    /**
     * Reads the value stored under key by storeString; null when missing or undecryptable.
     */
    @Override
    public String getStoredString(String key, boolean encrypted) {
        // A missing key, or a plain read, returns straight from SharedPrefs without touching
        // CryptoUtil.
        String value = SharedPrefs.getString(key);
        if (value == null || !encrypted) {
            return value;
        }
        try {
            // For example, after storeString of x under k with encrypted true, reading k with
            // encrypted true decrypts the stored ciphertext back to x.
            return CryptoUtil.decrypt(value);
        } catch (CryptoUtil.CryptoException e) {
            // The CryptoException is swallowed, so a caller cannot tell an undecryptable entry
            // from a missing one.
            return null;
        }
    }

    @Override public void handleAppBackground() { throw new UnsupportedOperationException(); }
    @Override public void resetOnboarding() { throw new UnsupportedOperationException(); }
    @Override public boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry) { throw new UnsupportedOperationException(); }
    @Override public void requestServerConfig(Context context, OnWebServiceCompleteListener listener) { throw new UnsupportedOperationException(); }
    @Override public void resetPreferences() { throw new UnsupportedOperationException(); }
    @Override public void logAuditAction(AuditUtil.LogType logType, AuditUtil.CommandActionType commandActionType, String details, boolean success) { throw new UnsupportedOperationException(); }
    @Override public Intent getDeepLinkIntent(Context context, IDeepLink deepLink) { throw new UnsupportedOperationException(); }
    @Override public boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted iOnProminentDisclosuresCompleted) { throw new UnsupportedOperationException(); }
    @Override public Intent getOrgSelectionIntent(Context context) { throw new UnsupportedOperationException(); }
    @Override public void launchLocationSettings(Context context) { throw new UnsupportedOperationException(); }
    @Override public boolean hasUserViewedLocationOnboarding() { throw new UnsupportedOperationException(); }
    @Override public boolean hasUserViewedNotificationsOnboarding() { throw new UnsupportedOperationException(); }
    @Override public void triggerSync() { throw new UnsupportedOperationException(); }
    @Override public boolean isDeviceSecure() { throw new UnsupportedOperationException(); }
    @Override public boolean shouldShowOnboarding(Context context) { throw new UnsupportedOperationException(); }
    @Override public void dismissBanner() { throw new UnsupportedOperationException(); }
    @Override public void clearUserClearedProfileImage() { throw new UnsupportedOperationException(); }
    @Override public Drawable getBrandLogo() { throw new UnsupportedOperationException(); }
    @Override public void saveUserPreference(String key, String value) { throw new UnsupportedOperationException(); }
    /**
     * Though it declares InterruptedException, ExecutionException and TimeoutException, this stub
     * throws none of them; a caller that catches only those still gets the unchecked
     * UnsupportedOperationException.
     */
    @Override public boolean waitForTokenRefresh(Context context) throws InterruptedException, ExecutionException, TimeoutException { throw new UnsupportedOperationException(); }
    @Override public void requestLocationPermission(Context context) { throw new UnsupportedOperationException(); }
    @Override public boolean isOffline() { throw new UnsupportedOperationException(); }
    @Override public ComponentAccessResult getComponentAccess(PatientContext patientContext) { throw new UnsupportedOperationException(); }
    /**
     * OAuth2 when the signed-in user holds an access token, else the legacy MyChart ticket.
     */
    @Override
    public TokenType getTokenType() {
        // The user is looked up on every call, so the answer follows sign-in, sign-out and token
        // changes at once.
        MyChartUser user = CurrentUser.getCurrentUser();
        // A null or empty OAuth2 token counts as none, so only a user with a non-empty access
        // token gets OAuth2.
        if (user != null && !StringUtils.isNullOrEmpty(user.getToken(TokenType.OAuth2))) {
            return TokenType.OAuth2;
        }
        // This is also the answer when nobody is signed in, so the result is never null.
        return TokenType.MyChartLegacyTicket;
    }

    @Override
    public AuthSettings getAuthSettings() {
        // A new AuthSettings is built on each call from the token type alone, so it reflects
        // whoever is signed in at that moment.
        return new AuthSettings(getTokenType());
    }

    @Override public void setAnalyticsEnabled(boolean enable) { throw new UnsupportedOperationException(); }
    @Override public boolean isPasscodeEnabled() { throw new UnsupportedOperationException(); }
    @Override public boolean isUserClearedProfileImage() { throw new UnsupportedOperationException(); }
    @Override public boolean hasNotificationPermission(Context context) { throw new UnsupportedOperationException(); }
    @Override public void setBooleanPreference(String key, boolean value) { throw new UnsupportedOperationException(); }
    @Override public void registerAcceptTermsListener(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener callback) { throw new UnsupportedOperationException(); }
    @Override public IPETheme createTheme(String themeKey, IBrandedColorProvider themePalette, IBrandedAssetsProvider brandedAssets, ICardStyle primaryStyle, ICardStyle secondaryStyle, List properties) { throw new UnsupportedOperationException(); }
    @Override public void setDebugMode(boolean isDebug) { throw new UnsupportedOperationException(); }
    @Override public void openUrlInBrowser(Context context, String url) { throw new UnsupportedOperationException(); }
    @Override public Bitmap cropBitmap(Context context, Bitmap bitmap, int x, int y, int width, int height) { throw new UnsupportedOperationException(); }
    @Override public Intent getFeatureIntent(PatientContext patientContext, Context context, String featureId, String title, String url, String parameters) { throw new UnsupportedOperationException(); }
    @Override public int getVersionCode() { throw new UnsupportedOperationException(); }
    @Override public boolean isPushEnabled() { throw new UnsupportedOperationException(); }
    @Override public Date parseDate(String value) { throw new UnsupportedOperationException(); }
    @Override public void enablePushNotifications(Context context, UserContext userContext, boolean forceToast, IEnableDetailedPushCallback callback) { throw new UnsupportedOperationException(); }
    @Override public void clearNotifications() { throw new UnsupportedOperationException(); }
    @Override public Intent getSignUpIntent(Context context) { throw new UnsupportedOperationException(); }
    @Override public List getAvailableThemes() { throw new UnsupportedOperationException(); }
    @Override public Intent getAccountSettingsIntent(Context context, UserContext userContext) { throw new UnsupportedOperationException(); }
    @Override public void showSnackbar(Context context, String message) { throw new UnsupportedOperationException(); }
    @Override public List getSecondaryLoginMethods() { throw new UnsupportedOperationException(); }
    @Override public void registerBiometricsListener(IOnboardingComponentAPI.IOnEnableBiometricsListener biometricsListener) { throw new UnsupportedOperationException(); }
}
