/*
 * Collects the event names and attribute keys used in analytics logging. They cover login and
 * logout methods, challenge lifecycle events, screen-view names and the detailed learning-event
 * attributes (micro skill, challenge name, level and status).
 */
package telvelor.mastero.constant;

public interface FabricRelatedConstants {

    String APP_LAUNCHED_LOGIN_METHOD = "App Launched";
    String APP_MINIMIZED_LOGOUT_METHOD = "App minimized";
    String MANUAL_LOGIN = "Manual login";
    String MANUAL_LOGOUT = "Manual logout";
    /**
     * Several challenge values here begin with a space, and that space is part of the logged
     * string, so a change or a comparison must keep it.
     */
    String CHALLENGE_LIST = " Challenge List";
    String CHALLENGE_ONBOARD = " Challenge Onboard";
    String CHALLENGE_WIN = "Challenge Completed";
    String CHALLENGE_LOST = "Challenge Loose";
    String CHALLENGE_PLAYED = " Challenge Played";
    String CHALLENGE_END = " Challenge End";
    String CHALLENGE_TIME_OUT = "Challenge Time-out";
    String CHALLENGE_EVENT = "Challenge event";
    String LOGIN = "Login";
    String COMPANY_ID = "Company id";
    String USER_ID = "User id";
    String USER_NAME = "User name";
    String CHALLENGE_TYPE = "Challenge type";
    String CHALLENGE_STATE = "Challenge state";

    // Screen-View event constants
    String SCREEN_VIEW_EVENT = "Screen view event";
    String SPLASH_SCREEN = "Splash screen";
    String ON_BOARDING = "Onboarding";
    String DASHBOARD = "DashboardActivity";
    String MENU = "Menu";
    String MICROSKILL_EVENT = "Microskill event";
    String LEARNING_EVENT = "Learning event";
    String LEADER_BOARD = "Leader board";
    String VIEW_PERFORMANCE = "View Performance";

    // Learning event (detailed) constants
    String MICRO_SKILL_NAME = "Micro skill name";
    String CHALLENGE_NAME = "Challenge name";
    String CHALLENGE_LEVEL = "Level";
    String CHALLENGE_STATUS = "Challenge status";

    /**
     * The constant name is spelled "CANCELED" but the logged value is "Challenge cancelled", and
     * only the value is recorded.
     */
    String CHALLENGE_CANCELED = "Challenge cancelled";
}
