/*
 * Language-choice screen shown before the main activity. onCreate sends one analytics screen view,
 * overwrites the stored language and font size, highlights the button for the language held in
 * DataCache and sets the resources' locale to match. A click on either language button updates the
 * highlight, the news button text, the stored code, the locale and DataCache together, and the
 * news button marks the choice as made and opens MyActivity. The same language has two codes: "ua"
 * in DataCache and "uk" in preferences and the locale, while Russian is "ru" everywhere.
 */
package tv.quaralia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.AnalyticsApplication;
import tv.quaralia.app.util.Constants;

/**
 * All three buttons share this activity as their listener, and onClick tells them apart by
 * reference.
 */
public class StartScreen extends Activity implements View.OnClickListener {

    Button btnRU, btnUA, btnNews;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Language Screen");

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Opened once in private mode; onClick writes through the same object.
        prefs = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);

        btnRU = (Button) findViewById(R.id.language_button_ru);
        btnUA = (Button) findViewById(R.id.language_button_ua);

        // The Ukrainian button starts highlighted, but the language branch below sets both buttons
        // again from DataCache.
        btnUA.setBackground(getResources().getDrawable(R.drawable.btn_orange_bg));
        btnUA.setTextColor(Color.WHITE);
        btnUA.setOnClickListener(this);
        btnRU.setOnClickListener(this);

        // Every launch of this screen writes the cached language ("uk" for "ua", else "ru") and the
        // font size, 1 on tablets and 0 on phones, over what was stored before.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.PREFERENCES_LANGUAGE_CODE, DataCache.getInstance().getLanguageCode().equals("ua") ? "uk" : "ru");
        int fontSize = getResources().getBoolean(R.bool.isTablet) ? 1 : 0;
        editor.putInt(Constants.PREFERENCES_FONT_SIZE, fontSize);
        // commit() writes to storage before returning, so the values are stored before the screen
        // goes on.
        editor.commit();

        final ImageView ivArrow = (ImageView) findViewById(R.id.start_btn_arrow);

        Animation mAnimation = AnimationUtils.loadAnimation(StartScreen.this, R.anim.arrow_news);
        mAnimation.setRepeatMode(Animation.RESTART);
        // The first animation restarts 100 times; when it ends, the listener takes over.
        mAnimation.setRepeatCount(100);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end loads a fresh copy of the same animation with this listener, which
                // plays once with default repeat settings, so the arrow keeps moving for as long
                // as the screen shows.
                Animation mAnimation2 = AnimationUtils.loadAnimation(StartScreen.this, R.anim.arrow_news);
                mAnimation2.setAnimationListener(this);
                ivArrow.startAnimation(mAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ivArrow.startAnimation(mAnimation);


        btnNews = (Button) findViewById(R.id.start_btn_news);
        btnNews.setOnClickListener(this);

        //Set uk locale
        if (DataCache.getInstance().getLanguageCode().equals("ua")) {
            // The news button text comes from a string resource per language, so it does not
            // depend on the locale set afterwards.
            btnRU.setBackground(getResources().getDrawable(R.drawable.btn_orange_border));
            btnUA.setBackground(getResources().getDrawable(R.drawable.btn_orange_bg));
            btnNews.setText(R.string.start_button_news_language_uk);

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = new Locale("uk");
            // The locale is written into the configuration that getResources returns and applied
            // with updateConfiguration, so string lookups made afterwards use the resources for
            // "uk".
            res.updateConfiguration(conf, dm);
        }

        //Set ru locale
        else {

            btnUA.setBackground(getResources().getDrawable(R.drawable.btn_orange_border));
            btnRU.setBackground(getResources().getDrawable(R.drawable.btn_orange_bg));
            btnNews.setText(R.string.start_button_news_language_ru);

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();

            conf.locale = new Locale("ru");
            res.updateConfiguration(conf, dm);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no further action.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Choosing Russian stores "ru" in preferences and DataCache alike; the preference write is
        // committed only at the end of this branch.
        if (view == btnRU) {
            btnUA.setBackground(getResources().getDrawable(R.drawable.btn_orange_border));
            btnRU.setBackground(getResources().getDrawable(R.drawable.btn_orange_bg));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constants.PREFERENCES_LANGUAGE_CODE, "ru");

            btnNews.setText(R.string.start_button_news_language_ru);


            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = new Locale("ru");
            res.updateConfiguration(conf, dm);

            DataCache.getInstance().setLanguageCode("ru");

            editor.commit();

        } else if (view == btnUA) {
            btnRU.setBackground(getResources().getDrawable(R.drawable.btn_orange_border));
            btnUA.setBackground(getResources().getDrawable(R.drawable.btn_orange_bg));

            SharedPreferences.Editor editor = prefs.edit();
            // Preferences get "uk" while DataCache below gets "ua"; onCreate maps "ua" back to
            // "uk" when it rewrites the preference.
            editor.putString(Constants.PREFERENCES_LANGUAGE_CODE, "uk");
            editor.commit();

            btnNews.setText(R.string.start_button_news_language_uk);

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = new Locale("uk");
            DataCache.getInstance().setLanguageCode("ua");
            res.updateConfiguration(conf, dm);

        } else if (view == btnNews) {

            SharedPreferences.Editor editor = prefs.edit();
            // This flag is written only here, once the user moves on to the news; this screen does
            // not read it.
            editor.putBoolean("LanguageSelected", true);
            editor.commit();

            Intent start = new Intent(this, MyActivity.class);
            startActivity(start);
            // finish() removes this screen, so Back from MyActivity does not return to it.
            finish();
        }

    }
}
