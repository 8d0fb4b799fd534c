/*
 * Shows the news feed as a list backed by the shared DataCache singleton, filled from three
 * asynchronous requests: categories, top news and a page of 20 news items. A first load or a pull
 * refresh starts getTopNews, and its reply, on either success or the string-body failure, calls
 * getAllNews(false), which fetches the newest page, merges it into the cache and redraws the
 * adapter. The load-more gesture and the FragmentLifecycle callbacks use the same getAllNews,
 * where true means an older page keyed by the last cached item's date. The fragment opened by a
 * tap is kept, so later loads also push the merged list into its adapter.
 */
package tv.quaralia.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.Adapters.NewsListAdapter;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.views.MaterialProgressBar;

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentLifecycle {
    ListView lvMain;
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Read from the "Type" argument in onViewCreated and never read back.
     */
    int currentCategory;
    /**
     * Holds only the last parsed page; the adapter is always handed the cache's list instead.
     */
    ArrayList<BaseModel> newsList = new ArrayList<BaseModel>();
    /**
     * Holds only the last parsed top-news reply; the adapter reads the cached copy.
     */
    ArrayList<BaseModel> topNews = new ArrayList<BaseModel>();
    NewsListAdapter adapter;
    MaterialProgressBar progressBar;
    /**
     * Set on each item click and kept afterwards, so replies that arrive later also refresh the
     * opened fragment's adapter.
     */
    BaseShowContentFragment baseShowContentFragment;
    /**
     * Never read or written.
     */
    int loadingCount;
    /**
     * Hidden when tapped and shown again only after an array-body failure of getAllNews while the
     * fragment is attached.
     */
    Button btnRefresh;
    boolean initialized;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        initialized = true;
        lvMain = (ListView) view.findViewById(R.id.lvMain);
        initializeMaterialRefreshLayout(view);
        currentCategory = getArguments().getInt("Type");
        // The adapter starts on the cached lists, so a view recreated after a successful load
        // shows its rows at once and skips the network.
        adapter = new NewsListAdapter(getActivity(), DataCache.getInstance().getAllNewsList(), DataCache.getInstance().getTopNews());
        progressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        progressBar.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        // Stays hidden until startLoading runs for a load.
        progressBar.setVisibility(View.GONE);
        btnRefresh = (Button)view.findViewById(R.id.btnRefresh);
        // Retries all three requests after the failure that made this button visible.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
                getCategories();
                getAllNews(false);
                getTopNews();
                btnRefresh.setVisibility(View.GONE);
            }
        });
        view.setBackgroundColor(Color.WHITE);
        lvMain.setAdapter(adapter);
        lvMain.setOnItemClickListener(this);
        // Only an empty cache triggers a load. getTopNews always follows with getAllNews(false),
        // so one call fetches both lists; the categories name the news rows.
        if (DataCache.getInstance().getAllNewsList().size() == 0) {
            startLoading();
            getCategories();
            getTopNews();
        }
    }
    /**
     * Fetches a page of 20 news items. With loading false the timestamp is the current time in
     * seconds; with loading true it is the date_public of the last cached item, or the current
     * time if the cache is empty. Example: with 40 cached items whose last has date_public 1000,
     * the request asks for 20 items from 1000, and after the reply the list scrolls to row 42.
     */
    public void getAllNews(boolean loading){
        Long tsLong = System.currentTimeMillis() / 1000;
        int count = 0;
        if (loading){
            count = DataCache.getInstance().getAllNewsList().size();
            tsLong = DataCache.getInstance().getAllNewsList().size() > 0 ?DataCache.getInstance().getAllNewsList().get(DataCache.getInstance().getAllNewsList().size()-1).date_public : System.currentTimeMillis()/1000;
        }
        try {

            // Copied into a local so the anonymous handler keeps the cache size from before the
            // request.
            int currentCapacity = count;
            new EspressoApiWorker().getAllNewsList(tsLong.toString(), 20, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // An object body is only logged; nothing is parsed and the cache stays as it
                    // was.
                    stopLoading();
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    stopLoading();
                    Log.d("!!!!!", response.toString());
                    // A non-empty cache takes the page through addNewAllNews; an empty one is
                    // replaced outright, which is how the very first load fills it.
                    newsList = BaseModel.allNewsFromResponce(response);
                    if (DataCache.getInstance().getAllNewsList().size() > 0)
                        DataCache.getInstance().addNewAllNews(newsList);
                    else DataCache.getInstance().setAllNewsList(newsList);
                    Log.e("QUARALIA", "NEWS LOADED");
                    // Load-more replies also go through addOldAllNews after the merge above. The
                    // spinner that is closed matches the mode: load-more for true, pull refresh
                    // for false.
                    if (loading) {
                        materialRefreshLayout.finishRefreshLoadMore();
                        DataCache.getInstance().addOldAllNews(newsList);
                    } else materialRefreshLayout.finishRefresh();
                    // The adapter takes the cache's list even when detached; only the redraw below
                    // needs an activity.
                    adapter.setAllNews(DataCache.getInstance().getAllNewsList());
                    // A fragment left before the reply has no activity: the cache is updated and
                    // nothing more is shown.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Points the opened fragment's adapter at the same list object as this
                    // adapter, so both show the merged feed.
                    if(baseShowContentFragment!=null) {
                        baseShowContentFragment.adapter.objects = adapter.allNews;
                        baseShowContentFragment.adapter.notifyDataSetChanged();
                    }
                    // Posted to the list so the scroll runs after the redraw; the target is the
                    // old count plus 2.
                    if (loading)
                        lvMain.post(new Runnable() {
                            @Override
                            public void run() {
                                lvMain.smoothScrollToPosition(currentCapacity + 2);
                            }
                        });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    stopLoading();
                    if (loading) materialRefreshLayout.finishRefreshLoadMore();
                    else materialRefreshLayout.finishRefresh();
                    Log.d("Error", "Status code = " + String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network failure comes here with no body, and ends as any other failure.
                    // Unlike the array failure, no dialog appears.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // After the common cleanup, an alert is shown and the retry button is made
                    // visible; when the fragment is detached, the return below skips both.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    // getActivity() is null once the fragment is detached: no dialog then.
                    if (getActivity() == null) return;
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Internet connection problem")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // The OK button only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    btnRefresh.setVisibility(View.VISIBLE);
                }


            });
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Asks for top news as of the current time, with no paging. Each handled reply calls
     * getAllNews(false) first, so the news page is requested only after the top-news answer has
     * arrived.
     */
    public void getTopNews(){
        Long tsLong = System.currentTimeMillis()/1000;
        try {
            new EspressoApiWorker().getTopNews(tsLong.toString(), new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    getAllNews(false);
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                     getAllNews(false);
                    Log.d("!!!!!", response.toString());
                    // Top news are replaced in the cache, not merged as the paged feed is.
                    topNews = BaseModel.allNewsFromResponce(response);
                    DataCache.getInstance().setTopNews(topNews);
                    adapter.setTopNews(DataCache.getInstance().getTopNews());
                    // Keeps the opened fragment's adapter on the same list, as the news reply
                    // does.
                    if(baseShowContentFragment!=null) {
                        baseShowContentFragment.adapter.objects = adapter.allNews;
                        baseShowContentFragment.adapter.notifyDataSetChanged();
                    }
                    // When detached, the cache and adapter are updated but nothing is redrawn.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Log.e("QUARALIA", "TOP NEWS LOADED");

                }

                // Only the string-body failure is handled here, and it still moves on to the news
                // page.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                     getAllNews(false);
                    Log.d("Error", "Status code = " + String.valueOf(statusCode));
                }
            });
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Must run before any getAllNews reply arrives, because every handler finishes the spinner on
     * this layout; onViewCreated calls it before starting a load. A pull refresh reloads both
     * lists, and load-more asks for the older page.
     */
    public void initializeMaterialRefreshLayout(View view){
        materialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                  getAllNews(false);
                getTopNews();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                 getAllNews(true);
            }
        });
    }

    /**
     * The position indexes adapter.allNews directly. The new fragment gets the whole list and the
     * start position, and it is stored before navigation so that later loads refresh it. Types 1,
     * 2 and 3 each pick a menu title string; any other type stores the fragment but opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        BaseModel model = adapter.allNews.get(position);
        if (model!=null) {
                baseShowContentFragment = BaseShowContentFragment.newInstance(position, adapter.allNews);
                baseShowContentFragment.parentFragment = this;
                if (model.type == 1) {
                    ((MyActivity) getActivity()).goToFragment(this, baseShowContentFragment, view, getString(R.string.menu_title_news));
                } else if (model.type == 2) {
                    ((MyActivity) getActivity()).goToFragment(this, baseShowContentFragment, view, getString(R.string.menu_title_articals));
                } else if (model.type == 3) {
                    ((MyActivity) getActivity()).goToFragment(this, baseShowContentFragment, view, getString(R.string.menu_title_blogs));
                }
        }
    }
    /**
     * Builds an id-to-name map from the category array, stores it in the cache and redraws the
     * list.
     */
    private void getCategories(){
        try {
            new EspressoApiWorker().getCategories(new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // An object body only hides the progress bar; the category map stays as it
                    // was.
                    stopLoading();
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    HashMap<Integer, String> result = new HashMap<Integer, String>();
                    Log.d("!!!!!", response.toString());
                    for (int i = 0; i< response.length(); i++){
                        // Each entry is parsed in its own try, so a malformed entry is skipped and
                        // the rest still load. A repeated id keeps the later name.
                        try {
                            JSONObject obj = response.getJSONObject(i);

                            int id = obj.getInt("id");
                            String name = obj.getString("name");
                            result.put(id, name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    DataCache.getInstance().setCategories(result);
                    adapter.notifyDataSetChanged();
                }

                // Failures are ignored; any categories already cached stay in use.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the progress bar; it is hidden by a news reply or by an object-body categories reply.
     */
    public synchronized void startLoading(){
        progressBar.setVisibility(View.VISIBLE);
    }
    public void stopLoading(){
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    /**
     * The FragmentLifecycle hooks trigger the same loads as the gestures, but the refresh here
     * fetches only the news page, not top news.
     */
    @Override
    public void callOnRefreshLoadMore() {
        getAllNews(true);
    }

    @Override
    public void callOnRefresh() {
        getAllNews(false);
    }
}
