package telvelor.mastero.constant;

/**
 * Type tags for four kinds of popup: server, expire, survey and leaderboard.
 */
public interface PopupConstants {

    String TYPE_SERVER = "server";
    String TYPE_EXPIRE = "expire";
    String TYPE_SURVEY = "survey";
    String TYPE_LEADERBOARD = "leaderboard";
}
