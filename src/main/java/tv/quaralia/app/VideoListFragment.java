/*
 * Shows a refreshable list of videos held in the DataCache singleton rather than in this fragment.
 * When the view is created, it binds a VideosListAdapter to the cached list and fetches data only
 * if the cache is empty, showing a progress bar meanwhile. Pull-to-refresh and load-more both go
 * through getVideos, whether triggered from the refresh layout or from the FragmentLifecycle
 * callbacks. getVideos requests 10 videos for a timestamp and merges the returned JSON array into
 * the cache before refreshing the adapter. Tapping a row opens a ShowVideosFragment for that video
 * through MyActivity.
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
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.views.MaterialProgressBar;

public class VideoListFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentLifecycle
{

  /**
   * Holds only the last parsed page; the adapter shows the cache's list, not this one.
   */
  ArrayList<BaseModel> videosList = new ArrayList<>();
  ListView lvMain;
  VideosListAdapter adapter;
  MaterialRefreshLayout materialRefreshLayout;
  MaterialProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.video_list_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    FragmentPagerItem.getPosition(getArguments());

    lvMain = (ListView) view.findViewById(R.id.lvMain);

    adapter = new VideosListAdapter(getActivity(), DataCache.getInstance().getVideosList());
    lvMain.setOnItemClickListener(this);
    progressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
    progressBar.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
    progressBar.setVisibility(View.GONE);
    view.setBackgroundColor(Color.WHITE);
    lvMain.setAdapter(adapter);

    initializeMaterialRefreshLayout(view);

    // Because the fetch runs only on an empty cache, returning to this screen shows the cached
    // videos without a request.
    if (DataCache.getInstance().getVideosList().size() == 0)
    {
      getVideos(false);
      progressBar.setVisibility(View.VISIBLE);
    }

  }


  /**
   * With loadMore false the request starts from the current time in seconds; with loadMore true it
   * starts from the date_public of the last cached video, or from now while the cache is empty.
   */
  public void getVideos(final boolean loadMore)
  {
    try
    {
      Long timestamp = System.currentTimeMillis() / 1000;
      final int loadCellPosition;
      if (loadMore)
      {
        // Remembers how many rows existed before the request, so the list can scroll to the first
        // new row after a load-more.
        loadCellPosition = DataCache.getInstance().getVideosList().size();
        // continue from the publication date of the last cached video
        timestamp = DataCache.getInstance().getVideosList().size() > 0 ? DataCache.getInstance().getVideosList().get(DataCache.getInstance().getVideosList().size() - 1).date_public : timestamp;
      } else
      {
        loadCellPosition = 0;
      }

      // Asks for 10 items, passing the timestamp in seconds as a decimal string.
      new EspressoApiWorker().getVideosList(timestamp.toString(), 10, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, Header[] headers, JSONObject response)
        {
          // An object body is only logged; the list, the progress bar and the spinners are left as
          // they are.
          Log.d("!!!!!", response.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONArray response)
        {
          progressBar.setVisibility(View.GONE);
          Log.d("VideosList", response.toString());
          // Parses the array into models, replacing the field rather than appending to it.
          videosList = Videos.videosFromResponce(response);
          // A non-empty cache takes the page through addNewVideos, while an empty cache adopts the
          // page as its list.
          if (DataCache.getInstance().getVideosList().size() > 0)
            DataCache.getInstance().addNewVideos(videosList);
          else
            DataCache.getInstance().setVideosList(videosList);
          if (loadMore)
          {
            materialRefreshLayout.finishRefreshLoadMore();
            DataCache.getInstance().addOldVideos(videosList);
          } else
          {
            materialRefreshLayout.finishRefresh();
          }
          // Re-pointing the adapter at the cache's list picks up a list object that setVideosList
          // may have replaced, then redraws.
          adapter.objects = DataCache.getInstance().getVideosList();
          adapter.notifyDataSetChanged();

          // For example, with 20 rows before a load-more, the list scrolls smoothly to position
          // 20, the first row added.
          if (loadMore)
            lvMain.smoothScrollToPosition(loadCellPosition);
        }

        // A failure hides the progress bar and ends the refresh spinners.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
          progressBar.setVisibility(View.GONE);
          if (loadMore) materialRefreshLayout.finishRefreshLoadMore();
          else materialRefreshLayout.finishRefresh();
          Log.d("Error", "Status code = " + String.valueOf(statusCode));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
          // A network failure comes here with no body, and ends as any other failure.
          onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
        }
      });

    } catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public void initializeMaterialRefreshLayout(View view)
  {
    materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
    // Enables the pull-up gesture that calls onRefreshLoadMore.
    materialRefreshLayout.setLoadMore(true);
    materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()
    {
      @Override
      public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
      {

        getVideos(false);
      }

      @Override
      public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
      {
        getVideos(true);
      }
    });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The item is cast to Videos, and the hosting activity must be a MyActivity for the cast below
    // to hold.
    Videos video = (Videos) adapter.getItem(position);
    MyActivity activity = (MyActivity) getActivity();
    activity.goToFragment(null, ShowVideosFragment.newInstance(video), view, getString(R.string.menu_title_videos));
  }

  @Override
  public void onPauseFragment()
  {
  }

  @Override
  public void onResumeFragment()
  {
  }

  /**
   * Lets a host trigger the same fetches as the gestures: this one loads more, and callOnRefresh
   * reloads from the current time.
   */
  @Override
  public void callOnRefreshLoadMore()
  {
    this.getVideos(true);
  }

  @Override
  public void callOnRefresh()
  {
    this.getVideos(false);
  }
}
