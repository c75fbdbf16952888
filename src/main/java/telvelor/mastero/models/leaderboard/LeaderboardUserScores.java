/*
 * Holds the array under the JSON key "leaderboardscore", parsed into LeaderboardUserScore
 * elements; the field stays null, not empty, when the key is missing, so callers check for null
 * before iterating.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaderboardUserScores {

    @SerializedName("leaderboardscore")
    @Expose
    private List<LeaderboardUserScore> leaderboardUserScore = null;

    public List<LeaderboardUserScore> getLeaderboardUserScore() {
        return leaderboardUserScore;
    }

    public void setLeaderboardUserScore(List<LeaderboardUserScore> leaderboardUserScore) {
        this.leaderboardUserScore = leaderboardUserScore;
    }

}
