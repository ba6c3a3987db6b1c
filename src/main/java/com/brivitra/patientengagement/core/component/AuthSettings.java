/*
 * Maps a session's token type to the Authorization header prefix, which UserWebServiceFactory
 * compares with its legacy prefix to choose which token to send.
 */
package com.brivitra.patientengagement.core.component;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * How the current session authorizes web service calls: the prefix of the Authorization header
 * for its token type.
 */
public class AuthSettings {

    private final TokenType tokenType;

    public AuthSettings(TokenType tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * @return "Bearer " for an OAuth2 session, otherwise the legacy "MyChart " prefix
     */
    public String getAuthHeaderPrefix() {
        return tokenType == TokenType.OAuth2 ? "Bearer " : "MyChart ";
    }
}
