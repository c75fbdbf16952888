/*
 * A View that draws one bitmap at the horizontal offset carPosition, moves it by tilt input, and
 * swaps it through a 24-frame animation. prepareBitmaps decodes the frames and scales each to the
 * view height. startGobbleAnimation then ticks a Timer every 42 ms and, on the UI thread, puts the
 * next frame into carBitmap. moveCar clamps the offset at the edges with a shrinking rebound, and
 * onDraw reports the bounds to the listener while listening is on. After the three zoom pulses,
 * the initial animation enables movement, and onDetachedFromWindow cancels the timer.
 */
package telvelor.mastero.viewUtils.movingcarview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.view.ViewCompat;

import telvelor.mastero.R;
import telvelor.mastero.viewUtils.carchallenge.MovingAnswerView;

import java.util.Timer;
import java.util.TimerTask;

public class MovingGobblerView extends View{

    /**
     * Restricts the argument of stopCarAt to the CarPosition constants.
     */
    @IntDef({CarPosition.LEFT, CarPosition.HALF_LEFT, CarPosition.CENTER, CarPosition.HALF_RIGHT, CarPosition.RIGHT})
    public @interface Position {
    }

    public interface CarPosition{
        int LEFT = 0;
        int HALF_LEFT = 1;
        int CENTER = 2;
        int HALF_RIGHT = 3;
        int RIGHT = 4;
    }

    private Bitmap carBitmap;
    private float carPosition;
    private float leftEdge;

    /**
     * Pixels moved per unit of tilt on each moveCar call.
     */
    private static final float FRAME_TIME = 1.65f;

    private float rightEdge;
    private float carWidth;

    private boolean isMovementEnable;
    /**
     * The direction of the last step. A change of direction resets noOfCollisions.
     */
    private byte movementDirection;
    private static final byte LEFT_MOVEMENT=0, RIGHT_MOVEMENT=1;

    /**
     * The number of rebounds in the current direction. At MAX_NO_OF_BOUNCE the rebound multiplier
     * becomes 0.
     */
    private int noOfCollisions=0;
    private static final int MAX_NO_OF_BOUNCE = 4;

    private OnCarMoveActionListener actionListener;
    private boolean isListeningModeOn;

    /**
     * Filled by prepareBitmaps. Until then every slot is null, and setBitmap would install a null
     * bitmap.
     */
    Bitmap[] frames = new Bitmap[24];

    public MovingGobblerView(Context context) {
        super(context);
        initFields();
    }

    private Timer animationTimer;
    private int frameId =0;

