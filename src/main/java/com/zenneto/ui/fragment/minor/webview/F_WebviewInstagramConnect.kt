package com.zenneto.ui.fragment.minor.webview

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenneto.R
import com.zenneto.ui.fragment.base.F_Base
import com.zenneto.ui.fragment.launch.onboarding.F_OnboardingPictures
import com.zenneto.ui.fragment.logged.acount.F_UserPictures

/**
 * Instagram's sign-in page. When it redirects to the app's redirect address with a code, the
 * code goes to the pictures screen that opened this one, and this screen closes.
 */
class F_WebviewInstagramConnect : F_Base() {

    companion object {
        fun newInstance(): F_WebviewInstagramConnect {
            return F_WebviewInstagramConnect()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webview = WebView(inflater.context)
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = onRedirect(request.url)
        }
        webview.loadUrl(getString(R.string.instagram_auth_url, getString(R.string.instagram_redirect_uri)))
        return webview
    }

    /**
     * True, and the code handed on, for the redirect address; any other page loads as usual.
     */
    fun onRedirect(uri: Uri): Boolean {
        if (!uri.toString().startsWith(getString(R.string.instagram_redirect_uri))) return false
        val code = uri.getQueryParameter("code")
        val fragments = requireActivity().supportFragmentManager
        if (code != null) {
            (fragments.findFragmentByTag("Launch_Registration_Pictures") as? F_OnboardingPictures)?.connectInstagram(code)
            (fragments.findFragmentByTag("Logged_User_Pictures") as? F_UserPictures)?.connectInstagram(code)
        }
        requireActivity().onBackPressed()
        return true
    }
}
