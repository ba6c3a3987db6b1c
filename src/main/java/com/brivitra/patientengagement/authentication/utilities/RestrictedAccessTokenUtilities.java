/*
 * Reads, writes, checks and removes one restricted access token per token type, together with its
 * username and organization ID, through the component API registered under
 * ComponentAPIKey.MyChartRef. Each public method looks that API up from the shared
 * ComponentAPIProvider. When the API is absent, the method does nothing, returns null or returns
 * false. The three values live under separate keys built from the class name and the token type,
 * so every method that touches them must use the same key builders.
 */
package com.brivitra.patientengagement.authentication.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.EncryptionUtils;

import java.security.KeyStoreException;

public class RestrictedAccessTokenUtilities {
    /**
     * Returns a token only when all three stored values are non-empty. If any one is missing or
     * empty, the result is null rather than a partly filled token.
     */
    @Nullable
    public static RestrictedAccessToken getRestrictedAccessToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) return null;

        // The token is read with the flag set to true and the other two values with false,
        // matching how saveRestrictedAccessToken writes each key.
        String token = myChartRefComponentAPI.getStoredString(getTokenKey(tokenType), true);
        String username = myChartRefComponentAPI.getStoredString(getUsernameKey(tokenType), false);
        String orgId = myChartRefComponentAPI.getStoredString(getOrgIdKey(tokenType), false);
        RestrictedAccessToken restrictedAccessToken = null;
        if (!StringUtils.isNullOrEmpty(token) && !StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(orgId)) {
            restrictedAccessToken = new RestrictedAccessToken(tokenType, token, username, orgId);
        }
        return restrictedAccessToken;
    }

    public static void saveRestrictedAccessToken(@NonNull Context context, @NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType, @Nullable String token, @Nullable String username, @Nullable String orgId) throws EncryptionUtils.EncryptionException, KeyStoreException {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) return;
        // The keystore is initialized before any store call. If it or a store call throws, the
        // keys written before the failure keep their new values.
        myChartRefComponentAPI.initializeKeystore(context);

        myChartRefComponentAPI.storeString(token, getTokenKey(tokenType), true);
        myChartRefComponentAPI.storeString(username, getUsernameKey(tokenType), false);
        myChartRefComponentAPI.storeString(orgId, getOrgIdKey(tokenType), false);
    }

    public static boolean hasValidRestrictedAccessToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType, @Nullable String orgId) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) return false;

        RestrictedAccessToken token = getRestrictedAccessToken(tokenType);
        if (token != null && token.hasValues()) {
            // A null or empty orgId accepts a token from any organization. Otherwise the stored
            // organization must equal the given orgId.
            if (StringUtils.isNullOrEmpty(orgId)) {
                return true;
            } else {
                return StringUtils.areEqual(token.getOrgId(), orgId);
            }
        }
        return false;
    }

    private static String getTokenKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        // Changing the class name or package changes these keys, so values stored under the old
        // keys are no longer found or removed.
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_tokens#" + tokenType.getValue() + "#";
    }

    private static String getUsernameKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_token_username#" + tokenType.getValue() + "#";
    }

    private static String getOrgIdKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_token_orgid#" + tokenType.getValue() + "#";
    }

    public static void clearRestrictedAccessToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        // The cache is cleared before the provider lookup. It is therefore emptied even when the
        // component API is missing and the stored keys remain.
        RestrictedAccessCache.getInstance().clear();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) return;
        myChartRefComponentAPI.removeStoredString(getTokenKey(tokenType));
        myChartRefComponentAPI.removeStoredString(getUsernameKey(tokenType));
        myChartRefComponentAPI.removeStoredString(getOrgIdKey(tokenType));
    }
}
