/*
 * Process-wide, lazily created holder for the most recently set circular leaderboard and user
 * scores, so all code in the process reads the same two objects.
 */
package telvelor.mastero.helpers;

import telvelor.mastero.models.leaderboard.CircularLeaderboard;
import telvelor.mastero.models.leaderboard.LeaderboardUserScores;

public class LeaderboardHelper {

    private static LeaderboardHelper instance;
    private CircularLeaderboard circularLeaderboard;
    private LeaderboardUserScores leaderboardUserScores;
    private String yourUserName;

    public static LeaderboardHelper getInstance() {
        if (instance != null) return instance;

        instance = new LeaderboardHelper();
        return instance;
    }

    /**
     * Returns null until the matching setter has been called; nothing here loads data itself.
     */
    public CircularLeaderboard getCircularLeaderboard() {
        return circularLeaderboard;
    }

    public LeaderboardUserScores getLeaderboardUserScores() {
        return leaderboardUserScores;
    }

    /**
     * Stores the reference as given, and a later call replaces it for every reader.
     */
    public void setCircularLeaderboard(CircularLeaderboard circularLeaderboard) {
        this.circularLeaderboard = circularLeaderboard;
    }

    public void setLeaderboardUserScores(LeaderboardUserScores leaderboardUserScores) {
        this.leaderboardUserScores = leaderboardUserScores;
    }
}
