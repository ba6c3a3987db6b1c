/*
 * Stores a deep link's url with its parameter map, which is empty when none is given, and returns
 * that map as it is.
 */
package com.brivitra.patientengagement.core.deeplink

/**
 * A deep link made of its url and the values that came with it.
 */
class DeepLink @JvmOverloads constructor(
    override val url: String,
    private val params: Map<DeepLinkParam, Any?> = emptyMap()
) : IDeepLink {

    override fun getParameters(): Map<DeepLinkParam, Any?> = params
}
