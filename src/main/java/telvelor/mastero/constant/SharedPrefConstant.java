package telvelor.mastero.constant;

/**
 * Key names for values kept in the app's saved preferences. They cover login and user identity,
 * module data, session and token state, notification and referral tracking, game hints and
 * progress, leaderboard neighbours, update ids, next-challenge details and theme settings. Each
 * string is the storage key itself, so changing a value leaves data saved under the old key
 * unread. The values must also stay distinct, or two constants would read and write the same
 * entry.
 */
public interface SharedPrefConstant {

    String TABBAR_PATH = "tabbar";
    String EMAIL_ID = "email";
    String FIRST_NAME = "first_name";
    String USER_P = "password";
    String USER_STORE = "user_store";
    String USER_ID = "user_id";
    String COMPANY_ID = "comp_id";
    String NEXT_SCREEN = "next_screen";

    /* Contains all data of modules user is already enrolled to */
    String MAIN_MODULE_DATA = "main_module_data";

    /* Contains all data of all modules */
    String ALL_MODULES_JSON = "all_modules_json";

    String MODULE_DYNAMIC_DATA = "module_dynamic_data";
    String SESSION_ID = "session_id";
    String CURRENT_TOKEN = "current_token";
    String CURRENT_TOKEN_JSON = "current_token_json";
    String USER_AUTHENTICATED = "user_authenticated";
    String TASTY_TRUTH_SOUND_ENABLED = "tasty_truth_sound_enabled";
    String LA3_COMPLETED_SET = "la3_completed_set";
    String LA3_SAVED_POSITION = "la3_saved_position";

    String LOGGED_IN = "logged_in";

    /* this is a temp variable to store user session timeout/expiry */
    String SESSION_TIME_OUT = "session_timeout";

    /**
     * The stored key is "update_tracker_id", which does not match the constant name, so any lookup
     * by raw key must use this value.
     */
    String BUILD_IDENTIFIER = "update_tracker_id";
    /**
     * These two keys have the same values as IntentConstants.NOTIFICATION_TYPE and
     * IntentConstants.NOTIFICATION_MESSAGE.
     */
    String NOTIFICATION_TYPE = "notification_type";
    String NOTIFICATION_MESSAGE = "notification_message";
    String LAST_RECEIVED_NOTIFICATION = "last_notification";

    String REFERAL_RECEIVER_INVOKED = "referal_receiver_invoked";
    String LAST_REFERRAL_LINK = "last_referral_link";

    /* Temp variable to aid game */
    String CACHE_STATUS = "cache_status";
    String LA_STATUS = "la_status";
    String APP_ACTIVE = "app_active";
    /**
     * Unlike most keys here, this value is upper case, and keys are case-sensitive, so it must be
     * written exactly as shown.
     */
    String ANIM_CL = "ANIM_CL";
    String LAST_CHALLENGE_PLAYED_STATUS = "last_challenge_status";
    String LAST_MODULE_PLAYED = "last_module_played";
    String LAST_LEVEL_PLAYED = "last_level_played";
    String CHALLENGE_PLAYED = "challenge_played";
    String LAST_CHALLENGE_PLAYED = "last_challenge_played";
    String LOGIN_ID_FROM_REFERAL = "login_id_from_referal";
    String PASSWORD_FROM_REFERAL = "password_from_referal";

    String DASHBOARD_STOPPED = "dashboard_stopped";
    String MCQ_HINT_SHOWN = "mcq_hint_shown";
    String TF_HINT_SHOWN = "tf_hint_shown";
    String MTRR_HINT_SHOWN = "mtrr_hint_shown";
    String REFRESH_DASHBOARD_DYNAMIC_TEXT = "refresh_dashboard_dynamic_text";
    String REFRESH_CHALLENGE_LIST_DYNAMIC_TEXT = "refresh_challenge_list_dynamic_text";

    String USER_JOURNEY_ARRAY = "user_journey_array";

    /**
     * The key actually saved is "last_app_closed_time", not a name matching LAST_ACTIVE_TIME.
     */
    String LAST_ACTIVE_TIME = "last_app_closed_time";
    String DIALOG_ACTIVITY_LAUNCHED = "dialog_activity_launched";
    String DEVICE_TOKEN = "device_token";
    String FIREBASE_TOKEN = "firebase_token";
    String SEARCHED_QUERIES = "queries";

    String DEPT_NAME_OF_BELOW_OPPONENT = "dept_name_of_below_opponent";
    String NAME_OF_BELOW_OPPONENT = "name_of_below_opponent";
    String SCORE_DIFF_WITH_ABOVE_OPPONENT = "score_diff_with_above_opponent";

    /**
     * REFRESH_DATA_UPDATE_ID and UPDATE_ID are separate keys, "refresh_data_update_id" and
     * "updateid", so they hold separate values.
     */
    String REFRESH_DATA_UPDATE_ID = "refresh_data_update_id";
    String UPDATE_ID = "updateid";
    String UPDATE_STATUS = "update_status";

    String LAST_LOGIN_TIME = "last_login_time";
    String LAST_LOGOUT_TIME = "last_logout_time";

    String WAS_LEADERBOARD_OPENED = "was_leaderboard_opened";
    String WAS_CHALLENGE_LIST_HINT_SHOWN = "was_challenge_list_hint_shown";
    /**
     * NEXT_CHALLENGE_ARRAY is upper case. The six keys after it share the "next_challenge_entity_"
     * prefix for id, type, result, position, level and module id.
     */
    String NEXT_CHALLENGE_ARRAY = "NEXT_CHALLENGE_ARRAY";
    String NEXT_CHALLENGE_ID = "next_challenge_entity_id";
    String NEXT_CHALLENGE_TYPE = "next_challenge_entity_type";
    String NEXT_CHALLENGE_RESULT = "next_challenge_entity_result";
    String NEXT_CHALLENGE_POSITION = "next_challenge_entity_position";
    String NEXT_CHALLENGE_LEVEL = "next_challenge_entity_level";
    String NEXT_CHALLENGE_MODULE_ID = "next_challenge_entity_module_id";
    String COMPANIES_NEW_DASHBOARD = "companies_new_dashboard";
    String IS_PERFORMANCE_CONTEXT_SHOWN = "is_performance_context_shown";
    String CLIENT_THEME_APP_BACKGROUND_COLOR = "client_theme_app_bg_color";
    String CLIENT_THEME_APP_BACKGROUND_IMAGE = "client_theme_app_bg_image";
    String CLIENT_THEME_APP_MAIN_COLOR = "client_theme_app_main_color";
    String CLIENT_THEME_APP_BANNER_COLOR = "client_theme_app_banner_color";
    /**
     * This key is separate from SESSION_TIME_OUT ("session_timeout"), so the two can hold
     * different timeout values.
     */
    String SESSION_TIME_OUT_FROM_SERVER = "session_time_out_from_server";
    String NARRATIVE_WELCOME_DIALOG_SHOWN = "narrative_welcome_dialog_shown";
    String WAS_NARRATIVE_SEQUENCE_COMPLETE = "was_narrative_sequence_complete";
    String SHOW_NEW_LA = "show_new_la";
    String SHOWED_MCQ_INSTRUCTION_DIALOG = "showed_mcq_instruction_dialog";
    String DOCUMENTS_STORE= "documents_store";
    String EXPIRED_MODULE="expired_module";
    String LAUNCHED_FROM_SPLASH="launched_from_splash";
    String SHOW_FEEDBACK_SCREEN="show_feedback_screen";
    String SHOW_PERFORMANCE="show_performance";
    String MASTER_DATA_REFRESH="master_data_refresh";
}
