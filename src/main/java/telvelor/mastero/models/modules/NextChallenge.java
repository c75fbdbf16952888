/*
 * Holds a JSON record of eight strings naming a module, level and challenge by id, the challenge
 * and design types, an unlocked-challenge value, a score difference and a result. It is
 * Serializable, so it can be passed whole through Java serialization.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NextChallenge implements Serializable {

    /**
     * Ids are strings here, unlike the Integer ids in Module and Challenge, so matching them needs
     * Integer.parseInt or String.valueOf on one side.
     */
    @SerializedName("moduleid")
    @Expose
    private String moduleid;
    @SerializedName("levelid")
    @Expose
    private String levelid;
    /**
     * The JSON key is "challengid", and the accessors getChallengid and setChallengid follow the
     * same spelling.
     */
    @SerializedName("challengid")
    @Expose
    private String challengid;
    @SerializedName("challenge_Type")
    @Expose
    private String challengeType;
    @SerializedName("design_Type")
    @Expose
    private String designType;
    @SerializedName("unlockedchallenge")
    @Expose
    private String unlockedchallenge;
    /**
     * An unparsed string; parse it before arithmetic and expect NumberFormatException on blank or
     * non-numeric text.
     */
    @SerializedName("scorediff")
    @Expose
    private String scorediff;
    @SerializedName("result")
    @Expose
    private String result;

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public String getDesignType() {
        return designType;
    }

    public void setDesignType(String designType) {
        this.designType = designType;
    }

    public String getChallengid() {
        return challengid;
    }

    public void setChallengid(String challengid) {
        this.challengid = challengid;
    }

    public String getLevelid() {
        return levelid;
    }

    public void setLevelid(String levelid) {
        this.levelid = levelid;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getScorediff() {
        return scorediff;
    }

    public void setScorediff(String scorediff) {
        this.scorediff = scorediff;
    }

    public String getUnlockedchallenge() {
        return unlockedchallenge;
    }

    public void setUnlockedchallenge(String unlockedchallenge) {
        this.unlockedchallenge = unlockedchallenge;
    }


}
