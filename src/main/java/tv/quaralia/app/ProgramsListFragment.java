/*
 * Lists programs from the shared DataCache and opens a ShowVideosFragment for the tapped one.
 * Pages of 40 are requested by timestamp: the current time for a refresh, or the last cached
 * program's date_public when getPrograms(true) asks for older ones. The pull-refresh gesture and
 * callOnRefresh reload the first page. Load-more runs only through callOnRefreshLoadMore, because
 * the layout's load-more callback is empty. Each array reply is merged into the cache, and the
 * adapter is pointed at the cached list.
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

import tv.quaralia.app.Adapters.ProgramsListAdapter;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Programs;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.FragmentLifecycle;

public class ProgramsListFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentLifecycle {

    ListView lvMain;
    /**
     * Holds only the last parsed page; the adapter reads the cache's list.
     */
    ArrayList<BaseModel> programsList = new ArrayList<BaseModel>();
    ProgramsListAdapter adapter;
    MaterialRefreshLayout materialRefreshLayout;
    public ProgramsListFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        lvMain = (ListView)view.findViewById(R.id.lvMain);
        adapter = new ProgramsListAdapter(getActivity(), DataCache.getInstance().getProgramsList());
        view.setBackgroundColor(Color.WHITE);
        lvMain.setAdapter(adapter);
        lvMain.setOnItemClickListener(this);
        initializeMaterialRefreshLayout(view);
        // Only an empty cache triggers a load, so a recreated view shows its cached rows without a
        // request.
        if (DataCache.getInstance().getProgramsList().size() == 0)
            getPrograms(false);
    }
    /**
     * Example: with loading true and 60 cached programs, the request starts from the 60th
     * program's date_public, and the list then scrolls to row 60.
     */
    public void getPrograms(boolean loading){
        try {
            Long ts = System.currentTimeMillis() / 1000;
            int count = 0;
            if (loading) {
                count = DataCache.getInstance().getProgramsList().size();
                // Load-more starts from the last cached element; an empty list keeps now.
                ts = DataCache.getInstance().getProgramsList().size() > 0 ? DataCache.getInstance().getProgramsList().get(DataCache.getInstance().getProgramsList().size() - 1).date_public : ts;
            }
            int currentCapacity = count;
            new EspressoApiWorker().getProgramsList(ts.toString(), 40, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.d("!!!!!", response.toString());
                    // A non-empty cache takes the page through addNewPrograms; an empty one is
                    // replaced outright. Load-more replies also go through addOldPrograms.
                    programsList = Programs.programsFromResponce(response);

                    if (DataCache.getInstance().getProgramsList().size() > 0)
                        DataCache.getInstance().addNewPrograms(programsList);
                    else DataCache.getInstance().setProgramsList(programsList);
                    if (loading) {
                        materialRefreshLayout.finishRefreshLoadMore();
                        DataCache.getInstance().addOldPrograms(programsList);
                    } else materialRefreshLayout.finishRefresh();
                    // The adapter shares the cache's list object instead of holding its own copy.
                    adapter.objects = DataCache.getInstance().getProgramsList();
                    adapter.notifyDataSetChanged();
                    if (loading)
                        lvMain.smoothScrollToPosition(currentCapacity);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (loading) materialRefreshLayout.finishRefreshLoadMore();
                    else materialRefreshLayout.finishRefresh();
                    Log.d("Error", "Status code = " + String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network failure comes here with no body, and ends as any other failure.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    public void initializeMaterialRefreshLayout(View view){
        // Load-more is not switched on here, and the load-more callback below does nothing.
        materialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getPrograms(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to Programs, so every entry in the adapter must be one. The null first
        // argument is passed as the source fragment.
        Programs p = (Programs)adapter.getItem(position);
        ((MyActivity)getActivity()).goToFragment(null, ShowVideosFragment.newInstance(p),  view, getString(R.string.menu_title_programs));
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void callOnRefreshLoadMore() {
        getPrograms(true);
    }

    @Override
    public void callOnRefresh() {
        getPrograms(false);
    }
}
