/*
 * EditText subclass whose three constructors mirror the framework ones and each call init, which
 * has an empty body, so it behaves as a plain EditText.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextRegular extends EditText {

    public EditTextRegular(Context context) {
        super(context);
        init(context);
    }

    public EditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
}
