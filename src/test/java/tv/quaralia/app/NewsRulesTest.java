/*
 * Plain JUnit tests of the model rules, run without Robolectric. They check how DataCache merges
 * pages of items by date_public, and how allNewsFromResponce maps reply objects to model classes
 * by type and drops invalid ones. They also check which part of an image address is
 * percent-encoded. Helpers build News items that carry only a date and read the dates back for
 * comparison.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tv.quaralia.app.ApiWorker.ApiModels.Articals;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Blogs;
import tv.quaralia.app.ApiWorker.ApiModels.News;
import tv.quaralia.app.ApiWorker.ApiModels.Programs;
import tv.quaralia.app.ApiWorker.ApiModels.Videos;
import tv.quaralia.app.ApiWorker.DataCache;

/**
 * The rules the feed rests on: how a reply becomes items, and how pages merge into the cache.
 */
public class NewsRulesTest {

    /**
     * Only date_public is set, the field the merge checks below compare.
     */
    private static BaseModel item(long date) {
        BaseModel model = new News();
        model.date_public = date;
        return model;
    }

    private static ArrayList<BaseModel> items(long... dates) {
        ArrayList<BaseModel> list = new ArrayList<>();
        for (long date : dates) {
            list.add(item(date));
        }
        return list;
    }

    private static long[] dates(ArrayList<BaseModel> list) {
        long[] dates = new long[list.size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = list.get(i).date_public;
        }
        return dates;
    }

    @Test
    public void pagesMergeNewerToTheFrontAndOlderToTheEndOnce() {
        DataCache cache = DataCache.getInstance();
        cache.setVideosList(items(50, 40, 30));
        // shown is read once and checked after every merge, so the merges must change this same
        // list in place.
        ArrayList<BaseModel> shown = cache.getVideosList();

        // A refresh brings newer items and ones already there: only the newer go in front.
        cache.addNewVideos(items(70, 60, 50, 40));
        assertTrue(Arrays.equals(new long[]{70, 60, 50, 40, 30}, dates(shown)));

        // Load-more hands the same older page to both: addNew takes none of it, addOld appends it.
        ArrayList<BaseModel> older = items(30, 20, 10);
        // addNew takes nothing from 30, 20 and 10 because none is newer than 70; addOld appends 20
        // and 10, which are older than the tail 30, and 30 stays in the list once.
        cache.addNewVideos(older);
        cache.addOldVideos(older);
        assertTrue(Arrays.equals(new long[]{70, 60, 50, 40, 30, 20, 10}, dates(shown)));

        // A page from the middle adds nothing, on either side.
        cache.addNewVideos(items(60, 40));
        cache.addOldVideos(items(60, 40));
        assertEquals(7, shown.size());
    }

    @Test
    public void replyItemsTakeTheirTypeAndBrokenOnesAreDropped() throws Exception {
        JSONArray reply = new JSONArray()
                .put(new JSONObject("{type:1, title:'n', date_public:5, category:3, content:'<p>a</p>', link:'l1'}"))
                .put(new JSONObject("{type:2, title:'a', date_public:4, author:'Ann', content:''}"))
                .put(new JSONObject("{type:3, date_public:3, content:''}"))
                .put(new JSONObject("{type:4, date_public:2, content:'', video:{youtube:'y', cdn:{quality_360:'c'}}}"))
                .put(new JSONObject("{type:7, date_public:1, content:''}"))
                .put(new JSONObject("{title:'no type', date_public:0, content:''}"))
                .put(new JSONObject("{type:1, title:'no content', date_public:0}"))
                .put(new JSONObject("{type:4, date_public:0, content:'', video:{cdn:{}}}"))
                .put(new JSONObject("{type:4, date_public:-1, content:'', video:{youtube:'only'}}"));

        // Three of the nine objects are dropped: the one with no type, the one with no content,
        // and the video with an empty cdn object and no youtube link.
        ArrayList<BaseModel> items = BaseModel.allNewsFromResponce(reply);

        assertEquals(6, items.size());
        assertTrue(items.get(0) instanceof News);
        assertEquals(3, items.get(0).category);
        assertEquals("l1", items.get(0).link);
        assertTrue(items.get(1) instanceof Articals);
        assertEquals("Ann", items.get(1).author);
        assertTrue(items.get(2) instanceof Blogs);
        assertTrue(items.get(3) instanceof Videos);
        // The cdn link is kept as the JSON text of the cdn object.
        assertEquals("c", new JSONObject(items.get(3).videosLinks.get("cdn")).getString("quality_360"));
        assertTrue(items.get(4) instanceof Programs);
        // Type 7 maps to Programs and keeps 7 in type.
        assertEquals(7, items.get(4).type);
        // A video with only a youtube link keeps that link and gets no cdn key.
        assertEquals("only", items.get(5).videosLinks.get("youtube"));
        assertTrue(!items.get(5).videosLinks.containsKey("cdn"));
    }

    @Test
    public void onlyTheImageFileNameIsEncoded() throws Exception {
        JSONArray reply = new JSONArray().put(new JSONObject(
                "{type:1, date_public:1, content:'', images:{preview:'http://h/img/night sky+1.png', full:'nofolder.png'}}"));

        BaseModel item = BaseModel.allNewsFromResponce(reply).get(0);
        Articals artical = (Articals) Articals.articalsFromResponce(new JSONArray().put(new JSONObject(
                "{title:'t', description:'d', date_public:1, content:'', link:'l', images:{preview:'http://h/a/b c.jpg', full:'http://h/x.jpg'}}"))).get(0);

        // Only the part after the last slash is encoded, with the space as %20 and the plus as
        // %2B; the scheme, host and folders stay as they are, and nofolder.png has nothing to
        // encode.
        assertEquals("http://h/img/night%20sky%2B1.png", item.previewImageLink);
        assertEquals("nofolder.png", item.fullImageLink);
        assertEquals("http://h/a/b%20c.jpg", artical.previewImageLink);
        // An article parsed by articalsFromResponce with no author in its object gets a null
        // author.
        assertNull(artical.author);
    }
}
