/*
 * Gson model whose three strings can all be replaced through setters, while the option list has
 * only a getter.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One question in a context entry, with its options and the answer id (as in QuestiondetailLA).
 */
public class Questiondetail {

    @SerializedName("question")
    @Expose
    private String question;
    /**
     * JSON keys are case-sensitive: "questionID" here differs from "questionid" in Optiondetail.
     */
    @SerializedName("questionID")
    @Expose
    private String questionID;
    @SerializedName("answerID")
    @Expose
    private String answerID;
    /**
     * Stays null when the payload has no "optiondetail" key, so callers must check it before
     * iterating.
     */
    @SerializedName("optiondetail")
    @Expose
    private List<Optiondetail> optiondetail = null;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public List<Optiondetail> getOptiondetail() {
        return optiondetail;
    }
}
