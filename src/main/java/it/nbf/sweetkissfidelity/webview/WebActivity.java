/*
 * Shows a web page in a WebView, using the WebParam passed in the starting intent, and finishes
 * with a result for the caller. The page is loaded with a POST when post data is present and with
 * a plain GET otherwise. Page JavaScript can call JSBridge.showMessageInNative, which ends the
 * activity with RESULT_OK and the message stored as the JS payload. The back header button ends it
 * with RESULT_CANCELED and an empty back payload. Both paths put the same webParam instance into
 * the return intent under "WEBACTIVITY_PARAM".
 */
package it.nbf.sweetkissfidelity.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class WebActivity extends FidelityBaseActivity {
    WebView webView;
    /**
     * Set in onCreate. Both the back handler and the bridge then write a payload into it before
     * finishing.
     */
    WebParam webParam;

    @Override
    public void onBackHeaderButtonClick(View view)
    {
        super.onBackHeaderButtonClick(view);

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        // The back path always returns an empty back payload, whatever the page did.
        webParam.setBackPayload("");
        returnIntent.putExtra("WEBACTIVITY_PARAM", webParam);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        webView = findViewById(R.id.web_wv);

        // Falls back to default values when the intent has no extra, so the title and URL are then
        // empty strings.
        webParam = WebParam.fromActivity(this);
        setHeaderTitle(webParam.getTitle());
        if (webParam.isShowBackButton())
            setupBackButton();

        // JavaScript must be on for the page to call the bridge registered at the end of onCreate.
        webView.getSettings().setJavaScriptEnabled(true);

        // The client only logs page loads and errors. It does not override how URLs are loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CrashLog.logInfo("SP_WebActivity","onPageFinished:"+url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                CrashLog.logError("SP_WebActivity", errorCode+"|"+description+"|"+failingUrl);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        // A non-empty post body switches the load to postUrl. The body is encoded with getBytes(),
        // which uses the platform default charset.
        if (!webParam.getPostData().equals(""))
            webView.postUrl(webParam.getUrl(), webParam.getPostData().getBytes());
        else
            webView.loadUrl(webParam.getUrl());
        CrashLog.logInfo("SP_WebActivity", webParam.getUrl());

        // Exposes showMessageInNative() to the page's JavaScript as "JSBridge"
        webView.addJavascriptInterface(new WebActivity.JsBridge(), "JSBridge");
    }

    public class JsBridge {
        @JavascriptInterface
        public void showMessageInNative(String messageFromWebView) {
            CrashLog.logInfo("SP_WebActivity","JSBridge_return: " + messageFromWebView);

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            // The page's message becomes the JS payload. Any back payload already in webParam is
            // left as it was.
            webParam.setJsPayload(messageFromWebView);
            returnIntent.putExtra("WEBACTIVITY_PARAM", webParam);
            finish();
        }
    }
}
