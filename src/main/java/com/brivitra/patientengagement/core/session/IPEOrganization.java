/*
 * Describes an organization to the rest of the app as one object: identity and addresses, custom
 * strings, feature checks, support contacts, images, colours and pre-login web rules. Colour and
 * image members take a Context. Images come either directly as a bitmap or through a listener
 * callback. The theme is the only member with a setter, and the colour getters sit beside it.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * An organization (healthcare system) whose MyChart the user signs in to: identity, url,
 * branding, support details, languages and the features its server offers.
 */
public interface IPEOrganization {

    /**
     * Identifier of the organization; IPEPhonebookEntry declares the same getter.
     */
    String getOrgId();

    String getOrganizationName();

    String getDxoId();

    String getMyChartBrandName();

    /**
     * @return the base url of the organization's web services
     */
    String getUrl();

    String getWebsiteName();

    /**
     * @return the organization's own text for the given string, or the app's default
     */
    String getCustomString(Context context, OrganizationCustomString customString);

    /**
     * As {@link #getCustomString(Context, OrganizationCustomString)}, with the placeholders of the
     * text filled in from args.
     */
    String getCustomString(Context context, OrganizationCustomString key, Map args);

    /**
     * One call per feature; the enum values are defined outside this interface.
     */
    boolean isFeatureAvailable(SupportedFeature feature);

    /**
     * Returned as a plain string, unlike the locale objects a ServerLocaleSourceReader returns.
     */
    String getDefaultLanguage();

    /**
     * A single String rather than a list; its format is up to implementations.
     */
    String getAllowedLanguages();

    String getFormatterLocaleCode();

    String getFaqUrl();

    String getSupportPhoneNumber();

    String getSupportEmailAddress();

    /**
     * A separate check from the phone, email and FAQ getters, which can be read whatever it
     * returns.
     */
    boolean hasSupportInfo();

    /**
     * Synchronous image access, unlike the listener-based header and logo methods.
     */
    Bitmap getBannerBitmap();

    String getBaseImageUrlPath();

    /**
     * Delivers the organization's header image to the listener, possibly after loading it.
     */
    void getBrandHeader(Context context, IImageLoaderListener listener);

    /**
     * Delivers the organization's logo to the listener, possibly after loading it.
     */
    void getBrandLogo(Context context, IImageLoaderListener listener, boolean isDarkTheme);

    boolean getHasAcordexLicense();

    IPETheme getTheme();

    /**
     * The only setter here; the colour getters below sit on the same interface as the theme.
     */
    void setTheme(IPETheme theme);

    /**
     * Like each colour getter that follows, this returns an int colour resolved with the given
     * Context.
     */
    int getBarTextColor(Context context);

    int getBarButtonColor(Context context);

    int getBarTintColor(Context context);

    int getStatusBarTintColor(Context context);

    int getNeutralButtonColor(Context context);

    int getNeutralButtonTextColor(Context context);

    int getAccentColor(Context context);

    /**
     * @return the hosts the organization's pages may navigate to before login
     */
    Collection getAllowedHosts();

    String getSamlLoginDomainToUseForCookiesToPersist();

    /**
     * A raw ArrayList, so the element type is unchecked at compile time.
     */
    ArrayList getSamlLoginCookiesToPersist();

    boolean isSamlLoginSecondaryMethod();

    /**
     * Takes a Context, so the answer may come from state stored on the device.
     */
    boolean shouldSuppressHomepageOnboarding(Context context);

    /**
     * Strings an organization may word in its own way.
     */
    enum OrganizationCustomString {
        /**
         * The constants are the keys passed to both getCustomString overloads.
         */
        SUPPORT_PHONE_LABEL,
        SUPPORT_EMAIL_LABEL,
        FAQ_LABEL,
        LOGIN_USERNAME_LABEL,
        LOGIN_PASSWORD_LABEL
    }
}
