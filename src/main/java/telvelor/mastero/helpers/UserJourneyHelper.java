/*
 * Appends one record per screen visit to a JSON array that is stored as a single string in a
 * private SharedPreferences file, so the whole journey survives restarts. Each addJourney call
 * reads the full array, builds one object from its arguments and an optional notification, appends
 * it, and writes the array back synchronously.
 */
package telvelor.mastero.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.notifications.MasteroNotification;

public class UserJourneyHelper {

    private static final String userJourneyStoreFileName = "user_journey_store";
    private static final String userJourneyArray = "user_journey_array";

    /**
     * Opened from the application-wide context returned by ApplicationStartup, not from a caller's
     * context.
     */
    private SharedPreferences userJourneyPrefs;

    public UserJourneyHelper() {
        userJourneyPrefs = ApplicationStartup.getAppContext().getSharedPreferences(userJourneyStoreFileName, Context.MODE_PRIVATE);
    }

    public void addJourney(String screen, int moduleId, int levelId, int challengeId, long timespent, MasteroNotification masteroNotification) {
        Log.d("BigDaddy", " User journey added " + screen);
        // An empty string is the default when nothing has been stored yet, and it selects the
        // branch that starts a new array. Any other stored value must parse as a JSON array, or
        // getAsJsonArray throws.
        String journeyJson = userJourneyPrefs.getString(userJourneyArray, "");
        if (!journeyJson.equalsIgnoreCase("")) {
            JsonArray journey = new JsonParser().parse(journeyJson).getAsJsonArray();
            JsonObject journeyObjectToBeAdded = new JsonObject();
            journeyObjectToBeAdded.addProperty("screen", screen);
            // On this branch a zero id counts as absent and is left out. For example, a record for
            // a screen with no module, level or challenge carries only screen and timespent.
            if (moduleId != 0) {
                journeyObjectToBeAdded.addProperty("module_id", moduleId);
            }
            if (levelId != 0) {
                journeyObjectToBeAdded.addProperty("level_id", levelId);
            }
            if (challengeId != 0) {
                journeyObjectToBeAdded.addProperty("challenge_id", challengeId);
            }
            journeyObjectToBeAdded.addProperty("timespent", timespent);
            // Notification fields are added only when a notification is given, and a zero id or a
            // null title or body is skipped.
            if (masteroNotification != null) {
                if (masteroNotification.getId() != 0) {
                    journeyObjectToBeAdded.addProperty("notification_id", masteroNotification.getId());
                }
                if (masteroNotification.getTitle() != null) {
                    journeyObjectToBeAdded.addProperty("notification_title", masteroNotification.getTitle());
                }
                if (masteroNotification.getBody() != null) {
                    journeyObjectToBeAdded.addProperty("notification_body", masteroNotification.getBody());
                }
            }
            journey.add(journeyObjectToBeAdded);
            String journeyString = journey.toString();

            SharedPreferences.Editor editor = userJourneyPrefs.edit();
            editor.putString(userJourneyArray, journeyString);
            // commit writes to disk before it returns, so the next call's read sees this record.
            // The stored array grows by one object on every call.
            editor.commit();
        }
        else {
            // Unlike later records, the first record ever stored always carries module_id,
            // level_id and challenge_id, even when they are zero.
            JsonArray journey = new JsonArray();
            JsonObject journeyObjectToBeAdded = new JsonObject();
            journeyObjectToBeAdded.addProperty("screen", screen);
            journeyObjectToBeAdded.addProperty("module_id", moduleId);
            journeyObjectToBeAdded.addProperty("level_id", levelId);
            journeyObjectToBeAdded.addProperty("challenge_id", challengeId);
            journeyObjectToBeAdded.addProperty("timespent", timespent);
            if (masteroNotification != null) {
                if (masteroNotification.getId() != 0) {
                    journeyObjectToBeAdded.addProperty("notification_id", masteroNotification.getId());
                }
                if (masteroNotification.getTitle() != null) {
                    journeyObjectToBeAdded.addProperty("notification_title", masteroNotification.getTitle());
                }
                if (masteroNotification.getBody() != null) {
                    journeyObjectToBeAdded.addProperty("notification_body", masteroNotification.getBody());
                }
            }
            journey.add(journeyObjectToBeAdded);
            String journeyString = journey.toString();

            SharedPreferences.Editor editor = userJourneyPrefs.edit();
            editor.putString(userJourneyArray, journeyString);
            editor.commit();
        }
    }
}
