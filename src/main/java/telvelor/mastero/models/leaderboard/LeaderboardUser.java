/*
 * Gson model whose score is stored as text but parsed as an int every time two rows are compared.
 */
package telvelor.mastero.models.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard row. Sorting puts the highest score first; scores must be numeric.
 */
public class LeaderboardUser implements Comparable<LeaderboardUser> {

    @SerializedName("score")
    @Expose
    private String score;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("userimage")
    @Expose
    private String userimage;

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

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    @Override
    public int compareTo(LeaderboardUser other) {
        // The arguments are swapped so that a higher score sorts first. Scores "90" and "70" give
        // compare(70, 90) = -1, putting 90 ahead. A null or non-numeric score throws
        // NumberFormatException.
        return Integer.compare(Integer.parseInt(other.score), Integer.parseInt(score));
    }
}
