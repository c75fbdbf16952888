/*
 * Carries the outcome of a finished challenge (its score, whether lives or the timer ran out, and
 * the module, challenge, level and user it belongs to) and hands it to ChallengeWinLoseActivity.
 * The constructor only stores the values; startChallengeWinLoseActivity packs them into an Intent
 * and starts it from the stored context.
 */
package telvelor.mastero.helpers;

import android.content.Context;
import android.content.Intent;

import telvelor.mastero.challenges.ChallengeWinLoseActivity;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

public class ChallengeHelper {

    private Context mContext;
    private String moduleId;
    private String levelId;
    private boolean lifeExhaust;
    private boolean timerExhaust;
    private Challenge challenge;
    private Module module;
    private int score;
    private String userEmail;

    public ChallengeHelper(Context context, String userEmail, Challenge challenge, Module module,
                           String levelId, String moduleId, boolean timerExhaust, boolean lifeExhaust, int score) {

        mContext = context;
        this.challenge = challenge;
        this.module = module;
        this.levelId = levelId;
        this.moduleId = moduleId;
        this.timerExhaust = timerExhaust;
        this.lifeExhaust = lifeExhaust;
        this.score = score;
        this.userEmail = userEmail;
    }

    /**
     * Extras go under fixed string keys such as "challengeScore" and "user_email"; these strings
     * are the contract with the code that reads the Intent, so renaming one here needs the same
     * change there.
     */
    public void startChallengeWinLoseActivity() {
        Intent challengeWinLoseIntent = new Intent(mContext, ChallengeWinLoseActivity.class);
        challengeWinLoseIntent.putExtra("lifeExhaust", true);
        challengeWinLoseIntent.putExtra("timerExhaust", false);
        challengeWinLoseIntent.putExtra("module", module);
        challengeWinLoseIntent.putExtra("challenge", challenge);
        challengeWinLoseIntent.putExtra("module_id", moduleId);
        challengeWinLoseIntent.putExtra("level_id", levelId);
        challengeWinLoseIntent.putExtra("timerExhaust", timerExhaust);
        challengeWinLoseIntent.putExtra("lifeExhaust", lifeExhaust);
        challengeWinLoseIntent.putExtra("challengeScore", score);
        challengeWinLoseIntent.putExtra("user_email", userEmail);
        mContext.startActivity(challengeWinLoseIntent);
    }
}
