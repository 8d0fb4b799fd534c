package tv.quaralia.app;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a stream or video file from its address in a VideoView, from startPosition ms on.
 */
public class CDNStreamFragment extends Fragment {
    private static final String ARG_URL = "url";

    int startPosition;
    VideoView videoView;

    public static CDNStreamFragment newInstance(String url) {
        CDNStreamFragment fragment = new CDNStreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoView(getActivity());
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(getArguments().getString(ARG_URL)));
        videoView.seekTo(startPosition);
        videoView.start();
        return videoView;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }
}
