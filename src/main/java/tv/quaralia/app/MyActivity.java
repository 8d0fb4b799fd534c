package tv.quaralia.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;

import java.util.ArrayList;
import java.util.Arrays;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.BaseActivity;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.views.FullDrawerLayout;

/**
 * The main screen: the tabs in the content container, other screens put over them on the back
 * stack, the drawer, and the live panel with the live stream and today's schedule.
 */
public class MyActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private FullDrawerLayout drawerLayout;
    private BaseViewFragment baseViewFragment;
    private ShowVideosFragment videoFragment;
    private View livePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        drawerLayout = (FullDrawerLayout) findViewById(R.id.drawer_layout);
        livePanel = findViewById(R.id.live_panel);
        ((NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer))
                .setUp(R.id.navigation_drawer, drawerLayout);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        baseViewFragment = new BaseViewFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, baseViewFragment).commit();
        // Back on the tabs, the screen takes the app's name again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(R.string.app_name);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        goToPage(position);
    }

    /**
     * Shows tab page, first going back to the tabs if another screen is up.
     */
    public void goToPage(int page) {
        HideLivePlayer();
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        baseViewFragment.goToPage(page);
    }

    /**
     * Puts `to` in place of the content, on the back stack, under the given title.
     */
    public void goToFragment(Fragment from, Fragment to, View v, String title) {
        HideLivePlayer();
        getFragmentManager().beginTransaction().replace(R.id.container, to).addToBackStack(null).commit();
        setTitle(title);
    }

    public void showFeedbackActivity() {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.FEEDBACK_EMAIL, null));
        startActivity(Intent.createChooser(email, getString(R.string.menu_title_feedback)));
    }

    /**
     * Shows the live panel: the stream at url (the live stream when url is empty) from position
     * ms, the live banner and today's schedule. A video that plays is paused.
     */
    public void initializePlayerPanel(String url, int position) {
        liveStreamFragment = CDNStreamFragment.newInstance(url.isEmpty() ? Constants.LIVE_STREAM_URL : url);
        liveStreamFragment.startPosition = position;
        currentPlayerType = PlayerType.LIVE_STREAM;
        getFragmentManager().beginTransaction().replace(R.id.live_player, liveStreamFragment).commit();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.live_banner, new NewsForLiveFragment())
                .replace(R.id.live_program, new TvProgramFragment())
                .commit();
        livePanel.setVisibility(View.VISIBLE);
        if (videoFragment != null) {
            videoFragment.pause();
        }
    }

    public void HideLivePlayer() {
        if (liveStreamFragment != null) {
            liveStreamFragment.pause();
        }
        livePanel.setVisibility(View.GONE);
    }

    public void setYouTubeVideoFragment(ShowVideosFragment fragment) {
        videoFragment = fragment;
    }

    /**
     * A link of the site: the cached item with that link opens on its own page; any other link
     * opens in the browser.
     */
    public void openNewsByUrl(String url) {
        DataCache cache = DataCache.getInstance();
        for (ArrayList<BaseModel> list : Arrays.asList(cache.getAllNewsList(), cache.getTopNews(), cache.getArticalsList(), cache.getBlogsList())) {
            for (BaseModel item : list) {
                if (url.equals(item.link)) {
                    ArrayList<BaseModel> single = new ArrayList<>();
                    single.add(item);
                    int title = item.type == 2 ? R.string.menu_title_articals : item.type == 3 ? R.string.menu_title_blogs : R.string.menu_title_news;
                    goToFragment(null, BaseShowContentFragment.newInstance(0, single), null, getString(title));
                    return;
                }
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
