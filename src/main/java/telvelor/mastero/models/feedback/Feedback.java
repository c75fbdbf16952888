/*
 * Carries a single string that Gson reads from the JSON key "feedback_url" into feedbackUrl, left
 * null when the response lacks that key.
 */
package telvelor.mastero.models.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feedback  implements Serializable {

    @SerializedName("feedback_url")
    @Expose
    private String feedbackUrl;

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

}
