/*
 * A View that draws a bitmap at the horizontal offset carPosition and moves it according to tilt
 * input. startInitialAnimation runs three zoom-in/zoom-out pulses and then calls startMovement,
 * which fixes the edge limits and enables moveCar. Each moveCar call turns tilt into a
 * displacement and clamps it at an edge with a shrinking rebound. While listening is on, each
 * onDraw reports the bitmap's bounds in parent coordinates to the attached listener. stopCarAt and
 * stopMovement switch off both movement and reporting.
 */
package telvelor.mastero.viewUtils.movingcarview;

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

public class MovingCarView extends View{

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
     * The direction of the last step. A change of direction resets noOfCollisions, so each new run
     * at an edge starts with the strongest rebound.
     */
    private byte movementDirection;
    private static final byte LEFT_MOVEMENT=0, RIGHT_MOVEMENT=1;

    /**
     * The number of rebounds in the current direction. Once it reaches MAX_NO_OF_BOUNCE, the
     * rebound multiplier drops to 0.
     */
    private int noOfCollisions=0;
    private static final int MAX_NO_OF_BOUNCE = 4;

    private OnCarMoveActionListener actionListener;
    private boolean isListeningModeOn;

    public MovingCarView(Context context) {
        super(context);
        initFields();
    }

    public MovingCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    public MovingCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFields();
    }

    private void initFields(){
        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        carWidth = carBitmap.getWidth();
        // This also leaves movement and listening off until startMovement runs.
        stopCarAt(CarPosition.CENTER);
        invalidate();
    }

    public void setCarBitmap(Bitmap carBitmap) {
        this.carBitmap = carBitmap;
        this.carWidth = carBitmap.getWidth();
        invalidate();
    }

    public void resizeCar(){
        int height = getHeight();
        // Scales the bitmap to the view height and keeps its aspect ratio. For example, a 200x100
        // bitmap in a 50 px tall view becomes 100x50. The view must be laid out first, because
        // createScaledBitmap rejects a zero size.
        float width = ((float)carBitmap.getWidth()/(float)carBitmap.getHeight())*height;
        this.carBitmap = Bitmap.createScaledBitmap(carBitmap, (int)width, height, true);
        this.carWidth = carBitmap.getWidth();
        invalidate();
    }

    public void attachListener(OnCarMoveActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void startMovement(){
        isMovementEnable = true;
        resumeListening();
        // The largest offset that keeps the whole bitmap inside the view. It is computed once
        // here, so the view must be laid out and carWidth final before movement starts.
        rightEdge= getRight() - getLeft() - carWidth;
        leftEdge=0;
    }

    public void stopMovement(){
        isMovementEnable = false;
        pauseListening();
    }

    public void pauseListening(){
        // Also clears isMovementEnable, so resumeListening alone brings back reporting but not
        // motion. Only startMovement brings back both.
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
            // Must run before the edge check, because that check reads the collision count this
            // call may reset.
            handleMovementDirection(newPosition);
            float carPositionWithEdgeConstraint = carPositionOnEdgeCollision(newPosition);
            carPosition = carPositionWithEdgeConstraint;
            Log.d("TiltFix2", " New pos : " + Math.round(carPosition) + " old pos " + Math.round(newPosition));

            // If the edge check changed the position, the redraw is posted with a one-second
            // delay. Otherwise the view redraws at once.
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
        // Places the car inside the edge by half its width, times the step length measured in
        // units of 10 dp, times the rebound multiplier. For example, with carWidth 80, 10 dp = 20
        // px and a 4 px step, the first hit gives 40 × 0.2 × 3 = 24 px from the edge.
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
     * Each call increments the counter, so it must be called once per collision. The values for
     * counts 0–3 are about 3, 1.59, 0.82 and 0.41. From 4 on the value is 0, which pins the car at
     * the edge.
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


    /**
     * x is in the parent's coordinates; y is the view's top.
     */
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
        // The listener is called on every redraw, not only when the position changes.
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
     * bounceCar(3) runs a 333 ms zoom-in and a 333 ms zoom-out, then recurses with 2. About 2 s
     * later, bounceCar(0) starts movement.
     */
    public void startInitialAnimation(){
        bounceCar(ZoomAnimationConfig.BOUNCE_COUNT);
    }

    private static final String TAG = MovingCarView.class.getSimpleName();

    private void bounceCar(final int bounceCount){
        // car zoom Animation

        if(bounceCount <= 0){
            clearAnimation();
            startMovement();
            // startMovement has just set isListeningModeOn, so this fires whenever a listener is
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
         * The view scales up to 1.5x at the peak of each pulse.
         */
        float ZOOM_CAR_BY_FACTOR = 0.5f;
    }

}
