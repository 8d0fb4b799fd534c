/*
 * Plays one item, a Videos or a Programs object, inside a player container sized from the screen
 * width, and fills a second container with related items. The item arrives through a newInstance
 * factory, which stores it in the arguments; onCreate reads it back and sets forProgram, and
 * onViewCreated sizes the container and calls prepareLoadVideo. prepareLoadVideo picks a CDN
 * stream when a "cdn" link exists and YouTube otherwise, sends an analytics screen view, and 500
 * ms later calls setUpViews, which commits the player and related-list fragments and registers
 * this page with MyActivity. openYouTubeVideo later swaps another item into the same page, and the
 * cdnStreamFragment reference is shared with MyActivity and cleared when this fragment detaches or
 * is destroyed.
 */
package tv.quaralia.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Programs;
import tv.quaralia.app.ApiWorker.ApiModels.Videos;
import tv.quaralia.app.util.AnalyticsApplication;
import tv.quaralia.app.util.BaseActivity;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.views.PlayerYouTubeFrag;

/**
 * Shows a single video or program, played either from the CDN or from YouTube,
 * together with the list of related videos.
 * Use the {@link ShowVideosFragment#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class ShowVideosFragment extends Fragment implements FragmentLifecycle{

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    ImageView ivPreview;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    WebView wvContent;

    TextView tvAuthor;
    TextView tvSubtitle;
    TextView tvTime;
    TextView tvTitle;

    /**
     * YouTube player, created only in the YouTube path of setUpViews; pause and onPause skip it
     * while it is null.
     */
    PlayerYouTubeFrag tubeFrag;

    /**
     * Related list put in by setUpViews; openYouTubeVideo changes its source in place instead of
     * replacing it, so it must exist by then.
     */
    RelatedVideoListFragment relatedVideoListFragment;

    /**
     * The item on show is held here or in video below; forProgram says which of the two the share
     * text, analytics and related list read.
     */
    Programs program;

    private Videos video;


    boolean forProgram;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ShowVideosFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment that shows the given video.
     *
     * @param video the video to show.
     * @return A new instance of fragment ShowVideosFragment.
     */
    public static ShowVideosFragment newInstance(Videos video) {
        ShowVideosFragment fragment = new ShowVideosFragment();
        Bundle args = new Bundle();
        args.putSerializable("video", video);
        fragment.setArguments(args);
        // The field is set here as well, though onCreate reads the same value back from the
        // arguments; forProgram stays false for a video.
        fragment.video = video;
        return fragment;
    }

    public static ShowVideosFragment newInstance(Programs program) {
        ShowVideosFragment fragment = new ShowVideosFragment();
        Bundle args = new Bundle();
        args.putSerializable("program", program);
        fragment.setArguments(args);
        // Set for the program page; onCreate recomputes it from the arguments too.
        fragment.forProgram = true;
        fragment.program = program;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // The item is read back from the arguments, so a fragment that the system recreates
            // still has it.
            video = (Videos) getArguments().getSerializable("video");
            program = (Programs) getArguments().getSerializable("program");
            // A bundle holding only "video" yields a null program here, so forProgram is false and
            // the video path is taken.
            forProgram = program != null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show_videos, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FrameLayout playerContainer = (FrameLayout) view.findViewById(R.id.youtube_fragment_view);

        RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        // The player area gets a height of width / 1.68, worked out in getHeightForCurrentScreen.
        playerLayoutParams.height = getHeightForCurrentScreen();

        playerContainer.setLayoutParams(playerLayoutParams);
        playerContainer.requestLayout();

        // getView already returns the inflated layout at this point, which prepareLoadVideo needs
        // for postDelayed.
        prepareLoadVideo();

        FloatingActionButton fbShare = (FloatingActionButton) view.findViewById(R.id.fab);
        fbShare.setColorRipple(getResources().getColor(R.color.orange_new));
        fbShare.setColorNormal(getResources().getColor(R.color.orange_new));
        fbShare.setColorPressed(getResources().getColor(R.color.orange_new_dark));
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink();
            }
        });

    }

    /**
     * Each "cdn" entry is a JSON string holding stream addresses per quality, while the "youtube"
     * entry is a plain link. The tracker's screen name matches the page kind, and one screen view
     * is sent per call in either branch.
     */
    public void prepareLoadVideo() {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Either item having a "cdn" key sends control into the CDN branch, but forProgram then
        // decides which item is read.
        if ((program != null && program.videosLinks.containsKey("cdn")) || video != null && video.videosLinks.containsKey("cdn")) {
            if (forProgram) {
                try {
                    JSONObject cdn = new JSONObject(program.videosLinks.get("cdn"));
                    // Tablets (R.bool.isTablet true) take quality_720 and phones quality_360; a
                    // missing key throws JSONException, so nothing is posted and no player
                    // appears, though the screen view below is still sent.
                    final String url = getResources().getBoolean(R.bool.isTablet) ? cdn.getString("quality_720") : cdn.getString("quality_360");


                    mTracker.setScreenName("Show program page");

                    // The player is set up 500 ms later on the UI thread; setUpViews returns at
                    // once if the fragment has been removed meanwhile.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUpViews(null, url, false);
                        }
                    }, 500);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject cdn = new JSONObject(video.videosLinks.get("cdn"));
                    final String url = getResources().getBoolean(R.bool.isTablet) ? cdn.getString("quality_720") : cdn.getString("quality_360");

                    mTracker.setScreenName("Show video page");

                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUpViews(null, url, false);
                        }
                    }, 500);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        } else {
            String link;
            if (forProgram) {
                // link must be non-null here: an item without a "cdn" key is expected to carry a
                // "youtube" entry.
                link = program.videosLinks.get("youtube");
                mTracker.setScreenName("Show program page");
            } else {
                link = video.videosLinks.get("youtube");
                mTracker.setScreenName("Show video page");
            }
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The id is the text after the last slash, e.g. "a/b/xyz123" gives "xyz123"; a link
            // with no slash gives lastIndexOf -1, so the whole link is used.
            final String videoId = link.substring(link.lastIndexOf("/") + 1, link.length());

            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpViews(videoId, link, true);
                }
            }, 500);

        }
    }

    public void shareLink() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text is the title, a space, a newline and the item's web link, taken from the
        // program or the video according to forProgram.
        share.putExtra(Intent.EXTRA_TEXT, forProgram ? program.title + " \n" + program.link : video.title + " \n" + video.link);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share)));
    }


    CDNStreamFragment cdnFragment;

    /**
     * The CDN player of this page; the same object is stored in MyActivity.cdnStreamFragment,
     * which onDetach and onDestroy set back to null.
     */
    private CDNStreamFragment cdnStreamFragment;

    /**
     * Puts the player and the related-videos list into their containers and registers this
     * fragment with MyActivity in both paths; a fragment already left does nothing. The
     * transactions may run after the activity saved its state, since a restored page sets up its
     * views again. For YouTube, url is the YouTube link and also feeds the related list. For CDN,
     * url is the stream address and the related list uses the item's own link instead.
     */
    public void setUpViews(String videoId, String url, boolean youTube) {
        if (!isAdded()) return;
        if (youTube) {
            tubeFrag = PlayerYouTubeFrag.newInstance(videoId);
            getFragmentManager().beginTransaction().replace(R.id.youtube_fragment_view, tubeFrag).commitAllowingStateLoss();

            if (!forProgram)
                relatedVideoListFragment = RelatedVideoListFragment.newInstanse(url, video.type, this);
            else
                relatedVideoListFragment = RelatedVideoListFragment.newInstanse(url, program.type, this);

            // When setUpViews runs on the UI thread, as from the posted runnable, runOnUiThread
            // runs this commit at once; from another thread it is queued.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction().replace(R.id.relatedView, relatedVideoListFragment).commitAllowingStateLoss();
                }
            });

            ((MyActivity) getActivity()).setYouTubeVideoFragment(this);
        } else {
            cdnStreamFragment = CDNStreamFragment.newInstance(url);

            MyActivity activity = ((MyActivity) getActivity());

            activity.cdnStreamFragment = cdnStreamFragment;

            // A live stream that is playing at this moment is paused when the CDN player goes in.
            if (activity.currentPlayerType == BaseActivity.PlayerType.LIVE_STREAM) {
                if (activity.liveStreamFragment.isPlaying()) {
                    activity.liveStreamFragment.pause();
                }
            }


            if (!forProgram) {
                relatedVideoListFragment = RelatedVideoListFragment.newInstanse(video.link, video.type, this);
            } else {
                relatedVideoListFragment = RelatedVideoListFragment.newInstanse(program.link, program.type, this);
            }

            getFragmentManager().beginTransaction().replace(R.id.youtube_fragment_view, cdnStreamFragment).commitAllowingStateLoss();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction().replace(R.id.relatedView, relatedVideoListFragment).commitAllowingStateLoss();
                }
            });

            ((MyActivity) getActivity()).setYouTubeVideoFragment(this);
        }

        ((MyActivity) getActivity()).HideLivePlayer();
    }

    /**
     * Pauses every player this page created; after openYouTubeVideo switches from YouTube to CDN
     * both fields can be set, and both are paused.
     */
    public void pause() {
        if (tubeFrag != null) {
            tubeFrag.pause();
        }

        if (cdnStreamFragment != null) {
            cdnStreamFragment.pause();
        }
    }


    /**
     * The FragmentLifecycle callbacks do nothing here; pausing goes through pause() and onPause.
     */
    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void callOnRefresh() {

    }

    @Override
    public void callOnRefreshLoadMore() {

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same steps as pause(), so leaving the screen stops whichever player is present.
        if (tubeFrag != null) {
            tubeFrag.pause();
        }

        if (cdnStreamFragment != null) {
            cdnStreamFragment.pause();
        }
    }

    /**
     * Drops the activity's reference to this page's stream fragment; onDestroy does the same, so
     * the reference is gone after either callback.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        ((MyActivity) getActivity()).cdnStreamFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyActivity) getActivity()).cdnStreamFragment = null;
    }


    /**
     * s is in seconds since the epoch and is scaled to milliseconds; 0 gives "00:00 01.01.1970" on
     * a device set to UTC and that instant's local time elsewhere. Any exception yields an empty
     * string.
     */
    public String getTime(long s) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(s * 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
            return simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Plays the CDN rendition, whatever the item type; an item with no "cdn" link plays from
     * YouTube as prepareLoadVideo does. relatedVideoListFragment is used directly, so setUpViews
     * must already have run. If the JSON cannot be read, uri stays null and is handed on as is.
     */
    public void openYouTubeVideo(final BaseModel model) {
        String uri = null;
        // The page now shows this item, so sharing and the related list follow its kind.
        forProgram = !(model instanceof Videos);

        if (!model.videosLinks.containsKey("cdn")) {
            String link = model.videosLinks.get("youtube");
            if (model instanceof Videos) {
                video = (Videos) model;
            } else {
                program = (Programs) model;
            }
            // Same id rule as prepareLoadVideo, the text after the last slash, but setUpViews runs
            // at once here with no 500 ms delay.
            setUpViews(link.substring(link.lastIndexOf("/") + 1), link, true);
            return;
        }

        // Each branch stores the new item and points the related list at its link and type before
        // the player is replaced.
        if (model instanceof Videos) {
            video = (Videos) model;


            try {
                JSONObject cdn = new JSONObject(video.videosLinks.get("cdn"));
                // Same tablet or phone quality choice as in prepareLoadVideo.
                uri = getResources().getBoolean(R.bool.isTablet) ? cdn.getString("quality_720") : cdn.getString("quality_360");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            relatedVideoListFragment.changeRelatedVideoUrl(video.link, video.type);

        } else {
            program = (Programs) model;
            try {
                JSONObject cdn = new JSONObject(program.videosLinks.get("cdn"));
                uri = getResources().getBoolean(R.bool.isTablet) ? cdn.getString("quality_720") : cdn.getString("quality_360");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            relatedVideoListFragment.changeRelatedVideoUrl(program.link, program.type);
        }


        cdnStreamFragment = CDNStreamFragment.newInstance(uri);

        // commit(), unlike the commitAllowingStateLoss calls in setUpViews, throws
        // IllegalStateException if the activity has already saved its state, so this must run
        // while the page is active.
        getFragmentManager().beginTransaction().replace(R.id.youtube_fragment_view, cdnStreamFragment).commit();

        MyActivity activity = ((MyActivity) getActivity());
        activity.cdnStreamFragment = cdnStreamFragment;
        // The activity takes the new stream fragment, hides its live player and pauses a playing
        // live stream, as the CDN path of setUpViews does.
        activity.HideLivePlayer();

        if (activity.currentPlayerType == BaseActivity.PlayerType.LIVE_STREAM) {
            if (activity.liveStreamFragment.isPlaying()) {
                activity.liveStreamFragment.pause();
            }
        }
    }

    public int getHeightForCurrentScreen(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Width over 1.68, truncated to int: a 1080 px wide screen gives 1080 / 1.68 = 642.86, so
        // 642 px.
        return (int) (metrics.widthPixels / 1.68f);
    }
}
