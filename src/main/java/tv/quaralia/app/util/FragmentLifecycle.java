package tv.quaralia.app.util;

/**
 * Pages of a pager and the lists behind them: told when they show or hide, and asked to reload.
 */
public interface FragmentLifecycle {
    /**
     * Separate from the fragment's own onPause, since a pager page can leave view while staying
     * resumed.
     */
    void onPauseFragment();

    void onResumeFragment();

    void callOnRefreshLoadMore();

    void callOnRefresh();
}
