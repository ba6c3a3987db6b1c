package com.brivitra.patientengagement.core.deeplink

/**
 * A link into the app (for example from a push notification or a web page) to act on after login.
 */
interface IDeepLink {

    /**
     * The link as received.
     */
    val url: String

    /**
     * The values that came with the link, by parameter.
     */
    fun getParameters(): Map<DeepLinkParam, Any?>
}
