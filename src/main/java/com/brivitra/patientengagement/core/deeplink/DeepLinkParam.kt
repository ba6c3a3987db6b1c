package com.brivitra.patientengagement.core.deeplink

/**
 * The values a deep link can carry besides its url.
 */
enum class DeepLinkParam {
    /** The account (WPR) id the link is meant for, a String. */
    WprId,

    /** The encrypted account id the link is meant for, a String. */
    EncryptedAccountId,

    /** Where the link came from, a [DeepLinkContext]. */
    Context
}
