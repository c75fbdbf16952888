/*
 * Reads four keys of a challenge record from JSON: the Integer "id" and the strings "maxscore",
 * "status" and "yourScore", kept unparsed; unlike Challenge it is not Serializable.
 */
package telvelor.mastero.models.modules;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DynamicChallenge{

    /**
     * A boxed Integer, so it is null when "id" is absent; compare ids with equals, not ==, since
     * boxed values outside the cached -128 to 127 range are distinct objects.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("maxscore")
    @Expose
    private String maxscore;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("yourScore")
    @Expose
    private String yourScore;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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
