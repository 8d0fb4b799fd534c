/*
 * Shows a scrollable list of blogs backed by the shared DataCache list, and fetches pages from the
 * API worker on first display, on pull-down refresh and on pull-up load-more. onViewCreated wires
 * the list, adapter, progress bar and refresh layout, then requests a first page only when the
 * cache is empty. getBlogs sends a timestamp and a page size of 10. Its JSON-array success handler
 * merges the result into the cache, rebinds the adapter to the cache list and ends the spinner
 * that started the request. Tapping a row opens a detail fragment, which is kept so later loads
 * can refresh its adapter too.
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

import tv.quaralia.app.Adapters.BlogsListAdapter;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Blogs;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.views.MaterialProgressBar;

public class BlogsListFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentLifecycle {

    ListView lvMain;
    BlogsListAdapter adapter;
    MaterialProgressBar progressBar;
    /**
     * Set by onItemClick to the last detail fragment opened; each successful load also notifies
     * its adapter so an open detail view sees the new items.
     */
    BaseShowContentFragment baseShowContentFragment;

    MaterialRefreshLayout materialRefreshLayout;

    /**
     * Holds only the page most recently parsed in getBlogs; the full list lives in DataCache.
     */
    ArrayList<BaseModel> blogsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blogs_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentPagerItem.getPosition(getArguments());

        lvMain = ((ListView)view.findViewById(R.id.lvMain));
        // The adapter is built over the cache's list, so blogs cached on an earlier visit show at
        // once, before any request.
        adapter = new BlogsListAdapter(getActivity(), DataCache.getInstance().getBlogsList());

        progressBar = ((MaterialProgressBar)view.findViewById(R.id.material_progress_bar));
        progressBar.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        progressBar.setVisibility(View.GONE);

        view.setBackgroundColor(Color.WHITE);
        lvMain.setAdapter(adapter);
        lvMain.setOnItemClickListener(this);

        // Must run before getBlogs below, because the response handlers call finishRefresh or
        // finishRefreshLoadMore on materialRefreshLayout.
        initializeMaterialRefreshLayout(view);

        // An empty cache is the only case that shows the full-screen spinner and loads a first
        // page here; a non-empty cache shows its rows with no request.
        if (DataCache.getInstance().getBlogsList().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            getBlogs(false);
        }
    }

    public void getBlogs(final boolean isLoadMore){
        try {

            // Seconds since the epoch, so a plain refresh asks for blogs up to now.
            Long timestamp = System.currentTimeMillis() / 1000;
            int cursor = 0;

            if (isLoadMore) {
                // The cache size before the request becomes the scroll target for the new page;
                // for example, 20 cached rows give 20, the index of the first row added.
                cursor = DataCache.getInstance().getBlogsList().size();
                // The last cached blog gives the cursor; an empty cache keeps the current time.
                timestamp = DataCache.getInstance().getBlogsList().size() > 0 ? DataCache.getInstance().getBlogsList().get(DataCache.getInstance().getBlogsList().size() - 1).date_public : timestamp;
            }

            // Final copy of cursor so the anonymous handler can capture it.
            final int currentCapacity = cursor;

            EspressoApiWorker apiWorker = new EspressoApiWorker();
            // Asks for 10 blogs, with the timestamp sent as a decimal string.
            apiWorker.getBlogsList(timestamp.toString(), 10, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    // A JSON object body is only logged; the list and spinners stay as they are.
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    progressBar.setVisibility(View.GONE);
                    Log.d("!!!!!", response.toString());

                    blogsList = Blogs.blogsFromResponce(response);

                    // When the cache already has rows, the page goes through addNewBlogs;
                    // otherwise it becomes the cache's list.
                    if (DataCache.getInstance().getBlogsList().size() > 0){
                        DataCache.getInstance().addNewBlogs(blogsList);
                    }else{
                        DataCache.getInstance().setBlogsList(blogsList);
                    }

                    // A load-more page is also handed to addOldBlogs, after the merge above.
                    if (isLoadMore){
                        materialRefreshLayout.finishRefreshLoadMore();
                        DataCache.getInstance().addOldBlogs(blogsList);
                    }else{
                        materialRefreshLayout.finishRefresh();
                    }

                    // Points the adapter back at the cache's current list before notifying, so the
                    // rows match the cache after either merge path.
                    adapter.objects = DataCache.getInstance().getBlogsList();
                    adapter.notifyDataSetChanged();

                    if (baseShowContentFragment != null) {
                        baseShowContentFragment.adapter.notifyDataSetChanged();
                    }

                    if (isLoadMore)
                        lvMain.smoothScrollToPosition(currentCapacity);

                }

                // On failure the progress bar is hidden and the refresh spinners end.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                    if (isLoadMore) materialRefreshLayout.finishRefreshLoadMore();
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
            // A JSONException thrown while starting the request is only printed.
            e.printStackTrace();
        }
    }

    public void initializeMaterialRefreshLayout(View rootView) {
        materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);
        // Turns on pull-up load-more alongside pull-down refresh; each gesture maps to one
        // getBlogs mode.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getBlogs(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                getBlogs(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Passes the tapped index and the adapter's current list, so the detail view opens on the
        // same blog.
        baseShowContentFragment = BaseShowContentFragment.newInstance(position, adapter.objects);
        baseShowContentFragment.parentFragment = this;

        ((MyActivity)getActivity()).goToFragment(BlogsListFragment.this, baseShowContentFragment, view, getString(R.string.menu_title_blogs));
    }

    /**
     * Pager visibility hooks need no work here.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    /**
     * Lets the host start the same loads as the refresh gestures without a touch on the list.
     */
    @Override
    public void callOnRefreshLoadMore() {
        getBlogs(true);
    }

    @Override
    public void callOnRefresh() {
        getBlogs(false);
    }
}
