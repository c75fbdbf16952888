/*
 * Draws text labels at the boundaries between level bands, using the same band height and y
 * formula as the circle tops in CustomCircularView, so two views of equal size line up.
 * setTotalLevel reads the laid-out size and must run after layout, and onDraw draws nothing before
 * it runs. setRanges and setScore store their arrays and request a redraw, but only the range
 * labels are drawn.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import telvelor.mastero.R;

import java.util.ArrayList;

public class LeaderBoardTextView extends View {

    boolean isPlayAnimation = false;
    private int totalLevel = 1;
    private int selectedLevel = 0;
    boolean flag = false;
    String[] range = null, score = null;
    int viewHeight = 0;
    int viewWidth = 0;
    int circleRadius = 0;
    int changeHeight = 0;
    int changeWidth = 0;
    FragmentsCallBack fragmentsCallBack;
    private Runnable postRunnable;
    private int divider_line;
    ArrayList<String> yPosList;

    private final Context context;

    public LeaderBoardTextView(Context context) {
        super(context);
        this.context = context;
    }

    public LeaderBoardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LeaderBoardTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * As in CustomCircularView, level must be positive; 0 makes the band division throw
     * ArithmeticException.
     */
    public void setTotalLevel(int level) {
        this.totalLevel = level;
        yPosList = new ArrayList<>();
        flag = true;
        viewHeight = getHeight();
        viewWidth = getWidth();
        changeHeight = viewHeight / level;
        changeWidth = viewWidth / level / 2;
        circleRadius = viewWidth;
        updateDraw();
    }

    public void setRanges(String[] rangeList) {
        this.range = rangeList;
        invalidate();
    }

    public void setScore(String[] scoreArray) {
        this.score = scoreArray;
        invalidate();
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(int time) {
        this.selectedLevel = time;
    }

    public int getTotalLevel() {
        return totalLevel;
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!flag) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        // The text size comes from the screen density bucket, not from scaled sp units.
        paint.setTextSize(getTextSize());
        String text = "";
        int i = 1;
        // Starts at 1 so that only the totalLevel-1 inner boundaries get a label. With 4 levels,
        // i=1 draws range[2] at viewHeight-3*band and i=3 draws range[0] at viewHeight-band, so
        // range[0] is lowest on screen.
        for (; i < totalLevel; i++) {
            // With no ranges set, text stays empty and nothing visible is drawn. A range array
            // shorter than totalLevel-1 throws ArrayIndexOutOfBoundsException.
            if (range != null) {
                int scorePos = totalLevel - i - 1;
                text = range[scorePos];
            }
            int widthText = getRect(paint, text).width();
            float xPos = (viewWidth / 2) - widthText / 2;
            // The y passed to drawText is the baseline, so each label sits just above its
            // boundary.
            canvas.drawText(text, xPos, (viewHeight - (changeHeight * (totalLevel - i))), paint);
            circleRadius = circleRadius - changeWidth;
        }
        // Posted so it runs after this draw pass, once per frame.
        if (postRunnable != null) {
            post(postRunnable);
        }
    }

    private Rect getRect(Paint paint, String text) {
        Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private int getIntToHex(String s) {
        return Integer.parseInt(s, 16);
    }

    public ArrayList<String> getYposList() {
        return yPosList;
    }

    public void setListner(FragmentsCallBack fragmentsCallBack) {
        this.fragmentsCallBack = fragmentsCallBack;
    }

    /**
     * Maps the standard density buckets to fixed pixel sizes; any other density, such as 420 dpi
     * or tvdpi, keeps the 32 px default.
     */
    float getTextSize(){
        float textPixel = 32f;
        int dpi = getResources().getDisplayMetrics().densityDpi;
        switch (dpi){
            case DisplayMetrics.DENSITY_LOW:
                textPixel = 11f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                textPixel = 14f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                textPixel = 18f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                textPixel = 24f;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                textPixel = 34f;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                textPixel = 45f;
                break;
        }
        return textPixel;
    }

}
