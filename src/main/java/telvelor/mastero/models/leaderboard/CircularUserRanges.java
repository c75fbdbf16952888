/*
 * Wraps one element of the leaderboard array: the list under "usersscorerange", the user's own
 * "selfscore", and two int bounds without @SerializedName that start at 0.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircularUserRanges {

    @SerializedName("usersscorerange")
    @Expose
    private List<CircularUserRange> circularUserRanges = null;
    /**
     * Boxed Integer, so a missing or null "selfscore" leaves null here, and unboxing it into an
     * int then throws NullPointerException.
     */
    @SerializedName("selfscore")
    @Expose
    private Integer selfscore;
    private int minscore = 0;
    private int highscore = 0;

    public int getMinscore() {
        return minscore;
    }

    public void setMinscore(int minscore) {
        this.minscore = minscore;
    }

    public int getHighscore() {
        return highscore;
    }

    public void setHighscore(int highscore) {
        this.highscore = highscore;
    }

    public List<CircularUserRange> getCircularUserRanges() {
        return circularUserRanges;
    }

    public void setCircularUserRanges(List<CircularUserRange> circularUserRanges) {
        this.circularUserRanges = circularUserRanges;
    }

    public Integer getSelfscore() {
        return selfscore;
    }

    public void setSelfscore(Integer selfscore) {
        this.selfscore = selfscore;
    }

}
