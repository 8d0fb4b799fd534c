/*
 * Shows the information widgets in a single-column list whose adapter reads DataCache directly.
 * Because the adapter holds no list of its own, dataUpdated only has to ask it to redraw. A host
 * activity that implements the listener interface is kept while attached.
 */
package tv.quaralia.app.SecondScreen.Information;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.quaralia.app.R;
import tv.quaralia.app.SecondScreen.Information.dummy.DummyContent;
import tv.quaralia.app.SecondScreen.UpdatableFragment;

/**
 * A fragment showing the list of information widgets.
 */
public class InformationFragment extends Fragment  implements UpdatableFragment{

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Forced to 1 in onCreate, so the column count passed to newInstance has no effect on the
     * layout.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private MyinformationRecyclerViewAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InformationFragment() {
    }

    /**
     * Stores the column count in the arguments, although onCreate does not read it.
     */
    @SuppressWarnings("unused")
    public static InformationFragment newInstance(int columnCount) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // always a single column, whatever the arguments say
        mColumnCount = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // Runs only when the layout root is the RecyclerView itself; otherwise adapter stays
            // null and dataUpdated does nothing.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // Only the context is passed; the widgets are looked up in DataCache at every bind.
            adapter = new MyinformationRecyclerViewAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        return view;
    }



    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept only if the activity implements the interface, and cleared in onDetach.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void dataUpdated(){
        // The null check covers calls made before onCreateView and layouts whose root is not a
        // RecyclerView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Callback contract for a host activity that wants item interactions from this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
