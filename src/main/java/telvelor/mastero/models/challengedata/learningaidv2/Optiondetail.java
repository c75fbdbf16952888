/*
 * Gson model of one option. answer is the only field with a setter, while option and questionid
 * stay as parsed.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a Questiondetail.
 */
public class Optiondetail {

    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("option")
    @Expose
    private String option;
    /**
     * Held as a String, the same type as Questiondetail's questionID.
     */
    @SerializedName("questionid")
    @Expose
    private String questionid;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getOption() {
        return option;
    }

    public String getQuestionid() {
        return questionid;
    }
}
