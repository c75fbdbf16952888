/*
 * Opens the profile screen with a bare Intent, first before sign-in and then after it. Before
 * sign-in the email field is empty. After sign-in the name, email and company fields show the
 * values of the stub backend's user record.
 */
package telvelor.mastero;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;

/** UserProfileActivity, started as the web dashboard's "profile" message starts it (a bare Intent). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void showsTheSignedInUsersDetailsAndNothingBeforeSignIn() {
        // A fresh activity is built for each check, because the screen reads the session only when
        // it is created.
        assertEquals("", text(profile(), R.id.profile_email_tv));

        TestUtil.signIn(context);
        Activity profile = profile();
        // The expected values are read from BackendStub.user() rather than written here, so the
        // test follows the stub's data.
        assertEquals(BackendStub.user().get("first_Name").getAsString(), text(profile, R.id.profile_name_tv));
        assertEquals("learner@example.com", text(profile, R.id.profile_email_tv));
        assertEquals(BackendStub.user().get("compid").getAsString(), text(profile, R.id.profile_company_tv));
    }

    private Activity profile() {
        // The intent carries no extras, just as the dashboard message sends it.
        return Robolectric.buildActivity(UserProfileActivity.class, new Intent(context, UserProfileActivity.class)).setup().get();
    }

    /**
     * Reads the current text of the TextView with the given id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
