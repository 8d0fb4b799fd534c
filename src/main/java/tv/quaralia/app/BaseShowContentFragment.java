/*
 * Pages through content models one screen at a time in a ViewPager, building a news, article or
 * blog fragment for each item according to its type. newInstance keeps the list and the starting
 * position in fields, and the parent list fragment is assigned afterwards. On each page change it
 * resumes the incoming child fragment and pauses the outgoing one through FragmentLifecycle,
 * finding both by the tag FragmentPagerAdapter gives them. At the first page and the next-to-last
 * page it asks the parent for more items. The floating button shares the current page through
 * FragmentShare.
 */
package tv.quaralia.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import tv.quaralia.app.ApiWorker.ApiModels.Articals;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Blogs;
import tv.quaralia.app.ApiWorker.ApiModels.News;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.util.FragmentShare;

public class BaseShowContentFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * newInstance never stores these keys, so mParam1 and mParam2 read back as null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * The list and position are kept in fields rather than in the arguments Bundle, so they exist
     * only on this instance.
     */
    ArrayList<BaseModel> objects;
    int position;
    /**
     * Assigned by the caller after newInstance; onPageSelected calls it without a null check, so
     * it must be set before the user swipes.
     */
    public FragmentLifecycle parentFragment;
    MyPagerAdapter adapter;
    private OnFragmentInteractionListener mListener;
    /**
     * The page shown last; onPageSelected needs it to find the outgoing fragment.
     */
    int currentPosition = 0;
    ViewPager vpPager;

    public static BaseShowContentFragment newInstance(int position, ArrayList<BaseModel> objects) {
        BaseShowContentFragment fragment = new BaseShowContentFragment();
        Bundle bundle = new Bundle();
        // An empty Bundle, so getArguments() is non-null in onCreate but holds no keys.
        fragment.setArguments(bundle);
        fragment.objects = objects;
        fragment.position = position;
        return fragment;
    }

    public BaseShowContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_base_show_content, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vpPager = (ViewPager) view.findViewById(R.id.vpPager);
        // Child fragments go into the child manager, which is where getActiveFragment looks them
        // up by tag.
        adapter = new MyPagerAdapter(getChildFragmentManager(), objects);
        vpPager.setAdapter(adapter);
        // The start page is set before the listener is added, so this first jump triggers no
        // pause, resume or load-more.
        vpPager.setCurrentItem(position);
        currentPosition = position;
        vpPager.addOnPageChangeListener(this);
        // ViewPager raises limits below 1 to 1, so one neighbour on each side stays created.
        vpPager.setOffscreenPageLimit(0);
        final FloatingActionButton actionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        actionButton.setColorRipple(getResources().getColor(R.color.orange_new));
        actionButton.setColorNormal(getResources().getColor(R.color.orange_new));
        actionButton.setColorPressed(getResources().getColor(R.color.orange_new_dark));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
            }
        });
    }


    /**
     * Both transitions are animated.
     */
    public void hideFab(boolean hide) {
        // The button is looked up through getView() on each call, so this works only while the
        // view exists.
        final FloatingActionButton actionButton = (FloatingActionButton) getView().findViewById(R.id.fab);
        if (hide) {
            actionButton.hide(true);
        } else {
            actionButton.show(true);
        }
    }

    /**
     * Casts the current child to FragmentShare, so every page fragment type must implement it.
     */
    public void shareLink() {
        ((FragmentShare) adapter.getActiveFragment(vpPager, currentPosition)).shareLink();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // The button is shown again on every page change.
        hideFab(false);
        ((FragmentLifecycle) adapter.getActiveFragment(vpPager, position)).onResumeFragment();
        ((FragmentLifecycle) adapter.getActiveFragment(vpPager, currentPosition)).onPauseFragment();
        // Updated only after the pause call, which needs the old value to find the outgoing page.
        currentPosition = position;

        // Example: with 10 items, reaching page 8 requests more; landing on page 0 makes the same
        // request.
        if (position == (adapter.getCount() - 2)) {
            parentFragment.callOnRefreshLoadMore();
        } else if (position == 0) {

            parentFragment.callOnRefreshLoadMore();

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<BaseModel> objects = new ArrayList<>();
        FragmentManager mFragmentManager;

        public MyPagerAdapter(FragmentManager fm, ArrayList<BaseModel> objects) {
            super(fm);
            this.objects = objects;
            mFragmentManager = fm;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            if (objects == null) return 0;
            return objects.size();
        }

        /**
         * Type 1 gives news, 2 an article and 3 a blog; any other type yields null.
         */
        @Override
        public Fragment getItem(int position) {
            BaseModel object = objects.get(position);
            switch (object.type) {
                case 1: {
                    return ShowNewsFragment.newInstance((News) object);
                }
                case 2: {
                    return ShowArticalsFragment.newInstance((Articals) object);
                }
                case 3: {
                    return ShowBlogsFragment.newInstance((Blogs) object);
                }
            }
            return null;
        }

        /**
         * Returns null when no fragment with that tag has been added yet, and callers cast the
         * result directly.
         */
        public Fragment getActiveFragment(ViewPager container, int position) {
            String name = makeFragmentName(container.getId(), position);
            return mFragmentManager.findFragmentByTag(name);
        }

        // Same tag format that FragmentPagerAdapter uses for the fragments it adds
        private static String makeFragmentName(int viewId, int index) {
            // Example: view id 7 and index 3 give "android:switcher:7:3".
            return "android:switcher:" + viewId + ":" + index;
        }

    }

}
