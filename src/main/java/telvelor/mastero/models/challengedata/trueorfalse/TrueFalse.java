/*
 * Holds one statement record that Gson reads from the "tfDetail" array in TrueFalses, with answer,
 * context, statement and two Integer ids, each null when its key is absent.
 */
package telvelor.mastero.models.challengedata.trueorfalse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrueFalse implements Serializable {
    /**
     * The field is named answer but the JSON key is "answers". Gson reads the key from this
     * annotation, so the field can be renamed, but the annotation string must stay "answers".
     */
    @SerializedName("answers")
    @Expose
    private String answer;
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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answerss) {
        this.answer = answerss;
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
