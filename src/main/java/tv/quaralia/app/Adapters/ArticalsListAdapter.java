/*
 * Feeds a ListView with article rows from a shared list of BaseModel items, each cast to Articals
 * when its row is drawn. getView reuses or inflates the blogs_list_item layout and fills it with
 * the HTML-rendered title, the author, a relative publication time and a preview image loaded by
 * Picasso. It then sizes the row and the title text from a stored font-size preference. The list
 * is held by reference in the public objects field, so a caller can swap it and call
 * notifyDataSetChanged. getTime is a separate formatter that getView does not call.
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

import tv.quaralia.app.ApiWorker.ApiModels.Articals;
import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.R;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.util.TimeAgo;

public class ArticalsListAdapter extends BaseAdapter
{
  Context ctx;
  /**
   * Every element must be an Articals, because getArticals casts each item without checking.
   */
  public ArrayList<BaseModel> objects;
  LayoutInflater lInflater;
  public ArticalsListAdapter(Context context, ArrayList<BaseModel> articalsProducts) {
    ctx = context;
    objects = articalsProducts;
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
    // The position doubles as the id, so an id names a slot rather than a particular article.
    return position;
  }
  // пункт списка
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    // convertView is a recycled row, so every field below must be set on each call or the row
    // would keep a previous article's data.
    if (view == null)
    {
      view = lInflater.inflate(R.layout.blogs_list_item, parent, false);
    }
    Articals a = getArticals(position);
    ((TextView) view.findViewById(R.id.blogs_list_item_description)).setText(Html.fromHtml(a.title));
    ((TextView) view.findViewById(R.id.blogs_list_item_author)).setText(a.author != null ? a.author : "");
    ((TextView) view.findViewById(R.id.blogs_list_item_timestamp)).setText((new TimeAgo(ctx).timeAgo(Long.valueOf(a.date_public) * 1000L)));

    // A null or empty link clears the image, otherwise a reused row would still show the previous
    // article's picture.
    if (a.previewImageLink != null && a.previewImageLink.length() > 0)
    {
      Picasso.with(ctx)
              .load(a.previewImageLink)
              .fit()
              .centerCrop()
              .into(((ImageView) view.findViewById(R.id.blogs_list_item_image)));
    } else
    {
      ((ImageView) view.findViewById(R.id.blogs_list_item_image)).setImageDrawable(null);
    }

    // The preference is 0 when unset. With 0 the title is 15 dp (19 dp on tablets) and the row is
    // 90 dp; 1 gives 19/21 dp and 100 dp; 2 gives 21/23 dp and 112 dp; any other value keeps the
    // defaults.
    int pref = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);
    boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
    float scale = ctx.getResources().getDisplayMetrics().density;
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Converts dp to pixels with rounding. At density 2.0, 90 dp gives (int)(180 + 0.5) = 180 px;
    // at 1.5, 135.5 truncates to 135 px.
    params.height = (int)(90.0f * scale + 0.5f);
    ((TextView) view.findViewById(R.id.blogs_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?19:15);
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
    // Writing the params back asks the view to lay out again with the new height.
    view.setLayoutParams(params);

    return view;
  }
  // статья по позиции
  Articals getArticals(int position) {
    return ((Articals) getItem(position));
  }

  /**
   * Formats a seconds timestamp as "HH:mm dd.MM.yyyy" in UTC after adding the zone offset to the
   * millisecond value, which gives local time; any exception gives an empty string.
   */
  public String getTime(long timestamp){
    try{
      Calendar calendar = Calendar.getInstance();
      TimeZone tz = TimeZone.getDefault();
      calendar.setTimeInMillis(timestamp * 1000);
      // The offset is taken for that instant, so daylight saving is included. For example, at
      // UTC+3 a timestamp of 0 becomes 10800000 ms, which the UTC formatter prints as 03:00
      // 01.01.1970.
      calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return sdf.format(calendar.getTime());
    }catch (Exception e) {
    }
    return "";
  }
}
