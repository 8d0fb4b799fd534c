/*
 * Backs a list view of programs from a single list. Each row shows the HTML-decoded title, a
 * relative time computed from date_public in seconds, and a preview image scaled with fit and
 * centerCrop. Row height and text size come from the stored font-size preference and the isTablet
 * resource. getTime formats an epoch-seconds value as local HH:mm; getView itself never calls it.
 */
package tv.quaralia.app.Adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.ApiModels.Programs;
import tv.quaralia.app.R;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.util.TimeAgo;

public class ProgramsListAdapter extends BaseAdapter {

    public ArrayList<BaseModel> objects;
    Context ctx;
    LayoutInflater lInflater;

    public ProgramsListAdapter(Context context, ArrayList<BaseModel> products) {
        ctx = context;
        // The caller's list is kept by reference, so changes to it show on the next getCount.
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = lInflater.inflate(R.layout.videos_list_item, parent, false);
        }

        // Every element must be a Programs, or the cast inside getPrograms throws.
        Programs item = getPrograms(position);

        ((TextView) itemView.findViewById(R.id.news_list_item_dec)).setText(Html.fromHtml(item.title));
        ((TextView) itemView.findViewById(R.id.news_list_item_timestamp)).setText(new TimeAgo(ctx).timeAgo(item.date_public*1000l));

        // A missing link clears the drawable, so a recycled row does not keep the previous
        // program's picture.
        if(item.previewImageLink!=null && item.previewImageLink.length()>0) {
            Picasso.with(ctx)
                    .load(item.previewImageLink)
                    .fit().centerCrop()
                    .into(((ImageView) itemView.findViewById(R.id.news_list_item_image)));
        }
        else {
            ((ImageView) itemView.findViewById(R.id.news_list_item_image)).setImageDrawable(null);
        }

        // Missing preference gives 0; only 1 and 2 change the base size.
        int fontSize = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);

        final float scale = ctx.getResources().getDisplayMetrics().density;
        boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // 90 dip, or 100 and 112 for preferences 1 and 2, rounded with +0.5: at density 2.0, 90
        // dip gives 180.5, which becomes 180 px.
        params.height = (int) (90 * scale + 0.5f);
        ((TextView) itemView.findViewById(R.id.news_list_item_dec)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?19:15);
        if (fontSize == 1) {
            ((TextView) itemView.findViewById(R.id.news_list_item_dec)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?21:19);
            params.height = (int) (100 * scale + 0.5f);
        } else if (fontSize == 2) {
            ((TextView) itemView.findViewById(R.id.news_list_item_dec)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?23:21);
            params.height = (int) (112 * scale + 0.5f);
        }
        itemView.setLayoutParams(params);




        return itemView;
    }

    Programs getPrograms(int position) {
        return ((Programs) getItem(position));
    }

    /**
     * Takes seconds since the epoch and returns local HH:mm. The zone offset is added once and the
     * formatter reads the shifted value in UTC, so it is not applied again. Any exception yields an
     * empty string.
     */
    public String getTime(long ts) {
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            cal.setTimeInMillis(ts * 1000L);
            // The offset is taken at the original instant; with a +3 h zone, ts 0 becomes
            // 10,800,000 ms and formats as 03:00.
            cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(cal.getTime());
        } catch (Exception e) {
        }
        return "";
    }
}
