package com.brivitra.patientengagement.core.deeplink

/**
 * Where a deep link came from.
 */
sealed class DeepLinkContext {

    /**
     * The link came from the push notification with the given id.
     */
    class PushNotification(private val id: String) : DeepLinkContext() {

        /**
         * The push notification's id.
         */
        fun getPushNotificationId(): String = id
    }
}
