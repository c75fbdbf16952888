/*
 * Read-only Gson model: all three values are strings, including the id under "survey_id", and none
 * has a setter.
 */
package telvelor.mastero.models.usersurvey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One survey: its URL, the user's stored preference and its id.
 */
public class Survey {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("preference")
    @Expose
    private String preference;
    @SerializedName("survey_id")
    @Expose
    private String surveyId;

    public String getUrl() {
        return url;
    }

    public String getPreference() {
        return preference;
    }

    public String getSurveyId() {
        return surveyId;
    }
}
