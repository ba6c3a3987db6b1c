/*
 * Two token kinds; MyChartRefComponent.getTokenType picks one from the signed-in user.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kind of token a session authorizes its web service calls with: the legacy MyChart ticket or
 * an OAuth2 access token.
 */
public enum TokenType {
    MyChartLegacyTicket,
    OAuth2
}
