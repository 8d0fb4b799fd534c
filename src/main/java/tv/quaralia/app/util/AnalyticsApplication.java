package tv.quaralia.app.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker that every screen reports to.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that two callers arriving at once share one tracker rather than each
     * creating its own.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_TRACKING_ID);
        }
        return mTracker;
    }
}
