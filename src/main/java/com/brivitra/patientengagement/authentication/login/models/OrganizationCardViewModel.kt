package com.brivitra.patientengagement.authentication.login.models

/**
 * Models shown by the organization card.
 */
class OrganizationCardViewModel {

    /**
     * A notice shown at the top of the card: a [title] and a [message].
     */
    data class BannerInfoModel(val title: String?, val message: String?)
}
