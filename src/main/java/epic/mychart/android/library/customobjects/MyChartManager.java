/*
 * Acts as the Android Application subclass. onCreate stores the application context and this
 * instance in static fields, then registers four component implementations with the shared
 * ComponentAPIProvider. The static flag getters read Branding booleans through applicationContext,
 * or SharedPrefs booleans under the sPrefKey constants, and return false while applicationContext
 * is still null. Other classes find stored values through these key strings, so changing a string
 * leaves values already saved under the old key unreachable.
 */
package epic.mychart.android.library.customobjects;

import android.app.Application;
import android.content.Context;

import com.brivitra.patientengagement.authentication.AuthenticationComponent;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PersistentStorage;
import epic.mychart.android.library.utilities.SharedPrefs;

/**
 * The app's Application: keeps the application context, answers the app-wide flags (from the
 * Branding resources and SharedPrefs) and registers every component at start. The Application
 * component is ApplicationComponent: Application itself cannot implement IApplicationComponentAPI,
 * since Context.getDeviceId() (API 34) returns an int.
 */
public class MyChartManager extends Application {

    /** Url of a custom web server or phonebook (String). */
    public static final String sPrefKeyCustomServerUrl = "MyChartManager#CustomServerUrl";
    /** Whether the custom server url is used (boolean). */
    public static final String sPrefKeyCustomServerEnabled = "MyChartManager#CustomServerEnabled";
    /** Whether every known locale is offered (boolean). */
    public static final String sPrefKeyAllowAllLocales = "MyChartManager#AllowAllLocales";
    /** Whether MyChart search is turned on (boolean). */
    public static final String sPrefKeyEnableSearch = "MyChartManager#EnableSearch";
    /** Whether the app runs in app-review mode (boolean). */
    public static final String sPrefKeyAppReviewMode = "MyChartManager#AppReviewMode";
    /** Whether saving the username is turned off (boolean). */
    public static final String sPrefKeySaveUsernameDisabled = "MyChartManager#SaveUsernameDisabled";
    /** Whether passkeys are restricted for this device (boolean). */
    public static final String sPrefKeyPasskeyRestricted = "MyChartManager#PasskeyRestricted";
    /** Whether the passkey web bridge is turned off (boolean). */
    public static final String sPrefKeyPasskeyBridgeDisabled = "MyChartManager#PasskeyBridgeDisabled";
    /** The device id, a random UUID made on first use (String). */
    public static final String sPrefKeyDeviceId = "MyChartManager#DeviceId";

    /**
     * Set in onCreate and null before it; the static flag getters check it first.
     */
    public static Context applicationContext;

    /**
     * Backs getMyChartManager; assigned once, in onCreate.
     */
    private static MyChartManager instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before any component is registered, so a component constructor can
        // already use applicationContext and getMyChartManager().
        applicationContext = getApplicationContext();
        instance = this;

        // Application.onCreate runs before any activity is created, so the components are
        // registered before any screen can ask for them.
        ComponentAPIProvider provider = ComponentAPIProvider.getSharedInstance();
        // ApplicationComponent receives this Application as its Context, so its resource lookups
        // use a context that lives as long as the process.
        provider.registerComponentAPI(ComponentAPIKey.Application, new ApplicationComponent(this));
        provider.registerComponentAPI(ComponentAPIKey.MyChartRef, new MyChartRefComponent());
        provider.registerComponentAPI(ComponentAPIKey.Authentication, new AuthenticationComponent());
        provider.registerComponentAPI(ComponentAPIKey.PersistentStorage, new PersistentStorage());
    }

    /**
     * The running application; throws IllegalStateException before it is created.
     */
    public static MyChartManager getMyChartManager() {
        if (instance == null) {
            throw new IllegalStateException("The application has not been created yet");
        }
        return instance;
    }

    private static boolean getBrandingBool(int resourceId) {
        // The short-circuit returns false instead of throwing when called before onCreate; for
        // example, isBrandedApp() at that point yields false.
        return applicationContext != null && applicationContext.getResources().getBoolean(resourceId);
    }

    /** Branding_Is_Branded_App: the app is built for one organization. */
    public static boolean isBrandedApp() {
        return getBrandingBool(R.bool.Branding_Is_Branded_App);
    }

    /** Branding_Is_Self_Submitted_App: the organization publishes the app itself. */
    public static boolean isSelfSubmittedApp() {
        return getBrandingBool(R.bool.Branding_Is_Self_Submitted_App);
    }

    public static boolean isAppReviewModeEnabled() {
        // SharedPrefs is queried only once applicationContext is set; before that, the flag reads
        // false.
        return applicationContext != null && SharedPrefs.getBoolean(sPrefKeyAppReviewMode);
    }

    public static boolean isSaveUsernameDisabled() {
        return applicationContext != null && SharedPrefs.getBoolean(sPrefKeySaveUsernameDisabled);
    }

    /**
     * An instance method, reached through the instance that getMyChartManager() hands out only
     * after onCreate has set it.
     */
    public boolean isCustomServerEnabled() {
        return SharedPrefs.getBoolean(sPrefKeyCustomServerEnabled);
    }
}
