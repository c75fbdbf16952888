package telvelor.mastero.constant;

/**
 * Three preference values for a survey prompt: dismiss, never and write.
 */
public interface SurveyPreferenceConstants {
    String PREFERENCE_DISMISS = "dismiss";
    String PREFERENCE_NEVER = "never";
    String PREFERENCE_WRITE = "write";

}
