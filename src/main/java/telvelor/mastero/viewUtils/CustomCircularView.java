/*
 * Draws a stack of filled circles, one per level, all centred horizontally, each lower and smaller
 * than the one before, with the selected level painted green. setTotalLevel reads the laid-out
 * width and height, so it needs to run after layout, and onDraw draws nothing until it has run.
 * After that, each frame draws every level, posts the optional runnable and calls the listener's
 * UpdateUI, so setListner must be called before the first such frame.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import telvelor.mastero.R;

public class CustomCircularView extends View {

    private int totalLevel = 1;
    /**
     * 1-based number of the highlighted level, set through setSelectedLevel, which also redraws.
     * With 0 no level matches, so level 1 becomes the opaque 'next' one.
     */
    private int selectedLevel = 0;

    boolean flag = false;
    int[] height;
    Paint[] circleLevels;
    int viewHeight = 0;
    int viewWidth = 0;
    int circleRadius = 0;
    int changeHeight = 0;
    int changeWidth = 0;
    FragmentsCallBack fragmentsCallBack;
    long startTime;
    private Runnable postRunnable;
    int currentLevel;
    boolean shouldDraw=false;

    public CustomCircularView(Context context) {
        super(context);
        init(context);
    }

    public CustomCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getChangeHeight() {
        return changeHeight;
    }



    /**
     * Precomputes geometry from the current size. For a 400×800 view and level 4, each band is 200
     * px tall, each circle shrinks by 50 px and the first has radius 400. A level of 0 throws
     * ArithmeticException from the division.
     */
    public void setTotalLevel(int level) {
        this.totalLevel = level;
        flag = true;
        circleLevels = new Paint[level];
        viewHeight = getHeight();
        viewWidth = getWidth();
        changeHeight = viewHeight / level;
        changeWidth = viewWidth / level / 2;
        circleRadius = viewWidth;
        for (int i = 0; i < level; i++) {
            height = new int[level];
        }
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(int time) {
        this.selectedLevel = time;
        updateDraw();
    }

    public CustomCircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        currentLevel = 5;
        startTime = System.currentTimeMillis();
        postInvalidate();
    }

    public void setPostRunnable(Runnable r) {
        this.postRunnable = r;
    }

    private void updateDraw() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setShouldDraw(boolean shouldDraw){
        this.shouldDraw = shouldDraw;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!flag) {
            return;
        }
        // Reset each frame because the loop below shrinks circleRadius; without it every redraw
        // would start from the previous frame's smallest radius.
        circleRadius = viewWidth;
        Paint greyPaint = new Paint();
        greyPaint.setColor(getResources().getColor(R.color.white));

        for (int i = 0; i < totalLevel; i++) {
            Paint paint1 = new Paint();
            int color;
            // The selected level is green, the level after it fully opaque and all others half
            // transparent. The RGB channels come from parsing decimal strings as hex, so level 0
            // gets 0x34, 0x33 and 0x36, which are 52, 51 and 54.
            if (i + 1 == selectedLevel) {
                color = getResources().getColor(R.color.color_lead_green);
            } else if (i + 1 == selectedLevel + 1) {
                color = Color.argb(255, getIntToHex(34 - (i * 3) + ""), getIntToHex(33 - (i * 3) + ""), getIntToHex(36 - (i * 3) + ""));
            } else {
                color = Color.argb(128, getIntToHex(34 - (i * 3) + ""), getIntToHex(33 - (i * 3) + ""), getIntToHex(36 - (i * 3) + ""));
            }
            paint1.setStyle(Paint.Style.FILL);
            paint1.setColor(color);
            circleLevels[i] = paint1;
            // Radius plus viewHeight minus the remaining bands puts each circle's top edge at
            // changeHeight*i. With 4 levels, 800 px height and 400 px width, i=1 has radius 350
            // and centre 350+800-600=550, so its top is at 200.
            int y = (circleRadius + viewHeight - (changeHeight * (totalLevel - i)));
            if (i + 1 == selectedLevel) {
                // When shouldDraw is false the selected circle is drawn in the darker green
                // instead; its centre is the same value with the terms in a different order.
                if(shouldDraw) {
                    canvas.drawCircle(viewWidth / 2, (circleRadius + viewHeight - (changeHeight * (totalLevel - i))), circleRadius, circleLevels[i]);
                } else {
                    paint1.setColor(getResources().getColor(R.color.color_lead_green_dark));
                    circleLevels[i] = paint1;
                    canvas.drawCircle(viewWidth / 2, (viewHeight - (changeHeight * (totalLevel - i)) + circleRadius), circleRadius, circleLevels[i]);
                }
            } else {
                canvas.drawCircle(viewWidth / 2, (circleRadius + viewHeight - (changeHeight * (totalLevel - i))), circleRadius, circleLevels[i]);
            }
            circleRadius = circleRadius - changeWidth;
            // centre y of this level's circle, taken before the radius shrinks
            height[i] = y;
        }
        // Posted rather than run inline, so the runnable executes on the UI thread after this draw
        // pass.
        if (postRunnable != null) {
            post(postRunnable);
        }
        fragmentsCallBack.UpdateUI();
    }

    class CircleRunnable implements Runnable{
        int level,viewHeight,viewWidth,totalLevel,circleRadius,changeHeight;
        Paint circle;
        Canvas canvas;
       public CircleRunnable( Canvas canvas,int level, int viewWidth, int viewHeight, int totalLevel, int changeHeight, int circleRadius, Paint circle) {
            this.changeHeight=changeHeight;
            this.circleRadius=circleRadius;
            this.totalLevel=totalLevel;
            this.viewHeight=viewHeight;
            this.viewWidth=viewWidth;
            this.circle=circle;
            this.level=level;
           this.canvas=canvas;
        }

        @Override
        public void run() {
            canvas.drawCircle(viewWidth / 2, (viewHeight - (changeHeight * (totalLevel - level)) + circleRadius), circleRadius, circle);
            CustomCircularView.this.postInvalidate();
        }
    }

    // reads the decimal digits of the string as a hex value
    private int getIntToHex(String s) {
        return Integer.parseInt(s, 16);
    }

    /**
     * The listener is invoked at the end of every frame drawn after setTotalLevel.
     */
    public void setListner(FragmentsCallBack fragmentsCallBack) {
        this.fragmentsCallBack = fragmentsCallBack;
    }
}
