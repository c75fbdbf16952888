/*
 * Checks PrivacyPolicyActivity's WebView flow. On creation it loads POLICY and hides the error
 * panel. A load error while offline swaps the page for the panel with the network_error text. The
 * retry button reloads the page and, once the looper has run, shows it again. The second test
 * sends an error whose request is not for the main frame and expects the page to stay. Errors are
 * raised by calling the shadow WebView's client directly, with WebResourceError objects built by
 * error().
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Nothing in the app starts this screen; its host does, with a plain intent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    /**
     * The address the activity is expected to load, both at start and on retry.
     */
    private static final String POLICY = "https://www.policyhost.example/privacy-policy.aspx";

    @Test
    public void loadsThePolicyAndOffersARetryWhenOffline() {
        Application app = ApplicationProvider.getApplicationContext();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class)).setup().get();
        WebView page = policy.findViewById(R.id.wv_policy);
        View error = policy.findViewById(R.id.lnr_error);
        assertEquals(POLICY, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // the page fails to load without a network
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The network Robolectric reports by default, kept so it can be restored before the retry.
        android.net.NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // With a null request the activity still switches to the error panel, as the assertions
        // below show.
        client.onReceivedError(page, null, error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(app.getString(R.string.network_error), ((TextView) policy.findViewById(R.id.txt_error)).getText().toString());

        // back online, retry loads it again
        connectivity.setActiveNetworkInfo(online);
        // Runs the shadow client's page-start and page-finish callbacks, as a successful load
        // would, before the retry is tapped.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        policy.findViewById(R.id.btn_retry).performClick();
        assertEquals(POLICY, shadowOf(page).getLastLoadedUrl());
        // After the retry, the WebView's load-with-overview-mode setting is also on.
        assertTrue(page.getSettings().getLoadWithOverviewMode());
        // Visibility is checked only after idling the main looper, which runs any work the retry
        // or the load callbacks posted.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void aFailedImageKeepsThePage() {
        // an error loading one of the page's images, not the page itself, leaves the page showing
        Application app = ApplicationProvider.getApplicationContext();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class)).setup().get();
        WebView page = policy.findViewById(R.id.wv_policy);
        WebResourceRequest image = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://www.policyhost.example/logo.png"); }
            // Returning false here marks the failure as one of a sub-resource; the other members
            // only fill out the interface.
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, image, error(WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND"));
        assertEquals(View.GONE, policy.findViewById(R.id.lnr_error).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /**
     * Implements WebResourceError's two abstract getters to return the given values, so a test can
     * hand the client any error code and text.
     */
    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }
}
