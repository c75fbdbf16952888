package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a QuestiondetailLA.
 */
public class OptiondetailLA {

    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("option")
    @Expose
    private String option;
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

    public void setOption(String option) {
        this.option = option;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }
}
