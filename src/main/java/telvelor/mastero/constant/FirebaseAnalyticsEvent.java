package telvelor.mastero.constant;

/**
 * Names the analytics events logged for login, logout, play, app open, share and support.
 */
public interface FirebaseAnalyticsEvent {
    String EVENT_LOGIN = "Login";
    String EVENT_LOGOUT = "Logout";
    String EVENT_PLAYED = "Played";
    String EVENT_APP_OPEN = "Opened";
    String EVENT_SHARE = "Share";
    String EVENT_SUPPORT = "Support";
}
