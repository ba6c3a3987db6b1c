package com.brivitra.patientengagement.authentication.passkey

import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

/**
 * The `PasskeyWebViewManager` is a specialized extension of `MyChartWebViewFragmentManager`
 * designed to handle the integration of passkey functionality within a WebView. It manages the
 * setup and teardown of `PasskeyWebBridge`, which facilitates communication between the WebView
 * and native passkey operations.
 *
 * This manager ensures that the `PasskeyWebBridge` is only initialized when the application
 * component does not disable the passkey bridge.
 *
 * Lifecycle Callbacks:
 * - Overrides `onWebViewInitialized` and `onWebViewDestroyed` to manage the lifecycle of the `PasskeyWebBridge`
 */
internal class PasskeyWebViewManager : MyChartWebViewFragmentManager() {
    private var bridge: PasskeyWebBridge? = null

    private fun isBridgeEnabled(): Boolean {
        val applicationComponentAPI = getApplicationComponentAPI()
        // A missing application component counts as disabled. The bridge is created only when the
        // component exists and reports the bridge as not disabled.
        return !(applicationComponentAPI?.isPasskeyBridgeDisabled() ?: true)
    }

    override fun onWebViewInitialized(fragment: MyChartWebViewFragment) {
        super.onWebViewInitialized(fragment)

        if (isBridgeEnabled()) {
            // The bridge is only created when both the web view and the activity are available.
            bridge = fragment.getWebView()?.let { webview ->
                fragment.activity?.let { activity ->
                    val scope = fragment.lifecycleScope
                    // The fragment's lifecycleScope is cancelled when the fragment is destroyed.
                    // This bounds any work the bridge starts on it.
                    PasskeyWebBridge(webview, activity, scope)
                }
            }
        }
    }

    override fun onWebViewDestroyed(fragment: MyChartWebViewFragment) {
        super.onWebViewDestroyed(fragment)
        // This is a no-op when the bridge was never created, because it was disabled or the web
        // view or activity was missing.
        bridge?.tearDown()
    }
}
