/*
 * Holds one organization's server settings and answers the login, branding, locale and feature
 * questions that screens ask about it. A server is built in one of three ways: from the app's
 * branding resources by createBrandedServer, which caches its result until an override setter
 * clears the cache; as a custom server from a stored url; or by parse reading an XML element. A
 * server can also be rebuilt from a Parcel. Most settings live in the options map under upper-case
 * string keys, and many getters derive a value from it on first call and cache it, so the map
 * should be complete before those getters run. The static activeServer backs getInstance,
 * getActiveTheme and isAllowedOrgId, and the stored custom server url decides whether "./" urls
 * are resolved against a phonebook host.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.enums.WebServerTechnology;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2025;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.NullUtils;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;
import com.brivitra.patientengagement.core.locales.Language;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;
import com.brivitra.patientengagement.core.search.ISearchable;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.CurrentUser;
import epic.mychart.android.library.general.DefaultThemes;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.theme.BrandingTheme;
import epic.mychart.android.library.locales.SelectedLocaleSource;
import epic.mychart.android.library.locales.ServerLocaleSource;
import epic.mychart.android.library.utilities.FeatureFlags;
import epic.mychart.android.library.utilities.LoginStateStore;
import epic.mychart.android.library.utilities.ColorUtils;
import epic.mychart.android.library.utilities.SecondaryLoginManager;
import epic.mychart.android.library.utilities.SharedPrefs;
import epic.mychart.android.library.utilities.TextUtils;
import epic.mychart.android.library.utilities.UrlUtils;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object containing all information about a web server.
 */
public class WebServer implements IParcelable, IPEOrganization, IPEPhonebookEntry, ISearchable {

    /**
     * Classifies the stored custom server url: NONE when custom servers are off or no url is
     * stored, PHONEBOOK when the url's last path segment ends in ".xml", and WEBSERVER for any
     * other url. getCustomServerTypeFromUrl makes the choice.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK
    }

    enum CustomerSearchRank {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

    /**
     * Process-wide server in use, read by getInstance, getActiveTheme and isAllowedOrgId. Nothing
     * in this class assigns it, so callers own setting and clearing it.
     */
    public static WebServer activeServer;
    /**
     * Written by the setOverride* methods. When non-empty, these values beat the branding
     * resources in createBrandedServer and resolveServerUrl. They are static and stay in force
     * until they are replaced.
     */
    private static String mOverrideOrgId;
    private static String mOverrideUrl;
    private static String mOverrideWebsiteName;

    private String organizationName;
    private String myChartBrandName;
    /**
     * Raw list of host strings. Null means not built yet, and getAllowedHosts then builds it from
     * the PRELOGINALLOWEDHOSTS option. createBrandedServer fills it directly, so that parse never
     * runs for branded servers.
     */
    private ArrayList allowedHosts;

    private String orgId;
    private String websiteName;
    private String url;
    private String imageHandle;
    private Bitmap loginBannerBitmap;
    private Bitmap headerBitmap;
    private Bitmap headerBackground;
    private Bitmap actionBarLogo;
    private String loginIdLabel;
    private String loginPasswordLabel;
    private String supportPhoneNumber;
    private String supportEmailAddress;
    private String faqUrl;
    private String customLoginUrl;
    private String loginConfigUrl;
    private String websiteBrandingUrl;
    private String brandLogoUrl;
    /**
     * This field, signUpUrl, usernameRecoveryUrl, passwordRecoveryUrl and brandLogoUrl are filled
     * from options on the first getter call. Null means not computed yet.
     */
    private String loginImageUrl = null;
    private String signUpUrl;
    private String usernameRecoveryUrl;
    private String passwordRecoveryUrl;
    private PELocale primaryLocale;
    private PELocale formatterLocaleOverride;
    private LocaleSettings localeSettings;
    private ArrayList stringList = new ArrayList<>();
    /**
     * Server options keyed by upper-case names such as THEMECOLOR or DISABLESECONDARYLOGIN, with
     * string values. Most getters below read it, and several cache their first result, so later
     * changes to the map are not seen by getters that have already run.
     */
    private HashMap options = new HashMap<>();
    private String locations;
    private String country;
    private HashMap extraOptions = null;
    /**
     * Split forms of the MNEMONICS and FKAMNEMONICS options. Null until getMnemonics or
     * getFkMnemonics first runs.
     */
    private String[] mnemonics = null;
    private String[] fkMnemonics = null;
    /**
     * Null until getDefaultColor first runs. After that it holds the parsed DEFAULTCOLOR option,
     * or 0.
     */
    private Integer defaultColor;
    private String samlLoginIsSecondary;
    private String centralIcBaseUrl;

    private boolean loaded;
    private boolean hasPreloginBuild;
    private boolean localeFlag;
    private boolean useNewHomepage = false;
    private boolean homepageMenusEnabled = true;
    private boolean reviewCardDisabled = false;
    private boolean onboardingSecondaryLoginDisabled = false;
    private boolean secondaryFlag;
    private boolean onboardingEnabled;
    /**
     * Three states: null means DISABLESECONDARYLOGIN has not been read yet; otherwise it holds the
     * parsed result that isSecondaryLoginEnabled inverts.
     */
    private Boolean secondaryLoginDisabled;
    /**
     * Cached raw DISABLEUSERNAMEPASSWORDLOGIN string, filled on the first
     * isUsernamePasswordLoginDisabled call outside app review mode.
     */
    private String usernamePasswordLoginDisabled;
    private String dxoId;
    private WebServerTechnology technology = WebServerTechnology.Unknown;
    private boolean mobileAppFlag;

    /**
     * A value of 0 doubles as "not computed": getThemeColor and getLoginBackgroundColor fill these
     * from options on first call. createBrandedServer and createCustomServer set them directly
     * instead.
     */
    private int themeColor = 0;
    private int loginBackgroundColor = 0;

    /**
     * Filled once from SAMLLOGINCOOKIESTOPERSIST by getSamlLoginCookiesToPersist. The field is
     * final, so every caller gets this same list instance back.
     */
    private final ArrayList samlCookiesToPersist = new ArrayList<>(); // List of cookies to persist.
    private String samlCookieDomain;

    /**
     * Starts as a new BrandingTheme, so theme getters have an object before applyTheme or setTheme
     * replaces it.
     */
    private BrandingTheme theme = new BrandingTheme();

    /**
     * Result of the last successful createBrandedServer call. Each setOverride* call clears it, so
     * the next call rebuilds with the new override.
     */
    private static WebServer cachedBrandedServer;
    
