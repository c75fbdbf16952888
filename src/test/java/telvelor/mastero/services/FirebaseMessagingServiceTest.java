/*
 * Tests the push message service under Robolectric with a stubbed backend. onMessageReceived shows
 * a notification only when the data holds a numeric "nid". A push without a link goes on channel
 * "1" at id 0 and opens SplashScreenActivity. A push with a link goes on channel "2" at id 2 and
 * opens the link. Either way FcmIntentService is started to report the push; the test runs it by
 * hand and reads the status post. NotificationHelper is a shared singleton that the test clears
 * and reads to follow the notification into the app.
 */
package telvelor.mastero.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import telvelor.mastero.StubRule;
import telvelor.mastero.SplashScreenActivity;
import telvelor.mastero.TestUtil;
import telvelor.mastero.helpers.NotificationHelper;
import telvelor.mastero.models.notifications.MasteroNotification;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    @Rule
    public final StubRule server = new StubRule();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * A new service instance is created before each test.
     */
    private FirebaseMessagingService service;
    /**
     * This is a shadow of the system notification manager, used to read the shown notifications by
     * id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // buildService(...).create() runs onCreate, as the system would before delivering a
        // message.
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * The arguments alternate key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Only the data map matters to the service. The first argument is the message's addressee.
        return new RemoteMessage("1234567890", data);
    }

    @Test
    public void pushIsShownReportedAndOpensTheAppWithIt() throws Exception {
        // a push without data is not shown
        service.onMessageReceived(push());
        // An empty data map shows nothing.
        assertEquals(0, notifications.size());
        // nor is one without a numeric id
        service.onMessageReceived(push("title", "New module", "body", "Safety Basics is live"));
        // Title and body alone, with no "nid", are still not enough to show a notification.
        assertEquals(0, notifications.size());

        service.onMessageReceived(push("nid", "42", "title", "New module", "body", "Safety Basics is live"));
        Notification shown = notifications.getNotification(0);
        // The notification is read at id 0 and must be on channel "1".
        assertEquals("1", shown.getChannelId());
        assertEquals("New module", shown.extras.getString(Notification.EXTRA_TITLE));

        // the service reports it to the server
        Intent report = shadowOf(app).getNextStartedService();
        // The service only starts FcmIntentService. Robolectric records that start without running
        // it.
        assertEquals(FcmIntentService.class.getName(), report.getComponent().getClassName());
        // handleIntent runs the report with the recorded intent, so the status post reaches the
        // stub server.
        Robolectric.buildIntentService(FcmIntentService.class, report).create().handleIntent();
        TestUtil.waitOnMainLooper(() -> server.last("Savenotificationstatusv2/") != null, 10000);
        JsonObject status = TestUtil.lastJson(server, "Savenotificationstatusv2/");
        assertEquals("Safety Basics is live", status.get("message").getAsString());
        // Open_status "0" is sent because the notification has been shown but not opened.
        assertEquals("0", status.get("Open_status").getAsString());

        // tapped after the app was gone: the splash takes the notification from its intent
        NotificationHelper.getInstance().clearNotification();
        // The content intent's saved Intent is what a tap would launch.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity.class, open).setup();
        // The main looper is moved 2100 ms ahead so the splash screen's delayed work runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        MasteroNotification notification = NotificationHelper.getInstance().getNotification();
        // The id 42 parsed from the "nid" text shows the whole push made its way through the
        // intent.
        assertEquals(42, notification.getId());
        assertEquals("New module", notification.getTitle());
        assertEquals("Safety Basics is live", notification.getBody());
    }

    @Test
    public void pushWithALinkOpensTheLinkOnItsOwnChannel() {
        service.onMessageReceived(push("nid", "43", "title", "Webinar", "body", "Join at 5", "link", "https://offers.learnapp.example/webinar"));
        // A push with a link is not placed at id 0.
        assertNull(notifications.getNotification(0));
        Notification shown = notifications.getNotification(2);
        // The link push is read at id 2 and must be on channel "2".
        assertEquals("2", shown.getChannelId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://offers.learnapp.example/webinar"), open.getData());
        assertEquals("https://offers.learnapp.example/webinar", NotificationHelper.getInstance().getNotification().getLink());
        // A push with a link is reported to the server just like one without.
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("FcmIntentService"));
    }
}
