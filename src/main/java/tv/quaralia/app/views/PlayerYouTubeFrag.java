/*
 * newInstance stores the video id in the fragment's arguments, and onCreateView builds a WebView
 * with JavaScript on and loads the embed page for that id. pause forwards to the WebView's
 * onPause.
 */
package tv.quaralia.app.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Plays a YouTube video in a WebView showing the video's embed page.
 */
public class PlayerYouTubeFrag extends Fragment {
    private static final String ARG_VIDEO_ID = "video_id";

    private WebView webView;

    public static PlayerYouTubeFrag newInstance(String videoId) {
        PlayerYouTubeFrag fragment = new PlayerYouTubeFrag();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // The id given to newInstance is appended to the embed address as it is, with no encoding.
        webView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString(ARG_VIDEO_ID));
        return webView;
    }

    /**
     * Does nothing if called before onCreateView has created the WebView.
     */
    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }
}
