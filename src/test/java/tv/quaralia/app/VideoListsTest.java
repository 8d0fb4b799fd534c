/*
 * Exercises the video, program, article and blog lists of MyActivity against the API stub: rows,
 * opening items, playback, related lists, sharing, pulls, load-more, failures and time formatting.
 * Tabs are pager pages inside the fragment in R.id.container, found by FragmentPagerAdapter tag,
 * while the drawer's blogs item puts the blogs list into the container itself. Opening a video
 * page sets up its player after a 500 ms delay, which is why tests move the looper clock 600 ms.
 * The lists read and write the DataCache singleton, so tests trim or clear it directly and then
 * trigger a pull or load-more to see what is fetched.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import tv.quaralia.app.Adapters.ArticalsListAdapter;
import tv.quaralia.app.Adapters.BlogsListAdapter;
import tv.quaralia.app.Adapters.ProgramsListAdapter;
import tv.quaralia.app.Adapters.VideosListAdapter;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Videos;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.FragmentLifecycle;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
    /**
     * The stub's media base; CDN renditions played by the video view begin with it.
     */
    private static final String MEDIA = "http://localhost:18080/media/";
    /**
     * The prefix of every video item's link, used to pick items out by link.
     */
    private static final String VIDEOS = "https://quaralia.tv/videos/";

    /**
     * The controller is kept so that a test can recreate the activity.
     */
    private ActivityController<MyActivity> screen;
    private MyActivity activity;

    @Before
    public void setUp() {
        TestSupport.startApi();
        screen = Robolectric.buildActivity(MyActivity.class).setup();
        activity = screen.get();
    }

    /**
     * Positions used here: 1 videos, 2 articles, 3 programs; the lookup goes through the container
     * fragment's child manager.
     */
    private Fragment tab(int position) {
        return activity.getFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private Fragment content() {
        // Idles first so that a pending fragment transaction has committed before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private void drawer(int item) {
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A null convertView builds a new row, so rows can be read without laying the list out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Uses a freshly built row as the clicked view, with the position as the id.
        list.performItemClick(row(list, position), position, position);
    }

    private static List<String> links(List<BaseModel> items) {
        // Lists compare by link, in order, so a duplicate or a reordering fails the equality.
        return items.stream().map(item -> item.link).collect(Collectors.toList());
    }

    /** The cache keeps only the newest item; load-more (as the page pager asks it) appends the rest once. */
    private static void appendsOlder(Supplier<ArrayList<BaseModel>> cache, FragmentLifecycle list) throws InterruptedException {
        TestSupport.waitFor(() -> cache.get().size() == 4);
        List<String> all = links(cache.get());
        // Trims 4 items to 1; load-more must then fetch exactly the 3 older ones.
        cache.get().subList(1, 4).clear();
        list.callOnRefreshLoadMore();
        TestSupport.waitFor(() -> cache.get().size() == 4);
        assertEquals(all, links(cache.get()));
    }

    /** A failed pull ends its spinner, so the next pull asks again; load-more on an empty list loads the newest page. */
    private static void recovers(String path, MaterialRefreshLayout layout, BaseAdapter adapter,
            Supplier<ArrayList<BaseModel>> cache, FragmentLifecycle list, int count) throws InterruptedException {
        // Baseline, because ShadowLog's entries accumulate over the test.
        int errors = ShadowLog.getLogsForTag("Error").size();
        TestSupport.server.failNext(path, 500, "down");
        TestSupport.drag(layout, 300);
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Error").size() > errors);
        cache.get().clear();
        // The adapter is told after each direct clear, so the list sees the emptied cache before
        // the next touch.
        adapter.notifyDataSetChanged();
        // This second pull is answered only if the failed pull's spinner has ended.
        TestSupport.drag(layout, 300);
        TestSupport.waitFor(() -> cache.get().size() == count);
        cache.get().clear();
        adapter.notifyDataSetChanged();
        list.callOnRefreshLoadMore();
        TestSupport.waitFor(() -> cache.get().size() == count);
    }

    /** The page's player after the 500 ms set-up, and its related list once loaded. */
    private ShowVideosFragment openedVideo() throws InterruptedException {
        ShowVideosFragment page = (ShowVideosFragment) content();
        // 600 ms passes the page's 500 ms player set-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> page.relatedVideoListFragment != null && page.relatedVideoListFragment.adapter != null && page.relatedVideoListFragment.adapter.getCount() > 0);
        return page;
    }

    private String playing() {
        // The player is the activity's CDN fragment, not the page, so it outlives the page that
        // started it.
        return shadowOf(activity.cdnStreamFragment.videoView).getVideoURIString();
    }

    private static String loaded(ShowVideosFragment page) { // the YouTube player's page
        return shadowOf((WebView) page.tubeFrag.getView()).getLastLoadedUrl();
    }

    private String shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void articlesTabListsArticlesAndOpensOne() throws Exception {
        drawer(R.id.menu_item_articals);
        ArticalsListFragment list = (ArticalsListFragment) tab(2);
        // The stub serves four articles.
        TestSupport.waitFor(() -> list.adapter.getCount() == 4);
        View first = row(list.lvMain, 0);
        assertEquals("Що означає новий бюджет для кожної родини", text(first, R.id.blogs_list_item_description));
        assertEquals("Ірина Коваль", text(first, R.id.blogs_list_item_author));
        assertFalse(text(first, R.id.blogs_list_item_timestamp).isEmpty());

        tap(list.lvMain, 1);
        BaseShowContentFragment page = (BaseShowContentFragment) content();
        // The pager opens at the tapped row's position.
        assertEquals(1, page.vpPager.getCurrentItem());
        assertTrue(page.adapter.getActiveFragment(page.vpPager, 1) instanceof ShowArticalsFragment);
        assertEquals(activity.getString(R.string.menu_title_articals), activity.getTitle().toString());
    }

    @Test
    public void blogsFromTheDrawerListBlogsAndOpenOne() throws Exception {
        drawer(R.id.menu_item_blogs);
        // The blogs item replaces the container's fragment with the list itself, instead of
        // switching a tab.
        BlogsListFragment list = (BlogsListFragment) content();
        TestSupport.waitFor(() -> list.adapter.getCount() == 4);
        View first = row(list.lvMain, 0);
        assertEquals("Нотатки з ранкового ефіру", text(first, R.id.blogs_list_item_description));
        assertEquals("Олег Сорока", text(first, R.id.blogs_list_item_author));

        tap(list.lvMain, 0);
        BaseShowContentFragment page = (BaseShowContentFragment) content();
        assertTrue(page.adapter.getActiveFragment(page.vpPager, 0) instanceof ShowBlogsFragment);
    }

    @Test
    public void videoPlaysFromTheCdnWithRelatedVideosAndShares() throws Exception {
        VideoListFragment list = (VideoListFragment) tab(1);
        TestSupport.waitFor(() -> list.adapter.getCount() == 5);
        assertEquals("Голосування за бюджет: відео з сесійної зали", text(row(list.lvMain, 0), R.id.news_list_item_dec));
        assertFalse(text(row(list.lvMain, 0), R.id.news_list_item_timestamp).isEmpty());

        tap(list.lvMain, 0);
        ShowVideosFragment page = openedVideo();
        // A phone plays the 360 rendition; the sw600dp test below gets the 720 one.
        assertEquals(MEDIA + "budget-session-360.mp4", playing());
        // Four related videos: the other four of the five, without the one playing.
        assertEquals(4, page.relatedVideoListFragment.adapter.getCount());
        assertFalse(links(page.relatedVideoListFragment.adapter.objects).contains(VIDEOS + "budget-session"));

        // A related video plays in place and the related list is asked again, for it.
        tap(page.relatedVideoListFragment.lvMain, 0);
        // The related video plays in the same page; no fragment change is made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MEDIA + "fc-highlights-360.mp4", playing());
        // The related list is fetched again for the new video, so it now holds the first video and
        // leaves out the one now playing.
        TestSupport.waitFor(() -> links(page.relatedVideoListFragment.adapter.objects).contains(VIDEOS + "budget-session"));
        assertFalse(links(page.relatedVideoListFragment.adapter.objects).contains(VIDEOS + "fc-highlights"));

        page.getView().findViewById(R.id.fab).performClick();
        // The share text follows the video that is playing now, not the one the page opened with.
        assertEquals("Quaralia FC: all goals of the quarterfinal \n" + VIDEOS + "fc-highlights", shared());

        // A tab made again shows the cache at once, with no request (no spinner).
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        VideoListFragment again = (VideoListFragment) tab(1);
        // All five items show at once and the spinner stays hidden, because the list is drawn from
        // the cache without asking the API.
        assertEquals(5, again.adapter.getCount());
        assertEquals(View.GONE, again.progressBar.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void programPlaysTheTabletRenditionWithRelatedPrograms() throws Exception {
        drawer(R.id.menu_item_programs);
        ProgramsListFragment list = (ProgramsListFragment) tab(3);
        // Four programs, so the related list below holds three, without the one playing.
        TestSupport.waitFor(() -> list.adapter.getCount() == 4);
        assertEquals("Ранок ТВ: випуск від понеділка", text(row(list.lvMain, 0), R.id.news_list_item_dec));

        tap(list.lvMain, 0);
        ShowVideosFragment page = openedVideo();
        // A tablet (sw600dp qualifier) plays the 720 rendition.
        assertEquals(MEDIA + "morning-show-monday-720.mp4", playing());
        assertEquals(3, page.relatedVideoListFragment.adapter.getCount());
        page.getView().findViewById(R.id.fab).performClick();
        assertEquals("Ранок ТВ: випуск від понеділка \nhttps://quaralia.tv/programs/morning-show-monday", shared());

        // A related item opened in place is what the page then shares.
        BaseModel related = page.relatedVideoListFragment.adapter.objects.get(0);
        tap(page.relatedVideoListFragment.lvMain, 0);
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.fab).performClick();
        assertEquals(related.title + " \n" + related.link, shared());
    }

    @Test
    public void videoWithoutCdnPlaysItsYouTubeId() throws Exception {
        VideoListFragment list = (VideoListFragment) tab(1);
        TestSupport.waitFor(() -> list.adapter.getCount() == 5);
        // Row 2 has no CDN link, so the page's YouTube web view loads an embed URL built from its
        // id.
        tap(list.lvMain, 2);
        ShowVideosFragment page = openedVideo();
        assertEquals("https://www.youtube.com/embed/qTv0cofe03C", loaded(page));
        page.getView().findViewById(R.id.fab).performClick();
        assertEquals("Как варят кофе в Эфиопии \n" + VIDEOS + "ethiopia-coffee", shared());

        // A related video with no CDN link plays from YouTube as well.
        tap(page.relatedVideoListFragment.lvMain, links(page.relatedVideoListFragment.adapter.objects).indexOf(VIDEOS + "jazz-rehearsal"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.youtube.com/embed/qTv0jazz05E", loaded(page));

        // A link with no slash is the id itself.
        Videos bare = new Videos();
        // An item built by hand, not loaded from the API, with a YouTube link that has no slash.
        bare.type = 4;
        bare.videosLinks.put("youtube", "qTv0bare10K");
        activity.goToFragment(null, ShowVideosFragment.newInstance(bare), null, "v");
        ShowVideosFragment other = openedVideo();
        assertEquals("https://www.youtube.com/embed/qTv0bare10K", loaded(other));
    }

    @Test
    public void pullsAndLoadMoreAddNewerAndOlderItemsOnce() throws Exception {
        // The cache keeps only the middle video: a pull down adds the newer, a pull up the older.
        VideoListFragment videos = (VideoListFragment) tab(1);
        TestSupport.waitFor(() -> videos.adapter.getCount() == 5);
        List<String> all = links(DataCache.getInstance().getVideosList());
        ArrayList<BaseModel> cached = DataCache.getInstance().getVideosList();
        // Clears indices 3–4 and then 0–1 of five, leaving only the middle item. The pull down (dy
        // 300) brings the count to 3; the pull up (dy −300, which starts near the bottom) brings
        // it to 5.
        cached.subList(3, 5).clear();
        cached.subList(0, 2).clear();
        videos.adapter.notifyDataSetChanged();
        TestSupport.drag(videos.materialRefreshLayout, 300);
        TestSupport.waitFor(() -> videos.adapter.getCount() == 3);
        TestSupport.drag(videos.materialRefreshLayout, -300);
        TestSupport.waitFor(() -> videos.adapter.getCount() == 5);
        // The restored list equals the original one in order, so nothing was added twice.
        assertEquals(all, links(videos.adapter.objects));

        drawer(R.id.menu_item_articals);
        appendsOlder(DataCache.getInstance()::getArticalsList, (ArticalsListFragment) tab(2));
        drawer(R.id.menu_item_blogs);
        appendsOlder(DataCache.getInstance()::getBlogsList, (BlogsListFragment) content());
    }

    @Test
    public void aVideoPageLeftOrRecreatedBeforeItsPlayerIsSetUpDoesNotCrash() throws Exception {
        VideoListFragment list = (VideoListFragment) tab(1);
        TestSupport.waitFor(() -> list.adapter.getCount() == 5);
        tap(list.lvMain, 0);
        assertTrue(content() instanceof ShowVideosFragment);
        // Back, as Activity.onBackPressed does it (Robolectric's shadow only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(content() instanceof BaseViewFragment);

        tap(list.lvMain, 2);
        assertTrue(content() instanceof ShowVideosFragment);
        // Recreating while a video page shows, and then running the delayed set-up, must also not
        // crash; the container then holds the tab fragment again.
        activity = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(content() instanceof BaseViewFragment);
    }

    @Test
    public void aFailedLoadEndsItsSpinnersAndLoadMoreOnAnEmptyListLoadsTheNewest() throws Exception {
        VideoListFragment videos = (VideoListFragment) tab(1);
        TestSupport.waitFor(() -> videos.adapter.getCount() == 5);
        recovers("videos", videos.materialRefreshLayout, videos.adapter, DataCache.getInstance()::getVideosList, videos, 5);

        // The first article load fails, so the list starts empty, with its spinner gone, before
        // recovery.
        TestSupport.server.failNext("articles", 500, "down");
        drawer(R.id.menu_item_articals);
        ArticalsListFragment articles = (ArticalsListFragment) tab(2);
        TestSupport.waitFor(() -> articles.progressBar.getVisibility() == View.GONE);
        recovers("articles", articles.materialRefreshLayout, articles.adapter, DataCache.getInstance()::getArticalsList, articles, 4);

        TestSupport.server.failNext("blogs", 500, "down");
        drawer(R.id.menu_item_blogs);
        BlogsListFragment blogs = (BlogsListFragment) content();
        TestSupport.waitFor(() -> blogs.progressBar.getVisibility() == View.GONE);
        recovers("blogs", blogs.materialRefreshLayout, blogs.adapter, DataCache.getInstance()::getBlogsList, blogs, 4);

        drawer(R.id.menu_item_programs);
        ProgramsListFragment programs = (ProgramsListFragment) tab(3);
        // Programs load normally before their recovery run.
        TestSupport.waitFor(() -> programs.adapter.getCount() == 4);
        recovers("programs", programs.materialRefreshLayout, programs.adapter, DataCache.getInstance()::getProgramsList, programs, 4);
    }

    @Test
    public void listTimesAreTheLocalTimeOfDay() {
        TimeZone saved = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so the epoch (0) prints as 05:30. Video and program rows show only
        // the time; article and blog rows add the date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ArrayList<BaseModel> none = new ArrayList<>();
            assertEquals("05:30", new VideosListAdapter(activity, none).getTime(0));
            assertEquals("05:30", new ProgramsListAdapter(activity, none).getTime(0));
            assertEquals("05:30 01.01.1970", new ArticalsListAdapter(activity, none).getTime(0));
            assertEquals("05:30 01.01.1970", new BlogsListAdapter(activity, none).getTime(0));
        } finally {
            // Restored in finally because the default time zone is shared by the whole JVM and
            // would leak into later tests.
            TimeZone.setDefault(saved);
        }
    }
}
