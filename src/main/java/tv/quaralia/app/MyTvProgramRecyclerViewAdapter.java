/*
 * Binds a JSON array of TV program entries to rows that show a localized title and a time string.
 * Font sizes come from a saved preference and from the device type. Each bind checks whether the
 * current time of day falls strictly between the entry's start and end times, and if it does,
 * shows the time in orange with a bold title. The constructor leaves ctx unset, so it must be
 * assigned before binding, since onBindViewHolder reads resources and preferences through it.
 */
package tv.quaralia.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.util.Constants;

/**
 * {@link RecyclerView.Adapter} that displays TV program entries from a JSON array.
 */
public class MyTvProgramRecyclerViewAdapter extends RecyclerView.Adapter<MyTvProgramRecyclerViewAdapter.ViewHolder> {

    /**
     * Read by position on every bind, and its length gives the item count.
     */
    public JSONArray mValues;
    public Activity ctx;

    public MyTvProgramRecyclerViewAdapter(JSONArray items) {
        mValues = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mTimeView;
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.item_desc);
            mTimeView = (TextView) view.findViewById(R.id.item_timestamp);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTimeView.getText() + "'";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_tvprogram_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mValues.getJSONObject(position);
            // Only the code "ru" picks name_ru; any other code, including null, falls back to
            // name_uk.
            if ("ru".equals(DataCache.getInstance().getLanguageCode())){
                holder.mTitleView.setText(holder.mItem.getString("name_ru"));
            }else {
                holder.mTitleView.setText(holder.mItem.getString("name_uk"));
            }

            holder.mTimeView.setText(holder.mItem.getString("time"));


            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            SharedPreferences localPreferences = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            int fontSize = localPreferences.getInt(Constants.PREFERENCES_FONT_SIZE, 0);

            // A stored preference of 0 (the default) or 1 keeps 15; 2 gives 17 and 3 gives 19.
            int size = 15;

            if (fontSize == 2){
                size = 17;
            }
            if (fontSize == 3){
                size = 19;
            }
            // Tablets get size+2 for the title and size-2 for the time; phones get size and
            // size-4. For example, preference 2 on a phone gives 17 and 13.
            holder.mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? (size + 2) : size);
            holder.mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? (size - 2) : (size - 4));

            Calendar c = Calendar.getInstance();

            Calendar dateStart = Calendar.getInstance();
            // The JSON holds Unix seconds, and Calendar wants milliseconds.
            dateStart.setTimeInMillis(holder.mItem.getLong("time_start_unix") * 1000);
            long timeStart = holder.mItem.getLong("time_start_unix");

            Calendar dateEnd = Calendar.getInstance();
            dateEnd.setTimeInMillis(holder.mItem.getLong("time_end_unix") * 1000);
            long timeEnd = holder.mItem.getLong("time_end_unix");

            long now = System.currentTimeMillis() / 1000;

            Log.e("TAAAG", String.valueOf(timeStart) + " " + String.valueOf(now) + " " + String.valueOf(timeEnd));

            // Highlight the program that is currently on air
            if ((compareTimes(dateStart.getTime(), c.getTime()) < 0) && (compareTimes(c.getTime(), dateEnd.getTime()) < 0)) {

                holder.mTimeView.setTextColor(ctx.getResources().getColor(R.color.orange));
                holder.mTitleView.setTypeface(holder.mTitleView.getTypeface(), Typeface.BOLD);
            }else{

                // Both color and weight are reset because RecyclerView reuses holders; without
                // this, a row that was once on air would keep its orange, bold style.
                holder.mTimeView.setTextColor(ctx.getResources().getColor(R.color.video_subtitle_color));
                holder.mTitleView.setTypeface(Typeface.create(holder.mTitleView.getTypeface(), Typeface.NORMAL));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Compares only the time of day of both dates
    public  int compareTimes(Date t1, Date t2) {

        // Milliseconds past local midnight, so the date is ignored: 10:00 on any day maps to
        // 36,000,000. A program that crosses midnight never counts as on air.
        long t3= (t1.getTime() + TimeZone.getDefault().getOffset(t1.getTime())) % (24 * 60 * 60 * 1000L);
        long t4= (t2.getTime() + TimeZone.getDefault().getOffset(t2.getTime())) % (24 * 60 * 60 * 1000L);
        // Positive when t1's time of day is later than t2's. The difference stays within
        // ±86,400,000, which fits in an int.
        return (int)(t3-t4);
    }

    @Override
    public int getItemCount() {
        return mValues.length();
    }
}
