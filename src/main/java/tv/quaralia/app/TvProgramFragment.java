/*
 * Shows the TV schedule of the current weekday in a RecyclerView. onCreateView builds a linear or
 * grid layout around an adapter that starts on an empty array, then calls getProgram, which asks
 * EspressoApiWorker for the schedule. A JSON object reply holds one array per weekday; the array
 * for today replaces the adapter's data and the list scrolls to the entry airing now. A failed
 * request shows an alert dialog while the fragment still has an activity.
 */
package tv.quaralia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.dummy.DummyContent;

/**
 * A fragment showing today's TV program as a list, or as a grid when
 * more than one column is requested.
 */
public class TvProgramFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * 1 means a single-column list; newInstance can ask for more.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * Starts empty so the adapter has data before the reply arrives; the reply handler replaces
     * it.
     */
    private JSONArray mValues = new JSONArray();

    RecyclerView recyclerView;

    /**
     * Kept so the reply handler can swap the adapter's data and notify it.
     */
    MyTvProgramRecyclerViewAdapter adapter;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TvProgramFragment() {
    }

    @SuppressWarnings("unused")
    public static TvProgramFragment newInstance(int columnCount) {
        TvProgramFragment fragment = new TvProgramFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, which onCreateView treats as a linear list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvprogram_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The reply handler uses adapter and recyclerView, so the layout's root must be a
            // RecyclerView.
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;

            // 0 or 1 gives a vertical list; e.g. 3 gives a grid with three columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            adapter = new MyTvProgramRecyclerViewAdapter(mValues);

            recyclerView.setAdapter(adapter);
            // The adapter gets the activity as its context once it is attached.
            adapter.ctx = getActivity();

        }

        // Every new view starts a fresh request, so coming back to this fragment loads the
        // schedule again.
        getProgram();

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void getProgram(){
        // getTvProgramList can throw JSONException, which is caught and printed here.
        try {
            EspressoApiWorker apw = new EspressoApiWorker();

            apw.getTvProgramList(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("!!!!!", response.toString());

                    Calendar now = Calendar.getInstance();

                    Log.d("!!!!!", String.valueOf(now.get(Calendar.DAY_OF_WEEK)) );

                    try {
                        // Calendar.DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so the key runs
                        // from "0" to "6"; on a Wednesday, 4 - 1 gives "3". A missing key throws
                        // JSONException, leaving the list as it was.
                        mValues = response.getJSONArray(String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1));
                        // The adapter gets the same array object that the fragment now holds.
                        adapter.mValues = mValues;
                        adapter.notifyDataSetChanged();

                        // Scroll to the program that is on air right now
                        for (int i = 0; i < mValues.length(); i++){

                            Calendar currentTime = Calendar.getInstance();

                            JSONObject item = (JSONObject) mValues.get(i);
                            Calendar calendarStart = Calendar.getInstance();
                            // Timestamps are in seconds and are scaled to milliseconds.
                            calendarStart.setTimeInMillis(item.getLong("time_start_unix") * 1000);
                            Calendar calendarEnd = Calendar.getInstance();
                            calendarEnd.setTimeInMillis(item.getLong("time_end_unix") * 1000);

                            Log.e("TAAAG", String.valueOf(calendarStart.get(Calendar.HOUR_OF_DAY)) + " "  + String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY)) + " " + String.valueOf(calendarEnd.get(Calendar.HOUR_OF_DAY)));

                            // Only the time of day is compared, as minutes since midnight, e.g.
                            // 09:15 gives 9 * 60 + 15 = 555. The dates of the timestamps are
                            // ignored; an end past midnight counts as the end of the day.
                            int startMinutes = calendarStart.get(Calendar.HOUR_OF_DAY) * 60 + calendarStart.get(Calendar.MINUTE);
                            int currentMinutes = currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE);
                            int endMinutes = calendarEnd.get(Calendar.HOUR_OF_DAY) * 60 + calendarEnd.get(Calendar.MINUTE);
                            if (endMinutes < startMinutes) endMinutes = 24 * 60;

                            // E.g. a show from 23:30 to 00:30 gives start 1410 and end 30, raised
                            // to 1440; at 23:45 (1425) it matches, at 00:10 (10) it does not.
                            if (startMinutes <= currentMinutes && endMinutes >= currentMinutes) {
                                // Every item airing now calls scrollToPosition, so when ranges
                                // overlap the last match decides the position.
                                recyclerView.scrollToPosition(i);
                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // A top-level array is only logged; the list keeps its data.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.d("!!!!!!", response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A reply that is not JSON is told as any other failure.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // A fragment left before the reply has no activity, and no dialog.
                    if (getActivity() == null) return;
                    // The message is a fixed English string, and OK only dismisses the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Internet connection problem")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // Same handling for an error body that is a JSON array.
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    if (getActivity() == null) return;
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Internet connection problem")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
