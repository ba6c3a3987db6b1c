/*
 * Wraps a callback-based authentication web service in a suspending call: it gets the service for
 * the user context, sets completion and error listeners that each resume the coroutine, then runs
 * it.
 */
package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.authentication.AuthenticationWebServiceProvider
import com.brivitra.patientengagement.core.session.UserContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * invokeOnScope returns the completion result, or null when the error listener fires.
 */
internal class ServiceCallCoroutine(private val userContext: UserContext) {

    // Runs the web service and suspends until it reports completion or failure
    suspend fun invokeOnScope(): Any? =
        userContext.let { AuthenticationWebServiceProvider.getInstance().getWebService(it) }.run { suspendCoroutine { continuation ->
            setCompleteListener { result -> continuation.resume(result) }.setErrorListener { continuation.resume(null) }.run()
        } }
}
