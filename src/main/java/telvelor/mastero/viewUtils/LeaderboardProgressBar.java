/*
 * Sets up a spinning ProgressWheel with the app theme colour and a bar width taken from a
 * dimension resource. Both constructors go through init, so the wheel spins as soon as it is
 * created.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.pnikosis.materialishprogress.ProgressWheel;

import telvelor.mastero.R;

public class LeaderboardProgressBar extends ProgressWheel {
    public LeaderboardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeaderboardProgressBar(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context){
        setBarColor(context.getResources().getColor(R.color.master_o_theme));
        setBarWidth(context.getResources().getDimensionPixelSize(R.dimen.height3));
        spin();
    }

}
