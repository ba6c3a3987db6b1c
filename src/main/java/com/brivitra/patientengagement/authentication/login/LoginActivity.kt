/*
 * Entry activity that picks the branded server, restores its locale and hosts the login card
 * fragment.
 */
package com.brivitra.patientengagement.authentication.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.LanguageUtils

/**
 * The launcher: makes the app's branded organization the active one, restores the language stored
 * for it and shows its login card ([OrganizationCardFragment]).
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val server = WebServer.createBrandedServer(this)
        // Without a branded server there is nothing to log in to, so the activity finishes before
        // it touches activeServer.
        if (server == null) {
            finish()
            return
        }
        // This is set before the fragment is added, because OrganizationCardFragment reads
        // WebServer.activeServer for everything it shows.
        WebServer.activeServer = server
        LanguageUtils.restoreStoredLocaleForEntry(this, server)
        // On recreation the fragment manager restores the card itself, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, OrganizationCardFragment(), FRAGMENT_TAG)
                .commit()
        }
    }

    companion object {
        const val FRAGMENT_TAG = "organization-card"
    }
}
