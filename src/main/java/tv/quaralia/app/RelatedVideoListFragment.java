/*
 * Shows the videos related to one video link and type, as a child of a ShowVideosFragment that
 * receives the tapped video. newInstanse sets the link, type and parent as plain fields rather
 * than in the arguments bundle. getVideos reads them when the view is created and again on each
 * changeRelatedVideoUrl. A successful array reply replaces the whole list and hides the progress
 * bar, and no paging takes place.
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

import tv.quaralia.app.Adapters.VideosListAdapter;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Videos;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.views.MaterialProgressBar;

public class RelatedVideoListFragment extends Fragment {
    ListView lvMain;
    /**
     * Local to this fragment and not cached, so each new instance starts empty.
     */
    ArrayList<BaseModel> videosList = new ArrayList<>();
    VideosListAdapter adapter;
    MaterialRefreshLayout materialRefreshLayout;
    String videoLink;
    int type;
    MaterialProgressBar progressBar;
    ShowVideosFragment videoFragment;
        /**
         * An empty Bundle is still attached, so getArguments() is non-null when onViewCreated
         * passes it to FragmentPagerItem.getPosition.
         */
        public static RelatedVideoListFragment newInstanse(String videoLink, int type, ShowVideosFragment videoFragment){
        RelatedVideoListFragment fragment = new RelatedVideoListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.videoLink = videoLink;
        fragment.type = type;
        fragment.videoFragment = videoFragment;
        return fragment;
    }
    public RelatedVideoListFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.related_video_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
        lvMain = (ListView)view.findViewById(R.id.lvMain);
        adapter = new VideosListAdapter(getActivity(), videosList);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        progressBar.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        // Visible from the start until the first successful reply.
        progressBar.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.WHITE);
        lvMain.setAdapter(adapter);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Videos video = (Videos) adapter.getItem(position);
                // A tap is forwarded to the parent, so videoFragment must be set before the list
                // is used.
                videoFragment.openYouTubeVideo(video);
            }
        });
        getVideos(false);

    }
   /**
    * The link and type change, and the list is replaced, not appended.
    */
   public void changeRelatedVideoUrl(String videoLink, int type){
        this.videoLink = videoLink;
        this.type = type;
        getVideos(false);
   }
    /**
     * The loading flag is not used; the request depends only on videoLink and type.
     */
    public void getVideos(boolean loading){
        try {
                new EspressoApiWorker().getRelatedVieo(videoLink, type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("!!!!!", response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.d("!!!!!", response.toString());
                    // The progress bar is hidden here, on an array reply.
                    progressBar.setVisibility(View.GONE);
                    videosList = Videos.videosFromResponce(response);
                    // The adapter's list is swapped for the new reply rather than added to.
                    adapter.objects = videosList;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure is only logged; the list keeps whatever videos it showed before.
                    Log.d("Error", "Status code = " + String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both JSON-body failures defer to the library's default handling and do
                    // nothing further here.
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }
            });

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Never called, so materialRefreshLayout stays null and pull gestures trigger nothing.
     */
    public void initializeMaterialRefreshLayout(View view){
        materialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.refresh);
        materialRefreshLayout.setActivated(false);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getVideos(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                getVideos(true);
            }
        });
    }
}
