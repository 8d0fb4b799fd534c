package tv.quaralia.app.util;

/**
 * A page that can share what it shows.
 */
public interface FragmentShare {
    /**
     * Takes no arguments: the page alone decides what it shares.
     */
    void shareLink();
}
