/*
 * Holds at most one restricted-access token for the whole process in a single shared instance.
 * Every accessor is synchronized on that instance, so put, get, hasSession and clear see each
 * other's writes across threads. put replaces any earlier token.
 */
package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken

/**
 * In-memory holder of the current restricted-access session: the token that session was opened
 * with. Lives as long as the process; clear() ends the session.
 */
class RestrictedAccessCache private constructor() {
    private var token: RestrictedAccessToken? = null

    @Synchronized
    fun put(token: RestrictedAccessToken) {
        this.token = token
    }

    @Synchronized
    fun get(): RestrictedAccessToken? = token

    /** True while a restricted-access session is held. */
    @Synchronized
    fun hasSession(): Boolean = token != null

    @Synchronized
    fun clear() {
        token = null
    }

    companion object {
        private val instance = RestrictedAccessCache()

        @JvmStatic
        fun getInstance(): RestrictedAccessCache = instance
    }
}
