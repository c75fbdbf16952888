/*
 * Robolectric tests for the V3 card deck. launch() goes through Commons.initializeLearningAid,
 * waits for the intent it starts, and builds the activity with it; open() may first store a saved
 * position so the deck resumes at that card. Helpers drag the top card of the swipe stack, tap
 * text, throw the ball, drop match cards, type letters and turn the dial, and idle() advances the
 * paused main looper so the app's timers and animations finish. Results come from the
 * la3positionstack preferences, the stack position, toasts, started intents, and the answers
 * posted to learning-aid-answers/. posted() destroys the activity to get that post, so it is the
 * last step in a test.
 */
package telvelor.mastero.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowToast;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.StubRule;
import telvelor.mastero.TestUtil;
import telvelor.mastero.VideoPlayerActivity;
import telvelor.mastero.YTPlayerActivity;
import telvelor.mastero.ZoomImageActivity;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.viewUtils.carouselview.CarouselView;
import telvelor.mastero.viewUtils.learningaidv3.LaV3SwipeStack;

/**
 * Learning aid V3 (module 3, challenge 301 of the stand-in) opened as the module list opens it: GetILAStatusv2
 * answers NEW ILAV2 and Commons starts the deck with {mModule, challenge, levelID, challengeID}. The deck
 * (LAcardviewdynamiccontentv2) holds, in swipe order: 0 intro, 1-2 TF, 3-4 MCQ-II, 5-6 FITB (pre card and
 * in-card game each), 7 MCQ, 8 MTRR, 9 TF-II with a context page, 10 FITB-II, 11 MTRR-II (out cards),
 * 12 video, 13 YouTube video, 14 image. The app's own timers (System.currentTimeMillis in the screen and its
 * adapter) run on the looper clock, as Robolectric gives it to the packages it instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = {"telvelor.mastero.challenges", "telvelor.mastero.adapter"})
public class LearningAidV3ActivityTest {
    // The toast text shown when a mandatory card is left without being passed.
    private static final String LOCKED = "Please complete this exercise to proceed.";
    // Signs in through TestUtil::signInWithPassword before each test; the server's recorded
    // requests are what posted() reads.
    @Rule
    public final StubRule server = new StubRule(TestUtil::signInWithPassword);
    private final Application app = ApplicationProvider.getApplicationContext();
    // Kept so posted() can pause, stop and destroy the activity, which sends the answers.
    private ActivityController<LearningAidV3Activity> controller;
    private LearningAidV3Activity activity;
    private LaV3SwipeStack stack;

    @Test
    public void loadsTheDeckAndWithoutNetworkClosesTheLoader() throws Exception {
        open(0);

        // The path ends with the signed-in user, module 3, level 1 and challenge 301.
        assertTrue(server.last("LAcardviewdynamiccontentv2/").path.endsWith("/learner@example.com/3/1/301"));
        assertEquals("Intro", text(top(), R.id.template_id_7_title));
        // A max of 1500 fits 100 progress per card over 15 cards, as the 200 shown at position 2
        // in the swipe test also does.
        assertEquals(1500, ((ProgressBar) activity.findViewById(R.id.progress_learning_aid)).getMax());
        // The loader dialog is dismissed once the deck is loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no network: the second visit (the status is cached) gets no deck, and the loader goes
        String url = server.url();
        // Stops the stub but keeps its URL as the app's server, so the relaunch reaches nothing.
        server.shutdown();
        System.setProperty("mastero.server", url);
        launch();
        // The dialog is taken before waiting so the wait watches this launch's loader.
        Dialog loader = ShadowDialog.getLatestDialog();
        TestUtil.waitOnMainLooper(() -> !loader.isShowing(), 10000);
        assertEquals(0, stack.getChildCount());
    }

    @Test
    public void swipesLeftRightUpAndBack() throws Exception {
        open(0);

        // A 150 px drag to the left passes the card and saves position 1.
        drag(-150, 0);
        assertEquals(1, savedPosition());
        // A drag to the right moves forward as well.
        drag(150, 0);
        assertEquals(2, savedPosition());
        // The stored completed set is a JSON array string, and its first three entries are
        // checked.
        assertTrue(app.getSharedPreferences("la3completedstack", 0).getString("la3_completed_set_3_301", "")
                .startsWith("[\"0\",\"0\",\"1\","));
        // the true/false game card is locked until it is played
        drag(-150, 0);
        // The stack position is read directly, since a locked card does not change the saved one.
        assertEquals(2, stack.getStackPosition());
        assertEquals("The sky is blue", text(top(), R.id.learning_aid_tf_question_tv));
        // pulled down: the last card comes back
        drag(0, 120);
        assertEquals(1, savedPosition());
        assertEquals("True or false", text(top(), R.id.template_id_7_title));
        // Pushing up 350 px moves forward to card 2 again, and progress reads 200.
        drag(0, -350);
        assertEquals(2, savedPosition());
        assertEquals(200, ((ProgressBar) activity.findViewById(R.id.progress_learning_aid)).getProgress());
    }

    @Test
    public void resumesAtTheSavedCardLockedUntilPlayed() throws Exception {
        open(2);

        assertEquals("The sky is blue", text(top(), R.id.learning_aid_tf_question_tv));
        assertEquals(200, ((ProgressBar) activity.findViewById(R.id.progress_learning_aid)).getProgress());
        drag(-150, 0);
        assertEquals(2, stack.getStackPosition());
        drag(0, 120);
        assertEquals(1, savedPosition());
        assertEquals("True or false", text(top(), R.id.template_id_7_title));
    }

    @Test
    public void inCardTrueFalse() throws Exception {
        open(2);
        // Idling 3 s first makes the card's timespent at least 3, since the app's clock is the
        // looper clock.
        idle(3000);

        // FALSE is the wrong answer here, recorded as 0 for q2, and the card is still let go.
        tap(top(), "FALSE");
        idle(2500);

        assertEquals(3, savedPosition());
        JsonObject card = posted("2");
        assertEquals("TF", card.get("type").getAsString());
        assertTrue(card.get("oncard").getAsBoolean());
        assertTrue(card.get("timespent").getAsLong() >= 3);
        assertAnswers(card, "q2", 0);
    }

    @Test
    public void inCardMcq2() throws Exception {
        open(4);

        // The wrong option 5 is reset and the card stays at 4, because it is mandatory.
        tap(top(), "5");
        idle(2500);
        // mandatory: the wrong option is reset and the card stays
        assertEquals(4, stack.getStackPosition());
        tap(top(), "4");
        idle(2500);

        assertEquals(5, savedPosition());
        // Both attempts are posted in order: q3 wrong (0), then q3 right (1).
        assertAnswers(posted("3"), "q3", 0, "q3", 1);
    }

    @Test
    public void inCardFillInTheBlank() throws Exception {
        open(6);

        // Tapping red records 0 for q4. The card moves on only after 3.5 s.
        tap(top(), "red");
        idle(3500);

        assertEquals(7, savedPosition());
        assertAnswers(posted("4"), "q4", 0);
    }

    @Test
    public void mcqBallThrow() throws Exception {
        open(7);

        // The game opens in the carousel, and page 0 holds the ball game.
        View page = startGame(0);
        throwAt(page, "B");
        idle(1800);
        // After 1.8 s the game shows its second question.
        assertEquals("Pick 2", text(page, R.id.txt_context));
        throwAt(page, "C");
        // C is wrong, so with one answer of two wrong the mandatory card is locked and the
        // carousel closes.
        idle(2700);
        // mandatory: one of two wrong, the card stays
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        assertEquals(7, stack.getStackPosition());
        assertEquals(View.INVISIBLE, carousel().getVisibility());

        // The game is opened again and both questions are answered right.
        page = startGame(0);
        throwAt(page, "A");
        idle(1800);
        throwAt(page, "C");
        idle(4000);

        assertEquals(8, savedPosition());
        JsonObject card = posted("5");
        // Carousel games are posted with oncard false, unlike in-card games.
        assertFalse(card.get("oncard").getAsBoolean());
        assertAnswers(card, "q5", 1, "q5b", 1);
    }

    @Test
    public void matchTheRightResponseByDragAndDrop() throws Exception {
        open(8);

        View page = startGame(0);
        // a card let go outside the answers goes back to its place
        View first = page.findViewById(R.id.drag_card_1);
        // The press starts the drag in the card's listener, which hides the card.
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.INVISIBLE, first.getVisibility());
        // DRAG_STARTED and then DRAG_ENDED with no drop means the drop missed; after 600 ms the
        // card is back.
        page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(first).build());
        page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(first).build());
        idle(600);
        assertEquals(View.VISIBLE, first.getVisibility());

        // The cards are matched by the text they show: Rose goes to Plant, the others to Animal.
        for (int drag : new int[] {R.id.drag_card_1, R.id.drag_card_2, R.id.drag_card_3}) {
            View card = page.findViewById(drag);
            String option = ((TextView) ((ViewGroup) card).getChildAt(1)).getText().toString();
            dropOn(page, card, option.equals("Rose") ? "Plant" : "Animal");
        }
        idle(2500);

        // mandatory and all three matched: the card passes
        assertEquals(9, savedPosition());
        JsonObject card = posted("6");
        assertEquals(3, card.getAsJsonArray("questions").size());
        // each answer timed from the game's start or the last answer (1.6 s apart here)
        for (JsonElement question : card.getAsJsonArray("questions")) {
            assertEquals(1, question.getAsJsonObject().get("answer").getAsInt());
            assertTrue(question.getAsJsonObject().get("timespent").getAsLong() <= 1);
        }
    }

    @Test
    public void contextPageBeforeTheGame() throws Exception {
        open(9);

        View context = startGame(0);
        // The carousel has two pages, the context page first and then the game.
        assertEquals(2, carousel().getViewPager().getAdapter().getCount());
        assertEquals("Read first", text(context, R.id.template_id_7_title));
        assertEquals("Water is a liquid at room temperature.", text(context, R.id.template_id_7_body_text));
        assertEquals("Water is wet", text(page(1), R.id.learning_aid_tf2_question));

        // Back closes the game by the reversed reveal, on a hardware layer until it ends, and the card
        // stays, still locked
        activity.onBackPressed();
        // The reversed reveal runs on a hardware layer, and after 1.1 s the layer is cleared and
        // the carousel hidden.
        assertEquals(View.LAYER_TYPE_HARDWARE, carousel().getLayerType());
        idle(1100);
        assertEquals(View.LAYER_TYPE_NONE, carousel().getLayerType());
        assertEquals(View.INVISIBLE, carousel().getVisibility());
        // The card is still locked, so the drag leaves it at 9.
        drag(-150, 0);
        assertEquals(9, stack.getStackPosition());
    }

    @Test
    public void trueFalseII() throws Exception {
        open(9);
        startGame(0);

        View page = page(1);
        // False is wrong (0 for q7), but the card is not mandatory, so after 4.5 s it moves on.
        tap(page, "False");
        idle(4500);

        // a wrong answer on a card that is not mandatory lets it go
        assertEquals(10, savedPosition());
        assertAnswers(posted("7"), "q7", 0);
    }

    @Test
    public void fillInTheBlankIIKeyboard() throws Exception {
        open(10);

        View page = startGame(0);
        // Submitting with empty blanks shows only a toast.
        page.findViewById(R.id.answer_tv).performClick();
        assertEquals("Please fill all the blanks and try again", ShadowToast.getTextOfLatestToast());
        // TAC is misspelt, so the mandatory card stays at 10 with the lock toast.
        type(page, "TAC");
        idle(2500);
        // mandatory and misspelt: the card stays
        assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
        assertEquals(10, stack.getStackPosition());

        page = startGame(0);
        type(page, "CAT");
        idle(4000);

        assertEquals(11, savedPosition());
        assertAnswers(posted("8"), "q8", 1);
    }

    @Test
    public void matchTheRightResponseIIDial() throws Exception {
        open(11);

        View page = startGame(0);
        View dial = page.findViewById(R.id.seek_bar_sbv);
        // let go between two answers: nothing is taken, the dial stays free
        turn(dial, 40);
        assertTrue(dial.isEnabled());
        for (int i = 0; i < 4; i++) {
            // The option in the middle is uppercased and then looked up among the four option
            // texts.
            String center = text(page, R.id.drag_option_tv).toUpperCase();
            int slot = 0;
            while (!text(page, new int[] {R.id.option_1_tv, R.id.option_2_tv, R.id.option_3_tv, R.id.option_4_tv}[slot]).equals(center)) {
                slot++;
            }
            // The first round aims one slot past the right one, so it is recorded as 0. For
            // example, a right slot of 2 turns the dial to 25 × 3 = 75; later rounds turn to the
            // right slot.
            turn(dial, 25 * (i == 0 ? (slot + 1) % 4 : slot));
            // Each answer needs 3.1 s before the next option appears.
            idle(3100);
        }
        idle(2500);

        // one question of four answers, mandatory: the card passes
        assertEquals(12, savedPosition());
        JsonArray questions = posted("9").getAsJsonArray("questions");
        assertEquals(4, questions.size());
        assertEquals(0, questions.get(0).getAsJsonObject().get("answer").getAsInt());
        assertEquals(1, questions.get(3).getAsJsonObject().get("answer").getAsInt());
    }

    @Test
    public void videoCards() throws Exception {
        open(12);

        // too short a swipe: the card springs back
        drag(-40, 0);
        // A 40 px drag is too short, so the card stays at 12.
        assertEquals(12, stack.getStackPosition());
        top().findViewById(R.id.template_id_4_play_btn).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "files/intro.mp4", video.getStringExtra(VideoPlayerActivity.VIDEO_PATH));

        // The next card is the YouTube card, and its play button starts YTPlayerActivity.
        drag(-150, 0);
        top().findViewById(R.id.template_id_4_play_btn).performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=aB3_x-9ZqQw", youtube.getStringExtra("video_url"));
    }

    @Test
    public void imageZoom() throws Exception {
        open(14);

        ImageView image = top().findViewById(R.id.template_id_9_imageview);
        // The image loads asynchronously, so the test waits for its drawable before dragging.
        TestUtil.waitOnMainLooper(() -> image.getDrawable() != null, 10000);
        // pulled down too little: the card springs back
        drag(0, 40);
        // A 40 px pull down is too little, so the card stays at 14.
        assertEquals(14, stack.getStackPosition());
        top().findViewById(R.id.zoom_button_2).performClick();

        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(server.url() + "files/picture.png", zoom.getStringExtra(ZoomImageActivity.IMAGE_URL));
    }

    @Test
    public void emptyStackPostsTheAnswersOnceAndOpensTheWinScreen() throws Exception {
        open(14);

        // Swiping the last card away empties the stack, which posts the answers and opens the win
        // screen.
        drag(-150, 0);

        Intent win = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningAidWinScreenActivity.class.getName(), win.getComponent().getClassName());
        assertEquals(301, win.getIntExtra("challengeID", 0));
        assertEquals("Card Deck", ((Challenge) win.getSerializableExtra("challenge")).getName());
        assertEquals("1", win.getStringExtra("level_id"));
        assertEquals("3", win.getStringExtra("module_id"));
        // no exercise played: no score
        assertEquals(0, win.getIntExtra("total_score", -1));
        assertFalse(win.getBooleanExtra("played_any_challenge", true));
        assertTrue(activity.isFinishing());
        // The saved position is reset to 0 once the deck is done.
        assertEquals(0, savedPosition());

        JsonObject card = posted("11");
        assertTrue(card.get("oncard").getAsBoolean());
        idle(1000);
        // Emptying the stack and destroying the screen both come before this, yet only one answers
        // post is recorded.
        assertEquals(1, server.requests("learning-aid-answers/").size());
    }

    /** Opens the deck from the module list, resumed at a saved position (0: from the start). */
    private void open(int savedPosition) throws Exception {
        // A position of 0 writes nothing, so the deck starts from card 0.
        if (savedPosition > 0) {
            app.getSharedPreferences("la3positionstack", 0).edit()
                    .putInt("la3_saved_position_3_301", savedPosition).commit();
        }
        launch();
        TestUtil.waitOnMainLooper(() -> stack.getChildCount() > 0, 10000);
        // Once cards exist, 1.1 s more lets them settle.
        idle(1100);
    }

    private void launch() throws Exception {
        // get(2) is the third module, and its first level's first challenge is challenge 301.
        Module module = TestUtil.modules().get(2);
        Commons.initializeLearningAid(app, module, 1, 301, module.getLevels().get(0).getChallenges().get(0));
        Intent[] started = new Intent[1];
        // A one-element array holds the intent because the lambda can only write to a captured
        // array. The wait covers the status request Commons makes before it starts the screen.
        TestUtil.waitOnMainLooper(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        controller = Robolectric.buildActivity(LearningAidV3Activity.class, started[0]).setup();
        activity = controller.get();
        stack = activity.findViewById(R.id.swipe_stack_la_new);
    }

    private int savedPosition() {
        // Returns -1 when no position has been saved.
        return app.getSharedPreferences("la3positionstack", 0).getInt("la3_saved_position_3_301", -1);
    }

    /** Leaves the screen, and returns the card of that id from the answers it posted. */
    private JsonObject posted(String cardId) throws Exception {
        // Destroying the screen sends the answers, so the activity cannot be used after this.
        controller.pause().stop().destroy();
        JsonObject body = TestUtil.posted(server, "learning-aid-answers/");
        assertEquals(301, body.get("challenge_id").getAsInt());
        for (JsonElement card : body.getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("card_id").getAsString().equals(cardId)) {
                return card.getAsJsonObject();
            }
        }
        // The whole body goes into the message so a missing card can be traced.
        throw new AssertionError("card " + cardId + " not posted: " + body);
    }

    /** The card's questions are, in order, the given (question id, answer) pairs. */
    private static void assertAnswers(JsonObject card, Object... pairs) {
        // Pairs alternate question id and answer. For example, ("q3", 0, "q3", 1) expects exactly
        // two questions, q3 with 0 then q3 with 1.
        JsonArray questions = card.getAsJsonArray("questions");
        assertEquals(pairs.length / 2, questions.size());
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(pairs[2 * i], questions.get(i).getAsJsonObject().get("question_id").getAsString());
            assertEquals(pairs[2 * i + 1], questions.get(i).getAsJsonObject().get("answer").getAsInt());
        }
    }

    private View top() {
        // The top card is the stack's last child.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private CarouselView carousel() {
        return activity.findViewById(R.id.carousel_la_new);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the visible text view under root that shows text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        assertTrue(view.performClick());
    }

    private static View find(View root, String text) {
        // isShown requires every ancestor to be visible, and the search is depth first, returning
        // the first match in child order.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The assertion requires the view to consume the event.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)));
    }

    /** Drags the top card by (dx, dy) and lets go. */
    private void drag(float dx, float dy) {
        View card = top();
        touch(card, MotionEvent.ACTION_DOWN, 100, 100);
        // The MOVE's result is not asserted, so a card may ignore it.
        card.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        touch(card, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        // 1.1 s lets the card fly off or spring back before the next read.
        idle(1100);
    }

    /** Taps the top card's start button and returns the carousel's page once revealed. */
    private View startGame(int page) {
        // performClick returns false without a click listener, so the assertion fails if the card
        // has no start button handler.
        assertTrue(top().findViewById(R.id.start_game_btn).performClick());
        idle(1100);
        assertEquals(View.VISIBLE, carousel().getVisibility());
        return page(page);
    }

    private View page(int index) {
        carousel().getViewPager().setCurrentItem(index);
        idle(100);
        // The page is taken by child index, so this assumes the pager's children are in page
        // order.
        return carousel().getViewPager().getChildAt(index);
    }

    /** Touches the ball, aims it at the card that carries the answer and lets go. */
    private void throwAt(View page, String answer) {
        int[] cards = {R.id.lnr_card_frame_1, R.id.lnr_card_frame_2, R.id.lnr_card_frame_3, R.id.lnr_card_frame_4};
        int column = 0;
        // No card tagged with the answer runs past the array and throws.
        while (!answer.equals(page.findViewById(cards[column]).getTag())) {
            column++;
        }
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // aiming from the bottom centre through (x, height - box) meets the card row at x
        int box = page.findViewById(R.id.rlt_root_mcq).getMeasuredHeight()
                - page.findViewById(R.id.frame_txt_mcq_context).getMeasuredHeight()
                - page.findViewById(R.id.lnr_mcq_cards).getMeasuredHeight();
        // x is the centre of the column. With w360dp and no density qualifier the width is 360 px,
        // so column 2 gives 360 / 8 × 5 = 225.
        float x = width / 8f * (2 * column + 1);
        View ball = page.findViewById(R.id.view_root);
        // The press starts at the bottom centre, 10 px above the edge, where the ball is.
        touch(ball, MotionEvent.ACTION_DOWN, width / 2f, height - 10);
        touch(ball, MotionEvent.ACTION_MOVE, x, height - box);
        touch(ball, MotionEvent.ACTION_UP, x, height - box);
    }

    /** Drags a card of the match game onto the answer card that shows answer, as the drag framework delivers it. */
    private static void dropOn(View page, View card, String answer) {
        // If no drop card carries the answer, target stays null and the drop throws.
        View target = null;
        for (int drop : new int[] {R.id.drop_card_1, R.id.drop_card_2, R.id.drop_card_3}) {
            if (answer.equals(page.findViewById(drop).getTag())) {
                target = page.findViewById(drop);
            }
        }
        touch(card, MotionEvent.ACTION_DOWN, 10, 10);
        page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(card).build());
        // Only the target gets the DROP, and it must consume it; the label carries the dragged
        // card's tag.
        assertTrue(target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(card)
                .setClipDescription(new ClipDescription(card.getTag().toString(), new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN})).build()));
        page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(card).setResult(true).build());
        // 1.6 s per drop gives the spacing the time check relies on.
        idle(1600);
    }

    /** Types the word on the keyboard of the spelling game and submits it. */
    private static void type(View page, String word) {
        for (char letter : word.toCharArray()) {
            // Each letter is found by its text inside the keyboard layout and clicked.
            tap(page.findViewById(R.id.fitb_text_main_llt), String.valueOf(letter));
        }
        page.findViewById(R.id.answer_tv).performClick();
    }

    /** Turns the dial to progress (0-100) and lets go. */
    private static void turn(View dial, int progress) {
        // Progress maps to degrees clockwise from the top: 25 gives 90°, a point a third of the
        // width right of the centre.
        double angle = Math.toRadians(progress * 3.6);
        float x = (float) (dial.getWidth() / 2.0 + dial.getWidth() / 3.0 * Math.sin(angle));
        float y = (float) (dial.getHeight() / 2.0 - dial.getHeight() / 3.0 * Math.cos(angle));
        touch(dial, MotionEvent.ACTION_DOWN, x, y);
        touch(dial, MotionEvent.ACTION_UP, x, y);
    }
}
