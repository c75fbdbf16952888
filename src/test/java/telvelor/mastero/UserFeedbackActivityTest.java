/*
 * Drives the feedback screen as a signed-in learner: it first taps submit with no stars, then
 * picks five stars, a reason icon and a note, and submits again. Shared preferences seed the
 * module id and the flag that shows the screen. The flow is checked in three places: the toasts,
 * the activity finishing and handing off to the dashboard, and the JSON body that reaches the stub
 * server's savefeedbackrating/ endpoint. The post arrives after the activity has already finished,
 * so the test waits for it on the main looper.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feedback screen, started as the dashboard's feedback banner starts it. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {
    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);

    /**
     * Sends one touch of the given action at x, halfway down the view, with the down time and the
     * event time both set to now. A DOWN followed by an UP at the same x is enough for the rating
     * bar to register a tap.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void aRatingIsRequiredThenTheFeedbackIsPostedAndTheDashboardRebuilt() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The posted module_id comes from last_module_played, so "1" here must match the module_id
        // assertion below. commit() rather than apply() makes sure the values are stored before
        // the activity reads them in setup().
        app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).edit()
                .putBoolean("show_feedback_screen", true).putString("last_module_played", "1").commit();
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();

        // With no rating chosen, submit only shows a toast and leaves the screen open.
        feedback.findViewById(R.id.lnr_submit).performClick();
        assertEquals(app.getString(R.string.please_select_rating), TestUtil.latestToast());
        assertFalse(feedback.isFinishing());

        // the last of the five stars
        View stars = feedback.findViewById(R.id.rb_base);
        // x = width - 1 is the rightmost pixel of the bar, inside the fifth star, so the posted
        // rating is "5".
        touch(stars, MotionEvent.ACTION_DOWN, stars.getWidth() - 1);
        touch(stars, MotionEvent.ACTION_UP, stars.getWidth() - 1);
        // This icon is posted as icontext "Very_relevant_content".
        feedback.findViewById(R.id.iv_icon_one).performClick();
        ((EditText) feedback.findViewById(R.id.edt_thank_you_note)).setText("Great games");
        // The note "Great games" is posted as "Great_games", so spaces are turned into underscores
        // before sending.
        feedback.findViewById(R.id.lnr_submit).performClick();

        assertEquals("Success!", TestUtil.latestToast());
        assertTrue(feedback.isFinishing());
        assertEquals(InitializeDashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getBoolean defaults to true here, so a false result means submit actually wrote false to
        // the flag.
        assertFalse(app.getSharedPreferences("feedback_store", Context.MODE_PRIVATE).getBoolean("show_feedback_screen", true));
        // The request is sent after finish() and the dashboard start, so the test waits up to
        // 10000 ms for it to reach the stub.
        TestUtil.waitOnMainLooper(() -> server.last("savefeedbackrating/") != null, 10000);
        JsonObject posted = TestUtil.lastJson(server, "savefeedbackrating/");
        assertEquals("learner@example.com", posted.get("Email").getAsString());
        assertEquals("1", posted.get("module_id").getAsString());
        assertEquals("5", posted.get("rating").getAsString());
        assertEquals("Very_relevant_content", posted.get("icontext").getAsString());
        assertEquals("Great_games", posted.get("feedbackmessage").getAsString());
        // getNextStartedActivity removes the intent it returns, so null here shows that only the
        // dashboard was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
