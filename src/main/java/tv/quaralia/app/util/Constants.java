package tv.quaralia.app.util;

/**
 * Preference keys and the addresses the app talks to. The addresses point at this machine, where
 * the API stand-in listens.
 */
public final class Constants {
    public static final String PREFERENCES_NAME = "quaralia_preferences";
    public static final String PREFERENCES_LANGUAGE_CODE = "language_code";
    public static final String PREFERENCES_FONT_SIZE = "font_size";

    /**
     * Ends in a slash, so a relative path appended to it needs no leading slash of its own.
     */
    public static final String API_URL = "http://localhost:18080/";
    public static final String LIVE_STREAM_URL = "http://localhost:18080/media/live.m3u8";
    public static final String FEEDBACK_EMAIL = "feedback@localhost";
    public static final String ANALYTICS_TRACKING_ID = "UA-00000000-0";

    private Constants() {
    }
}
