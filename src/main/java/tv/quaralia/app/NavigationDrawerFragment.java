/*
 * Drawer fragment whose menu rows send the user to parts of the host activity. onCreateView
 * inflates the menu and registers this fragment as the click listener for each row. setUp must
 * then be called with the drawer layout, since onClick and isDrawerOpen use mDrawerLayout.
 * onAttach requires the host to implement the callbacks interface, and onClick also casts it to
 * MyActivity to switch pager pages, push fragments, open the second-screen activity or start the
 * player. Every click ends by closing the left drawer.
 */
package tv.quaralia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.legacy.app.ActionBarDrawerToggle;

import tv.quaralia.app.SecondScreen.SecondScreen;
import tv.quaralia.app.views.FullDrawerLayout;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomListDialog;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Null until setUp runs; isDrawerOpen treats null as closed.
     */
    private FullDrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerListView;
    /**
     * The fragment's container in the activity layout, found in setUp and used as the drawer view
     * whose open state is tested.
     */
    private View mFragmentContainerView;

    /**
     * Public row views, assigned in onCreateView and null before it.
     */
    public LinearLayout menuNews;
    public LinearLayout menuArticals;
    public LinearLayout menuBlogs;
    public LinearLayout menuVideos;
    public LinearLayout menuPrograms;
    public LinearLayout menuLiveTv;
    public LinearLayout menuSecondScreen;
    public LinearLayout privacy;

    /**
     * Written to the saved-state bundle under STATE_SELECTED_POSITION.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout for this cast to succeed.
        mDrawerListView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        menuNews = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_news);
        menuNews.setOnClickListener(this);

        menuArticals = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_articals);
        menuArticals.setOnClickListener(this);

        menuBlogs = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_blogs);
        menuBlogs.setOnClickListener(this);

        menuVideos = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_videos);
        menuVideos.setOnClickListener(this);

        menuPrograms = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_programs);
        menuPrograms.setOnClickListener(this);

        menuLiveTv = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_live_tv);
        menuLiveTv.setOnClickListener(this);

        menuSecondScreen = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_second_screen);
        menuSecondScreen.setOnClickListener(this);

        // Close, feedback and settings stay local because only their clicks matter.
        ImageView closeMenu = (ImageView)mDrawerListView.findViewById(R.id.menu_close);
        closeMenu.setOnClickListener(this);

        LinearLayout feedback = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_feedback);
        feedback.setOnClickListener(this);

        LinearLayout settings = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_settings);
        settings.setOnClickListener(this);

        privacy = (LinearLayout)mDrawerListView.findViewById(R.id.menu_item_privacy);
        privacy.setOnClickListener(this);

        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, FullDrawerLayout drawerLayout) {
        // Uses getActivity(), so this must be called while the fragment is attached and the
        // activity's layout holds fragmentId.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the callbacks interface fails here, at attach time, with a clearer
            // message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so a detached activity is not held.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onClick(View v) {
        // The host must be MyActivity, a stricter type than the callbacks check in onAttach.
        MyActivity parentActivity = (MyActivity) getActivity();

        // Page indices follow the host's pager order: 0 news, 1 videos, 2 articles, 3 programs.
        // Blogs have no tab and open their own list.
        switch(v.getId()) {
            // Does nothing in the switch; the drawer still closes below.
            case R.id.menu_close:
                break;
            case R.id.menu_item_blogs:
                // Passes null as the source fragment, since the menu, not a list, starts this
                // move.
                parentActivity.goToFragment(null, new BlogsListFragment(), v, getString(R.string.menu_title_blogs));
                break;
            case R.id.menu_item_articals:
                parentActivity.goToPage(2);
                break;
            case R.id.menu_item_programs:
                parentActivity.goToPage(3);
                break;

            case R.id.menu_item_news:
                parentActivity.goToPage(0);
                break;

            case R.id.menu_item_videos:
                parentActivity.goToPage(1);
                break;
            case R.id.menu_item_settings:
                parentActivity.goToFragment(null, SettingsFragment.newInstance(), v, "Настройки");
                break;
            case R.id.menu_item_second_screen:
                // Explicit intent that starts the SecondScreen activity over the current one.
                Intent intent = new Intent(parentActivity.getApplicationContext(), SecondScreen.class);
                startActivity(intent);
                break;
            case R.id.menu_item_feedback:
                parentActivity.showFeedbackActivity();
                break;
            case R.id.menu_item_live_tv:
                parentActivity.initializePlayerPanel("", 0);
                break;
            case R.id.menu_item_privacy:
                // Hands the privacy page to whatever app handles ACTION_VIEW for that URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvchannel.example/privacy-policy"));
                startActivity(browserIntent);
                break;

        }

        // Closes the left drawer after every click, including the close button.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void selectItem(int position) {
    }

    public void showComingSoon(){
        // Builds a one-item dialog with the coming-soon text and a single OK entry.
        final CustomListDialog.Builder builder = new CustomListDialog.Builder(getActivity(), getString(R.string.alert_coming_soon), new String[]{"OK"});

        builder.darkTheme(false);
        // createFromAsset throws if the font file is not in the app's assets.
        builder.typeface(Typeface.createFromAsset(getActivity().getAssets(), "GothamProRegular.ttf"));
        builder.titleAlignment(BaseDialog.Alignment.LEFT);
        builder.itemAlignment(BaseDialog.Alignment.CENTER);
        builder.titleColor("#ff9e15");
        builder.itemColor("#007298");
        builder.titleTextSize(25);
        builder.itemTextSize(16);
        builder.rightToLeft(false);
        final CustomListDialog comingSoonDialog = builder.build();

        comingSoonDialog.show();
        // Selecting the single OK item only dismisses the dialog.
        comingSoonDialog.setListClickListener(new CustomListDialog.ListClickListener() {
            @Override
            public void onListItemSelected(int index, String[] items, String title) {
                comingSoonDialog.dismiss();
            }
        });
    }
}
