/*
 * Holds one statement entry inside an MtrrV2 group as Gson reads it. The answers, statement and
 * two Integer id fields map to same-named JSON keys and stay null when a key is absent.
 */
package telvelor.mastero.models.challengedata.matchrightresponsev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MtrrOptionsV2 implements Serializable {
    @SerializedName("answers")
    @Expose
    private String answers;
    @SerializedName("challengeId")
    @Expose
    private Integer challengeId;
    /**
     * Because context is typed Object, Gson fills it with whatever JSON shape arrives: a string
     * stays a String, a number becomes a Double, an object becomes a map and an array becomes a
     * list. Callers must check the type before casting.
     */
    @SerializedName("context")
    @Expose
    private Object context;
    @SerializedName("statement")
    @Expose
    private String statement;
    @SerializedName("statementId")
    @Expose
    private Integer statementId;

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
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