    /**
     * Maps the interface key to the local string type and looks the text up through CustomStrings.
     * The server itself stores none of these strings.
     */
    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString customString) {
        return CustomStrings.getString(context, CustomStrings.StringType.getStringType(customString));
    }

    /**
     * Same key mapping as the method above. The args map is passed to
     * CustomStrings.getFormattedString, which builds the final text.
     */
    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString key, Map args) {
        return CustomStrings.getFormattedString(context, CustomStrings.StringType.getStringType(key), args);
    }

    /**
     * Every field starts at its declared default until a factory, parse or a setter fills it.
     */
    public WebServer() {
    }

    // Parcel implementation

    public WebServer(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. A field added to one side
        // must be added at the same position on the other, or every later read shifts. Fields that
        // are not in the parcel, such as bitmaps, colors, support details, customLoginUrl,
        // hasPreloginBuild and locale settings, come back at their defaults. Lazy getters rebuild
        // what they can from options.
        orgId = in.readString();
        organizationName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        url = in.readString();
        imageHandle = in.readString();
        loginIdLabel = in.readString();
        loginPasswordLabel = in.readString();
        // Goes through setLocations, so a null string read from the parcel becomes "".
        setLocations(in.readString());
        //noinspection unchecked
        this.options = (HashMap) in.readSerializable();
        in.readStringList(stringList);
        // The array length must stay 7 to match the seven flags written in writeToParcel. Index i
        // here is position i in that array.
        boolean[] booleanFlags = new boolean[7];
        in.readBooleanArray(booleanFlags);
        useNewHomepage = booleanFlags[0];
        reviewCardDisabled = booleanFlags[1];
        onboardingSecondaryLoginDisabled = booleanFlags[2];
        onboardingEnabled = booleanFlags[3];
        localeFlag = booleanFlags[4];
        secondaryFlag = booleanFlags[5];
        mobileAppFlag = booleanFlags[6];
        // The technology travels as its int value and is mapped back through
        // WebServerTechnology.getEnum.
        technology = WebServerTechnology.getEnum(in.readInt());
        loginConfigUrl = in.readString();
        websiteBrandingUrl = in.readString();
        theme = (BrandingTheme)in.readSerializable();
    }

    /**
     * Creator the platform calls to rebuild servers from a Parcel. It hands each Parcel to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel in) {
            return new WebServer(in);
        }

        @Override
        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back. url is written
        // as stored, and the constructor assigns it without setUrl, so a phonebook url is not
        // resolved a second time.
        dest.writeString(orgId);
        dest.writeString(organizationName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(url);
        dest.writeString(imageHandle);
        dest.writeString(loginIdLabel);
        dest.writeString(loginPasswordLabel);
        dest.writeString(locations);
        dest.writeSerializable(options);
        dest.writeStringList(stringList);
        // The position of each flag here fixes its index in the constructor's booleanFlags array.
        boolean[] booleanFlags = new boolean[]{useNewHomepage, reviewCardDisabled, onboardingSecondaryLoginDisabled, onboardingEnabled, localeFlag, secondaryFlag, mobileAppFlag};
        dest.writeBooleanArray(booleanFlags);
        dest.writeInt(technology.getValue());
        dest.writeString(loginConfigUrl);
        dest.writeString(websiteBrandingUrl);
        dest.writeSerializable(theme);
    }

    // End Parcel implementation

    public static String getServerUrl(@NonNull Context context) {
        // Precedence: the override url, then the stored custom url when it is a web server, then
        // the trimmed Branding_URL resource.
        return resolveServerUrl(context);
    }

    public static WebServer getInstance() {
        // Returns the active server, or a new empty server when none is set. That new server is
        // not stored, so changes made to it do not persist.
        return Optional.ofNullable(activeServer).orElse(new WebServer());
    }

    public static WebServer getCachedBrandedServer() {
        // Null until createBrandedServer has finished once, and null again after any override
        // setter runs.
        return cachedBrandedServer;
    }

    public static IPETheme getActiveTheme() {
        // Falls back to the default theme when there is no active server or the active server
        // holds a null theme.
        if (activeServer != null && activeServer.getTheme() != null) {
            return activeServer.getTheme();
        }
        return DefaultThemes.getDefaultTheme();
    }

    private void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    private void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    private void setMyChartBrandName(String myChartBrandName) {
        this.myChartBrandName = myChartBrandName;
    }

    private void setLocations(String locations) {
        // A null or empty value becomes "", so getSortedLocations and writeToParcel always see a
        // string.
        this.locations = StringUtils.isNullOrEmpty(locations) ? "" : locations;
    }

    private void setCountry(String country) {
        this.country = country;
    }

    public void setDxoId(String dxoId) {
        this.dxoId = dxoId;
    }

    private void setCentralIcBaseUrl(String centralIcBaseUrl) {
        this.centralIcBaseUrl = centralIcBaseUrl;
    }

    private void setUrl(String url) {
        // url and imageHandle pass through resolvePhonebookUrl, so a "./" value from a phonebook
        // entry is made absolute against the phonebook host stored at the moment the setter runs.
        this.url = resolvePhonebookUrl(url);
    }

    private void setImageHandle(String imageHandle) {
        this.imageHandle = resolvePhonebookUrl(imageHandle);
    }

    private void setLoginIdLabel(String loginIdLabel) {
        this.loginIdLabel = loginIdLabel;
    }

    private void setLoginPasswordLabel(String loginPasswordLabel) {
        this.loginPasswordLabel = loginPasswordLabel;
    }

    private void setSupportPhoneNumber(String supportPhoneNumber) {
        this.supportPhoneNumber = supportPhoneNumber;
    }

    private void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    private void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    private void setHomepageMenusEnabled(boolean homepageMenusEnabled) {
        this.homepageMenusEnabled = homepageMenusEnabled;
    }

    public void setOnboardingSecondaryLoginDisabled(boolean onboardingSecondaryLoginDisabled) {
        this.onboardingSecondaryLoginDisabled = onboardingSecondaryLoginDisabled;
    }

    private void setHasPreloginBuild(boolean hasPreloginBuild) {
        this.hasPreloginBuild = hasPreloginBuild;
    }

    private void setLoginConfigUrl(String loginConfigUrl) {
        this.loginConfigUrl = loginConfigUrl;
    }

    private void setWebsiteBrandingUrl(String websiteBrandingUrl) {
        this.websiteBrandingUrl = websiteBrandingUrl;
    }

    private void setOptions(HashMap options) {
        this.options = options;
    }

    public void setMobileAppFlag(boolean mobileAppFlagValue) {
        this.mobileAppFlag = mobileAppFlagValue;
    }

    /**
     * Uses the passed in String to set useNewHomepage.  Returns early if the String passed in is null or empty,
     * and leaves useNewHomepage unchanged.
     */
    private void setUseNewHomepageFromString(String useNewHomepageString) {
        // Boolean.parseBoolean is true only for "true" in any case. So "TRUE" sets true, while
        // "yes" or "1" set false. Only a null or empty string keeps the current value.
        if (StringUtils.isNullOrEmpty(useNewHomepageString)) {
            return;
        }
        setUseNewHomepage(Boolean.parseBoolean(useNewHomepageString));
    }

    /**
     * Uses the passed in String to set reviewCardDisabled.  Returns early if the String passed in is null or empty,
     * and leaves reviewCardDisabled unchanged.
     */
    public void setReviewCardDisabledFromString(String turnOffARCardString) {
        // Same rule as the homepage flag: "True" disables the card, and "1" enables it again
        // because parseBoolean reads it as false.
        if (StringUtils.isNullOrEmpty(turnOffARCardString)) {
            return;
        }
        setReviewCardDisabled(Boolean.parseBoolean(turnOffARCardString));
    }

    /**
     * Create the branded server from the app's Branding resources (if it's a branded app)
     */
    public static WebServer createBrandedServer(@NonNull Context context) {
        // The cache is returned before the branded check runs, so a cached server is reused until
        // an override setter clears it. Non-branded apps get null, and nothing is cached for them.
        if (cachedBrandedServer != null)
            return cachedBrandedServer;

        Resources resources = context.getResources();
        if (!MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer server = new WebServer();
        // Org id precedence: a non-empty override, then the trimmed resource, then the literal
        // "self-submitted" when both are empty.
        String orgId = context.getString(R.string.Branding_OrganizationID).trim();
        if (!StringUtils.isNullOrEmpty(mOverrideOrgId)) {
            orgId = mOverrideOrgId;
        }
        if (orgId.isEmpty()) {
            orgId = "self-submitted";
        }
        server.setOrgId(orgId);
        server.setOrganizationName(context.getString(R.string.Branding_OrganizationName).trim());
        server.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());

        // The drawable is cast straight to BitmapDrawable, so branding_login_banner must be a
        // bitmap resource. The same bitmap serves as both the login banner and the header.
        Bitmap bitmap = ((BitmapDrawable)AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();

        server.setLoginBannerBitmap(bitmap);
        server.setHeaderBitmap(bitmap);
        // An empty handle, and no LOGINIMAGEURL option is added below, so getLoginImageUrl yields
        // "" for branded servers.
        server.setImageHandle("");
        server.setLoginIdLabel(context.getString(R.string.Branding_Login_UsernameHint).trim());
        server.setLoginPasswordLabel(context.getString(R.string.Branding_Login_PasswordHint).trim());
        // The url comes from resolveServerUrl, so an override url set before this call wins over
        // the resource.
        server.setUrl(resolveServerUrl(context));
        String websiteName = context.getString(R.string.Branding_WebsiteName).trim();
        // Website name precedence: the override, then the resource if it has non-whitespace text.
        // Otherwise websiteName stays null.
        if (!StringUtils.isNullOrEmpty(mOverrideWebsiteName))
            server.setWebsiteName(mOverrideWebsiteName);
        else {
            if (!TextUtils.isNullOrWhiteSpace(websiteName))
                server.setWebsiteName(websiteName);
        }
        // Resource values are copied into the same option keys that the XML parser fills. The
        // option-reading getters then behave the same for branded and parsed servers.
        HashMap<String, String> options = new HashMap<>();
        // Stored as a field for getCustomLoginUrl and also as the ANDROIDCUSTOMLOGIN option, even
        // when the resource is empty.
        server.customLoginUrl = context.getString(R.string.Branding_Login_URL).trim();
        options.put("ANDROIDCUSTOMLOGIN", server.customLoginUrl);
        String [] allowedHosts = resources.getStringArray(R.array.Branding_Login_AllowedHosts);
        ArrayList<String> allowedHostsList = new ArrayList<>(allowedHosts.length);
        Collections.addAll(allowedHostsList, allowedHosts);
        // Assigned directly, so getAllowedHosts skips its lazy parse. The joined string is still
        // written as an option.
        server.allowedHosts = allowedHostsList;
        if (allowedHostsList.size() > 0) {
            // Joins the hosts with commas and no spaces: ["a.example", "b.example"] gives
            // "a.example,b.example". No option is written when the array is empty.
            StringBuilder allowedHostString = new StringBuilder(allowedHostsList.get(0));
            for (int i = 1; i < allowedHostsList.size(); ++i) {
                allowedHostString.append(",");
                allowedHostString.append(allowedHostsList.get(i));
            }
            options.put("PRELOGINALLOWEDHOSTS", allowedHostString.toString());
        }
        // These three flags are written only when true. An absent key reads as off in
        // isSecondaryLoginEnabled, isUsernamePasswordLoginDisabled and isSamlLoginSecondaryMethod.
        if (context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login))
            options.put("DISABLESECONDARYLOGIN", "true");
        if (context.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login))
            options.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
        if (context.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method))
            options.put("SAMLLOGINISSECONDARYMETHOD", "true");
        // Each url option is written only when its trimmed resource is non-empty. Otherwise the
        // matching getter defaults to "".
        String signUpUrl = context.getString(R.string.Branding_Signup_URL).trim();
        if (signUpUrl.length() > 0)
            options.put("SIGNUPURL", signUpUrl);
        String passwordRecoveryUrl = context.getString(R.string.Branding_Recover_Password_URL).trim();
        if (passwordRecoveryUrl.length() > 0)
            options.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
        String usernameRecoveryUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
        if (usernameRecoveryUrl.length() > 0)
            options.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
        try {
            // OR with 0xff000000 forces full opacity: a resource color 0x00336699 becomes
            // 0xff336699, stored as the option "ff336699". A missing resource falls back to white,
            // "ffffffff". The result is never 0, so getLoginBackgroundColor does not reparse it.
            server.loginBackgroundColor = resources.getColor(R.color.Branding_LoginBackground) | 0xff000000;
        }
        catch (Resources.NotFoundException e) {
            server.loginBackgroundColor = Color.WHITE;
        }
        options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBackgroundColor));

        try {
            // Same opacity forcing for the theme color. The hex option lets getThemeColor parse
            // the color back from options on servers where the field is still 0.
            server.themeColor = resources.getColor(R.color.Branding_ThemeColor) | 0xff000000;
        }
        catch (Resources.NotFoundException e) {
            server.themeColor = Color.WHITE;
        }
        options.put("THEMECOLOR", Integer.toHexString(server.themeColor));

        // Options are set before any lazy getter is called on this server, so those getters see
        // the branding values.
        server.setOptions(options);

        // Primary locale from the branding resources, or the default locale if that's blank.
        server.setPrimaryLocale(PELocale.parse(server.getServerPrimaryLocale(context)));
        //Set formatter locale override if any:
        String formatterLocale = server.getFormatterLocaleName(context);
        // The formatter override is set only when Branding_FormatterLocaleOverride is non-blank.
        // Otherwise getFormatterLocaleName returns null and the override stays unset.
        if (formatterLocale != null) {
            server.setFormatterLocaleOverride(PELocale.parse(formatterLocale));
        }

        // Default locale from the branding resources, or the default locale if that's blank.
        PELocale defaultLocale = PELocale.parse(server.getDefaultLocaleName(context));

        // Allowed locales from the comma-separated branding resource.
        List<PELocale> allowedLocales = PELocale.parseList(server.getAllowedLocales(context));

        // only configure locales if both are non-empty
        if (!StringUtils.isNullOrEmpty(defaultLocale.getLocaleCode()) && !allowedLocales.isEmpty()) {
            // Without this call localeSettings stays null, and the locale getters fall back to
            // PELocale defaults or empty lists.
            server.configureLocales(context, defaultLocale, allowedLocales);
        }

        // Check to see if the app should be using the new homepage or not.
        server.setUseNewHomepage(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
        // Check to see if the app should load the homepage menus.
        server.setHomepageMenusEnabled(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));
		// Check to see if the app review card is turned off.
        server.setReviewCardDisabled(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));
		// Check to see if the onboarding secondary login is turned off.
        server.setOnboardingSecondaryLoginDisabled(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Onboarding_Secondary_Login));
        // Login config file url and whether the org has a prelogin build.
        String loginConfigFileUrl = context.getResources().getString(R.string.Branding_Login_Config_File_Url);
        // The login config and website branding urls are replaced only when their resource is
        // non-empty. Otherwise they stay null.
        if (!StringUtils.isNullOrEmpty(loginConfigFileUrl)) {
            server.setLoginConfigUrl(loginConfigFileUrl);
        }
        server.setHasPreloginBuild(context.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));
        // Set the login website branding url
        String websiteBrandingUrl = context.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
        if (!StringUtils.isNullOrEmpty(websiteBrandingUrl)){
            server.setWebsiteBrandingUrl(websiteBrandingUrl);
        }
        // Set the Org's support phone number and email:
        String orgSupportPhone = StringUtils.getString(context, R.string.Branding_Support_Phone_Number).trim();
        // The support phone and email are trimmed before the empty check. The FAQ url below is
        // checked without trimming.
        if (!StringUtils.isNullOrEmpty(orgSupportPhone)){
            server.setSupportPhoneNumber(orgSupportPhone);
        }
        String orgSupportEmail = context.getResources().getString(R.string.Branding_Support_Email_Address).trim();
        if (!StringUtils.isNullOrEmpty(orgSupportEmail)){
            server.setSupportEmailAddress(orgSupportEmail);
        }
        // Set the Org's FAQ URL:
        String orgFaqUrl = context.getResources().getString(R.string.Branding_FAQ_URL);
        if (!StringUtils.isNullOrEmpty(orgFaqUrl)){
            server.setFaqUrl(orgFaqUrl);
        }

        // The cache is set only after every step succeeds. A throw part way, such as from a
        // drawable that is not a bitmap, leaves the cache empty and the next call tries again.
        cachedBrandedServer = server;

        return server;

    }

    /**
     * Create a custom server
     */
    public static WebServer createCustomServer(@NonNull Context context, @NonNull String orgName,
                                               @NonNull String loginIdLabel, @NonNull String loginPasswordLabel) {
        // Custom servers exist only in non-branded apps. Branded apps get null.
        if (MyChartManager.isBrandedApp())
            return null;

        WebServer server = new WebServer();
        // Every custom server shares this fixed org id. equals and hashCode therefore treat all
        // custom servers as one server, and they share one saved-username key and one set of
        // per-org login state.
        server.setOrgId("CUSTOMSERVERORGID");

        Bitmap bitmap = ((BitmapDrawable)AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();

        server.setLoginBannerBitmap(bitmap);
        server.setHeaderBitmap(bitmap);
        server.setImageHandle("");
        server.setOrganizationName(orgName);
        server.setMyChartBrandName(orgName);
        server.setLoginIdLabel(loginIdLabel);
        server.setLoginPasswordLabel(loginPasswordLabel);
        // The url comes from the same preference that resolveServerUrl, getCustomServerType and
        // resolvePhonebookUrl read.
        server.setUrl(SharedPrefs.getString(MyChartManager.sPrefKeyCustomServerUrl));
        server.setCountry("US");
        // locations is set to the url, so getSortedLocations returns it as the single location
        // unless the url contains commas.
        server.setLocations(server.getUrl());

        HashMap<String, String> options = new HashMap<>();
        // Only the login background is set here. themeColor stays 0, and with no THEMECOLOR option
        // getThemeColor returns white.
        server.loginBackgroundColor = Color.parseColor("#F5EDEF");
        options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBackgroundColor));
        server.setOptions(options);

        return server;
    }

    public static void setOverrideOrgId(String orgId) {
        // Overrides can only be set while not logged in.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
            return;

        // Clearing the cache makes the next createBrandedServer call rebuild with this id.
        // activeServer is not touched, so a server already in use keeps its old id.
        mOverrideOrgId = orgId;
        cachedBrandedServer = null;
    }

    public static void setOverrideUrl(String overrideUrl) {
        // Overrides can only be set while not logged in.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
            return;

        // resolveServerUrl reads the override on every call, while createBrandedServer uses it
        // only when it rebuilds.
        mOverrideUrl = overrideUrl;
        cachedBrandedServer = null;
    }

    public static void setOverrideWebsiteName(String overrideWebsiteName) {
        // Overrides can only be set while not logged in.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
            return;

        // Takes effect at the next rebuild. An empty or null value removes the override, because
        // createBrandedServer ignores empty overrides.
        mOverrideWebsiteName = overrideWebsiteName;
        cachedBrandedServer = null;
    }

    // IParcelable interface methods

    @Override
    public void parse(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Tags match ignoring case. Start tags not listed are passed over, and the loop then walks
        // into their children like any other event inside the element.
        int eventType;
        // The loop runs until XmlParserUtils reports the parser has left the tag element.
        // nextText consumes each element's text and its end tag.
        eventType = parser.next();
        while (XmlParserUtils.isInsideTag(parser, eventType, tag)) {
            String tagName;
            if (eventType == XmlPullParser.START_TAG) {
                tagName = XmlParserUtils.getTagName(parser);
                // OrgID and DxoID are tested on their own, outside the else-if chain. After either
                // matches, no branch of the chain matches that tag name, so nothing else runs for
                // it.
                if (tagName.equalsIgnoreCase("OrgID"))
                    setOrgId(parser.nextText());
                if (tagName.equalsIgnoreCase("DxoID")) {
                    setDxoId(parser.nextText());
                }
                if (tagName.equalsIgnoreCase("country"))
                    setCountry(parser.nextText());
                else if (tagName.equalsIgnoreCase("name"))
                    setOrganizationName(parser.nextText());
                else if (tagName.equalsIgnoreCase("MyChartBrandName"))
                    setMyChartBrandName(parser.nextText());
                else if (tagName.equalsIgnoreCase("locations"))
                    setLocations(parser.nextText());
                else if (tagName.equalsIgnoreCase("url"))
                    setUrl(parser.nextText());
                else if (tagName.equalsIgnoreCase("imageHandle"))
                    setImageHandle(parser.nextText());
                else if (tagName.equalsIgnoreCase("loginIDlabel"))
                    setLoginIdLabel(parser.nextText());
                else if (tagName.equalsIgnoreCase("loginPWlabel"))
                    setLoginPasswordLabel(parser.nextText());
                else if (tagName.equalsIgnoreCase("ArrayOfOptions")) {
                    // Option pairs are read into the existing options map, and the listed keys are
                    // then copied into fields. A later ArrayOfOptions element in the same document
                    // updates the map again and re-derives these fields.
                    XmlParserUtils.readKeyValuePairs("ArrayOfOptions", "key", "value", parser, options);
                    if (options.containsKey("USENEWHOMEPAGE")) {
                        // Empty option values leave the current homepage and review-card flags
                        // unchanged, because the FromString setters return early.
                        setUseNewHomepageFromString((String)options.get("USENEWHOMEPAGE"));
                    }
                    if (options.containsKey("TURNOFFARCARD")) {
                        setReviewCardDisabledFromString((String)options.get("TURNOFFARCARD"));
                    }
                    if (options.containsKey("TURNOFFONBOARDINGSECONDARYLOGIN")) {
                        String turnOffOnboardingSecondaryLogin = (String)options.get("TURNOFFONBOARDINGSECONDARYLOGIN");
                        if (!StringUtils.isNullOrEmpty(turnOffOnboardingSecondaryLogin)) {
                            setOnboardingSecondaryLoginDisabled(Boolean.parseBoolean(turnOffOnboardingSecondaryLogin));
                        }
                    }

                    // Support details are copied even when the option value is empty.
                    // hasSupportInfo treats empty as absent.
                    if (options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhoneNumber((String)options.get("SUPPORTPHONENUMBER"));
                    }
                    if (options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmailAddress((String)options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (options.containsKey("FAQURL")) {
                        setFaqUrl((String)options.get("FAQURL"));
                    }
                    // The override is set only for text with non-whitespace characters. The value
                    // is cast to CharSequence for the check and to String for parsing.
                    if ((options.containsKey("FORMATTERLOCALEOVERRIDE")) && (!TextUtils.isNullOrWhiteSpace((CharSequence) options.get("FORMATTERLOCALEOVERRIDE")))) {
                        setFormatterLocaleOverride(PELocale.parse((String) options.get("FORMATTERLOCALEOVERRIDE")));
                    }
                    if (options.containsKey("MYCHARTCENTRALICBASEURL")) {
                        setCentralIcBaseUrl((String) options.get("MYCHARTCENTRALICBASEURL"));
                    }
                }
                else if (tagName.equalsIgnoreCase("WebsiteName"))
                    setWebsiteName(parser.nextText());
                else if (tagName.equalsIgnoreCase("loginConfigUrl"))
                    setLoginConfigUrl(parser.nextText());
                else if (tagName.equalsIgnoreCase("hasPreloginBuild"))
                    setHasPreloginBuild(Boolean.parseBoolean(parser.nextText()));
                else if (tagName.equalsIgnoreCase("websiteBrandingUrl")){
                    setWebsiteBrandingUrl(parser.nextText());
                }
            }
            // Advances past the current event. nextText has already consumed a matched element's
            // text and end tag, so the next event is the following sibling or the end of the
            // enclosing element.
            eventType = parser.next();
        }
    }

    /**
     * Only ever set to true. Nothing in this class resets it.
     */
    public void setLoaded() {
        loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void resetSecondaryLogin(Context context) {
        // Secondary login state is kept per org id, so servers with the same org id share it.
        SecondaryLoginManager.resetSecondaryLoginForOrg(context, getOrgId());
    }

    @Override
    public void updateSecondaryLogin(Context context) {
        SecondaryLoginManager.updateSecondaryLoginForOrg(context, getOrgId());
    }

    // IPEOrganization interface methods

    @Override
    public String getIdentifier() {
        // The org id doubles as the identifier and is the only value that equals and hashCode use.
        return orgId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public String getDxoId() {
        return dxoId;
    }

    @Override
    public ArrayList getSearchKeywords() {
        // Builds the search terms: the organization name, the brand name unless it matches the
        // standard app name ignoring case, then every mnemonic and FK mnemonic. When those options
        // are missing, each getter adds one "" entry. The static application context must be set
        // before this runs.
        ArrayList searchKeyWords = new ArrayList<>();
        searchKeyWords.add(getOrganizationName());
        String wpStandardNameString = MyChartManager.applicationContext.getString(R.string.wp_standard_app_name_name);
        if(!wpStandardNameString.equalsIgnoreCase(getMyChartBrandName())) {
            searchKeyWords.add(getMyChartBrandName());
        }
        searchKeyWords.addAll(Arrays.asList(getMnemonics()));
        searchKeyWords.addAll(Arrays.asList(getFkMnemonics()));

        return searchKeyWords;
    }

    @Override
    public String getMyChartBrandName() {
        // Never returns null: a missing brand name reads as "". The search-keyword comparison
        // relies on this.
        return Optional.ofNullable(myChartBrandName).orElse("");
    }

    public Bitmap getLoginBannerBitmap() {
        return loginBannerBitmap;
    }

    @Override
    public Bitmap getBannerBitmap() {
        return getLoginBannerBitmap();
    }

    public void setLoginBannerBitmap(Bitmap loginBannerBitmap) {
        this.loginBannerBitmap = loginBannerBitmap;
    }

    void setHeaderBitmap(Bitmap bitmap) {
        this.headerBitmap = bitmap;
    }

    public Bitmap getHeaderBackground(Context context) {
        // Decoded once and kept for later calls. The branding_header_background drawable must be a
        // BitmapDrawable.
        if (headerBackground == null) {
            headerBackground = ((BitmapDrawable)AppCompatResources.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackground;
    }

    public String getImageHandle() {
        return imageHandle;
    }

    public String getLoginIdLabel(Context context) {
        // A null or empty label falls back to the localized default. getLoginIdHint and
        // getPasswordHint return the raw fields instead, which can be null.
        if (StringUtils.isNullOrEmpty(loginIdLabel)) {
            return context.getString(R.string.wp_login_username);
        } else {
            return loginIdLabel;
        }
    }

    public String getLoginPasswordLabel(Context context) {
        if (StringUtils.isNullOrEmpty(loginPasswordLabel)) {
            return context.getString(R.string.wp_login_password);
        } else {
            return loginPasswordLabel;
        }
    }

    public Bitmap getActionBarLogo(Context context, boolean isDarkTheme) {
        // The logo is cached on the first call, so isDarkTheme matters only then. A later call
        // with the other theme still gets the first logo. Branded apps ignore isDarkTheme.
        if (actionBarLogo == null) {
            if (MyChartManager.isBrandedApp()) {
                BitmapDrawable drawable = (BitmapDrawable) context.getDrawable(R.drawable.branding_actionbar_logo);
                actionBarLogo = drawable.getBitmap();
            } else {
                BitmapDrawable drawable = (BitmapDrawable) context.getDrawable(isDarkTheme ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light);
                actionBarLogo = drawable.getBitmap();
            }
        }
        return actionBarLogo;
    }

    @Override
    public String getUrl() {

        // App review mode returns a fixed endpoint regardless of the stored url. Otherwise a
        // missing url gives "", and a stored url is normalized again on every call.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "https://preview.example/Interconnect-mobilecur/WCF/Mobile/Mobile.svc/rest";
        } else {
            if (StringUtils.isNullOrEmpty(url)) {
                return "";
            }
            return UrlUtils.normalizeUrl(url);
        }
    }

    @Override
    public String getWebsiteName() {

        // Review mode also fixes the website name. Otherwise the stored name is returned, which
        // may be null.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "MOBILECUR";
        } else {
            return websiteName;
        }
    }

    @Override
    public String getDefaultLanguage() {
        // An option value wins even when it is an empty string. Only a missing key gives the
        // default language code.
        String defaultLanguage = (String) getOptions().get("DEFAULTLANGUAGE");
        return defaultLanguage == null ? Language.getDefault().getCode() : defaultLanguage;
    }

    @Override
    public String getAllowedLanguages() {
        String allowedLanguages = (String) getOptions().get("ALLOWEDLANGUAGES");
        // A missing option yields just the default language code, as the single allowed language.
        return allowedLanguages == null ? Language.getDefault().getCode() : allowedLanguages;
    }

    @Override
    public String getFormatterLocaleCode() {
        String formatterLocale = (String) getOptions().get("FORMATTERLOCALE");
        // FORMATTERLOCALE is a different key from the FORMATTERLOCALEOVERRIDE that parse turns
        // into formatterLocaleOverride.
        return formatterLocale == null ? PELocale.getDefaultLocale().getLocaleCode() : formatterLocale;
    }

    /**
     * localeSettings is set only by configureLocales or setLocaleSettings. Until then the locale
     * methods below fall back to defaults or empty results.
     */
    public boolean hasLocaleSettings() { return localeSettings != null; }

    public PELocale getLocaleFromList(Context context, List supportedLocales) {
        if (this.localeSettings == null) {
            // Returns null without settings, so callers must handle a missing locale.
            return null;
        } else {
            return this.localeSettings.getLocaleFromList(context, supportedLocales);
        }
    }

    public List getAvailableLocales(Context context) {
        if (this.localeSettings == null) {
            // Returns a new empty list when no settings exist.
            return new ArrayList<>();
        } else {
            return this.localeSettings.getAvailableLocales(context);
        }
    }

    public PELocale getLocale() {
        if (this.localeSettings == null) {
            return PELocale.getDefaultLocale();
        }
        else {
            return this.localeSettings.getLocale();
        }
    }

    public PELocale getCurrentLocale() {
        if (this.localeSettings == null) {
            return PELocale.getDefaultLocale();
        }
        else {
            return this.localeSettings.getCurrentLocale();
        }
    }

    public LocaleSettings getLocaleSettings() {
        return this.localeSettings;
    }

    public void refreshLocaleSettings(Context context) {
        // Does nothing until locale settings exist.
        if (this.localeSettings != null) {
            this.localeSettings.refresh(context);
        }
    }

    public void setLocaleSettings(LocaleSettings localeSettings) {
        this.localeSettings = localeSettings;
    }

    public void configureLocales(Context context, PELocale defaultLocale, List allowedLocales) {
        try {
            // When the allow-all preference is on, the given list is replaced with every known
            // locale plus the extra one. Any exception while doing this keeps the list that was
            // passed in.
            if (SharedPrefs.getBoolean(MyChartManager.sPrefKeyAllowAllLocales)) {
                List allLocales = PELocale.getAllLocales();
                allLocales.add(PELocale.getExtraLocale());
                allowedLocales = allLocales;
            }
        } catch (Exception e) {
            // Keeps the given locales.
        }
        // A non-null default and a non-empty list select SelectedLocaleSource with those values.
        // Otherwise ServerLocaleSource is built over this server.
        ServerLocaleSourceReader reader = defaultLocale != null && !allowedLocales.isEmpty()
                ? new SelectedLocaleSource(defaultLocale, allowedLocales)
                : new ServerLocaleSource(this);
        AndroidDeviceLocaleSettings deviceSettings = new AndroidDeviceLocaleSettings();
        // Replaces any earlier settings. Device locale preferences come from a new
        // AndroidDeviceLocaleSettings.
        setLocaleSettings(new LocaleSettings(context, reader, deviceSettings));
    }

    public String getCountry() {
        // A null or empty country reads as "US".
        return !StringUtils.isNullOrEmpty(country) ? country : "US";
    }

    public String getLoginImageUrl() {
        // Cached after the first call. The LOGINIMAGEURL option wins over imageHandle, and the
        // chosen value goes through resolvePhonebookUrl. If the result is null the field stays
        // null, and the lookup repeats on the next call.
        if (loginImageUrl == null) {
            if (getOptions().containsKey("LOGINIMAGEURL")) {
                loginImageUrl = (String) getOptions().get("LOGINIMAGEURL");
            }
            else {
                loginImageUrl = getImageHandle();
            }
            loginImageUrl = resolvePhonebookUrl(loginImageUrl);
        }
        return loginImageUrl;
    }

    @Override
    public String getImageUrl() {
        return getLoginImageUrl();
    }
    
    @Override
    public String getLoginConfigUrl() {
        return loginConfigUrl;
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return websiteBrandingUrl;
    }

    public static String resolveServerUrl(Context context) {
        // An override url beats everything, including custom-server mode.
        if (!StringUtils.isNullOrEmpty(mOverrideUrl)) {
            return mOverrideUrl;
        }

        String serverUrl;

        // Only a web-server custom url is used directly. A phonebook custom url, or no custom
        // server, falls through to the Branding_URL resource.
        if (getCustomServerType() == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            serverUrl = SharedPrefs.getString(MyChartManager.sPrefKeyCustomServerUrl);
        }
        else {
            serverUrl = context.getString(R.string.Branding_URL).trim();
        }

        return serverUrl;
    }

    @Override
    public String getUsername() {
        // A missing saved username reads as "".
        return SharedPrefs.getStringOrDefault(getUsernamePreferenceKey(), "");
    }

    @Override
    public boolean isSavedLoginEnabled() {
        // Saved-login state is looked up by org id.
        return LoginStateStore.isSavedLoginEnabled(getOrgId());
    }

    public static CustomServerType getCustomServerType() {
        MyChartManager manager;
        // Any exception while getting the manager is treated as no custom server.
        try {
            manager = MyChartManager.getMyChartManager();
        }
        catch (Exception e) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        if (!manager.isCustomServerEnabled()) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        // The type is worked out again from the preference on every call. Nothing is cached.
        String serverUrl = SharedPrefs.getString(MyChartManager.sPrefKeyCustomServerUrl);
        return getCustomServerTypeFromUrl(serverUrl);
    }

    public static CustomServerType getCustomServerTypeFromUrl(@Nullable String serverUrl) {
        // A custom server url whose last path segment ends in .xml is a phonebook.
        if (StringUtils.isNullOrEmpty(serverUrl)) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        // A url with no path gives a null last segment and counts as a web server.
        Uri serverUri = Uri.parse(serverUrl);

        String lastPathSegment = serverUri.getLastPathSegment();
        // Lowercasing with Locale.US keeps the check independent of the device locale.
        // ".../list/Book.XML" is a phonebook, and so is ".../book.xml?x=1", because the query is
        // not part of the path. ".../rest" is a web server.
        if (!StringUtils.isNullOrEmpty(lastPathSegment) && lastPathSegment.toLowerCase(Locale.US).endsWith(".xml")) {
            return CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        }
        else {
            return CustomServerType.CUSTOM_SERVER_WEBSERVER;
        }
    }

    private String getUsernamePreferenceKey() {
        // The key is per org: org id "123" gives "Preference_UserName123", and a null org id gives
        // "Preference_UserNamenull".
        return "Preference_UserName" + getOrgId();
    }

    @Override
    public void saveUsername(String username) {
        // Saving is skipped when username saving is disabled, but clearUsername still removes any
        // stored value.
        if (!MyChartManager.isSaveUsernameDisabled()) {
            SharedPrefs.putString(getUsernamePreferenceKey(), username);
        }
    }

    @Override
    public void clearUsername() {
        SharedPrefs.remove(getUsernamePreferenceKey());
    }

    @Override
    public String getCustomLoginUrl() {
        // Only createBrandedServer sets this. Parsed, custom and unparceled servers return null.
        return customLoginUrl;
    }

    @Override
    public String getLoginIdHint() {
        return loginIdLabel;
    }

    @Override
    public String getPasswordHint() {
        return loginPasswordLabel;
    }

    public String getBrandHeaderUrl() {
        // Read from the branding theme, so applyTheme or setTheme can change it.
        return getBrandingTheme().getBrandHeaderUrl();
    }

    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    @Override
    public String getSupportPhoneNumber() {
        return supportPhoneNumber;
    }
    
    @Override
    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    @Override
    public boolean hasSupportInfo() {
        // True when any one of the three values is non-empty.
        return !StringUtils.isNullOrEmpty(getSupportEmailAddress()) || !StringUtils.isNullOrEmpty(getSupportPhoneNumber()) || !StringUtils.isNullOrEmpty(getFaqUrl());
    }

    public String getBrandLogoUrl() {
        if (brandLogoUrl == null) {
            brandLogoUrl = (String) getOptions().getOrDefault("BRANDLOGOURL", "");
        }
        if (!StringUtils.isNullOrEmpty(getBrandingTheme().getBaseImageUrlPath()) && CurrentUser.getCurrentUser() != null && !StringUtils.isNullOrEmpty(CurrentUser.getCurrentUser().getBannerLogoFileName())) {
            brandLogoUrl = getBrandingTheme().getBaseImageUrlPath() + CurrentUser.getCurrentUser().getBannerLogoFileName();
        }
        return brandLogoUrl;
    }

    @Override
    public String getBaseImageUrlPath() {
        return getBrandingTheme().getBaseImageUrlPath();
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener listener) {
        // With no header url, the local header background is delivered at once with a null second
        // argument. Otherwise ImageLoader fetches the url and reports to the listener, and the url
        // is held in a local so the supplier returns the value read here.
        if (StringUtils.isNullOrEmpty(getBrandHeaderUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackground(context)), null);
            return;
        }
        String brandHeaderUrl = getBrandHeaderUrl();
        ImageLoader.loadImage(context, () -> brandHeaderUrl, listener);
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener listener, boolean isDarkTheme) {
        // Same flow for the logo, with the action bar logo as the fallback. Its dark or light
        // choice is fixed by the first getActionBarLogo call.
        if (StringUtils.isNullOrEmpty(getBrandLogoUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getActionBarLogo(context, isDarkTheme)), null);
            return;
        }
        String brandLogoUrl = getBrandLogoUrl();
        ImageLoader.loadImage(context, () -> brandLogoUrl, listener);
    }

    @Override
    public boolean getHasAcordexLicense() {
        BrandingTheme brandingTheme = getBrandingTheme();
        // A null theme, for example one read as null from a parcel, reports no license.
        if (brandingTheme == null) {
            return false;
        }
        return brandingTheme.hasAcordexLicense();
    }

    @Override
    public boolean hasPreloginBuild() {
        // Set only from the branding resources or the hasPreloginBuild XML tag.
        return hasPreloginBuild;
    }

    @Override
    public boolean isUsernamePasswordLoginEnabled() {
        // The inverse of isUsernamePasswordLoginDisabled, so app review mode always reports it as
        // enabled.
        return !isUsernamePasswordLoginDisabled();
    }

    @Override
    public void clearLoginState(Context context) {
        SecondaryLoginManager.clearOrgLoginState(context, getOrgId());
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // With no current user, every feature is unavailable, including H2G_ACTIONS, which
        // otherwise depends only on FeatureFlags.
        MyChartUser currentUser = CurrentUser.getCurrentUser();

        if (currentUser == null) {
            return false;
        }

        // Most cases check one flag in the user's feature set for a given year; the feature is
        // available when that set contains the flag. Features with no case fall to default and
        // return false.
        switch (feature) {
            case SHARE_EVERYWHERE:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.SHARE_EVERYWHERE);
            case MYC3_NOTIFICATION_SETTINGS:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MYC3_NOTIFICATION_SETTINGS);
            case PATIENT_FRIENDLY_NAME:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME);
            case PATIENT_ENTERED_FLOWSHEETS:
                return currentUser.getAvailable2014Features().contains(EpicServicesAvailable2014.PatientEnteredFlowsheets);
            case TO_DO:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.TODO);
            case MYC3_PERSONALIZATION:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.MYC3_PERSONALIZATION);
            case MARK_HMTOPIC_COMPLETE:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.MARK_HMTOPIC_COMPLETE);
            case MOBILE_OPTIMIZED_WEB:
                return currentUser.getAvailable2015Features().contains(EpicServicesAvailable2015.MobileOptimizedWeb);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MYCVC_TIMEZONE_CUSTOMIZATION);
            case HOME_PAGE:
                // The home page needs the patient flag plus either the server-side UseHomePage
                // flag or this server's useNewHomepage. For example, patient true, server false
                // and local true give true, while patient false gives false whatever the others
                // hold.
                boolean patientCanUseHomePage = currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage);
                boolean syncServerSideSetting = currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.UseHomePage);
                boolean useNewHomepageSetting = this.isUseNewHomepage();
                return patientCanUseHomePage && (syncServerSideSetting || useNewHomepageSetting);
            case MYCHART_SEARCH:
                // Search also needs the local enable-search preference to be on.
                return SharedPrefs.getBoolean(MyChartManager.sPrefKeyEnableSearch) && currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_SEARCH);
            case MYCHART_EPIC_FUN_FACTS:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_EPIC_FUN_FACTS);
            case DECLUTTERED_QNR_NAVIGATION_BUTTONS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.DECLUTTERED_QNR_NAVIGATION_BUTTONS);
            case PROBLEM_LIST:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTER_PROBLEM_LIST);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTERSPECIFIC_MEDICATIONS);
            case EDUCATION:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.EDUCATION);
            case PROVIDER_PHOTOS:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.PROVIDER_PHOTOS);
            case HAPPY_TOGETHER:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.HAPPY_TOGETHER);
            case HAPPENING_SOON:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.HAPPENING_SOON);
            case TEST_RESULTS:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return currentUser.getAvailable2016Features().contains(EpicServicesAvailable2016.CLINICAL_INFO);
            case TREATMENT_TEAM:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.TREATMENT_TEAM);
            case CARETEAM_SCHEDULING:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.CARETEAM_SCHEDULING);
            case MO_DIRECT_URL:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return currentUser.getAvailable2018Features().contains(EpicServicesAvailable2018.NPP_MOBILE_OPTIMIZED_JUMP);
            case TWO_FACTOR_OPT_IN:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TwoFactorOptIn);
            case HM_SCHEDULING:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.HMScheduling);
            case PATIENT_CREATED_TASK:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.PATIENT_CREATED_TASK);
            case TO_DO_PROGRESS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TODO_PROGRESS);
            case H2G_ACTIONS:
                return FeatureFlags.areH2gActionsAvailable();
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.TREATMENT_TEAM);
            case PANEL_APPOINTMENTS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.PANEL_APPOINTMENTS);
            case MO_MESSAGES:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_MESSAGES);
            case MO_SHORTCUT_PERSONALIZATION:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_SHORTCUT_PERSONALIZATION);
            case EXPLORE_MORE_AUDITING:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.EXPLORE_MORE_AUDITING);
            case COVID_STATUS:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.COVID_STATUS);
            case MO_TO_DO_CHANGE_DETAILS:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_TO_DO_CHANGE_DETAILS);
            case BRANDING_PATHS_LOOKUP:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.BRANDING_PATHS_LOOKUP);
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                return currentUser.getAvailable2020Features().contains(EpicServicesAvailable2020.TO_DO_PERSISTENT_QUESTIONNAIRES);
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            case UPCOMING_ORDERS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.UPCOMING_ORDERS);
            case HP_REMOVE_FUN_ICONS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HP_REMOVE_FUN_ICONS);
            case HOW_TO_VIDEOS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HOW_TO_VIDEOS);
            case MO_PERSONAL_INFORMATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_PERSONAL_INFORMATION);
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                // This case reuses the plain 2019 HomePage flag, without the two setting checks
                // that HOME_PAGE adds.
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage);
            case MO_TO_DO:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_TO_DO);
            case MO_EDUCATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_EDUCATION);
            case MO_EDUCATION_IP:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_EDUCATION_IP);
            case COVID_PDF:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_PDF);
            case MO_IMMUNIZATIONS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_IMMUNIZATIONS);
            case PRELOGIN_COVID_STATUS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.PRELOGIN_COVID_STATUS);
            case EMMI_EDUCATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.EMMI_EDUCATION);
            case HOME_PAGE_MENU_AUDIT:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.HOME_PAGE_MENU_AUDIT);
            case COVID_REGISTRY_QUERY:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_REGISTRY_QUERY);
            case COVID_VACCINE_RECONCILIATION:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_VACCINE_RECONCILIATION);
            case COVID_STATUS_ALWAYS_ON:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_STATUS_ALWAYS_ON);
            case COVID_TEST_RESULTS:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_TEST_RESULTS);
            case COVID_CREDENTIALS_HOW_TO_VIDEO:
                return currentUser.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_CREDENTIALS_HOW_TO_VIDEO);
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            case H2G_COVID_VACCINE_SYNC:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.H2G_COVID_VACCINE_SYNC);
            case MO_COMMUNICATION_PREFERENCES:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_COMMUNICATION_PREFERENCES);
            case NEW_BDSD_QNR_SECURITY:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.NEW_BDSD_QNR_SECURITY);
            case ACCOUNT_DEACTIVATION:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ACCOUNT_DEACTIVATION);
            case FEATURE_LIBRARY:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_LIBRARY);
            case ARRIVAL_EVENT_AUDIT:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.ARRIVAL_EVENT_AUDIT);
            case MO_APPOINTMENT_ARRIVAL:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_APPOINTMENT_ARRIVAL);
            case FEATURE_USAGE_LOGGING:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_USAGE_LOGGING);
            case PATIENT_ESTIMATES:
                return currentUser.getAvailable2017Features().contains(EpicServicesAvailable2017.PATIENT_ESTIMATES);
            case MO_TEST_RESULTS:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_TEST_RESULTS);
            case BDSD_MO_TEST_RESULTS:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.BDSD_MO_TEST_RESULTS);
            case MO_PROVIDER_DETAILS:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_PROVIDER_DETAILS);
            case TWO_FACTOR_INFO_FOR_LOGIN:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.TWO_FACTOR_INFO_FOR_LOGIN);
            case MO_MY_DOCUMENTS:
                return currentUser.getAvailable2019Features().contains(EpicServicesAvailable2019.MO_MY_DOCUMENTS);
            case SELF_REPORTED_CLINICAL_UPDATES:
                return currentUser.getAvailable2022Features().contains(EpicServicesAvailable2022.SELF_REPORTED_CLINICAL_UPDATES);
            case MO_APPOINTMENT_TICKET_DECLINE:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_APPOINTMENT_TICKET_DECLINE);
            case MO_PROVIDER_FINDER:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_PROVIDER_FINDER);
            case PERSONAL_NOTES:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.PERSONAL_NOTES);
            case NPP_FDI_LINK:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.NPP_FDI_LINK);
            case MYCHART_CENTRAL:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL);
            case MO_TRACK_MY_HEALTH:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH);
            case MO_PAPERLESS_SETTINGS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_PAPERLESS_SETTINGS);
            case HEALTH_CONNECT:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.HEALTH_CONNECT);
            case MO_PAST_VISIT_DETAILS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.PAST_VISIT_DETAILS);
            case EXPANDED_HOMEPAGE_SHORTCUTS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.EXPANDED_HOMEPAGE_SHORTCUTS);
            case REMOTE_PROXY_ACCESS:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS);
            case PATIENT_ACCESS_UPDATES:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.PATIENT_ACCESS_UPDATES);
            case MO_HEALTH_SUMMARY:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_HEALTH_SUMMARY);
            case GET_MYCHART_URL_WITH_PATIENT_CONTEXT:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.GET_MYCHART_URL_WITH_PATIENT_CONTEXT);
            case OIDC_FEDERATED_LOGOUT:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.OIDC_FEDERATED_LOGOUT);
            case SHOULD_USE_ORG_LOGO_CE:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.SHOULD_USE_ORG_LOGO_CE);
            case MYCHART_CENTRAL_DTC:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_DTC);
            case MO_SHARE_EVERYWHERE:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_SHARE_EVERYWHERE);
            case MYCHART_CENTRAL_ON:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_ON);
            case DRIVING_DIRECTIONS_CONSENT_ENABLED:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.DRIVING_DIRECTIONS_CONSENT_ENABLED);
            case DETAILED_PUSH_NOTIFICATIONS:
                return currentUser.getAvailable2023Features().contains(EpicServicesAvailable2023.DETAILED_PUSH_NOTIFICATIONS);
            case MYCHART_CENTRAL_V1:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_V1);
            case MYCHART_PREVIEW_FEATURES:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_PREVIEW_FEATURES);
            case MYCHART_CENTRAL_SYNC:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_CENTRAL_SYNC);
            case PASSKEY_LOGIN:
                return currentUser.getAvailable2024Features().contains(EpicServicesAvailable2024.PASSKEY_LOGIN_ENABLED);
            case APP_HIBERNATION_ONBOARDING:
                return currentUser.getAvailable2025Features().contains(EpicServicesAvailable2025.APP_HIBERNATION_ONBOARDING);
            default:
                break;
        }


        // Reached only through the default branch.
        return false;
    }

    @NonNull
    public HashMap getOptions() {
        // Returns the live map, not a copy. Writes through it reach every option getter that has
        // not cached its value yet.
        return options;
    }

    @Override
    public boolean isBiometricLoginEnabled(Context context) {
        // Needs a context, device biometric support and the per-org enabled state. A null context
        // returns false before the other checks run.
        return context != null && BiometricUtils.isBiometricAvailable(context) && LoginStateStore.isBiometricLoginEnabled(getOrgId());
    }

    @Override
    public int getBarTextColor(Context context) {
        // Bar text and bar button colors resolve through this server's branding theme. The neutral
        // button colors below always use the default theme and ignore this server.
        return getBrandingTheme().resolveBrandedColor(context, IPETheme.BrandedColor.BAR_TEXT_COLOR);
    }

    @Override
    public int getNeutralButtonTextColor(Context context) {
        return DefaultThemes.getDefaultTheme().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    @Override
    public int getBarButtonColor(Context context) {
        return getBrandingTheme().resolveBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
    }

    @Override
    public int getStatusBarTintColor(Context context) {
        // The theme's color wins when it has one. Otherwise ServerColors derives the color from
        // this server.
        Integer color = getBrandingTheme().findBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        return color != null ? color : new ServerColors(context, this).getStatusBarTintColor();
    }

    @Override
    public int getBarTintColor(Context context) {
        Integer color = getBrandingTheme().findBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        return color != null ? color : new ServerColors(context, this).getBarTintColor();
    }

    @Override
    public int getNeutralButtonColor(Context context) {
        return DefaultThemes.getDefaultTheme().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getAccentColor(Context context) {
        // The accent color skips the theme and always comes from ServerColors.
        return new ServerColors(context, this).getAccentColor();
    }

    @Override
    public IPETheme getTheme() {
        return theme;
    }

    @Override
    public Collection getAllowedHosts() {
        if (allowedHosts == null) {
            allowedHosts = new ArrayList(0);

            String serializedAllowedHosts = (String)getOptions().getOrDefault("PRELOGINALLOWEDHOSTS", "");
            if (!StringUtils.isNullOrEmpty(serializedAllowedHosts)) {
                String[] hostEntries = serializedAllowedHosts.split(",");
                this.allowedHosts.ensureCapacity(hostEntries.length);
                for (String host : hostEntries) {
                    if (StringUtils.isNullOrEmpty(host)) {
                        continue;
                    }

                    host = host.trim();

                    // the host may be a "." which is a special value that means the phonebook url's host.
                    if (host.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                        Uri serverUri = Uri.parse(SharedPrefs.getString(MyChartManager.sPrefKeyCustomServerUrl));
                        host = serverUri.getHost().trim();
                    }

                    this.allowedHosts.add(host);
                }
            }
        }
        return allowedHosts;
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        // Read once. A missing option caches "", so later calls skip the lookup.
        if (samlCookieDomain == null) {
            samlCookieDomain = (String) options.getOrDefault("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST", "");
        }

        return samlCookieDomain;
    }

    @Override
    public ArrayList getSamlLoginCookiesToPersist() {
        // Filled only while the list is empty, so a missing or empty option is looked up again on
        // each call. "sid, token" gives ["sid", "token"].
        if (samlCookiesToPersist.isEmpty()) {
            String samlCookieString = (String) options.getOrDefault("SAMLLOGINCOOKIESTOPERSIST", "");

            if (!StringUtils.isNullOrEmpty(samlCookieString)) {
                for (String cookie : samlCookieString.split(",")) {
                    samlCookiesToPersist.add(cookie.trim());
                }
            }
        }

        return samlCookiesToPersist;
    }

    @Override
    public boolean isSamlLoginSecondaryMethod() {
        // Caches the raw value. "1", or "true", "android" or "both" in any case, count as on.
        // Anything else, including the "false" default, is off.
        if (this.samlLoginIsSecondary == null) {
            this.samlLoginIsSecondary = (String)options.getOrDefault("SAMLLOGINISSECONDARYMETHOD", "false");
        }
        return this.samlLoginIsSecondary != null && (this.samlLoginIsSecondary.equals("1")
                                                    || this.samlLoginIsSecondary.equalsIgnoreCase("true")
                                                    || this.samlLoginIsSecondary.equalsIgnoreCase("android")
                                                    || this.samlLoginIsSecondary.equalsIgnoreCase("both"));
    }

    @NonNull
    public String getDefaultLocaleName(Context context) {
        // A blank resource falls back to the default locale code.
        String defaultLocaleString = context.getString(R.string.Branding_DefaultLocale).trim();
        if (TextUtils.isNullOrWhiteSpace(defaultLocaleString)) {
            return PELocale.getDefaultLocale().getLocaleCode();
        }
        else {
            return defaultLocaleString;
        }
    }

    @Nullable
    public String getFormatterLocaleName(Context context) {
        // Non-branded apps never take a formatter override from resources. Parsed servers get
        // theirs from the FORMATTERLOCALEOVERRIDE option in parse.
        if (MyChartManager.isBrandedApp()) {
            String formatterLocaleString = context.getString(R.string.Branding_FormatterLocaleOverride).trim();
            if (TextUtils.isNullOrWhiteSpace(formatterLocaleString)) {
                return null;
            } else {
                return formatterLocaleString;
            }
        } else {return null;}
    }

    @NonNull
    public List getAllowedLocales(Context context) {
        String allowedLocaleString = context.getString(R.string.Branding_AllowedLocales).trim();
        // Only the whole string is trimmed, so "en-US, es" gives "en-US" and " es". A blank
        // resource splits to one empty entry and becomes the default locale code alone.
        // Arrays.asList returns a fixed-size list.
        List<String> allowedLocales = Arrays.asList(allowedLocaleString.split(","));
        if (allowedLocales.size() == 1 && allowedLocales.get(0).isEmpty()) {
            return Collections.singletonList(PELocale.getDefaultLocale().getLocaleCode());
        } else {
            return allowedLocales;
        }
    }

    public String getServerPrimaryLocale(Context context) {
        String primaryLocale = context.getString(R.string.Branding_ServerPrimaryLocale).trim();
        // A blank resource falls back to the default locale code.
        return TextUtils.isNullOrWhiteSpace(primaryLocale) ? PELocale.getDefaultLocale().getLocaleCode() : primaryLocale;

    }

    public String[] getMnemonics() {
        if (mnemonics == null) {
            // Splits on a literal "|", escaped because split takes a regex: "AB|CD" gives ["AB",
            // "CD"], and split drops trailing empty parts, so "AB|" gives ["AB"]. A missing option
            // gives a one-element array holding "", which getSearchKeywords adds as a keyword.
            mnemonics = getOptions().containsKey("MNEMONICS") ? ((String)getOptions().get("MNEMONICS")).split("\\|") : new String[]{ "" };
        }

        return mnemonics;
    }

    public String[] getFkMnemonics() {
        if (fkMnemonics == null) {
            // Same split and default as getMnemonics, applied to the FKAMNEMONICS option.
            fkMnemonics = getOptions().containsKey("FKAMNEMONICS") ? ((String)getOptions().get("FKAMNEMONICS")).split("\\|") : new String[]{ "" };
        }

        return fkMnemonics;
    }

    public PELocale getPrimaryLocale() {
        return primaryLocale;
    }

    public void setPrimaryLocale(PELocale primaryLocale) {
        this.primaryLocale = primaryLocale;
    }

    public void setFormatterLocaleOverride(PELocale formatterLocaleOverride) {
        this.formatterLocaleOverride = formatterLocaleOverride;
    }

    public PELocale getFormatterLocaleOverride() {
        return this.formatterLocaleOverride;
    }

    public String[] getSortedLocations() {

        // Null or empty gives an empty array rather than one empty location.
        if (StringUtils.isNullOrEmpty(locations)) {
            return new String[0];
        }

        // Trims entries, drops empty ones and sorts in natural String order: " B, a ,,C" gives
        // ["B", "C", "a"], because upper case sorts before lower case.
        return Arrays.stream(locations.split(",")).map(String::trim).filter(s -> !s.isEmpty()).sorted().toArray(String[]::new);
    }

    // Returns the THEMECOLOR option as a color, or white if it's missing.
    public int getThemeColor() {
        // A value of 0 means not computed yet. The THEMECOLOR option is parsed by ColorUtils, and
        // a missing option gives white. A parsed result of 0 looks the same as unset, so it is
        // parsed again on the next call.
        if (themeColor == 0) {
            if (getOptions().containsKey("THEMECOLOR")) {
                themeColor = ColorUtils.parseColor((String) getOptions().get("THEMECOLOR"));
            }
            else {
                themeColor = Color.WHITE;
            }
        }
        // else: the value of themeColor is already set, just return it
        return themeColor;
    }

    public int getLoginBackgroundColor() {
        // Same pattern for LOGINBGCOLOR. createBrandedServer stores values such as "ff336699" in
        // that option, and createCustomServer sets the field directly.
        if (loginBackgroundColor == 0) {
            if (getOptions().containsKey("LOGINBGCOLOR")) {
                loginBackgroundColor = ColorUtils.parseColor((String) getOptions().get("LOGINBGCOLOR"));
            }
            else {
                loginBackgroundColor = Color.WHITE;
            }
        }
        // else: the value of loginBackgroundColor is already set, just return it
        return loginBackgroundColor;
    }

    public Integer getDefaultColor() {
        if (defaultColor == null) {
            // DEFAULTCOLOR is read as a decimal integer through Integer.valueOf, which throws
            // NumberFormatException for other text, including hex. A missing key caches 0.
            defaultColor = getOptions().containsKey("DEFAULTCOLOR") ? Integer.valueOf((String)getOptions().get("DEFAULTCOLOR")) : Integer.valueOf(0);
        }
        return defaultColor;
    }

    public String getSignUpUrl() {
        if (signUpUrl == null) {
            // Defaults to "", then goes through resolvePhonebookUrl. The two recovery url getters
            // below follow the same caching pattern.
            signUpUrl = (String) getOptions().getOrDefault("SIGNUPURL", "");
            signUpUrl = resolvePhonebookUrl(signUpUrl);
        }
        return signUpUrl;
    }

    public String getUsernameRecoveryUrl() {
        if (usernameRecoveryUrl == null) {
            usernameRecoveryUrl = (String) getOptions().getOrDefault("USERNAMERECOVERYURL", "");
            usernameRecoveryUrl = resolvePhonebookUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    public String getPasswordRecoveryUrl() {
        if (passwordRecoveryUrl == null) {
            passwordRecoveryUrl = (String) getOptions().getOrDefault("PASSWORDRECOVERYURL", "");
            passwordRecoveryUrl = resolvePhonebookUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    /**
     * For a phonebook custom server, resolves a relative ("./") url against the phonebook url's scheme and host.
     * Any other url is returned unaltered.
     */
    @Nullable
    private String resolvePhonebookUrl(@Nullable String phonebookUrl) {
        if (phonebookUrl != null && phonebookUrl.startsWith("./") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            Uri serverUri = Uri.parse(SharedPrefs.getString(MyChartManager.sPrefKeyCustomServerUrl));
            Uri.Builder builder = Uri.parse(phonebookUrl).buildUpon();
            builder.scheme(serverUri.getScheme());
            builder.encodedAuthority(serverUri.getEncodedAuthority());
            phonebookUrl = builder.build().toString();
        }

        return phonebookUrl;
    }

    public HashMap getExtraOptions() {
        return extraOptions;
    }

    public void setExtraOptions(HashMap extraOptions) {
        this.extraOptions = extraOptions;
    }

    public boolean isLocaleFlag() {
        return localeFlag;
    }

    public void setLocaleFlag(boolean localeFlag) {
        this.localeFlag = localeFlag;
    }

    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    private void setUseNewHomepage(boolean useNewHomepage) {
        this.useNewHomepage = useNewHomepage;
    }

    /**
     * Returns whether the home page should be used in a self-submitted app.
     *
     * @return True if the home page feature is available and the new homepage is enabled, false otherwise.
     */
    public boolean isSelfSubmittedHomepage() {
        if (MyChartManager.isSelfSubmittedApp()) {
            // Applies only to self-submitted apps. Both HOME_PAGE availability and the local
            // useNewHomepage flag must hold, so the local flag must be true even when the
            // server-side setting already turns HOME_PAGE on.
            return isFeatureAvailable(SupportedFeature.HOME_PAGE) && isUseNewHomepage();
        } else {
            return false;
        }
    }

    /**
     * Only self-submitted apps can suppress homepage onboarding, as set in their branding resources.
     */
    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        if (!MyChartManager.isSelfSubmittedApp()) {
            return false;
        }
        // Read from resources on every call. Nothing is cached.
        return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
    }

    public void setStringList(ArrayList stringList) {
        this.stringList = stringList;
    }

    public ArrayList getStringList() {
        return stringList;
    }

    public boolean isOnboardingEnabled() {
        return onboardingEnabled;
    }

    public void setOnboardingEnabled(boolean onboardingEnabled) {
        this.onboardingEnabled = onboardingEnabled;
    }

    public boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    public boolean isReviewCardDisabled() {
        return reviewCardDisabled;
    }

    public boolean isSecondaryLoginEnabled() {
        // Cached after the first read. "1" disables secondary login, while other integers such as
        // "0" or "2" leave it enabled. Non-numeric text goes through parseBoolean, so "true"
        // disables it and "yes" does not. A missing key leaves it enabled.
        if (secondaryLoginDisabled == null) {
            String disableSecondaryLoginValue = (String) options.get("DISABLESECONDARYLOGIN");
            if (disableSecondaryLoginValue != null) {
                try {
                    secondaryLoginDisabled = Integer.parseInt(disableSecondaryLoginValue) == 1;
                } catch (NumberFormatException e) {
                    secondaryLoginDisabled = Boolean.parseBoolean(disableSecondaryLoginValue);
                }
            } else {
                secondaryLoginDisabled = Boolean.FALSE;
            }
        }
        return !secondaryLoginDisabled;
    }

    public void setReviewCardDisabled(boolean reviewCardDisabled) {
        this.reviewCardDisabled = reviewCardDisabled;
    }

    public boolean isHomepageMenusEnabled() {
        return homepageMenusEnabled;
    }

    public boolean isOnboardingSecondaryLoginDisabled() {
        return onboardingSecondaryLoginDisabled;
    }

    public boolean isUsernamePasswordLoginDisabled() {
        // Review mode returns false before the cache is touched, so it overrides the option even
        // after a value has been cached.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return false;
        }
        if (usernamePasswordLoginDisabled == null) {
            usernamePasswordLoginDisabled = (String) options.getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN", "false");
        }
        return usernamePasswordLoginDisabled != null && (usernamePasswordLoginDisabled.equals("1")
                || usernamePasswordLoginDisabled.equalsIgnoreCase("true")
                || usernamePasswordLoginDisabled.equalsIgnoreCase("android")
                || usernamePasswordLoginDisabled.equalsIgnoreCase("both"));
    }

    public BrandingTheme getBrandingTheme() { return this.theme; }

    public void applyTheme(@NonNull BrandingTheme theme, boolean forceOverride) {
        // Unless forced, a current theme with customizations is kept.
        if (!forceOverride && this.theme.hasCustomizations()) {
            // Keeps the current theme when it has customizations and the call is not forced.
            return;
        }

        // After the swap, the server's theme color (from THEMECOLOR, or white) is pushed into the
        // new theme, so the passed-in theme object itself is changed.
        this.theme = theme;
        this.theme.setThemeColor(getThemeColor());
    }

    @Override
    public void setTheme(IPETheme theme) {
        // Themes that are not a BrandingTheme are ignored. A BrandingTheme always replaces the
        // current one, customizations or not.
        if (theme instanceof BrandingTheme) {
            applyTheme(((BrandingTheme) theme), true);
        }
    }

    /**
     * Servers are identified by their organization id.
     * @return  The hash code of the organization id, offset by a prime.
     */
    @Override
    public int hashCode() {
        // Computes 31 * 1 + the org id's hash, and a null id gives 31. Changing orgId while the
        // server sits in a hash-based collection leaves it under its old hash.
        final int prime = 31;
        int result = 1;
        result =
            prime * result + ((orgId == null) ? 0 : orgId.hashCode());

        return result;
    }

    /**
     * Two servers are equal when they are of the same class and have the same organization id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires exactly the same class, so a subclass instance never equals a WebServer with
        // the same id.
        if (getClass() != obj.getClass())
            return false;

        WebServer webServer = (WebServer)obj;

        // Two null ids are equal. Otherwise ids are compared with String.equals, which is
        // case-sensitive.
        if (getOrgId() == null) {
            if (webServer.getOrgId() != null)
                return false;
        }
        else if (!getOrgId().equals(webServer.getOrgId()))
            return false;

        return true;
    }

    /**
     * A null technology, possible through setTechnology(null), reads as Unknown.
     */
    public WebServerTechnology getTechnology() { return NullUtils.valueOrDefault(this.technology, WebServerTechnology.Unknown); }
    public void setTechnology(WebServerTechnology value) { this.technology = value; }

    /**
     * Checks the given organization id against the active server's.
     * @param organizationId the organization id to check
     * @return false without an active server, true for a blank id, otherwise whether the ids match
     */
    public static boolean isAllowedOrgId(String organizationId) {
        if (activeServer == null) { return false; }

        if (TextUtils.isNullOrWhiteSpace(organizationId)) {
            return true;
        }

        // StringUtils.areEqual compares the active server's id with the given id.
        return StringUtils.areEqual(activeServer.getOrgId(), organizationId);
    }
}
