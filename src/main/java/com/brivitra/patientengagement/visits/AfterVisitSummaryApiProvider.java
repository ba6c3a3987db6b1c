/*
 * Builds, without sending, the two web-service requests for after-visit summaries: one records
 * that a summary was viewed, and the other fetches bedside summaries for an encounter. getApi
 * creates one private implementation on its first call and returns that same instance afterwards.
 * Each request method follows the same steps. It resolves a base URL from the context with a
 * global fallback, fills the patient index into a path template, and picks an authorization prefix
 * and token type from an optional component. It then adds user and organization headers when those
 * objects exist, and attaches JSON processors plus named parameters.
 */
package com.brivitra.patientengagement.visits;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse;

public abstract class AfterVisitSummaryApiProvider {
    /**
     * Process-wide instance; it stays null until the first getApi call.
     */
    private static AfterVisitSummaryApi api;
    public static AfterVisitSummaryApi getApi(){
        // Lazy creation: the first call builds the default implementation, and every later call
        // returns that same object.
        if (api == null) {
            api = new AfterVisitSummaryApiProvider.DefaultAfterVisitSummaryApi();
        }
        return api;
    }

    private static class DefaultAfterVisitSummaryApi implements AfterVisitSummaryApi {

        /**
         * Takes a PatientContext rather than an EncounterContext, so its URL lookup starts at the
         * patient instead of an encounter.
         */
        @Override
        public IWebService createLogViewAvsRequest(
                PatientContext patientContext,
                String applicationId,
                String webVisitCsn,
                String nowEncounterCsn,
                String nowEncounterUci
        ) {
            IWebService wsRequest = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // The URL comes from the most specific source that has one: the patient's Interconnect
            // URL first, then the user's when that is null or empty, and finally the global
            // provider below.
            if(patientContext != null) {
                if(patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrEmpty(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrEmpty(url)){
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The fixed suffix is joined to the base URL with no separator. encodedPath keeps the
            // result unescaped, and appendEncodedPath then adds the endpoint path after it as
            // further segments.
            builder.encodedPath(url + "_2024");
            String path = "{PatientIndex}/Appointments/LogViewAVS";
            // Only a patient that implements IPEPatientIndex supplies an index; otherwise the
            // literal {PatientIndex} text stays in the path. Example: an index of 7 gives
            // 7/Appointments/LogViewAVS.
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex index = (IPEPatientIndex)patientContext.getPatient();
                path = path.replace("{PatientIndex}", "" + index.getPatientIndex());
            }

            builder.appendEncodedPath(path);
            wsRequest.setUrl(builder.build().toString());
            wsRequest.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            String tokenPrefix = "MyChart ";

            // Token selection: with no component registered under this key, the default prefix and
            // a legacy ticket are used. With one, its configured prefix is used, and any prefix
            // other than the default switches the token type to OAuth2.
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if(myChartRefComponentAPI != null) {
                tokenPrefix = myChartRefComponentAPI.getAuthSettings().getAuthHeaderPrefix();
                if(!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // The authorization header is added only when a user exists, and only the user's token
            // is read; unlike the bedside request, this method never asks the patient for a token.
            if(patientContext != null) {
                if(patientContext.getUser() != null){
                    wsRequest.setAuthorizationHeader(tokenPrefix + patientContext.getUser().getToken(tokenType));
                }
            }
            // Locale and device ID come from the user, and the website name comes from the
            // organization; each header is skipped when its source object is null.
            if(patientContext != null) {
                if(patientContext.getUser() != null) {
                    wsRequest.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    wsRequest.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if(patientContext.getOrganization() != null){
                    wsRequest.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            wsRequest.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is mapped to EmptyResponse, and the context is passed to the response
            // processor with it.
            wsRequest.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, patientContext));
            // The caller's arguments go in as named parameters for the JSON request processor to
            // serialize.
            wsRequest.addParameter("ApplicationID", applicationId);
            // webVisitCsn is sent under the parameter key "DcsID".
            wsRequest.addParameter("DcsID", webVisitCsn);
            wsRequest.addParameter("NowEncounterCSN", nowEncounterCsn);
            wsRequest.addParameter("NowEncounterUCI", nowEncounterUci);
            return wsRequest;
        }


        /**
         * Same build steps as the log-view request, but driven by an EncounterContext, whose
         * encounter is consulted before the patient and user.
         */
        @Override
        public IWebService createBedsideAvsRequest(
                EncounterContext encounterContext,
                String applicationId,
                Boolean logAuditing
        ) {
            IWebService wsRequest = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // URL lookup goes one level deeper than the log-view request: encounter, then patient,
            // then user. Each later step runs only while the URL is still null or empty, and the
            // global provider is the last resort.
            if(encounterContext != null) {
                if(encounterContext.getEncounter() != null) {
                    url = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrEmpty(url) && encounterContext.getPatient() != null) {
                    url = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrEmpty(url) && encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrEmpty(url)){
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(url + "_2024");
            String path = "{PatientIndex}/Appointments/GetBedsideAVS";
            // Same substitution as above. If the patient does not implement IPEPatientIndex, the
            // placeholder text is sent as written.
            if(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex index = (IPEPatientIndex)encounterContext.getPatient();
                path = path.replace("{PatientIndex}", "" + index.getPatientIndex());
            }

            builder.appendEncodedPath(path);
            wsRequest.setUrl(builder.build().toString());
            wsRequest.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            String tokenPrefix = "MyChart ";

            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            // The prefix and token type chosen here apply only to the user fallback below; the
            // patient's token is always requested as a legacy ticket.
            if(myChartRefComponentAPI != null) {
                tokenPrefix = myChartRefComponentAPI.getAuthSettings().getAuthHeaderPrefix();
                if(!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Fall back to the user's token when the patient has none
            String tokenString = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            // The patient token is always requested as a legacy ticket, while the user fallback
            // uses the token type chosen above. Under OAuth2 the two tokens can be of different
            // types.
            if(StringUtils.isNullOrEmpty(tokenString) && encounterContext != null && encounterContext.getUser() != null) {
                tokenString = encounterContext.getUser().getToken(tokenType);
            }
            // Unlike the log-view request, the header is set unconditionally once the
            // patient-then-user token lookup has run.
            wsRequest.setAuthorizationHeader(tokenPrefix + tokenString);

            // Each header depends only on its own source object, so the website name can be sent
            // even when there is no user.
            if(encounterContext != null && encounterContext.getUser() != null) {
                wsRequest.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                wsRequest.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext != null && encounterContext.getOrganization() != null){
                wsRequest.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            wsRequest.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The bedside response is parsed into GetBedsideAfterVisitSummariesResponse, with the
            // encounter context handed to the processor.
            wsRequest.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBedsideAfterVisitSummariesResponse.class, encounterContext));
            wsRequest.addParameter("ApplicationID", applicationId);
            // logAuditing is a boxed Boolean and is passed through unchanged.
            wsRequest.addParameter("LogAuditing", logAuditing);
            return wsRequest;
        }
    }
}
