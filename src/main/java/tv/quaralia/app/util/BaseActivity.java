package tv.quaralia.app.util;

import androidx.fragment.app.FragmentActivity;

import tv.quaralia.app.CDNStreamFragment;

/**
 * Activity that owns the players: the live stream and the CDN video that plays on a page.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Has a single value; currentPlayerType stays null until something assigns it.
     */
    public enum PlayerType {
        LIVE_STREAM
    }

    public PlayerType currentPlayerType;
    public CDNStreamFragment liveStreamFragment;
    public CDNStreamFragment cdnStreamFragment;
}
