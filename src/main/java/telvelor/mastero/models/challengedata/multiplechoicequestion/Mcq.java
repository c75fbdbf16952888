/*
 * Holds one question record read by Gson: the statement, answers, two ids, a list of Option
 * entries under "options" and an image path under "imagepath". Each field is left null when its
 * key is absent.
 */
package telvelor.mastero.models.challengedata.multiplechoicequestion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Mcq implements Serializable {
    @SerializedName("answers")
    @Expose
    private String answers;
    /**
     * Ids are boxed Integer, so a missing key yields null, and auto-unboxing that into an int
     * throws a NullPointerException.
     */
    @SerializedName("challengeId")
    @Expose
    private Integer challengeId;
    @SerializedName("statement")
    @Expose
    private String statement;
    @SerializedName("statementId")
    @Expose
    private Integer statementId;
    /**
     * When the JSON has no "options" key, this list stays null rather than empty, so callers need
     * a null check before iterating it.
     */
    @SerializedName("options")
    @Expose
    private List<Option> options = null;
    @SerializedName("imagepath")
    @Expose
    private String imagepath;

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public Integer getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(Integer challengeId) {
        this.challengeId = challengeId;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public Integer getStatementId() {
        return statementId;
    }

    public void setStatementId(Integer statementId) {
        this.statementId = statementId;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

}
