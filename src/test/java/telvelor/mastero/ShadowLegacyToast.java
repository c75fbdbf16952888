package telvelor.mastero;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view, while the app (targetSdk 29) gets the
 * legacy view on a device and restyles it through Toast.getView() (helpers/ToastHelper). This shadow
 * gives text toasts such a view: a background and a TextView android.R.id.message.
 * Use with {@code @Config(shadows = ShadowLegacyToast.class)}.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.setBackground(new ColorDrawable(Color.DKGRAY));
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
