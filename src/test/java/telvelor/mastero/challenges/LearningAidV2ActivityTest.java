package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendStub;
import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.VideoPlayerActivity;
import telvelor.mastero.ZoomImageActivity;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.viewUtils.learningaidv2.VerticalViewPager;

/** The V2 learning aid (module 2, challenge 201) against the stand-in's LAcardviewdynamiccontent deck:
 *  card 1 text, video and image, card 2 an MCQ of two questions, card 3 a match-the-right-response
 *  whose context has no card address (no context_CardURL). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LearningAidV2ActivityTest {
    private static final int[] MCQ_CARDS = {R.id.lnr_card_frame_1, R.id.lnr_card_frame_2, R.id.lnr_card_frame_3, R.id.lnr_card_frame_4};
    private static final int[] MCQ_IMAGES = {R.id.iv_mcq_card1, R.id.iv_mcq_card2, R.id.iv_mcq_card3, R.id.iv_mcq_card4};
    private static final int[] DRAG_CARDS = {R.id.drag_card_1, R.id.drag_card_2, R.id.drag_card_3};
    private static final int[] DROP_CARDS = {R.id.drop_card_1, R.id.drop_card_2, R.id.drop_card_3};

    @Rule
    public final StubRule server = new StubRule(TestUtil::signIn);
    private final Application app = ApplicationProvider.getApplicationContext();
    private ActivityController<LearningAidV2Activity> controller;
    private LearningAidV2Activity activity;
    private VerticalViewPager pager;

    /** Starts the screen as Commons.startLAwithType does for "NEW ILA". */
    private void launch() {
        Module module = TestUtil.modules().get(1);
        Challenge challenge = module.getLevels().get(0).getChallenges().get(0);
        Intent intent = new Intent(app, LearningAidV2Activity.class)
                .putExtra("mModule", module)
                .putExtra("challenge", challenge)
                .putExtra("levelID", 1)
                .putExtra("challengeID", challenge.getId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(LearningAidV2Activity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.verticleViewPager);
    }

    /** launch, then waits for the deck. */
    private void start() throws InterruptedException {
        launch();
        TestUtil.waitOnMainLooper(() -> pager.getAdapter() != null, 10000);
    }

    /** launch with the app active, so the loader shows; then waits until the loader closes, with no deck. */
    private void launchAndFail() throws InterruptedException {
        app.getSharedPreferences("application_settings", 0).edit().putBoolean("app_active", true).commit();
        launch();
        Dialog loader = ShadowDialog.getLatestDialog();
        TestUtil.waitOnMainLooper(() -> !loader.isShowing(), 10000);
        assertNull(pager.getAdapter());
    }

    /** The display's part for ms of the clock: a frame every 50 ms draws the screen at the clock's
     *  time, which runs view animations and the pagers' scrolls (Robolectric itself draws nothing). */
    private void frames(long ms) throws ReflectiveOperationException {
        View screen = activity.findViewById(R.id.frm_fragment_container);
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(screen);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            screen.draw(canvas);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger drawn up the pager over half its height. */
    private void swipeUp() throws ReflectiveOperationException {
        float x = pager.getWidth() / 2f;
        float h = pager.getHeight();
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.7f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, h * 0.6f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, h * 0.2f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        frames(1000);
    }

    /** Taps the proceed button of the card on page and lets the circular reveal open the game. */
    private void openChallenge(int page) throws ReflectiveOperationException {
        pager.findViewWithTag(page).findViewById(R.id.img_btn_proceed).performClick();
        frames(1500);
    }

    private int tracks(String cardId) {
        int n = 0;
        for (BackendStub.Received r : server.requests("TrackLACardv2/")) {
            if (JsonParser.parseString(r.body).getAsJsonObject().get("cardid").getAsString().equals(cardId)) {
                n++;
            }
        }
        return n;
    }

    /** The answer id of the MCQ question on screen. */
    private String mcqAnswer() {
        return ((TextView) activity.findViewById(R.id.txt_context)).getText().toString().contains("2 + 2") ? "A" : "B";
    }

    /** The MCQ card (1..4) tagged with answer, or one tagged otherwise. */
    private int mcqCard(String answer, boolean right) {
        for (int i = 0; i < 4; i++) {
            if (answer.equals(activity.findViewById(MCQ_CARDS[i]).getTag()) == right) {
                return i + 1;
            }
        }
        throw new AssertionError("no such card");
    }

    /** Touches the game, aims at card (1..4), lets go and watches the ball fly. The listener takes the
     *  card from the quarter of the width where the line from the bottom centre through the finger,
     *  extended, meets the cards; the finger is put at the height where that is its own x. */
    private void throwAt(int card) throws ReflectiveOperationException {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        int cards = activity.findViewById(R.id.frame_txt_mcq_context).getMeasuredHeight()
                + activity.findViewById(R.id.lnr_mcq_cards).getMeasuredHeight();
        float x = (card - 0.5f) * width / 4;
        float y = height - (activity.findViewById(R.id.rlt_root_mcq).getMeasuredHeight() - cards);
        View root = activity.findViewById(R.id.view_root);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 2f, height - 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        frames(1100);
    }

    private int mcqImage(int card) {
        return shadowOf(((ImageView) activity.findViewById(MCQ_IMAGES[card - 1])).getDrawable()).getCreatedFromResId();
    }

    /** The visible match card of ids whose text view (child 1) reads text or whose tag is text. */
    private View matchCard(int[] ids, String text) {
        for (int id : ids) {
            View card = activity.findViewById(id);
            String shown = ((TextView) ((ViewGroup) card).getChildAt(1)).getText().toString();
            if (card.getVisibility() == View.VISIBLE && (text.equals(shown) || text.equals(card.getTag()))) {
                return card;
            }
        }
        throw new AssertionError("no card " + text);
    }

    /** Plays the system's part in a drag: the finger presses the drag card of option (its touch
     *  listener starts the drag), then the window gets the drag events over the answer card. The
     *  drag's label is the card's tag (the option's id), as the listener's ClipData carries it. */
    private void match(String option, String answer) throws ReflectiveOperationException {
        View root = activity.getWindow().getDecorView();
        View drag = matchCard(DRAG_CARDS, option);
        int[] at = new int[2];
        drag.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        View target = matchCard(DROP_CARDS, answer);
        target.getLocationInWindow(at);
        ClipDescription label = new ClipDescription(drag.getTag().toString(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(drag).setClipDescription(label)
                    .setX(at[0] + target.getWidth() / 2f).setY(at[1] + target.getHeight() / 2f).setResult(action == DragEvent.ACTION_DRAG_ENDED).build());
        }
        frames(2500);
    }

    @Test
    public void loadsTheCardsPagesUpAndHoldsACardUntilItsChallengeIsDone() throws Exception {
        start();
        assertTrue(server.last("LAcardviewdynamiccontent/").path.endsWith("/2/1/201"));
        assertEquals(4, pager.getAdapter().getCount()); // three cards and the end page
        assertEquals("Why is the sky blue?", ((TextView) pager.findViewWithTag(0).findViewById(R.id.txt_card_header)).getText().toString());

        swipeUp();
        assertEquals(1, pager.getCurrentItem());
        TestUtil.waitOnMainLooper(() -> tracks("2") == 1, 10000);
        JsonObject track = TestUtil.posted(server, "TrackLACardv2/");
        assertEquals("learner@example.com", track.get("Email").getAsString());
        assertEquals("2", track.get("moduleid").getAsString());
        assertEquals("1", track.get("levelid").getAsString());
        assertEquals(201, track.get("challengeid").getAsInt());

        // the MCQ card is swiped before it is played: it stays, and card 3 is never tracked
        swipeUp();
        assertEquals(1, pager.getCurrentItem());

        activity.onBackPressed();
        JsonObject spent = TestUtil.posted(server, "Savetimespentnew/");
        assertEquals(0, tracks("3"));
        assertEquals("201", spent.get("Chalenge_id").getAsString());
        assertEquals("2", spent.get("Complete_status").getAsString());
        assertEquals("P", spent.get("Loose_reason").getAsString());
        assertTrue(activity.isFinishing());

        // destroyed, the screen's timer of the time spent stops
        controller.pause().stop().destroy();
        Thread.sleep(100);
        int counted = activity.timeCounter;
        Thread.sleep(1500);
        assertEquals(counted, activity.timeCounter);
    }

    @Test
    public void aDeckNotServedClosesTheLoader() throws Exception {
        // a token the stand-in never issued: the deck is refused (401), with no body
        app.getSharedPreferences("token_store", 0).edit().putString("current_token",
                "{\"access_token\":\"unknown\",\".expires\":\"Fri, 01 Jan 2100 00:00:00\"}").commit();
        launchAndFail();

        // no network: the deck's request fails, and so does the token's when none is stored
        String url = server.url();
        server.shutdown();
        System.setProperty("mastero.server", url);
        launchAndFail();
        app.getSharedPreferences("token_store", 0).edit().clear().commit();
        launchAndFail();
    }

    @Test
    public void cardImageZoomsAndVideoPlays() throws Exception {
        start();
        View card = pager.findViewWithTag(0);
        card.findViewById(R.id.img_btn_video_thumbnail).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "files/sky.mp4", video.getStringExtra(VideoPlayerActivity.VIDEO_PATH));

        card.findViewById(R.id.img_btn_card_image).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(server.url() + "files/picture.png", zoom.getStringExtra(ZoomImageActivity.IMAGE_URL));

        // card 3's image is not for full screen ("fullscreen":"0"): a tap opens nothing
        View plain = pager.findViewWithTag(2).findViewById(R.id.img_btn_card_image);
        assertEquals(View.GONE, pager.findViewWithTag(2).findViewById(R.id.zoom_icon).getVisibility());
        plain.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mcqThrowScoresTheRightCardThenTheDeckMovesOn() throws Exception {
        start();
        swipeUp();
        openChallenge(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_challenge).getVisibility());
        TestUtil.waitOnMainLooper(() -> tracks("2") == 2, 10000); // opening the game tracks its card too

        // a wrong card first: it fails, and the other question follows
        String first = ((TextView) activity.findViewById(R.id.txt_context)).getText().toString();
        int wrong = mcqCard(mcqAnswer(), false);
        throwAt(wrong);
        assertEquals(R.drawable.card_mcq_fail, mcqImage(wrong));
        frames(2000);
        assertNotEquals(first, ((TextView) activity.findViewById(R.id.txt_context)).getText().toString());
        assertEquals(1, pager.getCurrentItem());

        int right = mcqCard(mcqAnswer(), true);
        throwAt(right);
        assertEquals(R.drawable.card_mcq_success, mcqImage(right));
        frames(3000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlt_challenge).getVisibility());
        assertEquals(2, pager.getCurrentItem());
        TestUtil.waitOnMainLooper(() -> tracks("3") == 1, 10000);
    }

    @Test
    public void matchingEndsTheDeckWithItsScoreOnTheWinScreen() throws Exception {
        start();
        swipeUp();
        openChallenge(1);
        throwAt(mcqCard(mcqAnswer(), true));
        frames(2000);
        throwAt(mcqCard(mcqAnswer(), true));
        frames(3000);
        assertEquals(2, pager.getCurrentItem());

        openChallenge(2); // without a context card address: the game opens all the same
        TestUtil.waitOnMainLooper(() -> tracks("3") == 2, 10000); // opening the game tracks its card too
        activity.findViewById(R.id.hint_overlay).performClick(); // the hint over the cards is tapped away
        match("Rose", "Animal"); // wrong: Rose is a plant
        match("Dog", "Animal");
        match("Cat", "Animal");
        frames(3000);

        JsonObject spent = TestUtil.posted(server, "Savetimespentnew/");
        assertEquals("1", spent.get("Complete_status").getAsString());
        assertEquals("N", spent.get("Loose_reason").getAsString());
        Intent win = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningAidWinScreenActivity.class.getName(), win.getComponent().getClassName());
        assertEquals(40, win.getIntExtra("total_score", -1)); // two MCQ and two matches, 10 each
        assertTrue(win.getBooleanExtra("played_any_challenge", false));
        assertEquals(201, win.getIntExtra("challengeID", 0));
        assertEquals(201, (int) ((Challenge) win.getSerializableExtra("challenge")).getId());
        assertEquals("1", win.getStringExtra("level_id"));
        assertEquals("2", win.getStringExtra("module_id"));
        assertTrue(activity.isFinishing());
    }
}
