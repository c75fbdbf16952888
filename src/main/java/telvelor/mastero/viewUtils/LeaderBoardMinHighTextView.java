/*
 * Draws a single white string at 32 px, centred in the view using the width and height captured in
 * setText. Because setText reads getWidth and getHeight, calling it before layout leaves both at
 * zero, so the text is centred on the top-left corner and is mostly off-screen.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import telvelor.mastero.R;

public class LeaderBoardMinHighTextView extends View {


    String text = "";
    int viewHeight = 0;
    int viewWidth = 0;
    int circleRadius = 0;
    int changeHeight = 0;
    int changeWidth = 0;

    private final Context context;

    public LeaderBoardMinHighTextView(Context context) {
        super(context);
        this.context = context;
    }

    public LeaderBoardMinHighTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LeaderBoardMinHighTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setText(String text) {
        viewHeight = getHeight();
        viewWidth = getWidth();
        changeHeight = viewHeight;
        changeWidth = viewWidth / 2;
        circleRadius = viewWidth;
        this.text = text;
        updateDraw();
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
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(32f);
        // Integer halves: for a 300 px wide view and 80 px of text, xPos = 150 - 40 = 110.
        int widthText = getRect(paint, text).width();
        float xPos = (viewWidth / 2) - widthText / 2;
        // The baseline is placed so the text bounds are centred vertically in the view.
        canvas.drawText(text, xPos, viewHeight / 2f - getRect(paint, text).exactCenterY(), paint);
        circleRadius = circleRadius - changeWidth;
    }

    /**
     * Measures with the same paint used for drawing, so the size and centre match the drawn
     * glyphs; an empty string gives an empty rect.
     */
    private Rect getRect(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }
}
