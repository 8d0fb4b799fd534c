package tv.quaralia.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.News;
import tv.quaralia.app.ShowNews.ShowNewsItemRecyclerViewAdapter;
import tv.quaralia.app.util.FragmentLifecycle;
import tv.quaralia.app.util.FragmentShare;

/**
 * One page of BaseShowContentFragment: the item's image, title, description, time and content.
 * Articles and blogs are shown the same way.
 */
public class ShowNewsFragment extends Fragment implements FragmentLifecycle, FragmentShare {
    BaseModel item;

    public static ShowNewsFragment newInstance(News news) {
        return withItem(new ShowNewsFragment(), news);
    }

    static <T extends ShowNewsFragment> T withItem(T fragment, BaseModel item) {
        fragment.setArguments(new Bundle());
        fragment.item = item;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ShowNewsItemRecyclerViewAdapter(item, getActivity()));
        return recyclerView;
    }

    @Override
    public void shareLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, item.title + " \n" + item.link);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share)));
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void callOnRefreshLoadMore() {
    }

    @Override
    public void callOnRefresh() {
    }
}
