/*
 * Holds the parsed body of a JSON object whose "leaderboard" key carries an array, each element
 * read into a CircularUserRanges.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircularLeaderboard {

    /**
     * Stays null, not empty, when the "leaderboard" key is absent, so callers check for null
     * before iterating.
     */
    @SerializedName("leaderboard")
    @Expose
    private List<CircularUserRanges> circularUserRanges = null;

    public List<CircularUserRanges> getCircularUserRanges() {
        return circularUserRanges;
    }



    public void setCircularUserRanges(List<CircularUserRanges> circularUserRanges) {
        this.circularUserRanges = circularUserRanges;
    }



}
