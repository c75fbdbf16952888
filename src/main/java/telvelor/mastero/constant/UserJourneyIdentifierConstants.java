package telvelor.mastero.constant;

/**
 * Field names for a user-journey record: module, level and challenge ids, time spent, screen, and
 * the notification id, title and body.
 */
public interface UserJourneyIdentifierConstants {

    String MODULE_ID = "module_id";
    String LEVEL_ID = "level_id";
    String CHALLENGE_ID = "challenge_id";
    String TIMESPENT = "timespent";
    String SCREEN = "screen";
    String NOTIFICATION_ID = "notification_id";
    String NOTIFICATION_TITLE = "notification_title";
    String NOTIFICATION_BODY = "notification_body";
}
