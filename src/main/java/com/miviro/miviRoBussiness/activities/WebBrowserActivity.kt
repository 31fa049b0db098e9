package com.miviro.miviRoBussiness.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.miviro.miviRoBussiness.R

/**
 * In-app browser for the "URL" extra (help links on login, reply pages of third-party reviews).
 * Links stay inside the WebView; the progress bar follows the page load and hides when it ends.
 */
class WebBrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_browser)
        val webView: WebView = findViewById(R.id.webView)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps in this WebView instead of handing them to another
        // app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // Progress runs from 0 to 100; the bar stays visible until it reaches 100.
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        // A review without a reply URL sends a null extra: the page then stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }
}
