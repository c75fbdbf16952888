package telvelor.mastero.constant;

public interface UserJourneyConstants {

    //  These are constants used for user journey

    int CHALLENGE_COMPLETE = 10;
    /**
     * Numeric screen codes; the values aren't in order, so sorting them doesn't give the journey
     * sequence.
     */
    int DASHBOARD = 1;
    int CHALLENGE_LIST = 6;
    int CHALLENGE_START = 7;
    int CHALLENGE_LOST_LIFE = 8;
    int CHALLENGE_LOST_TIMER = 9;
}
