/*
 * Robolectric tests of the live TV screen. Opening it starts the live stream and loads today's
 * schedule, and the programme on air is marked. The day key chooses the entries and the language
 * chooses the names. The live and video players pause each other, and a failed schedule request
 * shows an alert. The default time zone is set to UTC before each test and restored after it, so
 * the times of day worked out here match the ones the screen computes.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.BaseActivity;
import tv.quaralia.app.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    /**
     * Kept so tearDown can restore the zone the JVM had; setDefault is global and would otherwise
     * carry over into later tests.
     */
    private TimeZone savedZone;
    private MyActivity activity;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestSupport.startApi();
        // Built after startApi and the zone change, so both are in place when the activity starts.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private TvProgramFragment openLiveTv() {
        activity.findViewById(R.id.menu_item_live_tv).performClick();
        // Idling runs the posted fragment transactions so the schedule fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return (TvProgramFragment) activity.getSupportFragmentManager().findFragmentById(R.id.live_program);
    }

    private static boolean bold(TextView view) {
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void liveTvShowsTheStreamAndTodaysScheduleWithTheProgrammeOnAir() throws Exception {
        TvProgramFragment schedule = openLiveTv();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_panel).getVisibility());
        assertEquals(BaseActivity.PlayerType.LIVE_STREAM, activity.currentPlayerType);
        assertEquals(Constants.LIVE_STREAM_URL, shadowOf(activity.liveStreamFragment.videoView).getVideoURIString());
        assertTrue(activity.liveStreamFragment.isPlaying());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.live_banner) instanceof NewsForLiveFragment);

        // Waits until the adapter holds ten rows, then idles so the binding and scroll can run.
        TestSupport.waitFor(() -> schedule.adapter.getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        // On air: the last programme of the day that started by now (times of day, UTC).
        String now = LocalTime.now(ZoneOffset.UTC).toString().substring(0, 5);
        // The times are HH:mm strings, so string order matches time order; e.g. with now at 14:05
        // and starts of 13:00 and 15:00, the 13:00 row is on air. If no row has started, row 0 is
        // expected.
        int onAir = 0;
        for (int i = 0; i < 10; i++) {
            if (schedule.adapter.mValues.getJSONObject(i).getString("time").compareTo(now) <= 0) {
                onAir = i;
            }
        }
        // findViewByPosition returns null unless the row is laid out, so this checks that the list
        // scrolled to it.
        View row = schedule.recyclerView.getLayoutManager().findViewByPosition(onAir);
        assertNotNull("scrolled to the programme on air", row);
        TextView name = row.findViewById(R.id.item_desc);
        // With the default language, the row shows name_uk.
        assertEquals(schedule.adapter.mValues.getJSONObject(onAir).getString("name_uk"), name.getText().toString());
        assertTrue(bold(name));
        assertEquals(activity.getColor(R.color.orange), ((TextView) row.findViewById(R.id.item_timestamp)).getCurrentTextColor());
    }

    @Test
    public void todaysKeyPicksTheDayAndTheLanguagePicksTheName() throws Exception {
        JSONObject week = new JSONObject();
        // One programme for each key from 0 to 6, named after its key, so the name shown reveals
        // which key was picked.
        for (int d = 0; d < 7; d++) {
            week.put(String.valueOf(d), new JSONArray().put(new JSONObject()
                    .put("name_ru", "ru " + d).put("name_uk", "uk " + d).put("time", "00:00")
                    .put("time_start_unix", 0).put("time_end_unix", 0)));
        }
        // The next tvprogram request is answered with status 200 and this week instead of the
        // usual reply.
        TestSupport.server.failNext("tvprogram", 200, week.toString());
        TvProgramFragment schedule = openLiveTv();
        TestSupport.waitFor(() -> schedule.adapter.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // getDayOfWeek runs from Monday = 1 to Sunday = 7, so % 7 maps Sunday to 0 and the other
        // days to 1–6, matching the keys.
        int today = LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getValue() % 7; // "0" is Sunday
        TextView name = schedule.recyclerView.getChildAt(0).findViewById(R.id.item_desc);
        assertEquals("uk " + today, name.getText().toString());

        // DataCache is shared through getInstance, so the rebind reads the new code and the row
        // shows name_ru.
        DataCache.getInstance().setLanguageCode("ru");
        schedule.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        name = schedule.recyclerView.getChildAt(0).findViewById(R.id.item_desc);
        assertEquals("ru " + today, name.getText().toString());
    }

    @Test
    public void onlyTheProgrammeWhoseTimesOfDaySurroundNowIsMarked() throws Exception {
        MyTvProgramRecyclerViewAdapter adapter = new MyTvProgramRecyclerViewAdapter(new JSONArray());
        // compareTimes looks only at the time of day: 10:00 on day 0 is after 09:00 on day 4 and
        // equal to 10:00 on day 3.
        long day = 24 * 3600 * 1000L;
        // Times of day only (UTC): the date does not count.
        assertTrue(adapter.compareTimes(new Date(10 * 3600_000L), new Date(4 * day + 9 * 3600_000L)) > 0);
        assertEquals(0, adapter.compareTimes(new Date(10 * 3600_000L), new Date(3 * day + 10 * 3600_000L)));

        // Start of today in UTC, in epoch seconds, the unit that time_start_unix and time_end_unix
        // hold here.
        long midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        // Only the middle entry is expected to be marked: the first ends exactly where the second
        // starts, and the third starts in the day's last second.
        adapter.mValues = new JSONArray()
                .put(entry("ended at midnight", midnight - 3600, midnight))
                .put(entry("on air all day", midnight, midnight + 86399))
                .put(entry("starts at 23:59:59", midnight + 86399, midnight + 86399));
        // ctx is assigned directly because this adapter was not created by the fragment.
        adapter.ctx = activity;
        MyTvProgramRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(bold(holder.mTitleView));
        assertEquals(activity.getColor(R.color.orange), holder.mTimeView.getCurrentTextColor());
        // A row reused for a programme not on air loses the marks.
        for (int position : new int[]{0, 2}) {
            // Row 1 was bound first and set the marks, so binding rows 0 and 2 into the same
            // holder proves the bind also resets colour and typeface.
            adapter.onBindViewHolder(holder, position);
            assertEquals(activity.getColor(R.color.video_subtitle_color), holder.mTimeView.getCurrentTextColor());
            assertFalse("not bold: " + holder.mTitleView.getText(), bold(holder.mTitleView));
        }
    }

    private static JSONObject entry(String name, long start, long end) throws Exception {
        return new JSONObject().put("name_ru", name).put("name_uk", name).put("time", "")
                .put("time_start_unix", start).put("time_end_unix", end);
    }

    @Test
    public void liveAndVideoPauseEachOther() throws Exception {
        openLiveTv();
        CDNStreamFragment live = activity.liveStreamFragment;
        assertTrue(live.isPlaying());

        // Looks the video list up by the tag FragmentPagerAdapter gives its pages,
        // android:switcher:<pager id>:<position>; position 1 is the video list.
        VideoListFragment list = (VideoListFragment) activity.getFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        TestSupport.waitFor(() -> list.adapter.getCount() == 5);
        // Clicks the first video and idles 600 ms so the player can start.
        list.lvMain.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        CDNStreamFragment video = activity.cdnStreamFragment;
        assertTrue(video.isPlaying());
        assertFalse(live.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.live_panel).getVisibility());

        // Reopening live TV must start the stream again and pause the video.
        openLiveTv();
        assertTrue(activity.liveStreamFragment.isPlaying());
        assertFalse(video.isPlaying());
    }

    @Test
    public void aFailedScheduleRequestSaysSo() throws Exception {
        // A 500 reply to the schedule request must bring up the connection alert.
        TestSupport.server.failNext("tvprogram", 500, "{\"error\":\"down\"}");
        openLiveTv();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Internet connection problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A failure that comes after the schedule is left shows nothing.
        TvProgramFragment schedule = (TvProgramFragment) activity.getSupportFragmentManager().findFragmentById(R.id.live_program);
        // commitNow removes the fragment at once, so the next failure arrives while it is
        // detached.
        activity.getSupportFragmentManager().beginTransaction().remove(schedule).commitNow();
        // Counts the JsonHttpRH log lines first; the wait ends once a new line appears, and the
        // detached fragment must handle the failure without throwing.
        int failures = ShadowLog.getLogsForTag("JsonHttpRH").size();
        TestSupport.server.failNext("tvprogram", 500, "[\"down\"]");
        schedule.getProgram();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("JsonHttpRH").size() > failures);
    }
}
