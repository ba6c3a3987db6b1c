/*
 * Builds, without sending, the request that fetches the current workflow step for an encounter.
 * getApi creates one private implementation on first use and hands back that same instance
 * afterwards. The request method resolves a base URL from the encounter, then the patient, then
 * the user, then a global provider, and inserts the patient index into the path. It authorizes
 * with the patient's legacy ticket or the user's token, adds user and organization headers when
 * those exist, and attaches JSON processors plus the encounter identifiers. Its steps match the
 * delay-seen request except for the URL suffix, the endpoint and the response type.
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
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse;

public class WorkflowStepApiProvider {
    /**
     * Null until getApi first runs; every later call returns the instance stored here.
     */
    private static CurrentWorkflowStepApi api;
    public static CurrentWorkflowStepApi getApi(){
        if(api == null){
            api = new WorkflowStepApiProvider.DefaultCurrentWorkflowStepApi();
        }
        return api;
    }

    private static class DefaultCurrentWorkflowStepApi implements CurrentWorkflowStepApi{
        @Override
        public IWebService createCurrentWorkflowStepRequest(
                EncounterContext context,
                String nowEncounterCsn,
                String nowEncounterUciString

        ) {
            IWebService wsRequest = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // Sources are tried from most to least specific. An empty URL counts as missing, so
            // the next source is consulted.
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

            if(StringUtils.isNullOrEmpty(url)){
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // This endpoint appends the suffix _2023, where the other providers append _2024. The
            // suffix is joined to the base URL with no separator.
            builder.encodedPath(url+ "_2023");
            String path = "{PatientIndex}/getCurrentWorkflowStep";
            // Without an IPEPatientIndex patient, the {PatientIndex} placeholder stays in the
            // path. Example: an index of 4 gives 4/getCurrentWorkflowStep.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex index = (IPEPatientIndex)context.getPatient();
                path = path.replace("{PatientIndex}", "" + index.getPatientIndex());
            }
            builder.appendEncodedPath(path);
            wsRequest.setUrl(builder.build().toString());
            wsRequest.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // The default prefix means a legacy ticket; any other configured prefix switches the
            // user's token type to OAuth2. That token type matters only if the patient lookup
            // below finds nothing.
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
            // The header is always set, combining the prefix with whichever token the
            // patient-then-user lookup produced.
            wsRequest.setAuthorizationHeader(tokenPrefix + tokenString);

            // Headers are added independently: locale and device ID only with a user, and website
            // name only with an organization.
            if (context != null && context.getUser() != null) {
                wsRequest.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                wsRequest.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }
            if(context != null && context.getOrganization() != null){
                wsRequest.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            wsRequest.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is mapped to GetCurrentWorkflowStepResponse, with the context passed to
            // the processor.
            wsRequest.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCurrentWorkflowStepResponse.class, context));
            // The two encounter identifiers are the only request parameters for this endpoint.
            wsRequest.addParameter("NowEncounterCSN", nowEncounterCsn);
            wsRequest.addParameter("NowEncounterUCI", nowEncounterUciString);
            return wsRequest;
        }
    }

}
