package telvelor.mastero.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import telvelor.mastero.R;

/**
 * Shows toasts restyled with bold black text on a white background.
 */
public class ToastHelper {

    public static ToastHelper instance = new ToastHelper();

    private ToastHelper() {

    }

    public static ToastHelper getInstance() {
        if (instance != null) return instance;

        instance = new ToastHelper();
        return instance;
    }

    public void showToast(Context context, String msg, boolean isShort) {
        // Display Information.
        Toast mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        // The first toast made is discarded when a long one is needed; only the one shown is kept.
        if (!isShort) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }

        // The Toast Information. A text toast has no view where the system draws it (targetSdk 30+).
        View mToastView = mToast.getView();
        if (mToastView != null) {

        // Background color.
        mToastView.getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // Text Color.
        TextView mToastMessage = mToastView.findViewById(android.R.id.message);

        mToastMessage.setTextColor(context.getResources().getColor(R.color.black));
        mToastMessage.setTypeface(mToastMessage.getTypeface(), Typeface.BOLD);
        }

        // Show the Toast.
        mToast.show();
    }
}
