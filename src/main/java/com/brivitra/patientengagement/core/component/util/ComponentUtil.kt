/*
 * Top-level functions that fetch component APIs from the shared ComponentAPIProvider by key and
 * interface, so callers need neither the registry nor the cast.
 */
package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

/*
 * Shortcuts for looking up the registered component APIs; each gives null when none is registered.
 */

fun getApplicationComponentAPI(): IApplicationComponentAPI? =
    ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

/**
 * Gives whatever is registered under the Authentication key if it implements
 * IAuthenticationComponentAPI; anything else reads as null.
 */
fun getAuthenticationComponentAPI(): IAuthenticationComponentAPI? =
    ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

/**
 * The application component's API, the same as [getApplicationComponentAPI].
 */
fun getComponentApi(): IApplicationComponentAPI? = getApplicationComponentAPI()
