/*
 * Describes one challenge: id, name, thumbnail, design type and challenge type are mapped from
 * JSON, while maxscore, status, yourScore and gameAvailable carry no annotations. Being
 * Serializable, a Challenge can be passed whole through Java serialization, which needs every
 * field to hold a serializable value, as the Strings, Integer and boolean here do.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("designtype")
    @Expose
    private String designtype;
    /**
     * These three share names and types with DynamicChallenge's annotated fields; with
     * excludeFieldsWithoutExposeAnnotation Gson leaves them null here, so they hold values only
     * after their setters run.
     */
    private String maxscore;
    private String status;
    private String yourScore;
    @SerializedName("challenge_Type")
    @Expose
    private String challengeType;

    public boolean isGameAvailable() {
        return gameAvailable;
    }

    public void setGameAvailable(boolean gaemAvailable) {
        this.gameAvailable = gaemAvailable;
    }

    private boolean gameAvailable;

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }


    public String getDesigntype() {
        return designtype;
    }

    public void setDesigntype(String designtype) {
        this.designtype = designtype;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(String maxscore) {
        this.maxscore = maxscore;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getYourScore() {
        return yourScore;
    }

    public void setYourScore(String yourScore) {
        this.yourScore = yourScore;
    }



}
