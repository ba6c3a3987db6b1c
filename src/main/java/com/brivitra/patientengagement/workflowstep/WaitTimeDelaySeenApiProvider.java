/*
 * Builds, without sending, the request that marks a wait-time delay as seen for an encounter.
 * getApi creates one private implementation on first use and returns that same instance on later
 * calls. The single request method works through a fixed sequence. It resolves a base URL from the
 * encounter, then the patient, then the user, then a global provider, and fills the patient index
 * into the path. It authorizes with the patient's legacy ticket or else the user's token, adds
 * user and organization headers when present, and attaches JSON processors plus the two encounter
 * identifiers.
 */
package com.brivitra.patientengagement.workflowstep;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class WaitTimeDelaySeenApiProvider {
    /**
     * Stays null until the first getApi call, which creates the only instance this provider hands
     * out.
     */
    private static IWaitTimeDelaySeenWebServiceAPI api;
    public static IWaitTimeDelaySeenWebServiceAPI getApi(){
        if(api == null){
            api = new WaitTimeDelaySeenApiProvider.DefaultWaitTimeDelaySeenWebServiceAPI();
        }
        return api;
    }

    private static class DefaultWaitTimeDelaySeenWebServiceAPI implements IWaitTimeDelaySeenWebServiceAPI{
        @Override
        public IWebService createMarkDelaySeenRequest(
                EncounterContext context,
                String nowEncounterCsn,
                String nowEncounterUciString
        ){
            IWebService wsRequest = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // Each fallback runs only while the URL is still null or empty, so an empty string
            // from one source is treated the same as a missing one.
            if(context != null) {
                if(context.getEncounter() != null) {
                    url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrEmpty(url) && context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrEmpty(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // The global provider is used when the context is null or none of its objects supplied
            // a URL.
            if(StringUtils.isNullOrEmpty(url)){
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is appended to the base URL with no separator. The endpoint path is then
            // added as an encoded segment, so nothing in either part is escaped.
            builder.encodedPath(url+ "_2024");
            String path = "{PatientIndex}/markDelaySeen";
            // A patient that does not implement IPEPatientIndex leaves the {PatientIndex}
            // placeholder in the path. Example: an index of 12 gives 12/markDelaySeen.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex index = (IPEPatientIndex)context.getPatient();
                path = path.replace("{PatientIndex}", "" + index.getPatientIndex());
            }
            builder.appendEncodedPath(path);
            wsRequest.setUrl(builder.build().toString());
            wsRequest.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // With no component registered, the default prefix and a legacy ticket are used. A
            // component whose configured prefix differs from the default switches the user's token
            // type to OAuth2.
            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (myChartRef != null) {
                tokenPrefix = myChartRef.getAuthSettings().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Fall back to the user's token when the patient has none
            String tokenString = context != null && context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            // The patient token is always a legacy ticket. Only the user fallback follows the
            // token type chosen above.
            if(StringUtils.isNullOrEmpty(tokenString) && context != null && context.getUser() != null) {
                tokenString = context.getUser().getToken(tokenType);
            }
            // The header is set whether or not either lookup found a token, by concatenating the
            // chosen prefix with the token string.
            wsRequest.setAuthorizationHeader(tokenPrefix + tokenString);

            // Locale and device ID need a user, and the website name needs an organization; each
            // is checked on its own.
            if (context != null && context.getUser() != null) {
                wsRequest.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                wsRequest.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }
            if(context != null && context.getOrganization() != null){
                wsRequest.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            wsRequest.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed into the nested SingleWebServiceResponse type declared on the
            // API interface.
            wsRequest.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse.class, context));
            // Both identifiers are passed through as given.
            wsRequest.addParameter("NowEncounterCSN", nowEncounterCsn);
            wsRequest.addParameter("NowEncounterUCI", nowEncounterUciString);
            return wsRequest;
        }
    }
}
