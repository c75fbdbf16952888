/*
 * Holds one statement record that Gson reads from JSON, with each field filled from the key named
 * in its @SerializedName. MTRRs carries a list of these under the key "mrr". Any key absent from
 * the JSON leaves its field null.
 */
package telvelor.mastero.models.challengedata.matchrightresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MTRR implements Serializable {
    @SerializedName("answers")
    @Expose
    private String answers;
    /**
     * Both ids are boxed Integer, so a missing or JSON-null key gives null, and unboxing that to
     * int throws a NullPointerException.
     */
    @SerializedName("challengeId")
    @Expose
    private Integer challengeId;
    @SerializedName("context")
    @Expose
    private String context;
    @SerializedName("statement")
    @Expose
    private String statement;
    @SerializedName("statementId")
    @Expose
    private Integer statementId;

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

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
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
}
