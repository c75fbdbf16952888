/*
 * Shows a themed title screen for one challenge, fetches that challenge's question data over the
 * network, and then lets the user open either the game itself or its instructions screen. onCreate
 * reads the module, the challenge and two ids from the launching intent. initViews styles the
 * screen through setTitleScreen, then setChallengeType maps the challenge's type and design
 * strings to one of eleven game constants. setGame starts getChallengeData for that constant and
 * attaches click handlers gated by the shared dataLoaded flag. Once a response body is stored,
 * getIntentForLaunch packs it with the challenge, module and ids for the game activity, and this
 * screen finishes after starting the next one.
 */
package telvelor.mastero.challenges;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import telvelor.mastero.R;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.instructions.InstructionsBuildingBlocksActivity;
import telvelor.mastero.instructions.InstructionsCrazyCarsActivity;
import telvelor.mastero.instructions.InstructionsLearnoCasinoActivity;
import telvelor.mastero.instructions.InstructionsPopcornMatchActivity;
import telvelor.mastero.instructions.InstructionsRevealThePicturesActivity;
import telvelor.mastero.instructions.InstructionsSpaceRocksActivity;
import telvelor.mastero.instructions.InstructionsStarArcadiaActivity;
import telvelor.mastero.instructions.InstructionsTastyTruthActivity;
import telvelor.mastero.instructions.InstructionsTikiMonkeysActivity;
import telvelor.mastero.instructions.InstructionsTrashTriviaActivity;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance serves one challenge. setChallengeType runs once from initViews, so setGame and
 * getChallengeData also run once, and at most one of the five game-data fields is filled, by the
 * response of the single request issued.
 */
public class ChallengeTitleScreenActivity extends AppCompatActivity {

    private final String TAG = ChallengeTitleScreenActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * rootRlt receives the per-game background in setTitleScreen. The start button is a
     * RelativeLayout with a TextView inside it, and setGame gives each of the two its own
     * identical click handler, so a tap on either one starts the game.
     */
    private RelativeLayout rootRlt, startGameBtnRlt;
    private TextView startGameBtnTv, howToPlayBtnTv;
    /**
     * Both come from serializable intent extras in onCreate and are put back under the same keys
     * into every intent this screen starts.
     */
    private Challenge mChallenge;
    private Module mModule;
    /**
     * These five fields hold the decoded response of one request. Which field is filled depends on
     * the game family picked in getChallengeData, and the same field is sent on as the
     * challenge_data extra to both the game and the instructions screen.
     */
    private MTRRs mtrrGameData;
    private MtrrV2s mtrrV2GameData;
    private Mcqs mcqGameData;
    private Scqs scqGameData;
    private TrueFalses tfGameData;
    /**
     * Read from shared preferences in onCreate; it is the first argument of every question request
     * and appears in the Crashlytics message when a request fails.
     */
    private String userEmail;
    /**
     * One Typeface instance is shared by the how-to-play label and the start label so both render
     * in the same bundled font.
     */
    private Typeface motionCtrlB;
    private ImageView titleIv, backgroundOverlayIv;
    private LinearLayout parentLlt;
    /**
     * Loaded once in initViews and started on the title image; nothing in this class stops it.
     */
    private Animation pulseAnim;
    /**
     * Game constants that setChallengeType picks from the type and design strings. They are only
     * compared with each other in the switches of setGame, getChallengeData and
     * getIntentForLaunch, so their values matter only as distinct keys.
     */
    private final int POPCORN_MATCH = 1;
    private final int TRASH_TRIVIA = 2;
    private final int BUILDING_BLOCKS = 3;
    private final int CRAZY_CARS = 4;
    private final int TIKI_MONKEYS = 5;
    private final int STAR_ARCADIA = 6;
    private final int SPACE_ROCKS = 7;
    private final int BALLOON_POP = 8;
    private final int REVEAL_THE_PICTURES = 9;
    private final int LEARNO_CASINO = 10;
    private final int TASTY_TRUTH = 11;
    /**
     * levelId and challengeId fall back to 1 when the intent lacks their extras. challengeType
     * keeps the constant chosen in setChallengeType and stays 0 when no branch matched or when
     * either string is null.
     */
    private int levelId, challengeId, challengeType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because every findViewById call there
        // reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_title_screen);
        // Replaces the default window transition with the fast fade-in for this screen and a
        // fade-out for the screen it covers.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);

        // These extra keys must match the ones the launching screen uses; the same keys mModule,
        // challenge, levelID and challengeID are reused when this screen starts the game or its
        // instructions.
        mModule = (Module)getIntent().getSerializableExtra("mModule");
        mChallenge = (Challenge) getIntent().getSerializableExtra("challenge");
        // A missing levelID or challengeID extra quietly becomes 1, and that value is then sent to
        // the server as the string "1".
        levelId = getIntent().getIntExtra("levelID", 1);
        challengeId = getIntent().getIntExtra("challengeID", 1);
        // Mode 0 is MODE_PRIVATE. When no email is stored, the default of a single space is what
        // the requests and the Crashlytics message receive.
        userEmail = getSharedPreferences("application_settings", 0).getString("email", " ");

