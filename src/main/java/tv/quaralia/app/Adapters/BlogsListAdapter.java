/*
 * Binds Blogs entries from a shared BaseModel list to rows of the blogs_list_item layout in a
 * ListView. For each visible position, getView recycles or inflates a row and writes the
 * HTML-rendered title, the author, a relative publication time and a Picasso-loaded preview. It
 * then applies the row height and title size from the font-size preference. The objects field is
 * public so the owner can point it at a new list before notifying the adapter.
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
import tv.quaralia.app.ApiWorker.ApiModels.Blogs;
import tv.quaralia.app.R;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.util.TimeAgo;

public class BlogsListAdapter extends BaseAdapter
{
  Context ctx;
  /**
   * Every element must be a Blogs, since getBlogs casts each item on access.
   */
  public ArrayList<BaseModel> objects;
  LayoutInflater lInflater;
  public BlogsListAdapter(Context context, ArrayList<BaseModel> blogsProducts) {
    ctx = context;
    objects = blogsProducts;
    lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  // кол-во элементов
  @Override
  public int getCount() {
    return objects.size();
  }
  // элемент по позиции
  @Override
  public Object getItem(int position) {
    return objects.get(position);
  }
  // id по позиции
  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so they do not follow an entry when the list is reordered.
    return position;
  }
  // пункт списка
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    if (view == null)
    {
      view = lInflater.inflate(R.layout.blogs_list_item, parent, false);
    }
    // Casts the item; an element of another BaseModel type here throws ClassCastException.
    Blogs b = getBlogs(position);
    ((TextView) view.findViewById(R.id.blogs_list_item_description)).setText(Html.fromHtml(b.title));
    ((TextView) view.findViewById(R.id.blogs_list_item_author)).setText(b.author);
    ((TextView) view.findViewById(R.id.blogs_list_item_timestamp)).setText((new TimeAgo(ctx).timeAgo(Long.valueOf(b.date_public) * 1000L)));

    // Clearing the drawable when there is no link stops a reused row from showing an older
    // preview.
    if (b.previewImageLink != null && b.previewImageLink.length() > 0)
    {
      Picasso.with(ctx)
              .load(b.previewImageLink)
              .fit()
              .centerCrop()
              .into(((ImageView) view.findViewById(R.id.blogs_list_item_image)));
    } else
    {
      ((ImageView) view.findViewById(R.id.blogs_list_item_image)).setImageDrawable(null);
    }

    // Font size 0 (also the value when unset) keeps a 90 dp row and 15 dp text (19 dp on tablets);
    // only 1 and 2 enlarge them.
    int pref = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);
    float scale = ctx.getResources().getDisplayMetrics().density;
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Converts dp to pixels with rounding. At density 3.0 the default row is 270 px, and size 2
    // gives (int)(336 + 0.5) = 336 px.
    params.height = (int)(90.0f * scale + 0.5f);
    boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
    ((TextView) view.findViewById(R.id.blogs_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?19:15);
    // Size 1 sets 19 dp text (21 dp on tablets) and a 100 dp row; size 2 sets 21 dp text (23 dp on
    // tablets) and a 112 dp row.
    if(pref==1)
    {
      ((TextView) view.findViewById(R.id.blogs_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?21:19);
      params.height = (int)(100.0f * scale + 0.5f);
    }
    else if(pref==2)
    {
      ((TextView) view.findViewById(R.id.blogs_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?23:21);
      params.height = (int)(112.0f * scale + 0.5f);
    }
    view.setLayoutParams(params);

    return view;
  }
  // блог по позиции
  Blogs getBlogs(int position) {
    return ((Blogs) getItem(position));
  }

  /**
   * Takes seconds, adds the default zone offset and formats in UTC as "HH:mm dd.MM.yyyy", which
   * gives local time; failures return an empty string.
   */
  public String getTime(long timestamp){
    try{
      Calendar calendar = Calendar.getInstance();
      TimeZone tz = TimeZone.getDefault();
      calendar.setTimeInMillis(timestamp * 1000);
      // The offset is read for that moment, so daylight saving is respected. For example, at UTC+1
      // a timestamp of 3600 prints as 02:00 01.01.1970.
      calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return sdf.format(calendar.getTime());
    }catch (Exception e) {
    }
    return "";
  }
}
