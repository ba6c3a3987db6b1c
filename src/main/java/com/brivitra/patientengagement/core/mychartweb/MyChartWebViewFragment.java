/*
 * Hosts a single WebView created in code and delegates what happens to it to a manager object.
 * newInstance must be used, because it puts the url into the fragment arguments and attaches the
 * manager. onCreateView builds and configures the view. onViewCreated then hands the fragment to
 * the manager, which reads getUrl and getWebView to load the page. onDestroyView tells the manager
 * before it destroys the view and clears the field.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment that shows a MyChart web page in a WebView. Its manager is told when the web view is
 * created (and loads the url) and before it is destroyed.
 */
public class MyChartWebViewFragment extends Fragment {

    /**
     * The arguments key under which newInstance stores the url and getUrl reads it.
     */
    private static final String ARG_URL = "url";

    /**
     * Set only by newInstance; it is null after the system recreates the fragment until getManager
     * supplies a default.
     */
    private MyChartWebViewFragmentManager manager;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private WebView webView;

    /**
     * @param url     the page to show
     * @param manager the lifecycle hooks; the fragment keeps it in memory only, so a fragment the
     *                system recreates uses the plain {@link MyChartWebViewFragmentManager}
     */
    public static MyChartWebViewFragment newInstance(String url, MyChartWebViewFragmentManager manager) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        // The url goes into the arguments rather than a field, so getUrl still answers after the
        // system recreates the fragment.
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        fragment.manager = manager;
        return fragment;
    }

    @Nullable
    public String getUrl() {
        Bundle args = getArguments();
        // The result is null when the fragment was built without newInstance and so has no
        // arguments.
        return args != null ? args.getString(ARG_URL) : null;
    }

    /**
     * @return the web view while the fragment's view exists, otherwise null
     */
    @Nullable
    public WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built directly from the fragment's context with no layout inflation; the container and
        // the saved state are not used.
        webView = new WebView(requireContext());
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are enabled for every page this fragment shows.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so getWebView is already non-null when the base
        // manager loads the url.
        getManager().onWebViewInitialized(this);
    }

    @Override
    public void onDestroyView() {
        // The manager is told while webView is still set, so a subclass can still reach the view
        // in its teardown.
        getManager().onWebViewDestroyed(this);
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes getWebView return null once the view is gone.
            webView = null;
        }
        super.onDestroyView();
    }

    private MyChartWebViewFragmentManager getManager() {
        // Created lazily, so the fragment always has a manager even after recreation, and the
        // default one only loads the url.
        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        return manager;
    }
}