        // Runs last, because setChallengeType inside it reads mChallenge, and the requests it
        // starts read userEmail, levelId and challengeId set just above.
        initViews();
    }


    /**
     * Binds the views, applies fonts, the pulse animation and the toolbar, then themes the screen
     * and picks the game. The start button is left labelled Loading... until a request answers.
     */
    private void initViews() {
        rootRlt = findViewById(R.id.root_rlt);
        toolbar = findViewById(R.id.toolbar_wrapper);
        startGameBtnRlt = findViewById(R.id.start_game_btn_rlt);
        startGameBtnTv = findViewById(R.id.start_game_tv);
        parentLlt = findViewById(R.id.parent_llt);
        titleIv = findViewById(R.id.game_title_iv);
        howToPlayBtnTv = findViewById(R.id.how_to_play_tv);
        startGameBtnTv = findViewById(R.id.start_game_tv);

        // createFromAsset loads the bundled font file by its path in assets; both labels below
        // share the result.
        motionCtrlB = Typeface.createFromAsset(getAssets(), "fonts/MotionControl-Bold.otf");
        howToPlayBtnTv.setTypeface(motionCtrlB);
        startGameBtnTv.setTypeface(motionCtrlB);

        // Must be found before setTitleScreen runs, since every theme branch there sets an image
        // on this view.
        backgroundOverlayIv = findViewById(R.id.background_overlay_iv);

        // The pulse runs on the title image, whose picture setTitleScreen swaps in later; the
        // animation is attached to the view, so it keeps running after the swap.
        pulseAnim  = AnimationUtils.loadAnimation(this, R.anim.pulse);
        titleIv.startAnimation(pulseAnim);

        // The toolbar has to be installed as the support action bar first, because
        // getSupportActionBar returns it only after this call, and the next two lines use that
        // result.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow calls the superclass back handling directly, closing this screen without
        // starting a game or an instructions screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeTitleScreenActivity.super.onBackPressed();
            }
        });

        // The label stays Loading... until a response body arrives in getChallengeData, which
        // replaces it with START GAME. On a failed request the label is never changed.
        startGameBtnTv.setText("Loading...");
        // mChallenge is dereferenced here, so the challenge extra must be present in the intent. A
        // null name only leaves the title the layout already shows.
        if (mChallenge.getName() != null) {
            ((TextView) findViewById(R.id.title)).setText(mChallenge.getName());
        }
        // Theming runs before setChallengeType, so the colors and images are applied even when
        // setChallengeType then finishes the screen for an unknown type and design pair.
        setTitleScreen();
        // Clickability is cleared here, but View.setOnClickListener in setGame makes a view
        // clickable again. The dataLoaded check inside each handler is therefore what holds back
        // taps until data arrives.
        startGameBtnTv.setClickable(false);
        startGameBtnRlt.setClickable(false);
        // The last step picks the game; it may call finish, so nothing after it should assume the
        // screen stays open.
        setChallengeType();
    }

    /**
     * Maps the type and design strings to a game constant with case-insensitive but untrimmed
     * comparisons. For example "mcq" with "2" selects REVEAL_THE_PICTURES. A known pair calls
     * setGame; an unknown pair shows the game_not_available toast and finishes. If either string
     * is null nothing happens at all: no request is made, no click handler is attached, and the
     * label stays Loading....
     */
    private void setChallengeType() {
        if (mChallenge.getChallengeType() != null
                && mChallenge.getDesigntype() != null) {
            // MRR uses design 0 for POPCORN_MATCH and design 1 for TRASH_TRIVIA; both later share
            // the MRR request and the same game activity.
            if (mChallenge.getChallengeType().equalsIgnoreCase("MRR")
                    && mChallenge.getDesigntype().equalsIgnoreCase("0")) {
                challengeType = POPCORN_MATCH;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("MRR")
                    && mChallenge.getDesigntype().equalsIgnoreCase("1")) {
                challengeType = TRASH_TRIVIA;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("MCQ")
                    && mChallenge.getDesigntype().equalsIgnoreCase("0")) {
                challengeType = SPACE_ROCKS;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("MCQ")
                    && mChallenge.getDesigntype().equalsIgnoreCase("1")) {
                challengeType = BALLOON_POP;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("MCQ")
                    && mChallenge.getDesigntype().equalsIgnoreCase("2")) {
                challengeType = REVEAL_THE_PICTURES;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("TF")
                    && mChallenge.getDesigntype().equalsIgnoreCase("0")) {
                challengeType = BUILDING_BLOCKS;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("TF")
                    && mChallenge.getDesigntype().equalsIgnoreCase("1")) {
                challengeType = CRAZY_CARS;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("TF")
                    && mChallenge.getDesigntype().equalsIgnoreCase("2")) {
                challengeType = TASTY_TRUTH;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("SCQ")
                    && mChallenge.getDesigntype().equalsIgnoreCase("0")) {
                challengeType = TIKI_MONKEYS;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("SCQ")
                    && mChallenge.getDesigntype().equalsIgnoreCase("1")) {
                challengeType = STAR_ARCADIA;
                setGame(challengeType);
            } else if (mChallenge.getChallengeType().equalsIgnoreCase("MTRRV2")
                    && mChallenge.getDesigntype().equalsIgnoreCase("0")) {
                challengeType = LEARNO_CASINO;
                setGame(challengeType);
            } else {
                // Any other pair lands here, such as MRR with design 2, or a type with a leading
                // space, since nothing is trimmed in this method.
                ToastHelper.getInstance().showToast(this, getResources().getString(R.string.game_not_available),
                        true);
                // The screen closes at once, so setGame is never reached and no request is sent
                // for this pair.
                finish();
            }
        }
    }

    /**
     * Starts false and is set true in a response handler once the body is stored. Every click
     * handler in setGame checks it, and no code here sets it back to false.
     */
    private boolean dataLoaded = false;

    /**
     * For the chosen game, this starts the data request and installs three click handlers: on the
     * start layout, on its label, and on the how-to-play label. The two start handlers run the
     * same code through getIntentForLaunch. The instructions handler builds its own intent with
     * the same five extras as the game intent; only the target activity differs.
     */
    private void setGame(int challengeType) {
        switch (challengeType) {
            case POPCORN_MATCH:

                // The request is only enqueued here and answers through a later callback, so the
                // listeners below are attached before dataLoaded can become true.
                getChallengeData(POPCORN_MATCH);
                // Inside these lambdas this is the activity itself, so it is passed straight to
                // the toast helper as a context.
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        // getIntentForLaunch has a case for every game constant, so the null
                        // branch below does not fire for the constants passed from this method.
                        Intent intent = getIntentForLaunch(POPCORN_MATCH);
                        if (intent != null) {
                            startActivity(intent);
                            // Finishing right after startActivity removes the title screen, so
                            // backing out of the game does not return here.
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        // While dataLoaded is false a tap only shows this message; the handler
                        // stays installed, so a later tap after loading works.
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(POPCORN_MATCH);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                // An anonymous class is used here, where this would mean the listener, hence the
                // explicit ChallengeTitleScreenActivity.this for the context.
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsPopcornMatchActivity.class);
                            // mtrrGameData is the field the MRR request fills, so the instructions
                            // screen receives the same loaded questions as the game would.
                            intent.putExtra("challenge_data", mtrrGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            // The challengeID extra is taken from mChallenge.getId(), not from the
                            // challengeId field read out of the incoming intent.
                            intent.putExtra("challengeID", mChallenge.getId());
                            // The new-task flag is added to every intent this screen starts, for
                            // both games and instructions.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The instructions screen replaces this one, so whatever it opens next
                            // has to start the game without coming back here.
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case TRASH_TRIVIA:
                // Same flow as Popcorn Match: the MRR request, then handlers gated by dataLoaded.
                getChallengeData(TRASH_TRIVIA);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TRASH_TRIVIA);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TRASH_TRIVIA);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsTrashTriviaActivity.class);
                            // Trash Trivia reads the same mtrrGameData field as Popcorn Match,
                            // since both are filled by the one MRR request.
                            intent.putExtra("challenge_data", mtrrGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case BUILDING_BLOCKS:
                // BUILDING_BLOCKS starts the true-or-false request, which fills tfGameData.
                getChallengeData(BUILDING_BLOCKS);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(BUILDING_BLOCKS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(BUILDING_BLOCKS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsBuildingBlocksActivity.class);
                            // tfGameData is shared by all three TF games, so the Building Blocks,
                            // Crazy Cars and Tasty Truth instructions all receive the same kind of
                            // data.
                            intent.putExtra("challenge_data", tfGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case CRAZY_CARS:
                // CRAZY_CARS uses the same true-or-false request as BUILDING_BLOCKS; only the
                // launched activities differ.
                getChallengeData(CRAZY_CARS);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(CRAZY_CARS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(CRAZY_CARS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsCrazyCarsActivity.class);
                            // The true-or-false data goes to the Crazy Cars instructions under the
                            // same challenge_data key.
                            intent.putExtra("challenge_data", tfGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case TIKI_MONKEYS:
                // TIKI_MONKEYS starts the SCQ request, whose response fills scqGameData.
                getChallengeData(TIKI_MONKEYS);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TIKI_MONKEYS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TIKI_MONKEYS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsTikiMonkeysActivity.class);
                            // scqGameData is filled by the SCQ request for both TIKI_MONKEYS and
                            // STAR_ARCADIA.
                            intent.putExtra("challenge_data", scqGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case STAR_ARCADIA:
                // STAR_ARCADIA uses the same SCQ request as TIKI_MONKEYS; a network failure there
                // leaves the screen open rather than closing it.
                getChallengeData(STAR_ARCADIA);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(STAR_ARCADIA);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(STAR_ARCADIA);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsStarArcadiaActivity.class);
                            // The Star Arcadia instructions get the SCQ data, like the Tiki
                            // Monkeys instructions do.
                            intent.putExtra("challenge_data", scqGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case SPACE_ROCKS:
                // SPACE_ROCKS starts the MCQ request, which fills mcqGameData.
                getChallengeData(SPACE_ROCKS);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(SPACE_ROCKS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(SPACE_ROCKS);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsSpaceRocksActivity.class);
                            // mcqGameData is shared by the three MCQ games; only the target
                            // activity changes between them.
                            intent.putExtra("challenge_data", mcqGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case BALLOON_POP:
                // BALLOON_POP loads the same MCQ data and launches the same game activity as
                // SPACE_ROCKS, per getIntentForLaunch.
                getChallengeData(BALLOON_POP);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(BALLOON_POP);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(BALLOON_POP);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            // The Balloon Pop instructions button opens the same instructions
                            // activity as Space Rocks, with the same MCQ data.
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsSpaceRocksActivity.class);
                            intent.putExtra("challenge_data", mcqGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case REVEAL_THE_PICTURES:
                // REVEAL_THE_PICTURES loads the MCQ data but launches its own game activity.
                getChallengeData(REVEAL_THE_PICTURES);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(REVEAL_THE_PICTURES);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(REVEAL_THE_PICTURES);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsRevealThePicturesActivity.class);
                            // The Reveal the Pictures instructions receive the MCQ data under the
                            // same challenge_data key.
                            intent.putExtra("challenge_data", mcqGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case LEARNO_CASINO:
                // LEARNO_CASINO is the only game using the MTRRV2 request, which fills
                // mtrrV2GameData.
                getChallengeData(LEARNO_CASINO);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(LEARNO_CASINO);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(LEARNO_CASINO);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsLearnoCasinoActivity.class);
                            // mtrrV2GameData is filled only by the LEARNO_CASINO request.
                            intent.putExtra("challenge_data", mtrrV2GameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                break;
            case TASTY_TRUTH:
                // TASTY_TRUTH is the third TF design and shares the true-or-false request with
                // BUILDING_BLOCKS and CRAZY_CARS.
                getChallengeData(TASTY_TRUTH);
                startGameBtnRlt.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TASTY_TRUTH);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                startGameBtnTv.setOnClickListener(v -> {
                    if (dataLoaded) {
                        Intent intent = getIntentForLaunch(TASTY_TRUTH);
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(this, "Error, contact support.",
                                    false);
                        }
                    } else {
                        ToastHelper.getInstance().showToast(this, "Game data is loading, please wait.",
                                false);
                    }
                });
                howToPlayBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLoaded) {
                            Intent intent = new Intent(ChallengeTitleScreenActivity.this, InstructionsTastyTruthActivity.class);
                            // The Tasty Truth instructions get tfGameData, the field filled by the
                            // shared true-or-false request.
                            intent.putExtra("challenge_data", tfGameData);
                            intent.putExtra("challenge", mChallenge);
                            intent.putExtra("mModule", mModule);
                            intent.putExtra("levelID", levelId);
                            intent.putExtra("challengeID", mChallenge.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showToast(ChallengeTitleScreenActivity.this,
                                    "Game data is loading, please wait.", false);
                        }
                    }
                });
                // No default branch is needed for the calls made here, since setChallengeType
                // passes only the eleven constants handled above.
                break;
        }
    }

    /**
     * Picks the endpoint by data family. The MRR games share one request, the three TF games
     * another, the two SCQ games a third, the three MCQ games a fourth, and LEARNO_CASINO has its
     * own. Each family builds an OnTokenReceivedListener and hands it to a new OAuthManager. The
     * Retrofit call is only built inside onSuccess, so no data is fetched until OAuthManager calls
     * it back with a Retrofit instance.
     */
    private void getChallengeData(int challengeType) {
        switch (challengeType) {
            case POPCORN_MATCH:
            case TRASH_TRIVIA:
                // Declared in the first case group; later groups assign the same variable, because
                // all case labels of a switch share one scope.
                OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        // Every id is sent as a string through String.valueOf, so a levelId of 3
                        // goes out as "3". The challenge id here is the challengeId field read
                        // from the intent.
                        retrofit
                                .create(Request.class)
                                .getMatchRightResponses(userEmail, String.valueOf(mModule.getModuleId()),
                                        String.valueOf(levelId), String.valueOf(challengeId))
                                .enqueue(new Callback<MTRRs>() {
                                    @Override
                                    public void onResponse(Call<MTRRs> call, Response<MTRRs> response) {
                                        // Retrofit returns a null body for a non-2xx response, and
                                        // that case is logged, toasted and closed here. Any
                                        // non-null body is stored as it is, without checking its
                                        // contents.
                                        if (response.body() != null) {
                                            MTRRs mTRRs = response.body();
                                            // Relabelling and re-enabling the button signal that
                                            // data is ready; the click handlers themselves gate
                                            // only on dataLoaded.
                                            startGameBtnTv.setText("START GAME");
                                            startGameBtnTv.setClickable(true);
                                            startGameBtnRlt.setClickable(true);
                                            // The data field is assigned before the flag is set,
                                            // so a handler that sees dataLoaded true also finds
                                            // the field filled.
                                            mtrrGameData = mTRRs;
                                            dataLoaded = true;
                                        } else {
                                            // The Throwable is recorded as a non-fatal report and
                                            // is not thrown; its message carries the challenge
                                            // name, its id and the user email for diagnosis.
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                            Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                            // Retrofit delivers callbacks on the Android main
                                            // thread by default, so this Handler posts to the main
                                            // looper, and the 2500 ms delay leaves the toast
                                            // visible before the screen closes.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2500);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<MTRRs> call, Throwable t) {
                                        // A network failure, as opposed to an error status, is
                                        // logged and closes the screen after the delay, showing
                                        // this message.
                                        closeOnQuestionsFailure("Something went wrong, Try again.");
                                    }
                                });
                    }

                    // When the token step fails nothing is done here: the label stays Loading...,
                    // dataLoaded stays false, and taps only show the waiting message.
                    @Override
                    public void onFailure() {

                    }
                };
                // A fresh OAuthManager is created for this one request, with the activity as its
                // context and the listener above as its callback.
                new OAuthManager(ChallengeTitleScreenActivity.this, tokenReceivedListener).makeSecureRequest();
                break;
            case BUILDING_BLOCKS:
            case CRAZY_CARS:
            case TASTY_TRUTH:
                // Reuses the variable declared in the MRR group; the body has the same shape as
                // the MRR one but uses the true-or-false endpoint and fills tfGameData.
                tokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        retrofit
                                .create(Request.class)
                                .getTrueOrFalse(userEmail, String.valueOf(mModule.getModuleId()),
                                        String.valueOf(levelId), String.valueOf(challengeId))
                                .enqueue(new Callback<TrueFalses>() {
                                    @Override
                                    public void onResponse(Call<TrueFalses> call, Response<TrueFalses> response) {
                                        // As in the MRR branch, only a null body counts as
                                        // failure; a non-null body is stored and marks the data
                                        // loaded.
                                        if (response.body() != null) {
                                            TrueFalses mTF = response.body();
                                            startGameBtnTv.setText("START GAME");
                                            startGameBtnTv.setClickable(true);
                                            startGameBtnRlt.setClickable(true);
                                            tfGameData = mTF;
                                            dataLoaded = true;
                                        } else {
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                            Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2500);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<TrueFalses> call, Throwable t) {
                                        // The TF family shows "Error occured. Contact support." on
                                        // a network failure, where the MRR and MCQ families show
                                        // "Something went wrong, Try again.".
                                        closeOnQuestionsFailure("Error occured. Contact support.");
                                    }
                                });
                    }

                    // Empty like the other token-failure handlers, so a failed token leaves the
                    // screen waiting.
                    @Override
                    public void onFailure() {

                    }
                };
                // Same token-then-request sequence as the MRR group.
                new OAuthManager(ChallengeTitleScreenActivity.this, tokenReceivedListener).makeSecureRequest();
                break;
            case TIKI_MONKEYS:
            case STAR_ARCADIA:
                // Serves both SCQ games through one endpoint, getTikiMonkeysData, whose response
                // fills scqGameData.
                tokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        retrofit
                                .create(Request.class)
                                .getTikiMonkeysData(userEmail, String.valueOf(mModule.getModuleId()),
                                        String.valueOf(levelId), String.valueOf(challengeId))
                                .enqueue(new Callback<Scqs>() {
                                    @Override
                                    public void onResponse(Call<Scqs> call, Response<Scqs> response) {
                                        if (response.body() != null) {
                                            Scqs mSCQs = response.body();
                                            // Here the field is stored before the button changes;
                                            // either order leaves the field filled before
                                            // dataLoaded turns true.
                                            scqGameData = mSCQs;
                                            startGameBtnTv.setText("START GAME");
                                            startGameBtnTv.setClickable(true);
                                            startGameBtnRlt.setClickable(true);
                                            dataLoaded = true;
                                        } else {
                                            // A null body is handled the same way as in the other
                                            // families: logged, toasted, then closed after 2500
                                            // ms.
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                            Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2500);
                                        }
                                    }

                                    // For the SCQ family a network failure is logged and toasted
                                    // but schedules no finish, so the screen stays open with the
                                    // Loading... label.
                                    @Override
                                    public void onFailure(Call<Scqs> call, Throwable t) {
                                        FirebaseCrashlytics.getInstance()
                                                .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                        Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    // A token failure again leaves the label at Loading... with dataLoaded false.
                    @Override
                    public void onFailure() {

                    }
                };
                // Same token-then-request sequence as the other families.
                new OAuthManager(ChallengeTitleScreenActivity.this, tokenReceivedListener).makeSecureRequest();
                break;
            case SPACE_ROCKS:
            case BALLOON_POP:
            case REVEAL_THE_PICTURES:
                // One MCQ request serves SPACE_ROCKS, BALLOON_POP and REVEAL_THE_PICTURES, and its
                // response fills mcqGameData.
                tokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        retrofit
                                .create(Request.class)
                                .getMultipleChoiceQuestions(userEmail, String.valueOf(mModule.getModuleId()),
                                        String.valueOf(levelId), String.valueOf(challengeId))
                                .enqueue(new Callback<Mcqs>() {
                                    @Override
                                    public void onResponse(Call<Mcqs> call, Response<Mcqs> response) {
                                        if (response.body() != null) {
                                            Mcqs mMCQs = response.body();
                                            startGameBtnTv.setText("START GAME");
                                            startGameBtnTv.setClickable(true);
                                            startGameBtnRlt.setClickable(true);
                                            // The field is stored before dataLoaded turns true, as
                                            // in the other families.
                                            mcqGameData = mMCQs;
                                            dataLoaded = true;
                                        } else {
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                            Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2500);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Mcqs> call, Throwable t) {
                                        // A network failure closes the screen through
                                        // closeOnQuestionsFailure, as in the MRR group.
                                        closeOnQuestionsFailure("Something went wrong, Try again.");
                                    }
                                });
                    }

                    // Token failure leaves the screen waiting, as in the other groups.
                    @Override
                    public void onFailure() {

                    }
                };
                // Same token-then-request sequence as the other groups.
                new OAuthManager(ChallengeTitleScreenActivity.this, tokenReceivedListener).makeSecureRequest();
                break;
            case LEARNO_CASINO:
                // LEARNO_CASINO has its own endpoint, and its response fills mtrrV2GameData.
                tokenReceivedListener = new OnTokenReceivedListener() {
                    @Override
                    public void onSuccess(Retrofit retrofit) {
                        retrofit
                                .create(Request.class)
                                .getMtrr2GameData(userEmail, String.valueOf(mModule.getModuleId()),
                                        String.valueOf(levelId), String.valueOf(mChallenge.getId()))
                                .enqueue(new Callback<MtrrV2s>() {
                                    @Override
                                    public void onResponse(Call<MtrrV2s> call, Response<MtrrV2s> response) {
                                        if (response.body() != null) {
                                            MtrrV2s mMtrrV2s = response.body();
                                            // The field is stored first, then the button is
                                            // relabelled and dataLoaded turns true.
                                            mtrrV2GameData = mMtrrV2s;
                                            startGameBtnTv.setText("START GAME");
                                            startGameBtnTv.setClickable(true);
                                            startGameBtnRlt.setClickable(true);
                                            dataLoaded = true;
                                        } else {
                                            // A null body is logged and the screen closes after
                                            // 2500 ms, as in the other families.
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
                                            Toast.makeText(ChallengeTitleScreenActivity.this, "Error occured. Contact support.", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 2500);
                                        }
                                    }

                                    // A network failure is logged, shown to the user, and the
                                    // screen closes after the delay.
                                    @Override
                                    public void onFailure(Call<MtrrV2s> call, Throwable t) {
                                        closeOnQuestionsFailure("Something went wrong, Try again.");
                                    }
                                });
                    }

                    // Token failure leaves the screen waiting here too.
                    @Override
                    public void onFailure() {

                    }
                };
                // Same token-then-request sequence as the other groups.
                new OAuthManager(ChallengeTitleScreenActivity.this, tokenReceivedListener).makeSecureRequest();
                break;
            // Reached only for values outside the eleven game constants; setGame never passes such
            // a value, so this branch does not run from the flow in this class.
            default:
                ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
        }
    }

    /**
     * Builds the intent for the game activity. POPCORN_MATCH and TRASH_TRIVIA share one activity,
     * SPACE_ROCKS and BALLOON_POP share another, and each other game has its own. Every intent
     * carries challenge_data, challenge, mModule, levelID and challengeID. challenge_data is the
     * field for the game's family, which is still null if this runs before dataLoaded, so the
     * callers check the flag first.
     */
    private Intent getIntentForLaunch(int challengeType) {
        // Stays null only for a value none of the cases match; each of the eleven constants has a
        // case.
        Intent intent = null;

        switch (challengeType) {
            case POPCORN_MATCH:
            case TRASH_TRIVIA:
                // Both MRR designs open one game activity with the same MRR data.
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengePopcornMatchTrashTriviaActivity.class);
                intent.putExtra("challenge_data", mtrrGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                // As in the instructions intents, the challengeID extra comes from
                // mChallenge.getId().
                intent.putExtra("challengeID", mChallenge.getId());
                // The new-task flag matches the one on the instructions intents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case BUILDING_BLOCKS:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeBuildingBlocksActivity.class);
                // The TF games each get tfGameData, but each opens its own activity.
                intent.putExtra("challenge_data", tfGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case CRAZY_CARS:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeCrazyCarsActivity.class);
                intent.putExtra("challenge_data", tfGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case TIKI_MONKEYS:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeTikiMonkeysActivity.class);
                // Both SCQ games receive scqGameData and open different activities.
                intent.putExtra("challenge_data", scqGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case STAR_ARCADIA:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeStarArcadiaActivity.class);
                intent.putExtra("challenge_data", scqGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case SPACE_ROCKS:
            case BALLOON_POP:
                // Space Rocks and Balloon Pop share this activity and the same MCQ data.
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeSpaceRocksBalloonPopActivity.class);
                intent.putExtra("challenge_data", mcqGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case REVEAL_THE_PICTURES:
                // Reveal the Pictures receives the MCQ data but has its own activity.
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeRevealThePictureActivity.class);
                intent.putExtra("challenge_data", mcqGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case LEARNO_CASINO:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeLearnoCasinoActivity.class);
                // LEARNO_CASINO is the only game that receives the MTRRV2 data.
                intent.putExtra("challenge_data", mtrrV2GameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case TASTY_TRUTH:
                intent = new Intent(ChallengeTitleScreenActivity.this, ChallengeTastyTruthActivity.class);
                intent.putExtra("challenge_data", tfGameData);
                intent.putExtra("challenge", mChallenge);
                intent.putExtra("mModule", mModule);
                intent.putExtra("levelID", levelId);
                intent.putExtra("challengeID", mChallenge.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }

        // Callers still null-check the result; from setGame it is non-null, because every constant
        // passed there has a case.
        return intent;
    }

    /**
     * A failed question request is reported, the message shown, and the screen closes 2.5 s later.
     */
    private void closeOnQuestionsFailure(String message) {
        // The Throwable is only recorded, not thrown; its message names the challenge, its id and
        // the user email, the same text the inline failure branches record.
        FirebaseCrashlytics.getInstance()
                .recordException(new Throwable("Server call failed while getting questions for " + mChallenge.getName() + " challenge id " + mChallenge.getId() + " for user " + userEmail));
        // The message varies by caller, so families can word the toast differently while sharing
        // the logging and closing steps.
        Toast.makeText(ChallengeTitleScreenActivity.this, message, Toast.LENGTH_SHORT).show();
        // The no-argument Handler binds to the looper of the calling thread; the callers are
        // Retrofit callbacks, delivered on the main thread by default, so finish runs on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2500);
    }

    /**
     * Applies per-game colors and images to the toolbar, root background, overlay, title image and
     * status bar. Unlike setChallengeType, it trims both strings and matches the type with a
     * case-sensitive switch. So " MCQ" with "1" gets the Balloon Pop theme here, but
     * setChallengeType then finishes the screen, while "mcq" with "1" gets no theme here yet still
     * loads Balloon Pop.
     */
    private void setTitleScreen() {
        // This is the only null check on mChallenge, and initViews has already read its name
        // before calling here.
        if (mChallenge != null) {
            if (mChallenge.getChallengeType() != null && mChallenge.getDesigntype() != null) {
                // Trimming means a design of " 0 " still matches "0" in the comparisons below.
                String designType = mChallenge.getDesigntype().trim();
                String challengeType = mChallenge.getChallengeType().trim();

                // A switch on a String compares with equals, so the type must match the case
                // labels exactly after trimming.
                switch (challengeType) {
                    case "MRR":
                        if (designType.equalsIgnoreCase("0")) {
                            // The toolbar color and the status bar color below use the same
                            // resource, so both bars match.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.popcorn_main)));
                            // The full-screen background sits behind the overlay image and the
                            // pulsing title image.
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.popcorn_match_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_popcorn_match_overlay);
                            // titleIv already runs the pulse animation started in initViews, so
                            // the new picture pulses too.
                            titleIv.setImageResource(R.drawable.challenge_title_popcorn_match_title);
                            // setStatusBarColor exists from API 21 on. For the color to show, the
                            // window must draw system bar backgrounds and must not use a
                            // translucent status bar, hence the flag added and the flag cleared
                            // before the call.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.popcorn_main));
                            }
                        } else if (designType.equalsIgnoreCase("1")) {
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.trash_trivia_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.trash_trivia_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_trash_trivia_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_trash_trivia_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.trash_trivia_main));
                            }
                        } else {
                            // An unknown MRR design only gets this toast here; setChallengeType
                            // then meets the same pair and finishes the screen with its own toast.
                            ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
                        }
                        break;
                    case "TF":
                        if (designType.equalsIgnoreCase("0")) {
                            // Building Blocks uses the spacestation_main color for both the
                            // toolbar and the status bar.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.spacestation_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.building_blocks_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_building_blocks_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_building_blocks_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.spacestation_main));
                            }
                        } else if (designType.equalsIgnoreCase("1")) {
                            // Crazy Cars takes its colors from car_challenge_main.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.car_challenge_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.crazy_cars_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_crazy_cars_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_crazy_cars_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.car_challenge_main));
                            }
                        } else if (designType.equalsIgnoreCase("2")) {
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.tasty_truth_main)));
                            // Tasty Truth gets a plain background color instead of a drawable; its
                            // overlay and title images are still set below.
                            rootRlt.setBackgroundColor(getResources().getColor(R.color.tasty_truth_background));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_tasty_truth_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_tasty_truth_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.tasty_truth_main));
                            }
                        } else {
                            // Any TF design other than 0, 1 or 2 gets only this toast here;
                            // setChallengeType finishes the screen for the same pair.
                            ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
                        }
                        break;
                    case "SCQ":
                        if (designType.equalsIgnoreCase("0")) {
                            // Tiki Monkeys sets all four theme parts from its own color and
                            // drawables.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.tiki_monkeys_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.tiki_monkeys_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_tiki_monkeys_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_tiki_monkeys_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.tiki_monkeys_main));
                            }
                        } else if (designType.equalsIgnoreCase("1")) {
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.star_arcadia_main)));
                            // Star Arcadia reuses its star background drawables for the root and
                            // the overlay.
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.star_arcadia_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.star_arcadia_bg_stars);
                            titleIv.setImageResource(R.drawable.challenge_title_star_arcadia_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.star_arcadia_main));
                            }
                        } else {
                            // An SCQ design other than 0 or 1 gets only this toast here.
                            ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
                        }
                        break;
                    case "MCQ":
                        if (designType.equalsIgnoreCase("0")) {
                            // Space Rocks uses asteroid_status_bar for both the toolbar and the
                            // status bar.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.asteroid_status_bar)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.space_rocks_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_space_rocks_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_space_rocks_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.asteroid_status_bar));
                            }
                        } else if (designType.equalsIgnoreCase("1")) {
                            // Balloon Pop takes its colors from balloon_challenge_main.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.balloon_challenge_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.balloon_pop_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_balloon_pop_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_balloon_pop_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.balloon_challenge_main));
                            }
                        } else if (designType.equalsIgnoreCase("2")) {
                            // Reveal the Pictures uses the reveal_the_pictures_main color and its
                            // own overlay and title images.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.reveal_the_pictures_main)));
                            rootRlt.setBackground(getResources().getDrawable(R.drawable.reveal_the_pictures_title_bg));
                            backgroundOverlayIv.setImageResource(R.drawable.challenge_title_reveal_overlay);
                            titleIv.setImageResource(R.drawable.challenge_title_reveal_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.reveal_the_pictures_main));
                            }
                        } else {
                            // An MCQ design other than 0, 1 or 2 gets only this toast here.
                            ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
                        }
                        break;
                    case "MTRRV2":
                        if (designType.equalsIgnoreCase("0")) {
                            // Learno Casino sets the root background as a plain color, using
                            // ContextCompat.getColor.
                            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.learno_casino_main)));
                            rootRlt.setBackgroundColor(ContextCompat.getColor(this, R.color.learno_casino_bg_main));
                            // The overlay here is a fabric texture image instead of a
                            // challenge_title_ overlay.
                            backgroundOverlayIv.setImageResource(R.drawable.learno_casino_roulette_table_fabric_texture);
                            titleIv.setImageResource(R.drawable.challenge_title_learno_casino_title);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.learno_casino_main));
                            }
                        } else {
                            // Any MTRRV2 design other than 0 gets only this toast;
                            // setChallengeType rejects the same pair.
                            ToastHelper.getInstance().showToast(this, "To play this game please update the app", true);
                        }
                        break;
                    // A type string that matches no case after trimming gets no theme and no toast
                    // here; setChallengeType decides what happens to it.
                    default:
                        break;
                }
            }
        }
    }
}
