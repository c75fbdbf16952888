/*
 * Shows one fixed privacy-policy page in a full-screen WebView, and swaps in an error panel with a
 * retry button when the main page fails to load. onCreate sets up the WebView, starts the load and
 * attaches the clients. From then on, the client callbacks drive a shared spinner and decide
 * whether the WebView or the error layout is visible. The errorFound flag links the callbacks:
 * onReceivedError sets it, onPageFinished reads it so a failed load keeps the error panel on
 * screen, and onPageStarted clears it so each retry starts fresh.
 */
package telvelor.mastero;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import telvelor.mastero.misc.ApplicationStartup;

public class PrivacyPolicyActivity extends AppCompatActivity {

    //Web view to show the privacy policy.
    private WebView wvPrivacyPolicy;
    private TextView txtError;
    private Button btnRetry;
    private LinearLayout lnrError;
    private final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    /**
     * The single address used both for the first load and for every retry.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting full screen with no titlebar and statusbar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_policy);

        wvPrivacyPolicy = (WebView) findViewById(R.id.wv_policy);
        txtError = (TextView) findViewById(R.id.txt_error);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        lnrError = (LinearLayout) findViewById(R.id.lnr_error);

        mUrl = "https://www.policyhost.example/privacy-policy.aspx";

        wvPrivacyPolicy.getSettings().setLoadsImagesAutomatically(true);
        wvPrivacyPolicy.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvPrivacyPolicy.getSettings().setAllowFileAccess(true);
        // With no cache, every load and retry goes to the network, so without a connection the
        // load fails and the error panel shows instead of a stored copy.
        wvPrivacyPolicy.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvPrivacyPolicy.getSettings().setEnableSmoothTransition(true);
        wvPrivacyPolicy.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        //Loading url in the web view.
        //Load only the privacy policy link.
        wvPrivacyPolicy.loadUrl(mUrl);
        //Set the web view client and chrome client.
        wvPrivacyPolicy.setWebViewClient(new myWebview());
        wvPrivacyPolicy.setWebChromeClient(new myChromeClient());
        //Setting error views to gone initially.
        lnrError.setVisibility(View.GONE);
        //Setting click listener for the retry button.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry turns on overview mode and wide viewport before reloading, so a reloaded
                // page is laid out zoomed out to the screen width; the first load does not set
                // these.
                wvPrivacyPolicy.getSettings().setLoadWithOverviewMode(true);
                wvPrivacyPolicy.getSettings().setUseWideViewPort(true);
                //Loading the url again into the web view.
                wvPrivacyPolicy.loadUrl(mUrl);
            }
        });
    }

    //Override go back method to handle back press.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class myWebview extends WebViewClient {

        /**
         * Set true only by a main-frame load error and reset at every page start; onPageFinished
         * uses it to decide whether to reveal the WebView.
         */
        private boolean errorFound;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, " url " + url);
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "in on page started url: " + url);
            errorFound = false;
            ApplicationStartup.spinnerStart(PrivacyPolicyActivity.this);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i(TAG, "in on received error");
            if (Build.VERSION.SDK_INT >= 23)
                Log.i(TAG, " error desc: " + error.getDescription() + " code: " + error.getErrorCode());
            // Errors for sub-resources such as images or scripts are ignored, so one broken asset
            // does not hide a page that otherwise loaded; a null request is treated as a
            // main-frame error.
            if (request != null && !request.isForMainFrame())
                return;
            //Stopping the spinner in case error from the web view.
            ApplicationStartup.spinnerStop();
            errorFound = true;
            // The message depends on connectivity at the moment of failure: offline gives the
            // network error text, anything else the generic one.
            if (!Commons.isNetworkAvailable(PrivacyPolicyActivity.this))
                txtError.setText(getResources().getString(R.string.network_error));
            else
                txtError.setText(getResources().getString(R.string.some_error_occurred));
            // The WebView stays hidden until a later load finishes with errorFound still false;
            // onPageFinished then shows it again.
            view.setVisibility(View.GONE);
            lnrError.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.i(TAG, "in on received http error" + errorResponse.toString());
            if (Build.VERSION.SDK_INT >= 23)
                Log.i(TAG, " error http desc: " + errorResponse.getReasonPhrase() + " http code: " + errorResponse.getStatusCode());
            // HTTP error statuses are only logged and never set errorFound, so an error page sent
            // by the server is shown like a normal page.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i(TAG, "in on received ssl error" + error.getUrl());
            // Passing on to the base class keeps the platform's default handling of the
            // certificate error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "in on page finished " + errorFound);
            // The spinner is stopped on every finish, including after an error, because
            // onPageFinished also fires for failed loads.
            ApplicationStartup.spinnerStop();
            if (!errorFound) {
                //Setting error view to gone if no error found.
                lnrError.setVisibility(View.GONE);
                //Setting web view visibility on successful loading of the page.
                view.setVisibility(View.VISIBLE);
                //Adjusting the web view size and scrolling to fit into the view.
                view.zoomOut();
                Log.i(TAG, "over view mode: " + view.getSettings().getLoadWithOverviewMode());
            }
        }
    }

    private class myChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Forwards the page's JavaScript console output to logcat under the activity tag.
            Log.i(TAG, consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
