/*
 * Makes a ListView that, until setIsScrollable(true) is called, cannot be dragged but still lets
 * taps reach its rows.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListview extends ListView {
    private boolean isScrollable = false;

    public NoScrollListview(Context context) {
        super(context);
    }

    public NoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setIsScrollable(boolean isAllow) {
        this.isScrollable = isAllow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScrollable) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Each move event is reported as consumed without being dispatched, which stops
            // scrolling. Down and up events still go through, so row clicks keep working.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
