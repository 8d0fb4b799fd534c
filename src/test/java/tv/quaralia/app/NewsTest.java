/*
 * Drives the news tab of MyActivity under Robolectric against the API stub that
 * TestSupport.startApi starts, after it has emptied the shared DataCache singleton for each test.
 * Each test calls open(), which finds the news page inside the tab pager, and then polls with
 * waitFor until the asynchronous replies have been handled on the main looper. The tests check the
 * feed's rows, the opened page, its links, pull-to-refresh and load-more, and failures. Replies
 * forced with TestSupport.server.failNext are queued before the request they are meant to answer,
 * so their order against open(), pulls and reloads matters.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.DataCache;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Appears twice in the feed: as the top-news header (row 0) and as the first plain feed row
     * (row 2).
     */
    private static final String TOP_NEWS = "Парламент ухвалив бюджет на наступний рік";
    /**
     * Shown in the second header row and again as the article opened from a link inside a news
     * page.
     */
    private static final String TOP_ARTICLE = "Що означає новий бюджет для кожної родини";

    /**
     * Set by open(), so each test must call it before touching these fields.
     */
    private MyActivity activity;
    private NewsFragment news;

    @Before
    public void setUp() throws Exception {
        // Resets the cache each time, because DataCache is a singleton and would otherwise carry
        // items from the previous test.
        TestSupport.startApi();
    }

    /**
     * setup() runs the activity through create, start and resume, so the pager has attached its
     * first page. "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives page 0,
     * and the news list is that page.
     */
    private ActivityController<MyActivity> open() throws Exception {
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class).setup();
        activity = screen.get();
        BaseViewFragment tabs = (BaseViewFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        news = (NewsFragment) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        return screen;
    }

    /**
     * Robolectric does not lay views out by itself, so a ListView has no child rows and
     * getChildAt(0) returns null until it is measured and laid out. The exact 480×1600 size is
     * enough room for the first rows.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private void waitForFeed() throws Exception {
        // The count must be above 2 because positions 0 and 1 are the two header rows and feed
        // items start at 2. The category name is waited for as well, because feed rows print it
        // and it arrives in a separate reply.
        TestSupport.waitFor(() -> news.adapter.getCount() > 2 && DataCache.getInstance().getCategoryName(1) != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ShowNewsFragment openRow(int position) throws Exception {
        // The row view may be null here because the list's click listener is given only the
        // position (also passed as the id).
        news.lvMain.performItemClick(null, position, position);
        // The switch to the page pager happens through a fragment transaction, so it is polled for
        // instead of checked at once.
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof BaseShowContentFragment);
        BaseShowContentFragment pages = (BaseShowContentFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The pager creates its pages lazily, so this waits until the page at this position exists
        // and its inflated view holds the title.
        TestSupport.waitFor(() -> {
            ShowNewsFragment page = (ShowNewsFragment) pages.adapter.getActiveFragment(pages.vpPager, position);
            return page != null && page.getView() != null && page.getView().findViewById(R.id.news_show_title) != null;
        });
        // The page pager is indexed like the list's rows (the feed adapter's allNews.get(2) is row
        // 2), so the same position finds the opened item.
        return (ShowNewsFragment) pages.adapter.getActiveFragment(pages.vpPager, position);
    }

    @Test
    public void feedShowsTopNewsThenTheFeedAndAnItemOpensItsPage() throws Exception {
        open();
        waitForFeed();

        View top = news.adapter.getView(0, null, news.lvMain);
        assertEquals(TOP_NEWS, text(top, R.id.top_news_title));
        // The header's time line ends with the item's category in capitals after a comma.
        assertTrue(text(top, R.id.top_news_time).endsWith(", ПОЛІТИКА"));
        View overlay = news.adapter.getView(1, null, news.lvMain);
        assertEquals(TOP_ARTICLE, text(overlay, R.id.news_list_item_description));
        // The second header row is drawn with its image overlay showing.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.news_list_item_image_overlay).getVisibility());
        View feed = news.adapter.getView(2, null, news.lvMain);
        assertEquals(TOP_NEWS, text(feed, R.id.news_list_item_description));
        // textView3 holds a one-letter badge; the expected letter is written as a Unicode escape.
        assertEquals("\u041d", text(feed, R.id.textView3));
        assertEquals("Політика", text(feed, R.id.news_list_item_category));

        ShowNewsFragment page = openRow(2);
        // Opening a news page sets the activity title to the news menu title.
        assertEquals(activity.getString(R.string.menu_title_news), activity.getTitle().toString());
        View shown = page.getView();
        assertEquals(TOP_NEWS, text(shown, R.id.news_show_title));
        assertTrue(text(shown, R.id.news_show_description).length() > 0);
        assertTrue(text(shown, R.id.news_show_time).length() > 0);
        WebView content = shown.findViewById(R.id.news_show_content);
        // The item's HTML is loaded with the item's link as base URL, so relative links inside it
        // resolve against that page.
        assertEquals("https://quaralia.tv/news/budget-vote", shadowOf(content).getLastLoadDataWithBaseURL().baseUrl);
        // Checked with contains, not equals, because the page wraps the item's content in more
        // markup.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(news.adapter.allNews.get(2).content));

        activity.findViewById(R.id.fab).performClick();
        // The fab starts a chooser, and the text to share is inside the chooser's EXTRA_INTENT,
        // not the chooser itself.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text is the title, a space, a line break and the link.
        assertEquals(TOP_NEWS + " \nhttps://quaralia.tv/news/budget-vote", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksInAPageOpenCachedItemsInTheAppAndTheRestInTheBrowser() throws Exception {
        open();
        waitForFeed();
        WebView content = openRow(2).getView().findViewById(R.id.news_show_content);

        String outside = "https://example.com/budget-report";
        // A link to another site is handed to an external activity with that URL as its data.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, outside);
        assertEquals(outside, shadowOf(activity).getNextStartedActivity().getDataString());
        String unknown = "https://quaralia.tv/news/not-loaded";
        // A link on the app's own site that matches no item it holds goes to the browser as well.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, unknown);
        assertEquals(unknown, shadowOf(activity).getNextStartedActivity().getDataString());

        // This link matches the item shown in the second header row, so the page opens it in the
        // app.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://quaralia.tv/articles/budget-explained");
        // Two back-stack entries: one for the news page opened from the list, one for the linked
        // article.
        TestSupport.waitFor(() -> activity.getFragmentManager().getBackStackEntryCount() == 2);
        BaseShowContentFragment single = (BaseShowContentFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The linked item opens alone in a one-item pager, and the title switches to the articles
        // menu title.
        assertEquals(1, single.adapter.getCount());
        assertEquals(TOP_ARTICLE, single.adapter.objects.get(0).title);
        assertEquals(activity.getString(R.string.menu_title_articals), activity.getTitle().toString());
    }

    @Test
    public void refreshPutsNewerItemsInFrontAndLoadMoreAppendsOlderOnes() throws Exception {
        open();
        waitForFeed();
        // The test changes this list directly and sees the fragment's later additions in it, so it
        // must be the same list the fragment fills.
        ArrayList<BaseModel> cached = DataCache.getInstance().getAllNewsList();
        ArrayList<BaseModel> full = new ArrayList<>(cached);
        // Drop the newest item and the three oldest. With 10 items, cached is left with 6; the
        // pull brings it to 7 (full − 3) and load-more to 10.
        cached.remove(0);
        cached.subList(cached.size() - 3, cached.size()).clear();

        TestSupport.drag(news.materialRefreshLayout, 300);
        TestSupport.waitFor(() -> cached.size() == full.size() - 3);
        news.callOnRefreshLoadMore();
        TestSupport.waitFor(() -> cached.size() == full.size());
        // Equal order shows that the newer item went in front, the older ones went at the end, and
        // none came twice.
        assertEquals(full, cached);
        // Two more than the items, for the two header rows.
        assertEquals(full.size() + 2, news.adapter.getCount());
    }

    @Test
    public void withoutTopNewsTheFirstRowIsAPlainRow() throws Exception {
        open();
        waitForFeed();
        layOut(news.lvMain);
        // Before the change, row 0 is the top-news header.
        assertNotNull(news.lvMain.getChildAt(0).findViewById(R.id.top_news_title));

        // The next top-news reply succeeds with an empty array, so the header's data is replaced
        // by nothing rather than left unchanged as after an error.
        TestSupport.server.failNext("top", 200, "[]");
        news.getTopNews();
        TestSupport.waitFor(() -> news.adapter.topNews.isEmpty());
        layOut(news.lvMain);
        // Once the list is laid out again, its first row is a plain feed row showing the first
        // feed item.
        assertEquals(TOP_NEWS, text(news.lvMain.getChildAt(0), R.id.news_list_item_description));
    }

    @Test
    public void aFailedFeedShowsTheDialogAndTheRefreshButtonReloads() throws Exception {
        // Queued before open() so that the very first feed request is the one that fails.
        TestSupport.server.failNext("news", 500, "[]");
        open();
        // The refresh button is shown only after the failed reply is handled, so it also marks
        // that the dialog has been raised.
        TestSupport.waitFor(() -> news.btnRefresh.getVisibility() == View.VISIBLE);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Internet connection problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the two header rows remain, because the top-news load still succeeded.
        assertEquals(2, news.adapter.getCount());
        assertEquals(View.GONE, news.progressBar.getVisibility());

        news.btnRefresh.performClick();
        // The button hides at once on click, before the new reply arrives.
        assertEquals(View.GONE, news.btnRefresh.getVisibility());
        waitForFeed();

        // A pull whose loads all fail ends its spinner, so the next pull asks again.
        int errors = ShadowLog.getLogsForTag("Error").size();
        TestSupport.server.failNext("news", 500, "down");
        TestSupport.server.failNext("news", 500, "down");
        // Three failures are queued, and the wait expects one "Error" entry per failure.
        TestSupport.server.failNext("top", 500, "down");
        TestSupport.drag(news.materialRefreshLayout, 300);
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Error").size() == errors + 3);
        ArrayList<BaseModel> cached = DataCache.getInstance().getAllNewsList();
        // The newest item is taken out, so only a new request made by the second pull can put it
        // back.
        BaseModel first = cached.remove(0);
        TestSupport.drag(news.materialRefreshLayout, 300);
        TestSupport.waitFor(() -> cached.contains(first));
    }

    @Test
    public void repliesThatComeAfterTheFeedIsLeftAreKeptWithoutADialog() throws Exception {
        ActivityController<MyActivity> screen = open();
        waitForFeed();
        // Tears down the activity but keeps the fragment object, so its loaders can still be
        // called after it is gone.
        screen.pause().stop().destroy();
        ArrayList<BaseModel> cached = DataCache.getInstance().getAllNewsList();
        BaseModel first = cached.remove(0);
        // A reply that arrives after the screen is destroyed still updates the cache.
        news.getTopNews();
        TestSupport.waitFor(() -> cached.contains(first));

        TestSupport.server.failNext("news", 500, "[]");
        // startLoading runs first so that the progress bar going back to GONE shows the failed
        // reply was handled.
        news.startLoading();
        news.getAllNews(false);
        TestSupport.waitFor(() -> news.progressBar.getVisibility() == View.GONE);
        // No dialog is raised for a failure that arrives once the screen is gone.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
