/*
 * Lets a web page request passkey registration. Construction exposes the object to the page's
 * JavaScript, and each page call starts a main-thread coroutine in the given scope. That coroutine
 * sends the boolean outcome back with evaluateJavascript. isTornDown is set by tearDown and
 * checked before replying, so a result that arrives late is not posted.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * JavaScript bridge on a web view through which the page asks for passkey registration: the page
 * calls `PasskeyBridge.registerPasskey()`, the app registers a passkey for the active user and
 * answers with `window.onPasskeyRegistered(true|false)`. tearDown() removes the bridge.
 */
internal class PasskeyWebBridge(
    private val webView: WebView,
    private val activity: Activity,
    private val scope: CoroutineScope
) {
    /**
     * Volatile because tearDown and the coroutine's final check may run on different threads and
     * must see the same value.
     */
    @Volatile
    private var isTornDown = false

    init {
        webView.addJavascriptInterface(this, BRIDGE_NAME)
    }

    /** Called by the page (on the JavaScript bridge thread). */
    @JavascriptInterface
    fun registerPasskey() {
        // The page's call arrives off the main thread, and WebView methods such as
        // evaluateJavascript must be called on the UI thread.
        scope.launch(Dispatchers.Main) {
            val userContext = getApplicationComponentAPI()?.getActiveUserContext()
            val registered = if (userContext == null) {
                false
            } else {
                try {
                    PasskeyUtilities.registerPasskey(activity, userContext)
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the scope ends the coroutine instead of being
                    // reported to the page as false.
                    throw e
                } catch (e: Exception) {
                    Log.d(TAG, "Passkey registration failed: ${e.message}")
                    false
                }
            }
            if (!isTornDown) {
                webView.evaluateJavascript("window.onPasskeyRegistered($registered)", null)
            }
        }
    }

    fun tearDown() {
        isTornDown = true
        webView.removeJavascriptInterface(BRIDGE_NAME)
    }

    private companion object {
        const val BRIDGE_NAME = "PasskeyBridge"
        const val TAG = "PasskeyWebBridge"
    }
}
