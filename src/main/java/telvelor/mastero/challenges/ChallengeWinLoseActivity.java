/*
 * Shows the end-of-challenge result screen, choosing a win or lose layout from the launching
 * intent's extras and theming the toolbar, status bar and background by challenge type and design.
 * A loss plays a timed game-over sequence whose button reopens the challenge's title screen. A win
 * posts the completion to the server, then fetches the module's level data to decide whether the
 * bottom button opens the next challenge or only closes the screen. Meanwhile, chained delayed
 * handlers reveal the score count-up, progress bars, star rating and mastery text. Rating
 * thresholds come from a per-type minimum passing score, which must be computed before the rating
 * range. Each pause records a journey entry with the seconds spent here.
 */
package telvelor.mastero.challenges;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.DynamicChallenge;
import telvelor.mastero.models.modules.DynamicLevel;
import telvelor.mastero.models.modules.DynamicLevels;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.NextChallenge;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity whose onCreate reads extras and computes the rating fields, after which setColors
 * themes the screen and handleLoseOrWin runs the animation timeline; network callbacks later
 * rewrite the win button.
 */
public class ChallengeWinLoseActivity extends AppCompatActivity {
	
	/**
	 * Log tag used by most of this class's debug and error lines.
	 */
	private final String TAG = "WinLose";
	
	/**
	 * Per-type answer counts that calculateMinPassingScores multiplies by the level number and a
	 * per-type factor to get the minimum passing score.
	 */
	int MIN_ANSWER_MCQ = 9;
	int MIN_ANSWER_MTRR = 11;
	int MIN_ANSWER_TF = 7;
	int MIN_ANSWER_SCQ = 7;
	/**
	 * Used only for SCQ, whose minimum is a fixed 7 × 7 = 49 regardless of level.
	 */
	int MIN_SCORE_PER_ANS_SCQ = 7;
	
	/**
	 * Stays 0 for challenge types that calculateMinPassingScores does not match, so their rating
	 * uses the raw score against the raw maximum.
	 */
	int MIN_PASSING_SCORE = 0;
	
	/**
	 * Base delay in milliseconds for the lose-screen reveals (plus 400) and the win button's
	 * bounce (plus 200).
	 */
	private final int ANIMATION_DURATION = 800;
	/**
	 * Gap in milliseconds between successive star animations in setChallengeRating.
	 */
	private final int DELAY_STARS_DURATION = 1000;
	
	private Toolbar toolbar;
	
	private RelativeLayout rootRlt;
	private LinearLayout loseScreenLlt;
	private FrameLayout starsContainerFlt;
	private ImageView emptyStarOneIv;
	private ImageView emptyStarTwoIv;
	private ImageView emptyStarThreeIv;
	private ImageView tintedIv;

	private LottieAnimationView loseLottieView;
	private LottieAnimationView winTickLottieView;
	private LottieAnimationView starOneLottieView;
	private LottieAnimationView starTwoLottieView;
	private LottieAnimationView starThreeLottieView;
	private LottieAnimationView challiceLottieView;
	
	private TextView gameOverTv;
	private TextView gameOverReasonTv;
	private TextView bottomButtonRltTv;
	
	private TextView bottomButtonWinTv;
	
	private RelativeLayout bottomButtonWinRlt;
	private RelativeLayout bottomButtonRlt;
	private LinearLayout winScreenLlt;
	private TextView challengeNameWinTv;
	private TextView masterOfTv;
	private TextView masteryRateTv;
	private TextView scoreCounterTv;
	private TextView totalScoreTv;
	private TextView challengeCompleteTv;
	
	private Animation fadeInFromBot;
	private Animation fadeInAlpha;
	private Animation bounceAnimation;
	
	private AnimationSet animationSet;
	
	private Typeface motionCtrlB;
	
	/**
	 * Screen width in pixels, read once in onCreate and used to make the tick animation view as
	 * tall as the screen is wide.
	 */
	private int width;

	private ProgressBar progressBarOne;
	private ProgressBar progressBarTwo;
	
	/**
	 * True only when neither exhaust flag is set and the score is non-zero; it picks the layout,
	 * backgrounds, journey event and whether completion is posted.
	 */
	private boolean winStatus;
	private boolean timerExhaust;
	private boolean lifeExhaust;
	
	private String challengeType;
	private String designType;
	
	private Challenge challenge;
	private Module module;
	
	private String moduleId;
	private String levelId;
	private String userEmail;
	
	/**
	 * Points between the minimum passing score and the maximum score; the divisor for the
	 * progress-bar percentage.
	 */
	private int ratingRange;
	/**
	 * Points earned above the minimum passing score; negative when the score is below it.
	 */
	private int ratingScore;
	
	private int maxForProgressBarOne;
	private int maxForProgressBarTwo;
	
	/**
	 * Multiples of 100 that animateProgress drives each bar to; progressBarSetter fills them in
	 * before the animations start.
	 */
	private int progressOneCount;
	private int progressTwoCount;
	
	private int maxScore;
	
	/**
	 * Set at the start of onCreate so that onPause can report whole seconds spent on this screen.
	 */
	private long startTime;
	
	/**
	 * Final challenge score passed in the "challengeScore" extra, defaulting to 0 when the extra
	 * is absent, which then counts as a loss.
	 */
	private int score = 0;
	
