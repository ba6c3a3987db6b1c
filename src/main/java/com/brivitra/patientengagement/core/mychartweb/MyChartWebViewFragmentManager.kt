/*
 * Default lifecycle callbacks for the fragment. Each hook receives the fragment itself and reads
 * the url and web view from it, so one manager instance can serve several fragments.
 */
package com.brivitra.patientengagement.core.mychartweb

/**
 * Hooks a [MyChartWebViewFragment] calls on its web view's lifecycle. The base class loads the
 * fragment's url once the web view exists; subclasses add what their page needs (for example a
 * JavaScript bridge) and call super.
 */
open class MyChartWebViewFragmentManager {

    /**
     * Called when the fragment's web view has been created; loads the fragment's url into it.
     */
    open fun onWebViewInitialized(fragment: MyChartWebViewFragment) {
        // The url comes from the fragment's arguments.
        val url = fragment.getUrl()
        // A null or empty url leaves the page blank, and a null web view is skipped through the
        // safe call, so neither case throws.
        if (!url.isNullOrEmpty()) {
            fragment.getWebView()?.loadUrl(url)
        }
    }

    /**
     * Called when the fragment's web view is about to be destroyed.
     */
    open fun onWebViewDestroyed(fragment: MyChartWebViewFragment) {
    }
}
