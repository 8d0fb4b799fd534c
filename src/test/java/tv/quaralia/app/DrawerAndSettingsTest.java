/*
 * Robolectric tests of the main screen's navigation drawer and settings: opening the drawer by the
 * home button or an edge swipe, each drawer item's destination, the stored font size and how it
 * sizes news rows and tab labels on a phone and a tablet, the coming-soon dialog, and how
 * default_bg draws. The drawer's slide only finishes when frames are drawn, so settle pumps the
 * main looper and draws the decor view between steps.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.SecondScreen.SecondScreen;
import tv.quaralia.app.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSettingsTest {

    /**
     * Runs before each test, before any activity is built.
     */
    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    /** Lets the drawer's slide finish: it moves in computeScroll, which only a drawn frame calls. */
    private static void settle(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the activity must already be laid out; a
        // zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms move the main looper on by one second in all, with the decor view
        // drawn after each round so that computeScroll runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** Opens the drawer from the action bar's home button, taps the item, checks the drawer closed. */
    private static void choose(MyActivity a, int item) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Clicking android.R.id.home acts as the action bar's home button; the assertion below
        // requires that this opens the drawer.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Clicks the item view directly; the later assertion requires the item's handler to close
        // the drawer as well as act.
        a.findViewById(item).performClick();
        settle(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Converts dp to pixels with the application's display metrics, the unit getTextSize returns;
     * e.g. at a density of 2, dp(19) is 38 px.
     */
    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** Starts the main screen with that font size stored and gives the tab's text size. */
    private static float tabTextSize(int fontSize, int tab) {
        // commit writes synchronously rather than in the background like apply, so the activity
        // built next already reads the new font size when it creates its tabs.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putInt(Constants.PREFERENCES_FONT_SIZE, fontSize).commit();
        // Builds a fresh activity on each call, so the size read comes from startup and not from a
        // change made later.
        return tabTextSize(Robolectric.buildActivity(MyActivity.class).setup().get(), tab);
    }

    private static float tabTextSize(MyActivity a, int tab) {
        SmartTabLayout tabs = a.findViewById(R.id.viewpagertab);
        // Each tab's label is the view with id custom_text inside the tab at that index.
        return ((TextView) tabs.getTabAt(tab).findViewById(R.id.custom_text)).getTextSize();
    }

    @Test
    public void theDrawerOpensByHomeOrSwipeAndItsItemsOpenTheirScreens() {
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        float y = drawer.getHeight() / 2f;
        // The swipe starts one pixel from the left edge, halfway down.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart each advance x by a twelfth of the width, reaching 10/12 of
            // it; the up event at 85% ends the drag well past half, and the drawer is expected to
            // settle open.
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, i * drawer.getWidth() / 12f, y, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, drawer.getWidth() * 0.85f, y, 0));
        settle(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // menu_close is a view inside the drawer, and clicking it must close the drawer.
        a.findViewById(R.id.menu_close).performClick();
        settle(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Settings replaces the fragment in container and sets the activity title to the settings
        // name.
        choose(a, R.id.menu_item_settings);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals("Настройки", a.getTitle().toString());

        // Each pair is a drawer item and the pager page it must select; the order changes the page
        // each time, e.g. videos selects page 1, then news selects page 0.
        for (int[] page : new int[][] {{R.id.menu_item_videos, 1}, {R.id.menu_item_news, 0},
                {R.id.menu_item_programs, 3}, {R.id.menu_item_articals, 2}}) {
            choose(a, page[0]);
            assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof BaseViewFragment);
            assertEquals(page[1], ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        }
        // After returning from settings to the pager, the title is back to the app name.
        assertEquals(a.getString(R.string.app_name), a.getTitle().toString());

        choose(a, R.id.menu_item_second_screen);
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent that the item just chosen started.
        assertEquals(SecondScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        choose(a, R.id.menu_item_feedback);
        // Feedback starts a chooser that wraps a SENDTO intent whose mailto address is
        // FEEDBACK_EMAIL.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(Constants.FEEDBACK_EMAIL, mail.getData().getSchemeSpecificPart());

        choose(a, R.id.menu_item_privacy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the end of the address is checked, not its host.
        assertTrue(privacy.getData().toString().endsWith("/privacy-policy"));
    }

    @Test
    public void theChosenFontSizeIsStoredAndSizesTheNewsRowsAndTabs() throws InterruptedException {
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Waits until the cache holds news so the list has rows; row 2 is read later, so at least
        // three rows must be laid out by then.
        TestSupport.waitFor(() -> DataCache.getInstance().getAllNewsList().size() > 0);
        choose(a, R.id.menu_item_settings);
        // With no size stored yet, the first option is expected to be checked.
        assertTrue(((RadioButton) a.findViewById(R.id.settings_font_0)).isChecked());
        // Clicking option 2 must store 2 at once; the default of -1 tells a missing key apart from
        // a stored 0.
        a.findViewById(R.id.settings_font_2).performClick();
        assertEquals(2, a.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(Constants.PREFERENCES_FONT_SIZE, -1));

        choose(a, R.id.menu_item_news);
        ListView list = a.findViewById(R.id.lvMain);
        TextView row = list.getChildAt(2).findViewById(R.id.news_list_item_description);
        // Size 2 gives description rows of 21dp and the first tab label 23dp.
        assertEquals(dp(21), row.getTextSize(), 0.01f);
        assertEquals(dp(23), tabTextSize(a, 0), 0.01f);
    }

    @Test
    public void tabTextSizesFollowThePreferenceOnAPhone() {
        // On a phone, tab labels come out at 19dp for sizes 0 and 1 and at 25dp for size 3.
        assertEquals(dp(19), tabTextSize(0, 1), 0.01f);
        assertEquals(dp(19), tabTextSize(1, 2), 0.01f);
        assertEquals(dp(25), tabTextSize(3, 3), 0.01f);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTabsAreTwoDpLarger() {
        // With the sw600dp qualifier the same sizes come out 2dp larger: size 0 gives 21dp instead
        // of 19, and size 2 gives 25 instead of 23.
        assertEquals(dp(21), tabTextSize(0, 0), 0.01f);
        assertEquals(dp(25), tabTextSize(2, 3), 0.01f);
    }

    @Test
    public void comingSoonShowsAListDialogThatOkCloses() {
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        ((NavigationDrawerFragment) a.getFragmentManager().findFragmentById(R.id.navigation_drawer)).showComingSoon();
        // getLatestDialog returns the dialog that showComingSoon just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The list is searched for under the dialog's content view, and its parent's first child
        // is taken as the title view.
        ListView items = find(dialog.findViewById(android.R.id.content));
        TextView title = (TextView) ((ViewGroup) items.getParent()).getChildAt(0);
        assertEquals(a.getString(R.string.alert_coming_soon), title.getText().toString());
        // The list holds a single OK entry; clicking it and idling the main looper lets the
        // dismissal run.
        assertEquals("OK", items.getAdapter().getItem(0));
        shadowOf(items).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultBgDrawsItsStringCentredOverItsDrawable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A view built without attributes must still draw without throwing.
        new default_bg(activity).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The attributes set the text, its colour, a 24px text size and a colour used as the
        // drawable.
        default_bg view = new default_bg(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.exampleString, "Ранок")
                        .addAttribute(R.attr.exampleColor, "#ff336699")
                        .addAttribute(R.attr.exampleDimension, "24px")
                        .addAttribute(R.attr.exampleDrawable, "#80ff9e15")
                        .build());
        // Padding of 10 on a 200 by 100 view leaves a content box of 180 by 80, which the expected
        // positions below use.
        view.setPadding(10, 10, 10, 10);
        view.layout(0, 0, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        ShadowCanvas.TextHistoryEvent text = shadow.getDrawnTextEvent(0);
        Paint paint = text.paint;
        assertEquals("Ранок", text.text);
        assertEquals(0xff336699, paint.getColor());
        assertEquals(24f, paint.getTextSize(), 0.01f);
        // Text x is the left padding plus half the room beside the text: 10 + (180 − text width) /
        // 2.
        assertEquals(10 + (180 - paint.measureText("Ранок")) / 2, text.x, 0.01f);
        // Baseline y is the top padding plus half of the content height plus the font's bottom
        // metric: 10 + (80 + bottom) / 2.
        assertEquals(10 + (80 + paint.getFontMetrics().bottom) / 2, text.y, 0.01f);
        ShadowCanvas.RectPaintHistoryEvent drawable = shadow.getDrawnRect(0);
        // The drawable fills the padded box exactly, from (10,10) to (190,90), in the colour
        // given.
        assertEquals(new RectF(10, 10, 190, 90), drawable.rect);
        assertEquals(0x80ff9e15, drawable.paint.getColor());
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree holds none; a
     * view that is not a ViewGroup ends the loop at once.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
