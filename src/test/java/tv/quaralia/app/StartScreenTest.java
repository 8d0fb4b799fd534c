/*
 * Checks the start screen's language buttons and its news button. Choosing a language restyles
 * both buttons, relabels the news button, stores a code in the app's preferences and sets the
 * DataCache code; for Ukrainian, the stored code ("uk") and the cached code ("ua") differ. The
 * news button starts MyActivity and finishes the start screen. A screen built again while Russian
 * is cached keeps Russian in the preferences.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        TestSupport.startApi();
        // The arrow's animation restarts itself forever: frames run only when the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void choosingALanguageThenNewsOpensTheMainScreen() {
        // startApi has cached "ua", so Ukrainian starts out selected (filled background).
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        SharedPreferences prefs = screen.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        Button ru = screen.findViewById(R.id.language_button_ru);
        Button ua = screen.findViewById(R.id.language_button_ua);
        Button news = screen.findViewById(R.id.start_btn_news);
        assertEquals(R.drawable.btn_orange_bg, shadowOf(ua.getBackground()).getCreatedFromResId());

        // The selected language gets the filled background; the other gets the outlined one.
        ru.performClick();
        assertEquals(R.drawable.btn_orange_bg, shadowOf(ru.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_orange_border, shadowOf(ua.getBackground()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.start_button_news_language_ru), news.getText().toString());
        assertEquals("ru", prefs.getString(Constants.PREFERENCES_LANGUAGE_CODE, null));
        assertEquals("ru", DataCache.getInstance().getLanguageCode());

        ua.performClick();
        assertEquals(R.drawable.btn_orange_bg, shadowOf(ua.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_orange_border, shadowOf(ru.getBackground()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.start_button_news_language_uk), news.getText().toString());
        assertEquals("uk", prefs.getString(Constants.PREFERENCES_LANGUAGE_CODE, null));
        // Preferences keep "uk" while the cache keeps "ua" for the same choice.
        assertEquals("ua", DataCache.getInstance().getLanguageCode());

        news.performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The start screen finishes, so going back does not return to it.
        assertTrue(screen.isFinishing());

        // Opened again with Russian cached, the screen keeps Russian stored.
        DataCache.getInstance().setLanguageCode("ru");
        // Building and setting up the screen is enough to store the cached language; no button is
        // pressed.
        Robolectric.buildActivity(StartScreen.class).setup();
        assertEquals("ru", prefs.getString(Constants.PREFERENCES_LANGUAGE_CODE, null));
    }
}
