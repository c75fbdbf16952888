/*
 * Holds one question record read by Gson, like Mcq but with its choices as ScQoption entries under
 * "scQoptions" and with no image path. Absent keys leave fields null.
 */
package telvelor.mastero.models.challengedata.multiplechoicequestion.scq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Scq implements Serializable {
    @SerializedName("answers")
    @Expose
    private String answers;
    /**
     * A missing id key leaves this boxed Integer null, and unboxing it to int would throw.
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
     * Gson compares keys case-sensitively, so "scQoptions" must match the JSON exactly or the list
     * stays null.
     */
    @SerializedName("scQoptions")
    @Expose
    private List<ScQoption> scQoptions = null;

    public List<ScQoption> getScQoptions() {
        return scQoptions;
    }

    public void setScQoptions(List<ScQoption> scQoptions) {
        this.scQoptions = scQoptions;
    }

    public Integer getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(Integer challengeId) {
        this.challengeId = challengeId;
    }

    public Integer getStatementId() {
        return statementId;
    }

    public void setStatementId(Integer statementId) {
        this.statementId = statementId;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }


}
