/*
 * Shows a scrolling list of articles backed by the shared article list in DataCache, and fetches
 * pages of 10 from EspressoApiWorker. When the view is first built with an empty cache, it fetches
 * the newest page and shows a spinner. Pull-down refresh asks for the newest page, and pull-up
 * load-more asks for an older page anchored at the last cached item. Each success merges the page
 * into the cache, points the adapter at the cache list and notifies both this list and any open
 * detail pager. A row click opens BaseShowContentFragment and registers this fragment as its
 * parent, so the pager can request more pages through callOnRefreshLoadMore.
 */
package tv.quaralia.app;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.Adapters.ArticalsListAdapter;
import tv.quaralia.app.ApiWorker.ApiModels.Articals;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.views.MaterialProgressBar;

public class ArticalsListFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentLifecycle {

    /**
     * The list adapter; its objects field is set again to the cache list after every successful
     * fetch.
     */
    ArticalsListAdapter adapter;
    MaterialProgressBar progressBar;
    /**
     * Holds only the most recently parsed page; each success replaces it.
     */
    ArrayList<BaseModel> articalsList = new ArrayList<>();
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set on the first row click and null before that, which is why the success handler checks it
     * before notifying the pager.
     */
    BaseShowContentFragment baseShowContentFragment;
    ListView lvMain;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blogs_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        lvMain = (ListView) view.findViewById(R.id.lvMain);
        // The adapter starts on the cached list, so articles fetched earlier appear at once
        // without a new request.
        adapter = new ArticalsListAdapter(getActivity(), DataCache.getInstance().getArticalsList());
        progressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        progressBar.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        progressBar.setVisibility(View.GONE);
        view.setBackgroundColor(Color.WHITE);
        lvMain.setAdapter(adapter);
        lvMain.setOnItemClickListener(this);
        // Must run before any fetch completes, because both response callbacks stop
        // materialRefreshLayout.
        initializeMaterialRefreshLayout(view);
        // A fetch happens here only when the cache is empty; the spinner stays visible until
        // success or failure hides it.
        if (DataCache.getInstance().getArticalsList().size() == 0) {
            getArticals(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With loadMore false the request is anchored at the current time; with true it is anchored at
     * the last cached item. Example: with 10 cached items, currentCapacity is 10, and after
     * success the list scrolls to row 10, the first row of the appended page.
     */
    public void getArticals(final boolean loadMore) {
        try {
            // Unix time in whole seconds, the anchor for the newest page.
            Long date = System.currentTimeMillis() / 1000;
            final int currentCapacity;
            if (loadMore) {
                // The last cached item gives its date_public as the anchor for the
                // next, older page; an empty cache keeps now.
                date = DataCache.getInstance().getArticalsList().size() > 0 ? DataCache.getInstance().getArticalsList().get(DataCache.getInstance().getArticalsList().size() - 1).date_public : date;
                // Taken before the request, so it marks where the new page starts once it is
                // appended.
                currentCapacity = DataCache.getInstance().getArticalsList().size();
            } else {
                currentCapacity = 0;
            }
            // Asks for 10 items older than the anchor date.
            new EspressoApiWorker().getArticalsList(date.toString(), 10, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A JSON object body is only logged; the cache, list and indicators are left
                    // as they are.
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("!!!!!", response.toString());
                    articalsList = Articals.articalsFromResponce(response);
                    // A non-empty cache takes the page through addNewArticals; an empty one is
                    // replaced by it.
                    if (DataCache.getInstance().getArticalsList().size() > 0) {
                        DataCache.getInstance().addNewArticals(articalsList);
                    } else {
                        DataCache.getInstance().setArticalsList(articalsList);
                    }
                    // Load-more also passes the page to addOldArticals and stops the bottom
                    // indicator; a refresh stops the top one.
                    if (loadMore) {
                        materialRefreshLayout.finishRefreshLoadMore();
                        DataCache.getInstance().addOldArticals(articalsList);
                    } else {
                        materialRefreshLayout.finishRefresh();
                    }
                    // Read back from the cache after the merge, so the adapter shows the merged
                    // result even when setArticalsList installed a new list.
                    adapter.objects = DataCache.getInstance().getArticalsList();
                    adapter.notifyDataSetChanged();
                    // Makes an open detail pager recount its pages, so swiping can reach newly
                    // loaded items.
                    if (baseShowContentFragment != null) {
                        baseShowContentFragment.adapter.notifyDataSetChanged();
                    }
                    if (loadMore) {
                        lvMain.smoothScrollToPosition(currentCapacity);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Every failure hides the spinner and stops whichever indicator matches the
                    // kind of request.
                    progressBar.setVisibility(View.GONE);
                    if (loadMore) materialRefreshLayout.finishRefreshLoadMore();
                    else materialRefreshLayout.finishRefresh();
                    Log.d("Error", "Status code = " + String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network failure comes here with no body, and ends as any other failure.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on pull-up loading; pull-down maps to getArticals(false) and pull-up to
     * getArticals(true).
     */
    public void initializeMaterialRefreshLayout(View view) {
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getArticals(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                getArticals(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The pager gets the adapter's current list and the clicked row, and the reference is kept
        // so later fetches can notify it.
        baseShowContentFragment = BaseShowContentFragment.newInstance(position, adapter.objects);
        // Lets the pager call back into this fragment for more pages while the user swipes.
        baseShowContentFragment.parentFragment = ArticalsListFragment.this;
        ((MyActivity) getActivity()).goToFragment(this, baseShowContentFragment, view, getString(R.string.menu_title_articals));
    }

    /**
     * Pager switches need no work here, so both lifecycle hooks are empty.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    /**
     * Entry point the detail pager uses to request the next older page.
     */
    @Override
    public void callOnRefreshLoadMore() {
        getArticals(true);

    }

    @Override
    public void callOnRefresh() {
        getArticals(false);
    }
}
