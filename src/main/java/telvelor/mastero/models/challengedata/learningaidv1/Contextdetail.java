/*
 * Describes one context image inside a v1 card, together with its challenge type and the questions
 * attached to it. The question element type comes from the v2 package, so v1 and v2 decode
 * "questiondetail" entries the same way.
 */
package telvelor.mastero.models.challengedata.learningaidv1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import telvelor.mastero.models.challengedata.learningaidv2.Questiondetail;

/**
 * v1 context entry. It reuses the v2 Questiondetail type.
 */
public class Contextdetail {

    @SerializedName("contextimage")
    @Expose
    private String contextimage;

    @SerializedName("challengetype")
    @Expose
    private String challengetype;


    /**
     * Stays null when the reply has no "questiondetail" key, while an empty JSON array gives an
     * empty list. Callers must handle both cases.
     */
    @SerializedName("questiondetail")
    @Expose
    private List<Questiondetail> questiondetail = null;

    public List<Questiondetail> getQuestiondetail() {
        return questiondetail;
    }

    public void setQuestiondetail(List<Questiondetail> questiondetail) {
        this.questiondetail = questiondetail;
    }

    public String getContextimage() {
        return contextimage;
    }

    public void setContextimage(String contextimage) {
        this.contextimage = contextimage;
    }

    public String getChallengetype() {
        return challengetype;
    }

    public void setChallengetype(String challengetype) {
        this.challengetype = challengetype;
    }


}
