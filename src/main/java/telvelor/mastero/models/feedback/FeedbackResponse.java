/*
 * Maps the JSON key "data" onto feedbackList. The list has no setter and is null when that key is
 * missing.
 */
package telvelor.mastero.models.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of training-feedback: the list sent under the "data" key.
 */
public class FeedbackResponse {

    @SerializedName("data")
    @Expose
    private List<Feedback> feedbackList = null;

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }
}
