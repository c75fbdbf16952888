/*
 * Draws a vertical stack of white icon-and-text labels, one per level, each showing a score entry
 * followed by the localized "users" string. Nothing is drawn until setTotalLevel runs; it captures
 * the view's current size, splits the height into equal bands and triggers a redraw. setScore and
 * setRanges supply arrays that are read in reverse, so the last entry is drawn in the top band.
 * After each draw pass, an optional runnable is posted to the view's message queue.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import telvelor.mastero.R;
import telvelor.mastero.misc.ApplicationStartup;

import java.util.ArrayList;

public class LeaderBoardTextViewScore extends View {
    private int currentLevel;
    private int divider_line;
    private int totalLevel = 1;
    private int selectedLevel = 0;
    private Runnable postRunnable;
    boolean isPlayAnimation = false;
    boolean flag = false;
    ArrayList<String> yPosList;
    String[] range = null;
    String[] score = null;
    int viewHeight = 0;
    int viewWidth = 0;
    int circleRadius = 0;
    int changeHeight = 0;
    int changeWidth = 0;

    public LeaderBoardTextViewScore(Context context) {
        super(context);
        init(context);
        this.context=context;
    }

    public LeaderBoardTextViewScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context=context;
    }

    public LeaderBoardTextViewScore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context=context;
    }

    public void setTotalLevel(int totalLevel) {
        this.totalLevel = totalLevel;
        yPosList = new ArrayList<>();
        flag = true;
        // Size is read at call time rather than in onSizeChanged, so calling this before layout
        // gives zero for both and every label lands at the same y.
        viewHeight = getHeight();
        viewWidth = getWidth();
        circleRadius = viewWidth;
        // Band height per level, for example 500 px tall with 5 levels gives 100. A totalLevel of
        // zero throws ArithmeticException here.
        changeHeight = viewHeight / totalLevel;
        changeWidth = viewWidth / totalLevel/2;

        updateDraw();
    }
    public void setRanges(String[] range){
        this.range=range;
        invalidate();
    }
    public void setScore(String[] score){
        this.score=score;
        invalidate();
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    private void init(Context context) {

        currentLevel = 5;
    }

    public void setPostRunnable(Runnable postRunnable) {
        this.postRunnable = postRunnable;
    }


    private void updateDraw() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    FragmentsCallBack fragmentsCallBack;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is set only by setTotalLevel, so band sizes are known before anything is
        // positioned.
        if (!flag) return;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(40);
        for (int i = 0; i < totalLevel; i++) {
            // Render each level's user count as a TextView bitmap, top level first
            TextView textView = new TextView(getContext());
            textView.setCompoundDrawablePadding(10);
           textView.setTextSize(10);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon_dashboard, 0, 0, 0);
            if (score!=null) {
                // The score array needs at least totalLevel entries: i = 0 reads the last element,
                // which is drawn in the top band.
                textView.setText(score[totalLevel-1-i]+" "+context.getString(R.string.users));
            }
            textView.setTextColor(Color.WHITE);
            String rangeStr = "";
            if (range != null) {
                rangeStr = range[totalLevel-1-i];
            }
            // The TextView is never attached to the window; it is rendered to a bitmap and then
            // painted onto this canvas.
            Bitmap textBitmap = ApplicationStartup.getViewBitmap(textView);

            // The y value centres the bitmap in band i. With height 500, 5 levels and i = 0: 500 -
            // 500 - 50 - h/2 + 100 = 50 - h/2, the middle of the top band. The x value puts the
            // bitmap's right edge half its own width left of centre.
            canvas.drawBitmap(textBitmap, (viewWidth / 2)- (textBitmap.getWidth()*3/2), viewHeight-((totalLevel - i) * changeHeight)- (changeHeight/2)-(textBitmap.getHeight()/2)+changeHeight, null);

            circleRadius = circleRadius - changeWidth;
        }
        // Posting makes the runnable run after this draw pass returns, on the UI thread, and again
        // after every later redraw.
        if (postRunnable != null)
            post(postRunnable);
    }

    private Rect getRect(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private int getIntToHex(String val) {
        return Integer.parseInt(val, 16);
    }

    public ArrayList<String> getYposList() {
        return yPosList;
    }
    Context context;

    public void setListner(FragmentsCallBack fragmentsCallBack) {
        this.fragmentsCallBack = fragmentsCallBack;

    }

}
