/*
 * Builds the main tabbed screen: a ViewPager with four fixed pages (news, videos, articles and
 * programs) bound to a SmartTabLayout strip. Every page selection sends a screen-view hit to the
 * application's analytics tracker, named after the tab index. Tab text size comes from the saved
 * font-size preference, plus a bump on tablets. goToPage lets other code switch tabs.
 * getCategories can fetch categories and append a NewsFragment page for each one, passing the
 * category id under "Type".
 */
package tv.quaralia.app;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.Adapters.CustomFragmentPagerItemAdapter;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.AnalyticsApplication;
import tv.quaralia.app.util.Constants;

public class BaseViewFragment extends Fragment {
    private CustomFragmentPagerItemAdapter pagesAdapter;
    private ViewPager viewPager;
    private boolean initialized;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_view_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        initialized = true;
        // The order of these adds fixes the page indexes 0 to 3 that the analytics switch and
        // goToPage rely on.
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        pages.add(FragmentPagerItem.of(getResources().getString(R.string.pager_title_news), NewsFragment.class));
        pages.add(FragmentPagerItem.of(getResources().getString(R.string.pager_title_videos), VideoListFragment.class));
        pages.add(FragmentPagerItem.of(getResources().getString(R.string.pager_title_articals), ArticalsListFragment.class));
        pages.add(FragmentPagerItem.of(getResources().getString(R.string.pager_title_programs), ProgramsListFragment.class));
        // Pages are nested inside this fragment, so they use the child fragment manager.
        pagesAdapter = new CustomFragmentPagerItemAdapter(getChildFragmentManager(), pages);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagesAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tracker is fetched on each selection, which requires the application class
                // to be AnalyticsApplication.
                Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

                // Indexes above 3, such as appended category pages, keep the last screen name set
                // but still send a hit.
                if (position == 0) {
                    mTracker.setScreenName("News page");
                } else if (position == 1) {
                    mTracker.setScreenName("Videos page");
                } else if (position == 2) {
                    mTracker.setScreenName("Articals page");
                } else if (position == 3) {
                    mTracker.setScreenName("Programms page");
                }

                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Tab views exist only after setViewPager, so the sizing loop below must come after this
        // call.
        viewPagerTab.setViewPager(viewPager);
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        // Runs over exactly four tabs, matching the four pages added above.
        for (int i = 0; i < 4; i++) {
            TextView textView = (TextView) viewPagerTab.getTabAt(i).findViewById(R.id.custom_text);
            int textSize = 19;
            // Example: preference 2 on a tablet gives 23 + 2 = 25 dip; 0, 1 or no saved value
            // gives 19.
            int fontSize = prefs.getInt(Constants.PREFERENCES_FONT_SIZE, 0);
            if (fontSize == 2) {
                textSize = 23;
            }
            if (fontSize == 3) {
                textSize = 25;
            }
            if (isTablet){
                textSize += 2;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        // Raises the pager above its siblings in the parent's drawing order.
        viewPager.bringToFront();
    }

    /**
     * Takes indexes in the order the pages were added: 0 news, 1 videos, 2 articles, 3 programs.
     */
    public void goToPage(int page){
        viewPager.setCurrentItem(page);
    }

    private void getCategories() {
        try {
            new EspressoApiWorker().getCategories(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    FragmentPagerItems pages = new FragmentPagerItems(getActivity());
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            final JSONObject jsonObject = response.getJSONObject(i);
                            Bundle bundle = new Bundle();
                            // The category id goes under "Type"; an entry that fails to parse is
                            // skipped while the others are still added.
                            bundle.putInt("Type", jsonObject.getInt("id"));
                            pages.add(FragmentPagerItem.of(jsonObject.getString("name"), NewsFragment.class, bundle));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only when at least one page was parsed are the adapter and tab strip
                    // reattached so the new tabs appear; this needs getView() to be non-null when
                    // the response arrives.
                    if (!pages.isEmpty()) {
                        pagesAdapter.addPages(pages);
                        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
                        viewPager.setAdapter(pagesAdapter);
                        SmartTabLayout viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.viewpagertab);
                        viewPagerTab.setViewPager(viewPager);
                    }
                    Log.d("!!!!!", response.toString());
                }

                // Failures are ignored, and the tabs stay as they were.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
