/*
 * The LinearLayout counterpart of the reveal frame layout: each child is drawn through a
 * ViewRevealManager that callers can replace.
 */
package telvelor.mastero.viewUtils.circularreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import telvelor.mastero.viewUtils.circularreveal.animation.RevealViewGroup;
import telvelor.mastero.viewUtils.circularreveal.animation.ViewRevealManager;

public class RevealLinearLayout extends LinearLayout implements RevealViewGroup
{
    /**
     * Starts as a fresh manager, and setViewRevealManager refuses null, so it is never null when
     * drawChild runs.
     */
    private ViewRevealManager manager = new ViewRevealManager();

    public RevealLinearLayout(Context context)
    {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        try {
            // The save here and the restore in finally confine any canvas change made by transform
            // to this one child, even if drawing throws.
            canvas.save();
            manager.transform(canvas, child);
            // The boolean returned by transform is discarded; only the child's own draw result is
            // returned.
            return super.drawChild(canvas, child, drawingTime);
        }
        finally
        {
            canvas.restore();
        }
    }

    @Override
    public void setViewRevealManager(ViewRevealManager manager)
    {
        if (manager == null) {
            throw new NullPointerException("ViewRevealManager is null");
        }

        this.manager = manager;
    }

    @Override
    public ViewRevealManager getViewRevealManager()
    {
        return manager;
    }
}
