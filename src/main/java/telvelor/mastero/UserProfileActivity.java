/*
 * Fills three text views from the private "application_settings" preferences each time the
 * activity is created; it only reads them and never writes.
 */
package telvelor.mastero;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the signed-in user's name, email and company id as stored at sign-in.
 */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitle("Profile");

        // A missing key yields the empty string, so an unset field shows blank rather than
        // failing.
        SharedPreferences sharedPreferences = getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.profile_name_tv)).setText(sharedPreferences.getString("first_name", ""));
        ((TextView) findViewById(R.id.profile_email_tv)).setText(sharedPreferences.getString("email", ""));
        ((TextView) findViewById(R.id.profile_company_tv)).setText(sharedPreferences.getString("comp_id", ""));
    }
}
