/*
 * TextView whose constructors each replace the typeface with the font at fonts/mastero_icons.ttf,
 * obtained through Commons.getTypeface.
 */
package telvelor.mastero.viewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import telvelor.mastero.Commons;

public class IconView extends TextView {

    public IconView(Context context) {
        super(context);
        setTypeface(Commons.getTypeface(context, "fonts/mastero_icons.ttf"));
    }

    /**
     * Used when inflating from XML; the font set after super overrides any typeface given in the
     * attributes.
     */
    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Commons.getTypeface(context, "fonts/mastero_icons.ttf"));
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Commons.getTypeface(context, "fonts/mastero_icons.ttf"));
    }
}
