/*
 * Drives OfflineActivity as the splash leaves it, with no active network, and checks its two
 * exits. A connectivity broadcast that finds a network sends the user back to SplashScreenActivity
 * with a back-online toast. The screen's button opens DocumentsActivity. setUp clears the shadow
 * ConnectivityManager's active network before building the activity, so the screen starts offline.
 * Each test then changes that shadow and broadcasts CONNECTIVITY_ACTION through
 * connectivityChanged.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    private Application app;
    /**
     * Shadow of the application's ConnectivityManager; the active network it holds is what the
     * activity sees when the broadcast arrives.
     */
    private ShadowConnectivityManager connectivity;
    private OfflineActivity offline;

    /** As SplashScreenActivity starts it when there is no network. */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Cleared before the activity is built, so the screen is created offline.
        connectivity.setActiveNetworkInfo(null);
        offline = Robolectric.buildActivity(OfflineActivity.class, new Intent(app, OfflineActivity.class)).setup().get();
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper; idling it runs the pending receiver
        // before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backOnlineReturnsToTheSplash() {
        // a change that leaves the device offline keeps the screen
        connectivityChanged();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(offline.isFinishing());

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivityChanged();
        // A change that finds a connected network starts the splash and finishes this screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
        // The toast's text is read from its view's R.id.text, not from ShadowToast's recorded
        // text.
        assertEquals(app.getString(R.string.back_online),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void buttonOpensTheDocuments() {
        offline.findViewById(R.id.offline_btn_tv).performClick();
        assertEquals(DocumentsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }
}