	private boolean finalChallenge = false;
	/**
	 * Company id read from preferences in the completion response, before getDynamicData is
	 * started, so that its response can choose the button text from it.
	 */
	String userCompany;
	/**
	 * Id of the first "Unlocked" challenge in level 1, as found by getDynamicData; it is passed to
	 * the next-challenge launcher.
	 */
	private String nextChallengeId;
	private String nextLevelId;
	/**
	 * Label currently shown on the win button, replaced once the dynamic level data arrives.
	 */
	private String buttonString = "CHALLENGE LIST";
	
	/**
	 * Binds views, loads the font and animations, and reads the extras. It then computes the
	 * passing and rating values, decides win or loss, applies colours and starts the result
	 * animations. Rating values depend on MIN_PASSING_SCORE, so calculateMinPassingScores must run
	 * before ratingRange and ratingScore are derived.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_challenge_win_lose);

		// Replaces the default window transition with a fast fade-in for this screen and a
		// fade-out for the one it covers.
		overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

		width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		// Starting point for the time-on-screen value that onPause logs.
		startTime = System.currentTimeMillis();

		rootRlt = (RelativeLayout) findViewById(R.id.root_rlt);
		toolbar = (Toolbar) findViewById(R.id.toolbar_wrapper);

		loseLottieView = (LottieAnimationView) findViewById(R.id.lottie_anim_view);

		gameOverTv = (TextView) findViewById(R.id.game_over_tv);
		gameOverReasonTv = (TextView) findViewById(R.id.game_over_reason_tv);
		bottomButtonRlt = (RelativeLayout) findViewById(R.id.bottom_result_button);
		bottomButtonRltTv = (TextView) findViewById(R.id.result_text);
		loseScreenLlt = (LinearLayout) findViewById(R.id.lose_screen_llt);

		// Bold display font applied to the game-over, result and score texts in this method and in
		// handleLoseOrWin.
		motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
		fadeInFromBot = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		fadeInAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
		bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_anim);
		// Both animations are forced to one second so that the set built below runs for one
		// second.
		fadeInFromBot.setDuration(1000);
		fadeInAlpha.setDuration(1000);

		// One shared set combining slide-up and fade, started on several views as they are
		// revealed; true makes its children share the set's interpolator.
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(fadeInFromBot);
		animationSet.addAnimation(fadeInAlpha);

		winScreenLlt = (LinearLayout) findViewById(R.id.win_screen_llt);
		bottomButtonWinRlt = (RelativeLayout) findViewById(R.id.bottom_result_button_win);
		bottomButtonWinTv = (TextView) findViewById(R.id.result_text_win);
		challengeNameWinTv = (TextView) findViewById(R.id.challenge_name_master_text);
		masterOfTv = (TextView) findViewById(R.id.youre_the_master_text);
		masteryRateTv = (TextView) findViewById(R.id.mastery_rate_text);
		scoreCounterTv = (TextView) findViewById(R.id.score_counter_text);
		totalScoreTv = (TextView) findViewById(R.id.total_score_text);
		challengeCompleteTv = (TextView) findViewById(R.id.challenge_complete_text);
		winTickLottieView = (LottieAnimationView) findViewById(R.id.win_tick_lottie_view);
		starOneLottieView = (LottieAnimationView) findViewById(R.id.star_1_lottie_view);
		starTwoLottieView = (LottieAnimationView) findViewById(R.id.star_2_lottie_view);
		starThreeLottieView = (LottieAnimationView) findViewById(R.id.star_3_lottie_view);
		challiceLottieView = (LottieAnimationView) findViewById(R.id.challice_lottie_view);

		progressBarOne = (ProgressBar) findViewById(R.id.progress_bar_1);
		progressBarTwo = (ProgressBar) findViewById(R.id.progress_bar_2);
		
		emptyStarOneIv = (ImageView) findViewById(R.id.star_1_empty_view);
		emptyStarTwoIv = (ImageView) findViewById(R.id.star_2_empty_view);
		emptyStarThreeIv = (ImageView) findViewById(R.id.star_3_empty_view);
		
		starsContainerFlt = (FrameLayout) findViewById(R.id.stars_container_flt);
		tintedIv = (ImageView) findViewById(R.id.scq_image_tint_iv);
		// Hidden by default; only some design branches in setColors show it with an overlay image.
		tintedIv.setVisibility(View.INVISIBLE);
		
		gameOverTv.setTypeface(motionCtrlB);
		bottomButtonRltTv.setTypeface(motionCtrlB);
		// Makes the tick animation square to the screen width, since only the height is overridden
		// here.
		winTickLottieView.getLayoutParams().height = width;

		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(gameOverTv, 1, 80, 1, 1);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bottomButtonRltTv, 1, 60, 1, 1);
		
		// Reads the serialized module and challenge, the score, the ids and the loss reason from
		// the launching intent; moduleId and levelId arrive as strings and are parsed to ints
		// later.
		module = (Module) getIntent().getSerializableExtra("module");
		challenge = (Challenge) getIntent().getSerializableExtra("challenge");
		score = getIntent().getIntExtra("challengeScore", 0);
		moduleId = getIntent().getStringExtra("module_id");
		levelId = getIntent().getStringExtra("level_id");

		timerExhaust = getIntent().getBooleanExtra("timerExhaust", false);
		lifeExhaust = getIntent().getBooleanExtra("lifeExhaust", false);
		
		userEmail = getIntent().getStringExtra("user_email");

		// When any of these is missing, challengeType and designType stay null and maxScore stays
		// 0, so setColors changes only the root background and no type-specific passing score
		// applies.
		if (module != null && challenge != null && challenge.getChallengeType() != null 
				&& challenge.getDesigntype() != null && challenge.getMaxscore() != null) {

			Log.d(TAG, " module " + module.getModuleName());
			Log.d(TAG, " challenge " + challenge.getName());
			Log.d(TAG, " module id " + moduleId);
			Log.d(TAG, " level id " + levelId);
			Log.d(TAG, " timer exhaust " + timerExhaust);
			Log.d(TAG, " life exhaust " + lifeExhaust);
			Log.d(TAG, " score " + score);

			Log.d("WEIRDSITUATION", "score in challenge is " + score);

			challengeType = challenge.getChallengeType();
			designType = challenge.getDesigntype();
			
			// The server sends the maximum score as a string; a non-numeric value throws
			// NumberFormatException here.
			maxScore = Integer.parseInt(challenge.getMaxscore());
		}
		
		// Must precede the two subtractions below, which use the minimum it sets.
		calculateMinPassingScores();
		
		// Example: MCQ at level 1 gives a minimum of 90; with maxScore 200 and score 150,
		// ratingRange is 110 and ratingScore is 60.
		ratingRange = maxScore - MIN_PASSING_SCORE;
		ratingScore = score - MIN_PASSING_SCORE;
		
		maxForProgressBarOne = (ratingRange * 75) / 100;
		maxForProgressBarTwo = (ratingRange * 30) / 100;
		
		Log.d(TAG, "MAX PROGRESS FOR BAR 1 " + maxForProgressBarOne);
		Log.d(TAG, "MAX PROGRESS FOR BAR 2 " + maxForProgressBarTwo);
		
		// Any non-zero score without an exhaust flag is a win, even one below the minimum passing
		// score.
		if (timerExhaust == true || lifeExhaust == true || score == 0) {
			winStatus = false;
			winScreenLlt.setVisibility(View.GONE);
		} else {
			winStatus = true;
			loseScreenLlt.setVisibility(View.GONE);
			// Placeholder shown until getDynamicData's response sets the real label and click
			// handler.
			bottomButtonWinTv.setText("Loading..");

			// Posting happens only on a win, which starts the chain that also fetches the
			// next-challenge data.
			saveLevelChallengeCompletion(userEmail, moduleId, levelId, String.valueOf(challenge.getId()));
		}

		// Runs after winStatus is known because the backgrounds differ between win and loss.
		setColors(challengeType, designType, winStatus);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the base back handling directly rather than this class's override.
				ChallengeWinLoseActivity.super.onBackPressed();
			}
		});

		if (challenge.getName() != null) {
			((TextView) findViewById(R.id.title)).setText(challenge.getName());
		}

		// Runs last, after every view has been bound and the state fields are filled in.
		handleLoseOrWin();
	}
	
	/**
	 * Themes the screen for one challenge type and design. A generic win or lose background is set
	 * first, so any type or design not matched below keeps it. Matched branches recolour the
	 * toolbar, set the status bar colour on Lollipop and later, and may swap the background or
	 * show the overlay image. designType is non-null whenever challengeType is, because onCreate
	 * assigns both together.
	 */
	private void setColors(String challengeType, String designType, boolean winStatus) {

		if (winStatus == true) {
			rootRlt.setBackgroundResource(R.drawable.mcq_asteroid_bgstate_win_drawable);
		} else {
			rootRlt.setBackgroundResource(R.drawable.mcq_asteroid_gameover_bg_drawable);			
		}
		
		if (challengeType != null) {
			// The switch is case-sensitive after trimming, whereas calculateMinPassingScores
			// compares case-insensitively without trimming.
			switch (challengeType.trim()) {

				case "MCQ":
					if (designType.equalsIgnoreCase("0")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.asteroid_status_bar)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.mcq_asteroid_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.mcq_asteroid_gameover_bg_drawable);			
						}

						// Drawing the system bar background and clearing translucency are both
						// needed for setStatusBarColor to take effect; older versions skip the
						// status bar colour.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.asteroid_status_bar));
						}
					} else if(designType.equalsIgnoreCase("1")){
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.balloon_challenge_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.mcq_balloon_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.mcq_balloon_gameover_bg_drawable);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.balloon_challenge_main));
						}
					} else if (designType.equalsIgnoreCase("2")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.reveal_the_pictures_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.mcmq_reveal_the_pictures_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.mcmq_reveal_the_picture_wrong_drawable);
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.reveal_the_pictures_main));
						}
					}
					break;

				case "MRR":
					if (designType.equalsIgnoreCase("0")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.popcorn_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.mtrr_popcorn_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.mtrr_popcorn_gameover_bg_drawable);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.popcorn_main));
						}
					} else if (designType.equalsIgnoreCase("1")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.trash_trivia_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.mtrr_wastebin_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.mtrr_wastebin_gameover_bg_drawable);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.trash_trivia_main));
						}
					}
					break;

				case "TF":
					if (designType.equalsIgnoreCase("0")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.spacestation_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate_gameover_drawable);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.spacestation_main));
						}
					} else if (designType.equalsIgnoreCase("1")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.car_challenge_main)));

						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate_win_drawable);
						} else {
							rootRlt.setBackgroundResource(R.drawable.tf_blocks_bgstate_wrong_drawable);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.car_challenge_main));
						}
					}else if(designType.equalsIgnoreCase("2")){
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.tasty_truth_main)));
						// This design and the MTRRV2 and SCQ branches make the overlay visible;
						// elsewhere it stays hidden from onCreate.
						tintedIv.setVisibility(View.VISIBLE);
						tintedIv.setImageResource(R.drawable.challenge_title_tasty_truth_overlay);
						if (winStatus == true) {
							rootRlt.setBackgroundResource(R.drawable.tasty_truth_background_win);
						} else {
							rootRlt.setBackgroundResource(R.drawable.tasty_truth_background_wrong);			
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.tasty_truth_main));
						}

					}
					break;
				// MTRRV2 ignores designType and always uses the same colours, choosing only the
				// background by outcome.
				case "MTRRV2":
					toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.learno_casino_main)));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Window window = getWindow();
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.setStatusBarColor(getResources().getColor(R.color.learno_casino_main));
					}
					tintedIv.setImageResource(R.drawable.learno_casino_roulette_table_fabric_texture);
					tintedIv.setVisibility(View.VISIBLE);
					if (winStatus == true) {
						rootRlt.setBackground(getResources().getDrawable(R.drawable.bg_challenge_win_learno_drawable));
					} else {
						rootRlt.setBackground(getResources().getDrawable(R.drawable.bg_challenge_lose_learno_drawable));
					}
					break;

				case "SCQ":
					// SCQ design 0 keeps one forest background for both outcomes and signals the
					// result only through the tinted overlay.
					if (challenge.getDesigntype().equalsIgnoreCase("0")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.tiki_monkeys_main)));

						rootRlt.setBackground(ContextCompat.getDrawable(ChallengeWinLoseActivity.this,R.drawable.tiki_monkeys_forest_1));

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.tiki_monkeys_main));
						}
						if (winStatus == true) {
							tintedIv.setVisibility(View.VISIBLE);
							tintedIv.setImageResource(R.drawable.tiki_monkeys_correct_tint);
						} else {
							tintedIv.setVisibility(View.VISIBLE);
							tintedIv.setImageResource(R.drawable.tiki_monkeys_wrong_tint);
						}
					}
					else if (challenge.getDesigntype().equalsIgnoreCase("1")) {
						toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.star_arcadia_main)));
						// The lose background is set unconditionally and then replaced below when
						// the challenge was won.
						rootRlt.setBackground(ContextCompat.getDrawable(ChallengeWinLoseActivity.this, R.drawable.star_arcadia_lose_screen_bg));
						tintedIv.setVisibility(View.VISIBLE);
						tintedIv.setImageResource(R.drawable.star_arcadia_bg_stars);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setStatusBarColor(getResources().getColor(R.color.star_arcadia_main));
						}
						if (winStatus == true)
							rootRlt.setBackground(ContextCompat.getDrawable(ChallengeWinLoseActivity.this,R.drawable.star_arcadia_win_screen_bg));

					}

				  break;
			}
		}	
	}
	
	/**
	 * Runs the timed reveal for whichever screen onCreate left visible and wires the lose button.
	 * On a loss the chain takes 1200 ms to the reason text and another 1200 ms to the button. On a
	 * win, nested handlers run from the moment of the call: at 1 s the headings and stars
	 * container appear; at 2 s the counter and bars start; at 3 s the stars begin; at 6 s the
	 * mastery text appears; at 7 s the button bounces in.
	 */
	private void handleLoseOrWin() {
		
		// A zero score without either flag skips this block, so the lose screen keeps its layout
		// defaults with no animation or reason text.
		if (lifeExhaust == true || timerExhaust == true) {
			
			winScreenLlt.setVisibility(View.GONE);
			
			if (timerExhaust == true) {
				gameOverReasonTv.setText(getResources().getString(R.string.times_up));
				loseLottieView.setAnimation("timeout_game_over.json");
				gameOverTv.setText("TIME'S UP!");
			}
			
			// Checked after the timer case, so when both flags are set the life-exhaust reason and
			// animation replace the timer ones, while the heading keeps "TIME'S UP!".
			if (lifeExhaust == true) {
				gameOverReasonTv.setText(getResources().getString(R.string.out_of_lives));
				loseLottieView.setAnimation("life_exhaust_game_over.json");
			}
			
			loseLottieView.playAnimation();
			
			// The heading animates immediately; the reason and button are hidden first so they can
			// be revealed later in sequence.
			gameOverTv.startAnimation(animationSet);
			
			gameOverReasonTv.setVisibility(View.INVISIBLE);
			bottomButtonRlt.setVisibility(View.INVISIBLE);
			
			// The reason appears at 1200 ms and the button at 2400 ms, each nested delay counting
			// from its parent's run.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					gameOverReasonTv.setVisibility(View.VISIBLE);
					gameOverReasonTv.startAnimation(animationSet);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomButtonRlt.setVisibility(View.VISIBLE);
							bottomButtonRlt.startAnimation(bounceAnimation);
						}
					}, ANIMATION_DURATION + 400);
				}
			}, ANIMATION_DURATION + 400);
		}

		// Set for both outcomes but reachable only on the lose layout; it parses levelId as an int
		// and closes this screen after opening the title screen.
		bottomButtonRlt.setOnClickListener(v -> {
				Commons.initializeTitleScreen(this, module,Integer.parseInt(levelId),challenge);
			finish();
		});

		if (winStatus == true) {
			
			// Loads every win animation up front so that the later delayed steps only need to call
			// playAnimation.
			winTickLottieView.setAnimation("challenge_complete_tick.json");
			
			starOneLottieView.setAnimation("star.json");
			starTwoLottieView.setAnimation("star.json");
			starThreeLottieView.setAnimation("star.json");
			
			challiceLottieView.setAnimation("win_chalice_mastery.json");
			
			scoreCounterTv.setText(String.valueOf(score));
			
			if (challenge.getName() != null) {
				challengeNameWinTv.setText(challenge.getName());
			}
			
			challengeCompleteTv.setTypeface(motionCtrlB);
			totalScoreTv.setTypeface(motionCtrlB);
			masteryRateTv.setTypeface(motionCtrlB);
			scoreCounterTv.setTypeface(motionCtrlB);
			bottomButtonWinTv.setTypeface(motionCtrlB);
			
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(challengeCompleteTv, 10, 35, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(totalScoreTv, 10, 50, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(scoreCounterTv, 10, 200, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(masteryRateTv, 10, 150, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(masterOfTv, 10, 20, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(challengeNameWinTv, 10, 30, 1, 1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bottomButtonWinTv, 10, 30, 1, 1);
			
			// A perfect score, where score equals the maximum, swaps in the mastery wording and
			// resizes the two texts; any other win gets the generic completion text.
			if (challenge.getMaxscore() != null && score == Integer.parseInt(challenge.getMaxscore())) {
				
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(masterOfTv, 10, 30, 1, 1);
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(challengeNameWinTv, 10, 20, 1, 1);
				masterOfTv.setText("CONGRATULATIONS!");
				masterOfTv.setTypeface(null, Typeface.BOLD);
				
				challengeNameWinTv.setText("You're now a Master-Of this challenge!");
				challengeNameWinTv.setMaxLines(1);
				challengeNameWinTv.setTypeface(null, Typeface.NORMAL);
				
			} else {
				masterOfTv.setText("CHALLENGE COMPLETE!");
				challengeNameWinTv.setText("NICE WORK!");
			}
			
			// The tick plays at once while every other win element is hidden, to be revealed by
			// the delayed chain below.
			winTickLottieView.playAnimation();
			
			masteryRateTv.setVisibility(View.INVISIBLE);
			
			progressBarOne.setVisibility(View.INVISIBLE);
			progressBarTwo.setVisibility(View.INVISIBLE);
			
			masterOfTv.setVisibility(View.INVISIBLE);
			challengeNameWinTv.setVisibility(View.INVISIBLE);
			bottomButtonWinRlt.setVisibility(View.INVISIBLE);
			
			challengeCompleteTv.setVisibility(View.INVISIBLE);
			scoreCounterTv.setVisibility(View.INVISIBLE);
			totalScoreTv.setVisibility(View.INVISIBLE);
			starsContainerFlt.setVisibility(View.INVISIBLE);
			
			// First step at 1 s: the headings and the empty-star container fade in together using
			// the shared animation set.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					challengeCompleteTv.setVisibility(View.VISIBLE);
					totalScoreTv.setVisibility(View.VISIBLE);
					starsContainerFlt.setVisibility(View.VISIBLE);
					
					challengeCompleteTv.startAnimation(animationSet);
					totalScoreTv.startAnimation(animationSet);
					starsContainerFlt.startAnimation(animationSet);
					
					// Second step at 2 s: the counter and bars become visible and start counting.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							scoreCounterTv.setVisibility(View.VISIBLE);
							masteryRateTv.setVisibility(View.VISIBLE);
							progressBarOne.setVisibility(View.VISIBLE);
							progressBarTwo.setVisibility(View.VISIBLE);
							
							// The count-up and the first bar both run for 4 s, so they finish
							// together at about 6 s.
							startCountAnimation(score);
							performProgressBarAnimations();
							
							// The chalice plays only for a perfect score, 4 s after the counter
							// starts, which is when the count-up ends.
							if (challenge.getMaxscore() != null && score == Integer.parseInt(challenge.getMaxscore())) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										challiceLottieView.playAnimation();
									}
								}, 4000);
							}
							
							// The stars start 1 s after the counter, at 3 s, and may take up to 2
							// s more for the third star.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setChallengeRating(challenge);
									// Mastery text at 6 s, then the button after a further 1000
									// ms, when the bar animations have also finished.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											
											masterOfTv.setVisibility(View.VISIBLE);
											challengeNameWinTv.setVisibility(View.VISIBLE);
											
											masterOfTv.startAnimation(animationSet);
											challengeNameWinTv.startAnimation(animationSet);
											
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													bottomButtonWinRlt.setVisibility(View.VISIBLE);
													bottomButtonWinRlt.startAnimation(bounceAnimation);
												}
											}, (ANIMATION_DURATION + 200));
											
										}
									}, 3000);
								}
							}, 1000);
							
						}
					}, 1000);
				}
			}, 1000);
		}
		
		
		
	}
	
	/**
	 * Counts the score text from 0 up to the final score over 4 s, showing each step as
	 * "value/max", so a score of 150 out of 200 ends on "150/200". It does nothing when the
	 * challenge has no maximum score.
	 */
	private void startCountAnimation(int score) {
		
		if (challenge.getMaxscore() != null) {
			
			ValueAnimator animator = new ValueAnimator();
			animator.setObjectValues(0, score);

			animator.setDuration(4000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scoreCounterTv.setText(animation.getAnimatedValue() + "/" + challenge.getMaxscore());
				}
			});

			animator.start();
			
		}
		
	}
	
	/**
	 * Gets an authorised Retrofit client from OAuthManager and posts the completed challenge with
	 * the user, module and level ids. Any server response, whatever its HTTP status, triggers the
	 * next-challenge lookup and sets preference flags that tell the challenge list and dashboard
	 * to refresh their text. A token failure does nothing.
	 */
	private void saveLevelChallengeCompletion(String email, String moduleId, String levelId, String challengeId) {
		
		// The request runs only inside this callback, once OAuthManager has supplied a client.
		OnTokenReceivedListener listener = new OnTokenReceivedListener() {
			@Override
			public void onSuccess(Retrofit client) {
				
				Request request = client.create(Request.class);
				
				// Property names are the server's field names and are sent exactly as spelled.
				JsonObject jsonObject = new JsonObject();
				
				jsonObject.addProperty("Email", email);
				jsonObject.addProperty("module_id", moduleId);
				jsonObject.addProperty("level_id", levelId);
				jsonObject.addProperty("Chalenge_id", challengeId);
				
				Log.e("Request of SaveLevelcomplition:", " " + jsonObject.toString());

				// Enqueued asynchronously; both callbacks run on the main thread, which lets them
				// touch views and start further requests.
				request.postChallengeCompletion(jsonObject).enqueue(new Callback<NextChallenge>() {
					@Override
					public void onResponse(Call<NextChallenge> call, Response<NextChallenge> response) {
						Log.e("Response of SaveLevelcomplition:", " " + String.valueOf(response.body()));

						// userCompany has to be set before getDynamicData starts, because that
						// call's response reads it to choose the button.
						SharedPreferences prefs = getSharedPreferences("application_settings", MODE_PRIVATE);
						userCompany = prefs.getString("comp_id", null);
						// The lookup is asynchronous; it stores the next-challenge ids itself once
						// its response arrives.
						getDynamicData();
						// commit writes synchronously, so the flags are on disk before this
						// callback returns.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("last_challenge_status", "complete");
						editor.putString("refresh_challenge_list_dynamic_text", "YES");
						editor.putString("refresh_dashboard_dynamic_text", "YES");
						editor.putString("next_challenge_entity_module_id", moduleId);
						editor.commit();

					}
					// Network or conversion failures only show a toast; the win button then keeps
					// its "Loading.." label.
					@Override
					public void onFailure(Call<NextChallenge> call, Throwable t) {
						try {
							Toast.makeText(ChallengeWinLoseActivity.this, "Something went wrong while connecting to the server", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onFailure() {
				
			}
		};
		
		// Starts the token step; everything above runs later in the listener.
		new OAuthManager(this, listener).makeSecureRequest();
		
	}
	
	/**
	 * Plays one, two or three star animations depending on where the score falls between the
	 * minimum passing score and the maximum. Later stars start DELAY_STARS_DURATION apart and hide
	 * their empty-star placeholders. Example: score 150, maximum 200 and minimum 90 give 60 × 100
	 * / 110 = 54, which means two stars, the second after 1000 ms.
	 */
	private void setChallengeRating(Challenge challenge) {
		
		// The local maxScore shadows the field and is recomputed from the challenge here.
		int currentScore = score;
		int maxScore = 0;
		
		if (challenge.getMaxscore() != null) {
			maxScore = Integer.parseInt(challenge.getMaxscore());
		}
		
		Log.e(TAG, "current score : " + currentScore);
		Log.e(TAG, "max score : " + maxScore);
		
		// Shifts both values so that the minimum passing score counts as 0 %.
		currentScore = currentScore - MIN_PASSING_SCORE;
		maxScore = maxScore - MIN_PASSING_SCORE;
		
		Log.e(TAG, "min passing score : " + MIN_PASSING_SCORE);
		
		Log.e(TAG, "Rating score: " + currentScore + " & Rating Max Score: " + maxScore);
		
		// The division is done in integers before widening to float, so 54.5 becomes 54.
		float currentPercentage = (currentScore * 100) / maxScore;
		
		// For "LA" the raw score over the raw maximum is used; calculateMinPassingScores leaves
		// the minimum at 0 for that type, so the result matches the shifted one.
		if (challenge.getChallengeType() != null && challenge.getChallengeType().equalsIgnoreCase("LA")) {
			currentPercentage = (score * 100) / Integer.parseInt(challenge.getMaxscore());
		}

		Log.e(TAG, "completion percentage : " + currentPercentage);
		
		// A score below the minimum gives a negative percentage and still lands here, earning one
		// star.
		if (currentPercentage <= 33) {
			starOneLottieView.playAnimation();
			emptyStarOneIv.setVisibility(View.INVISIBLE);
		}
		// Ranges never overlap, so exactly one branch runs for any percentage up to 100; above 100
		// none runs and no star plays.
		if (currentPercentage > 33 && currentPercentage <= 66) {
			starOneLottieView.playAnimation();
			emptyStarOneIv.setVisibility(View.INVISIBLE);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					starTwoLottieView.playAnimation();
					emptyStarTwoIv.setVisibility(View.INVISIBLE);
				}
			}, DELAY_STARS_DURATION);
		}
		// Three stars at 0, 1000 and 2000 ms, each nested delay counting from the previous star.
		if (currentPercentage > 66 && currentPercentage <= 100) {
			starOneLottieView.playAnimation();
			emptyStarOneIv.setVisibility(View.INVISIBLE);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					starTwoLottieView.playAnimation();
					emptyStarTwoIv.setVisibility(View.INVISIBLE);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							starThreeLottieView.playAnimation();
							emptyStarThreeIv.setVisibility(View.INVISIBLE);
						}
					}, DELAY_STARS_DURATION);
					
				}
			}, DELAY_STARS_DURATION);
		}
		
	}
	
	/**
	 * Sets the target counts and then fills the bars one after the other: bar one over 4 s, and
	 * bar two starting when bar one ends and running for 2 s.
	 */
	private void performProgressBarAnimations() {

		progressBarSetter();
		
		animateProgress(progressBarOne, progressOneCount, 4000);
		
		// Bar two waits the full length of bar one's animation so that the fill looks continuous.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				animateProgress(progressBarTwo, progressTwoCount, 2000);
			}
		}, 4000);
		
	}
	
	/**
	 * Maps the rating percentage onto the bars, whose maximums are set to 200 and 100. Up to 33 %
	 * fills half of bar one, above 33 % fills all of bar one, and above 66 % also fills bar two.
	 * Above 100 % no branch runs and both counts keep their earlier values, which are zero on a
	 * fresh activity.
	 */
	private void progressBarSetter(){
		
		// Example: 60 × 100 / 110 = 54, giving progressOneCount 2 and leaving progressTwoCount at
		// 0, so bar one fills completely and bar two stays empty.
		int ratingDegree = (ratingScore * 100) / ratingRange;
		
		Log.d(TAG, " rating score perc " + ratingScore + " rating range " + ratingRange);
		Log.d(TAG, " Percentile " + ratingDegree);

		// Bar one's maximum of 200 lets count values of 1 and 2 stand for a half-full and a full
		// bar.
		progressBarOne.setMax(200);
		progressBarTwo.setMax(100);
		
		if(ratingDegree<0){
			progressOneCount = 1;
		}
		
		if(ratingDegree>=0 && ratingDegree<=33){
			progressOneCount = 1;
		}
		
		if(ratingDegree>33 && ratingDegree<=66){
			progressOneCount = 2;
		}
		
		// Only this range sets progressTwoCount; the lower ranges leave it at its default of 0, so
		// bar two animates to 0.
		if(ratingDegree>66 && ratingDegree<=100){
			progressOneCount = 2;
			progressTwoCount = 1; 
		}
		
	}
	
	/**
	 * Animates the bar's "progress" property linearly from its current value to count × 100 over
	 * the given duration in milliseconds; a count of 2 on bar one reaches 200, its maximum.
	 */
	private void animateProgress(ProgressBar progressBar, int count, int duration) {
		// ObjectAnimator finds setProgress by property name through reflection, so the string must
		// stay "progress".
		ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), count * 100);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.start();
	}

	/**
	 * Closes the screen explicitly after the base back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Records a journey event for each outcome flag that is set, with the elapsed time in whole
	 * seconds; for example, 12,345 ms is logged as 12. It runs on every pause, so a screen paused
	 * twice logs twice.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// moduleId and levelId must parse as ints here, and a zero-score loss without an exhaust
		// flag matches none of the three events.
		if (challenge != null && challenge.getId() != null) {
			if (winStatus == true) {
				new UserJourneyHelper().addJourney("win_screen", Integer.parseInt(moduleId), Integer.parseInt(levelId), challenge.getId(), ((System.currentTimeMillis() - startTime) / 1000), null);
			}

			// The timer and life events are checked separately, so a loss with both flags set logs
			// two events.
			if (timerExhaust == true) {
				new UserJourneyHelper().addJourney("lose_screen_time", Integer.parseInt(moduleId), Integer.parseInt(levelId), challenge.getId(), ((System.currentTimeMillis() - startTime) / 1000), null);
			}

			if (lifeExhaust == true) {
				new UserJourneyHelper().addJourney("lose_screen_life", Integer.parseInt(moduleId), Integer.parseInt(levelId), challenge.getId(), ((System.currentTimeMillis() - startTime) / 1000), null);
			}
		}

	}
	
	/**
	 * Sets MIN_PASSING_SCORE from the challenge type, scaled by the numeric level for TF, MRR and
	 * MCQ. For example, TF at level 2 gives 2 × 7 × 12 = 168, MRR at level 1 gives 11 × 8 = 88,
	 * and MCQ at level 1 gives 9 × 10 = 90. Other types keep the field's current value, which is 0
	 * in a new activity.
	 */
	private void calculateMinPassingScores() {
		
		if (challenge != null) {
			if (challenge.getChallengeType() != null) {
				
				if (challenge.getChallengeType().equalsIgnoreCase("TF")) {
					// levelId must be a numeric string; Integer.parseInt throws on null or
					// non-digits.
					MIN_PASSING_SCORE = (Integer.parseInt(levelId) * MIN_ANSWER_TF) * 12;
				} else if (challenge.getChallengeType().equalsIgnoreCase("MRR")) {
					MIN_PASSING_SCORE = (Integer.parseInt(levelId) * MIN_ANSWER_MTRR) * 8;
				} else if (challenge.getChallengeType().equalsIgnoreCase("MCQ")) {
					MIN_PASSING_SCORE = (Integer.parseInt(levelId) * MIN_ANSWER_MCQ) * 10;
				} else if (challenge.getChallengeType().equalsIgnoreCase("SCQ")) {
					// SCQ uses a fixed minimum that does not depend on the level.
					MIN_PASSING_SCORE = MIN_ANSWER_SCQ * MIN_SCORE_PER_ANS_SCQ;
				}
				
			}
		}
		
	}

	/**
	 * Fetches the module's level and challenge statuses for the user. It stores the first unlocked
	 * level-1 challenge as the next one and configures the win button. Depending on the company id
	 * and the number of completed challenges, the button either opens that next challenge or just
	 * closes this screen. It is started from the completion response, which has already set
	 * userCompany.
	 */
	private  void getDynamicData(){
		OnTokenReceivedListener listener = new OnTokenReceivedListener() {
			@Override
			public void onSuccess(Retrofit client) {
				Request request = client.create(Request.class);

				// The token-authorised request is built only inside onSuccess, once OAuthManager
				// has supplied a client.
				Call<DynamicLevels> call = request.getDynamicChallengeData(userEmail, moduleId);
				call.enqueue(new Callback<DynamicLevels>() {
					@Override
					public void onResponse(Call<DynamicLevels> call, Response<DynamicLevels> response) {
						// Reset on every response so that a previous lookup's id is not reused.
						nextChallengeId = null;
						DynamicLevels dynamicLevels = response.body();
						// An empty body, as on an error response, stops here without touching
						// preferences or the button.
						if (dynamicLevels == null) {
							return;
						}
						List<DynamicLevel> levels = dynamicLevels.getDynamicLevels();
						int completeCount = 0;
						// Only the level whose id equals 1 is scanned; getId must return a value
						// equal to the Integer 1 for a level to match.
						for (DynamicLevel level : levels) {
							if(level.getId().equals(1)){
								for (DynamicChallenge challenge : level.getDynamicChallenges()) {
									if(challenge.getStatus()!= null){
										if(!challenge.getStatus().equalsIgnoreCase("Completed")){
											if(challenge.getStatus().equalsIgnoreCase("Unlocked")){
												Log.d("NAYACH"," next challenge is "+challenge.getId() );
												// Keeps the first "Unlocked" challenge in list
												// order; later unlocked ones are only logged.
												if(nextChallengeId == null) {
													nextChallengeId = String.valueOf(challenge.getId());
												}
											}
										}
									}
									// Counts completed challenges in level 1 separately from the
									// next-challenge search above.
									if(challenge.getStatus()!= null){
										if(challenge.getStatus().equalsIgnoreCase("Completed")){
											completeCount++;
											Log.d("NAYACH"," complete count is  "+completeCount);
										}
									}
								}
							}
						}
						// The next level is always "1", matching the only level scanned above.
						nextLevelId = "1";
						SharedPreferences.Editor appEditor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
						// If no unlocked challenge was found, the null id makes putString remove
						// the key.
						appEditor.putString("next_challenge_entity_id", nextChallengeId);
						appEditor.putString("next_challenge_entity_level", nextLevelId);
						appEditor.commit();
						Log.e("company",userCompany);
						Log.e("company check",String.valueOf(userCompany.trim().equals("142")));
						Log.e("company",userCompany.trim());
						// This company id always gets a plain "CHALLENGE LIST" button that only
						// finishes this activity, whatever the completion count.
						if ((userCompany.equals("142"))) {
							buttonString = "CHALLENGE LIST";
							bottomButtonWinTv.setText(buttonString);
							bottomButtonWinRlt.setOnClickListener(v -> finish());
							bottomButtonWinRlt.invalidate();
						} else {
							// With 0 to 3 completed challenges the button opens the next challenge
							// via Commons.initializeNextChallenge, using the id found above, and
							// then finishes this activity.
							if (completeCount < 3) {
								buttonString = "NEXT CHALLENGE";
								bottomButtonWinTv.setText(buttonString);
								bottomButtonWinRlt.setOnClickListener(v -> {
									Commons.initializeNextChallenge(ChallengeWinLoseActivity.this, userEmail, moduleId,
											nextLevelId, nextChallengeId);
									finish();
								});
								bottomButtonWinRlt.invalidate();
							}
							if (completeCount == 3) {
								buttonString = "NEXT CHALLENGE";
								bottomButtonWinTv.setText(buttonString);
								bottomButtonWinRlt.setOnClickListener(v -> {
									Commons.initializeNextChallenge(ChallengeWinLoseActivity.this, userEmail, moduleId,
											nextLevelId, nextChallengeId);
									finish();
								});
								bottomButtonWinRlt.invalidate();
							}
							// With four or more completed the button only closes this screen, and
							// the feedback prompt may be scheduled.
							if (completeCount >= 4) {
								buttonString = "CHALLENGE LIST";
								bottomButtonWinTv.setText(buttonString);
								bottomButtonWinRlt.setOnClickListener(v -> {
									finish();
								});
								bottomButtonWinRlt.invalidate();
								// Feedback flags live in their own preferences file, keyed by
								// module id.
								SharedPreferences prefs = getSharedPreferences("feedback_store", MODE_PRIVATE);
								// The per-module boolean makes the feedback screen request happen
								// once per module; a module already marked is left alone.
								if (!prefs.getBoolean(moduleId, false)) {
									SharedPreferences.Editor writer = prefs.edit();
									writer.putBoolean("show_feedback_screen", true);
									writer.putBoolean(moduleId, true);
									writer.putString("last_module_played", moduleId);
									writer.commit();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<DynamicLevels> call, Throwable t) {

					}
				});



			}

			@Override
			public void onFailure() {

			}
		};

		new OAuthManager(this, listener).makeSecureRequest();
	}


	
}
