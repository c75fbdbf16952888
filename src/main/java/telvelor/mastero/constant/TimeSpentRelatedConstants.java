package telvelor.mastero.constant;

/**
 * Pairs a numeric completion status with a one-letter reason. Success ("1"/"N") and pause
 * ("2"/"P") each have one reason, while failure "0" has two: timer "T" and life "L".
 */
public interface TimeSpentRelatedConstants {

    String COMPLETE_STATUS_SUCCESS = "1";
    String COMPLETE_STATUS_PAUSE = "2";
    String COMPLETE_STATUS_FAILURE = "0";

    String COMPLETE_REASON_SUCCESS = "N";
    String COMPLETE_REASON_PAUSE = "P";
    String COMPLETE_REASON_TIMER = "T";
    String COMPLETE_REASON_FAILURE_LIFE = "L";
}
