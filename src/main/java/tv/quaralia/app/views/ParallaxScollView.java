/*
 * Shifts the first child of the scroll content by half the current scroll offset on every scroll
 * change, so that view scrolls at half speed.
 */
package tv.quaralia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose header, the first view inside its content, moves at half the scroll speed.
 */
public class ParallaxScollView extends ScrollView {

    public ParallaxScollView(Context context) {
        super(context);
    }

    public ParallaxScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        // Skipped when the content is not a ViewGroup or has no children; e.g. at t = 300 the
        // header's translationY is 150.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            ((ViewGroup) content).getChildAt(0).setTranslationY(t / 2f);
        }
    }
}
