package tv.quaralia.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress bar tinted with the first of the colours it is given.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        super(context);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first colour is used. An empty call leaves the current tint unchanged.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            // setIndeterminateTintList needs API 21 or later.
            setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }
}