    public void startGobbleAnimation(final Activity activity) {
        // Cancelling the previous timer keeps two tick loops from advancing frameId at once.
        if (animationTimer != null) animationTimer.cancel();
        animationTimer = new Timer();
        TimerTask updateRate = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so the frame swap and invalidate are
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frameId++;
                        setBitmap(frameId);
                        // frameId runs from 1 to 23, wraps to 0, and the next tick shows 1 again.
                        // The loop therefore cycles frames 1–23, and frame 0's image is the one
                        // initFields loads.
                        if(frameId >22) frameId =0;
                    }

                });
            }
        };

        // A 42 ms period gives about 24 frames per second, starting with no delay.
        animationTimer.schedule(updateRate, 0, 42);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick loop so it no longer posts frame swaps to the activity once the view is
        // off screen.
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    public MovingGobblerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    public MovingGobblerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFields();
    }

    private void initFields(){
        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00000);
        carWidth = carBitmap.getWidth();
        // This also leaves movement and listening off until startMovement runs.
        stopCarAt(CarPosition.CENTER);
        invalidate();
    }

    public void setBitmap(int pos){
        // carWidth is not updated here. Edge limits and reported bounds keep the width last set by
        // initFields, setCarBitmap or resizeCar.
        carBitmap = frames[pos];
        invalidate();
    }

    public void setCarBitmap(Bitmap carBitmap) {
        this.carBitmap = carBitmap;
        this.carWidth = carBitmap.getWidth();
        invalidate();
    }

    public void resizeCar(){
        height = getHeight();
        // Keeps the aspect ratio at the view height. For example, a 200x100 bitmap in a 50 px tall
        // view becomes 100x50. The view must be laid out, because createScaledBitmap rejects a
        // zero size.
        width = ((float)carBitmap.getWidth()/(float)carBitmap.getHeight())*height;
        this.carBitmap = Bitmap.createScaledBitmap(carBitmap, (int)width, height, true);
        this.carWidth = carBitmap.getWidth();
        invalidate();
    }

    int height;
    float width;

    public void prepareBitmaps(){
        frames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00000);
        frames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00001);
        frames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00002);
        frames[3] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00003);
        frames[4] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00004);
        frames[5] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00005);
        frames[6] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00006);
        frames[7] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00007);
        frames[8] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00008);
        frames[9] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00009);
        frames[10] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00010);
        frames[11] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00011);
        frames[12] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00012);
        frames[13] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00013);
        frames[14] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00014);
        frames[15] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00015);
        frames[16] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00016);
        frames[17] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00017);
        frames[18] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00018);
        frames[19] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00019);
        frames[20] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00020);
        frames[21] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00021);
        frames[22] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00022);
        frames[23] = BitmapFactory.decodeResource(getResources(), R.drawable.tasty_truth_chomp_cycle_00000_00023);

        // Replaces each decoded frame with a copy scaled to the view height, so the frames match
        // the height used by resizeCar. This must run after layout and before
        // startGobbleAnimation. The height and width fields are left holding the last frame's
        // size.
        for (int i = 0; i < frames.length; i++) {

            Bitmap carBitmap = frames[i];
            height = getHeight();
            width = ((float)carBitmap.getWidth()/(float)carBitmap.getHeight())*height;
            carBitmap = Bitmap.createScaledBitmap(carBitmap, (int)width, height, true);
            frames[i] = carBitmap;
        }
    }

    public void attachListener(OnCarMoveActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void startMovement(){
        isMovementEnable = true;
        resumeListening();
        // The largest offset that keeps the whole bitmap inside the view. It uses the view's
        // current size and carWidth, so both must be settled before this runs.
        rightEdge= getRight() - getLeft() - carWidth;
        leftEdge=0;
    }

    public void stopMovement(){
        isMovementEnable = false;
        pauseListening();
    }

    public void pauseListening(){
        // Also clears isMovementEnable, so only startMovement restores motion.
        isMovementEnable = false;
        isListeningModeOn = false;
    }


    public void resumeListening(){
        isListeningModeOn = true;
    }

    public void stopCarAt(@Position int position){
        stopMovement();
        Log.d(TAG, "stopCarAt: width: " + getWidth() + " " + getHeight());
        switch(position) {
            case CarPosition.LEFT:
                carPosition = 0;
                break;
            case CarPosition.HALF_LEFT:
                // For example, with width 400 and carWidth 80: HALF_LEFT 60, CENTER 160,
                // HALF_RIGHT 260, RIGHT 320. Any other value leaves the position unchanged.
                carPosition = getWidth() / 4 - carWidth / 2f;
                break;
            case CarPosition.CENTER:
                carPosition = getWidth() / 2 - carWidth / 2f;
                break;
            case CarPosition.HALF_RIGHT:
                carPosition = 3 * getWidth() / 4 - carWidth / 2;
                break;
            case CarPosition.RIGHT:
                carPosition = getWidth() - carWidth;
                break;
            default:
        }
        invalidate();
    }

    public void moveCar(float tiltValue){

        if(isMovementEnable){
            float newPosition = generatePosition(tiltValue);
            // Must run before the edge check, because that check uses the collision count this
            // call may reset.
            handleMovementDirection(newPosition);
            float carPositionWithEdgeConstraint = carPositionOnEdgeCollision(newPosition);
            carPosition = carPositionWithEdgeConstraint;
            Log.d("TiltFix2", " New pos : " + Math.round(carPosition) + " old pos " + Math.round(newPosition));

            // If the edge check changed the position, the redraw is posted with a one-second
            // delay. Otherwise it happens at once.
            if(newPosition != carPosition)
                postInvalidateDelayed(1000);
            else
                invalidate();
        }

    }

    private float generatePosition(float tiltValue) {
        // Negative tilt moves right. For example, tilt -2 gives +3.3 px.
        return carPosition + ((-tiltValue) * FRAME_TIME);
    }

    private void handleMovementDirection(float newPosition) {
        // A step of zero counts as LEFT_MOVEMENT.
        byte direction = newPosition > carPosition ? RIGHT_MOVEMENT : LEFT_MOVEMENT;
        if(direction != movementDirection)
            noOfCollisions =0;

        movementDirection = direction;
    }

    private float carPositionOnEdgeCollision(float newCarPosition){
        float edgeConstraintX = carPosition;
        // Places the car inside the crossed edge by half its width, times the step length in units
        // of 10 dp, times the rebound multiplier. For example, carWidth 80, 10 dp = 20 px and a 4
        // px step give 24 px on the first hit.
        if(newCarPosition < leftEdge) {
            edgeConstraintX  = (float) (leftEdge + (carWidth/2f) *
                    (Math.abs(carPosition - newCarPosition)
                            / MovingAnswerView.convertDpToPixel(10f, getContext())) *
                            getCollisionMultiplier());

        }
        else if(newCarPosition > rightEdge) {
            edgeConstraintX = (float) (rightEdge - (carWidth/2f) *
                    (Math.abs(newCarPosition - carPosition)
                            / MovingAnswerView.convertDpToPixel(10f, getContext())) *
                            getCollisionMultiplier());
        }

        else edgeConstraintX = newCarPosition;
        return edgeConstraintX;
    }


    /**
     * The value is (2 + cos 6n) × e^(-n/1.6), where n is the number of hits so far: about 3, 1.59,
     * 0.82 and 0.41 for n = 0–3, then 0. Because each call increments n, it must be called exactly
     * once per collision.
     */
    private double getCollisionMultiplier() {
        if(noOfCollisions>=MAX_NO_OF_BOUNCE) return 0;
        double damping = Math.pow((float)((MAX_NO_OF_BOUNCE-noOfCollisions)/MAX_NO_OF_BOUNCE), 2);
        double amplitude = 2 + Math.cos(6 * noOfCollisions);
        double speedUp = Math.exp(-noOfCollisions / 1.6);
        double value = amplitude * speedUp;
        noOfCollisions++;
        return value;
    }


    public Point getCarPosition(){
        return new Point((int)(getLeft()+carPosition), getTop());
    }

    public RectF getCarBoundary(){
        return new RectF(getLeft() + carPosition,
                getTop(),
                getLeft()+carPosition+carWidth,
                getBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Whatever frame the timer last installed is drawn at y 0. The listener is called on every
        // redraw, including each frame tick.
        canvas.drawBitmap(carBitmap, carPosition,0, null);
        if(isListeningModeOn && actionListener != null) {
            actionListener.onCarMoved(getCarBoundary());
        }
    }

    public interface OnCarMoveActionListener {
        void onCarMoved(RectF carBoundary);
        void afterInitialAnimationEnd();
    }


    /**
     * bounceCar(3) runs a 333 ms zoom-in and a 333 ms zoom-out, then recurses with 2. After about
     * 2 s, bounceCar(0) starts movement.
     */
    public void startInitialAnimation(){
        bounceCar(ZoomAnimationConfig.BOUNCE_COUNT);
    }

    private static final String TAG = MovingGobblerView.class.getSimpleName();

    private void bounceCar(final int bounceCount){
        // car zoom Animation

        if(bounceCount <= 0){
            clearAnimation();
            startMovement();
            // startMovement has just turned listening on, so this fires whenever a listener is
            // attached.
            if(actionListener != null && isListeningModeOn)
                actionListener.afterInitialAnimationEnd();

            return;
        }

        applyZoomInAnimation(bounceCount);
    }

    private void applyZoomInAnimation(final int remainingBounceCount) {
        ViewCompat.animate(this).scaleX(1f+ZoomAnimationConfig.ZOOM_CAR_BY_FACTOR).
                scaleY(1f+ZoomAnimationConfig.ZOOM_CAR_BY_FACTOR)
                .setDuration(ZoomAnimationConfig.ANIMATION_DURATION/6)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        applyZoomOutAnimation(remainingBounceCount);
                    }
                }).start();
    }

    private void applyZoomOutAnimation(final int bounceCount) {
        ViewCompat.animate(this).scaleX(1f).scaleY(1f)
                .setDuration(ZoomAnimationConfig.ANIMATION_DURATION/6)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bounceCar(bounceCount-1);
                    }
                }).start();
    }

    private interface ZoomAnimationConfig{
        int BOUNCE_COUNT = 3;
        long ANIMATION_DURATION = 2000;
        /**
         * Each pulse scales the view up to 1.5x.
         */
        float ZOOM_CAR_BY_FACTOR = 0.5f;
    }

}
