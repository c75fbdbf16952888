/*
 * Shadows Toast.makeText, keeping ShadowToast's bookkeeping but also giving the toast a view. It
 * calls ShadowToast.makeText, then inflates the framework's transient_notification layout, looked
 * up by name in the system resources. It puts the text in that layout's android.R.id.message
 * TextView and sets the layout as the toast's view. Code that restyles a text toast's view can
 * then run in tests.
 */
package telvelor.mastero;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's Toast.makeText gives a toast without a view; Android, for the manifest's targetSdkVersion 29,
 *  gives the framework's text toast view, which ToastHelper restyles. This shadow (robolectric.properties) adds that view;
 *  ShadowToast's accessors still work. */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        View view = LayoutInflater.from(context).inflate(
                Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
