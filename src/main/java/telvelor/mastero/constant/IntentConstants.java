package telvelor.mastero.constant;

/**
 * Key strings for data passed between screens. They cover client and user data at launch, the
 * chosen challenge, module and level, notification and referral details, and a finished
 * challenge's result, such as its score and whether the timer or the lives ran out.
 */
public interface IntentConstants {

    String INTENTDATA = "intent_data_from_client_app";
    String CLIENT = "client";

    String MAIN_DATA_INIT = "mainData";
    String USER_DATA = "user_data";

    String AXIS_USER_DATA = "uname";
    String CHALLENGE = "challenge";
    String CHALLENGE_ID = "challenge_id";
    String CHALLENGE_POSITION = "challenge_position";
    String MODULE = "module";
    String LEVEL_ID = "level_id";
    String VIDEO_URL = "video_url";
    String REFERAL_LOGIN_PARAMETER = "referal_login_parameter";
    String IS_APP_STARTED_FROM_NOTIFICATION = "is_app_started_from_notification";
    String NOTIFICATION_TYPE = "notification_type";
    String NOTIFICATION_MESSAGE = "notification_message";
    String USEREMAIL = "user_email";

    String CHALLENGE_INFO = "info";
    String CHALLENGE_DATA = "challenge_data";
    String MODULE_ID = "module_id";
    String WOF_FEEDBACK_COUNT = "wof_feedback";
    String WOF_SHOW = "wof_show";
    String TIMER_EXHAUST = "timerExhaust";
    String LIFE_EXHAUST = "lifeExhaust";
    String CHALLENGE_SCORE = "challengeScore";
    String MODULE_DETAILS = "module_details";

    String NO_MODULES = "no_modules";

    /**
     * The INT_ keys form a second set. INT_CHALLENGE has the same value as CHALLENGE, "challenge",
     * so the two read one entry, while INT_CHALLENGE_ID ("challengeID") and INT_LEVEL_ID
     * ("levelID") differ from CHALLENGE_ID and LEVEL_ID.
     */
    String INT_MODULE = "mModule";
    String INT_FOLDER = "folder";
    String INT_CHALLENGE = "challenge";
    String INT_QUERY = "query";
    String INT_CHALLENGE_ID = "challengeID";
    String INT_CHALLENGE_CODE = "challengeCode";

    String INT_LEVEL_ID = "levelID";
    String INT_FOLDER_FOR_QUERY = "query_folder";
}
