package tv.quaralia.app.util;

import android.content.Context;
import android.icu.text.RelativeDateTimeFormatter;
import android.icu.util.ULocale;

/**
 * Says how long ago a moment was ("5 минут назад") in the language the app's resources are set to.
 */
public class TimeAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final RelativeDateTimeFormatter formatter;

    public TimeAgo(Context context) {
        // The locale is read once, here; after a language change a new TimeAgo is needed to follow
        // it.
        formatter = RelativeDateTimeFormatter.getInstance(
                ULocale.forLocale(context.getResources().getConfiguration().locale));
    }

    /**
     * ms is a moment in milliseconds since the epoch; moments under a minute ago, or in the
     * future, read as now.
     */
    public String timeAgo(long ms) {
        // Negative for a moment in the future, which then falls into the first branch and reads as
        // now.
        long ago = System.currentTimeMillis() - ms;
        if (ago < MINUTE) {
            return formatter.format(RelativeDateTimeFormatter.Direction.PLAIN, RelativeDateTimeFormatter.AbsoluteUnit.NOW);
        } else if (ago < HOUR) {
            // Integer division rounds down: 119 s ago reads as 1 minute, and 59 min 59 s reads as
            // 59.
            return formatter.format(ago / MINUTE, RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.MINUTES);
        } else if (ago < DAY) {
            return formatter.format(ago / HOUR, RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.HOURS);
        }
        // A day or more is always counted in days: two weeks ago reads as 14 days.
        return formatter.format(ago / DAY, RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.DAYS);
    }
}
