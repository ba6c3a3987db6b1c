/*
 * Answers app-wide questions for the component registry from three sources: the Android Context it
 * is given, for branding resources; SharedPrefs, under the keys defined on MyChartManager; and the
 * statics CurrentUser and WebServer.activeServer. It stores only the context and reads every
 * answer on each call, so a change to a pref, the active server or the signed-in user shows up on
 * the next call. MyChartManager.onCreate builds it with the Application as its context.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CurrentUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SharedPrefs;

import java.util.UUID;

/**
 * The Application component of the app (registered by MyChartManager): app name, device id,
 * current locale, passkey switches and the signed-in user's context.
 */
public class ApplicationComponent implements IApplicationComponentAPI {

    private final Context context;

    public ApplicationComponent(Context context) {
        this.context = context;
    }

    @Override
    public String getAppName() {
        return context.getString(R.string.Branding_MyChartBrandName);
    }

    /**
     * A random UUID, made on first use and kept in SharedPrefs.
     */
    @Override
    public synchronized String getDeviceId() {
        // The method is synchronized on this instance, so the read, the null check and the write
        // run as one step: two first callers cannot each make and store a different UUID.
        String deviceId = SharedPrefs.getString(MyChartManager.sPrefKeyDeviceId);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPrefs.putString(MyChartManager.sPrefKeyDeviceId, deviceId);
        }
        return deviceId;
    }

    @Override
    public String getDeviceIdentifier() {
        // Delegates to getDeviceId, so both interface members report the same stored identifier.
        return getDeviceId();
    }

    /**
     * The active server's current locale, else the default locale.
     */
    @Override
    public PELocale getCurrentLocale() {
        // Read once into a local, so the null check and the call see the same server even if
        // activeServer is reassigned in between.
        WebServer server = WebServer.activeServer;
        return server != null ? server.getCurrentLocale() : PELocale.getDefaultLocale();
    }

    @Override
    public boolean isPasskeyBridgeDisabled() {
        return SharedPrefs.getBoolean(MyChartManager.sPrefKeyPasskeyBridgeDisabled);
    }

    @Override
    public boolean shouldApplySystemLocale() {
        return context.getResources().getBoolean(R.bool.Branding_Apply_System_Locale);
    }

    /**
     * Passkeys need Android 9 (API 28) or newer.
     */
    @Override
    public boolean isPasskeySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public boolean isPasskeyRestricted() {
        return SharedPrefs.getBoolean(MyChartManager.sPrefKeyPasskeyRestricted);
    }

    /**
     * The signed-in user with the active server, or null when nobody is signed in.
     */
    @Nullable
    @Override
    public UserContext getActiveUserContext() {
        MyChartUser user = CurrentUser.getCurrentUser();
        if (user == null) {
            return null;
        }
        // A new UserContext is built on each call with whatever activeServer holds at that moment;
        // no null check is made on it here.
        return new UserContext(user, WebServer.activeServer);
    }
}
