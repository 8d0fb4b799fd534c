// Stand-in for ldialogs' BaseDialog (lewisdeane's dialog library, not served here): an
// android.app.AlertDialog base with the text alignments its dialogs take.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

public abstract class BaseDialog extends AlertDialog {
    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // START/END, so a right-to-left layout mirrors LEFT and RIGHT.
    static int gravityOf(Alignment alignment) {
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            case RIGHT:
                return Gravity.END | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }
}
