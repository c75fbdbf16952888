package telvelor.mastero.constant;

/**
 * Screen names for user-journey records. They cover the dashboard, challenge list, challenge
 * start, loss by life or time, the win screen, two leaderboard views, documents and the user
 * profile.
 */
public interface UserJourneyScreenConstants {

    String DASHBOARD = "dashboard";
    String CHALLENGE_LIST = "challenge_list";
    String CHALLENGE_STARTED = "challenge_started";
    /**
     * Loss by life and loss by time get separate names, paralleling the separate life and timer
     * failure statuses in CompletionConstants.
     */
    String LOSE_SCREEN_LIFE = "lose_screen_life";
    String LOSE_SCREEN_TIME = "lose_screen_time";
    String WIN_SCREEN = "win_screen";
    String LEADERBOARD_CIRCULAR = "leaderboard_circular";
    String LEADERBOARD_LIST = "leaderboard_list";
    String DOCUMENTS = "documents";
    String USER_PROFILE = "user_profile";
}
