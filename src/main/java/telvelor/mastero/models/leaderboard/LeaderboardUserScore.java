/*
 * The top-level score and username use the same JSON keys as each LeaderboardUser row, and both
 * are strings with setters.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The current user's score and name, with the other users under "leaderboarduser".
 */
public class LeaderboardUserScore {

    @SerializedName("score")
    @Expose
    private String score;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Has only a getter and is null when "leaderboarduser" is absent. Sorting it by natural order
     * puts the highest score first.
     */
    @SerializedName("leaderboarduser")
    @Expose
    private List<LeaderboardUser> leaderboardUser = null;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<LeaderboardUser> getLeaderboardUser() {
        return leaderboardUser;
    }
}
