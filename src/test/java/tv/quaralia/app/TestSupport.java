package tv.quaralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.stub.ApiStubServer;

/**
 * What the tests share: the API stand-in on the app's port, an empty cache, and a wait that runs
 * the main looper, where loopj hands its replies.
 */
final class TestSupport {
    /**
     * Started on the first call and kept for every later test in the same JVM.
     */
    static ApiStubServer server;

    private TestSupport() {
    }

    static void startApi() {
        // The server starts only once, while the cache below is reset on every call.
        if (server == null) {
            server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        }
        DataCache cache = DataCache.getInstance();
        // Language back to "ua" and every list emptied, so no test sees data loaded by another.
        cache.setLanguageCode("ua");
        cache.setAllNewsList(new ArrayList<>());
        cache.setTopNews(new ArrayList<>());
        cache.setArticalsList(new ArrayList<>());
        cache.setBlogsList(new ArrayList<>());
        cache.setVideosList(new ArrayList<>());
        cache.setProgramsList(new ArrayList<>());
        cache.setCategories(new HashMap<>());
        cache.setInformationWidgets(new ArrayList<>());
        // The chat list is cleared in place, not replaced.
        cache.getChatMessages().clear();
    }

    /** A finger's drag of dy pixels down (negative: up) over the view, as the user pulls a list. */
    static void drag(View view, float dy) {
        // The drag starts 10 px from the edge it moves away from, so it stays inside the view. A
        // 300 px drag runs from y 10 to 310; a -300 px drag on a 1600 px view runs from 1590 to
        // 1290. The events are 10 ms apart.
        float from = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, from + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, from + dy, 0));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, since the server answers on real
        // threads.
        long deadline = System.currentTimeMillis() + 10_000;
        // A condition that already holds returns without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the replies loopj has queued on the main looper, then sleeps so the server
            // threads can answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
