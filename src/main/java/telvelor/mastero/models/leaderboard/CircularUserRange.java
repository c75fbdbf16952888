/*
 * Pairs a "scorerange" string with a "usercount" string from one JSON array element; neither is
 * parsed, so callers convert usercount to a number themselves.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CircularUserRange {

    @SerializedName("scorerange")
    @Expose
    private String scorerange;
    @SerializedName("usercount")
    @Expose
    private String usercount;

    public String getScorerange() {
        return scorerange;
    }

    public void setScorerange(String scorerange) {
        this.scorerange = scorerange;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

}
