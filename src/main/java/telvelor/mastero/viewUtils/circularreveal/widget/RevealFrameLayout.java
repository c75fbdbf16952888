/*
 * A FrameLayout that draws every child through a ViewRevealManager, which it owns and lets callers
 * replace.
 */
package telvelor.mastero.viewUtils.circularreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import telvelor.mastero.viewUtils.circularreveal.animation.RevealViewGroup;
import telvelor.mastero.viewUtils.circularreveal.animation.ViewRevealManager;

public class RevealFrameLayout extends FrameLayout implements RevealViewGroup
{
    /**
     * Never null: it starts with a default manager and the setter rejects null, so drawChild can
     * call it without a check.
     */
    private ViewRevealManager manager = new ViewRevealManager();

    public RevealFrameLayout(Context context)
    {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        try {
            // Saving first and restoring in finally keeps whatever transform does to the canvas
            // from reaching the next child, even if drawing throws.
            canvas.save();
            boolean invalidate = manager.transform(canvas, child);
            // Non-short-circuit & on two values already computed: the result is true only when the
            // child's own draw and the manager's transform both returned true.
            return super.drawChild(canvas, child, drawingTime) & invalidate;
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
