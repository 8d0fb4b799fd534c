/*
 * Supplies the rows of a news list view. Up to two top items and the regular items are merged into
 * allNews, which alone backs getCount and getItem. getView chooses one of three row styles by
 * position: a large top card at position 0, an image-backed row with white text at position 1 when
 * a second top item exists, and a plain row with black text otherwise. The stored font-size
 * preference and the isTablet resource pick the text size and row height. setAllNews and
 * setTopNews rebuild allNews but do not call notifyDataSetChanged themselves.
 */
package tv.quaralia.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.MyActivity;
import tv.quaralia.app.R;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.util.TimeAgo;

public class NewsListAdapter extends BaseAdapter {

    public ArrayList<BaseModel> objects;
    public ArrayList<BaseModel> topNews;
    public ArrayList<BaseModel> allNews = new ArrayList<>();
    public String topNewsLink;

    Context ctx;
    LayoutInflater lInflater;

    int[] radiusArr = {25, 23, 21, 19, 17};

    public NewsListAdapter(Context context, ArrayList<BaseModel> products, ArrayList<BaseModel> top) {
        ctx = context;
        objects = products;
        topNews = top;
        // Runs before the inflater is set up, so allNews is complete before the first getCount;
        // products must be non-null because appendNews calls objects.size() without a null check.
        appendNews();
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAllNews(ArrayList<BaseModel> all) {
        // Rebuilds the merged list from the current topNews, so the top items stay in front of the
        // new regular list.
        objects = all;
        appendNews();
    }

    public void setTopNews(ArrayList<BaseModel> top) {
        // Null is accepted here, since appendNews and getItemViewType both check topNews for null.
        topNews = top;
        appendNews();
    }

    // Builds the combined list: up to two top news first, then the regular news.
    public void appendNews() {
        // Clearing first makes each call rebuild the list from scratch, so calling it twice never
        // duplicates entries.
        allNews.clear();
        // Top items after the second are dropped: for example, 3 top and 10 regular items give 12
        // rows, top0, top1, then the 10 regular ones.
        if(topNews!=null && topNews.size()>0) {
            allNews.add(0, topNews.get(0));
            if(topNews.size()>1) {
                allNews.add(1, topNews.get(1));
            }
        }
        // Unlike topNews, objects is not null-checked, so it must always hold a list, even an
        // empty one.
        if(objects.size()>0) {
            allNews.addAll(objects);
        }
    }


    @Override
    public int getCount() {
        return allNews.size();
    }

    @Override
    public Object getItem(int position) {
        return allNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 reports type 1 even when it shows the second top item, so it shares recycled
        // news_list_item views with plain rows. Each branch therefore resets visibility and text
        // color itself.
        if(position == 0 && topNews!=null && topNews.size()>0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns: 0 for top_list_item
        // and 1 for news_list_item.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Read from shared preferences on every call, so a change shows on the next bind. A
        // missing key gives 0, and any value other than 1 or 2 keeps the base sizes.
        int fontSize = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);

        // Only position 0 with at least one top news uses the large top layout. With no top news,
        // position 0 falls through to the plain row, and getItemViewType reports type 1 for it.
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = lInflater.inflate(R.layout.top_list_item, parent, false);
            }
            // The try makes any failure while filling the card (category lookup, image load, the
            // cast inside getHeightForCurrentScreen) print a stack trace; the row is still
            // returned.
            BaseModel item = getNews(position);
            try {
                ((TextView) view.findViewById(R.id.top_news_title)).setText(Html.fromHtml(item.title));
                // date_public is in seconds and TimeAgo takes milliseconds, hence the
                // multiplication by 1000. Type 1 items also append the upper-cased category name
                // from DataCache.
                if (item.type == 1) {
                    ((TextView) view.findViewById(R.id.top_news_time)).setText(new TimeAgo(ctx).timeAgo(item.date_public * 1000l) + ", " + DataCache.getInstance().getCategoryName(Integer.valueOf(item.category)).toUpperCase());
                } else {
                    ((TextView) view.findViewById(R.id.top_news_time)).setText(new TimeAgo(ctx).timeAgo(item.date_public * 1000l));
                }
                // An empty or null link skips loading, so the image view keeps whatever it last
                // showed.
                if (item.fullImageLink != null && item.fullImageLink.length() > 0) {
                    Picasso.with(ctx).load(item.fullImageLink).into(((ImageView) view.findViewById(R.id.top_news_image)));
                }
                // The card's height follows the screen width, so it scales with device size and
                // not with the font preference.
                view.getLayoutParams().height = getHeightForCurrentScreen();
                view.findViewById(R.id.top_news_image).requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Base title size is 24 dip on tablets and 20 otherwise; preference 1 adds 3 and
                // preference 2 adds 6.
                boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
                ((TextView) view.findViewById(R.id.top_news_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?24:20);
                if (fontSize == 1) {
                    ((TextView) view.findViewById(R.id.top_news_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?27:23);
                } else if (fontSize == 2) {
                    ((TextView) view.findViewById(R.id.top_news_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?30:26);
                }
            } catch (Exception e) {e.printStackTrace();}
        } else if(position == 1 && topNews!=null && topNews.size()>1) {
            if (view == null) {
                view = lInflater.inflate(R.layout.news_list_item, parent, false);
            }
            BaseModel item = getNews(position);
            ((TextView) view.findViewById(R.id.news_list_item_description)).setText(Html.fromHtml(item.title));
            ((TextView) view.findViewById(R.id.news_list_item_description)).setTextColor(Color.WHITE);
            ((TextView) view.findViewById(R.id.news_list_item_timestamp)).setText(new TimeAgo(ctx).timeAgo(item.date_public * 1000l));
            // Made visible again because the plain-row branch hides the overlay and background on
            // the same reusable layout.
            view.findViewById(R.id.news_list_item_image_overlay).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.news_list_item_image_bg)).setVisibility(View.VISIBLE);
            if(item.fullImageLink!=null && item.fullImageLink.length()>0) {
                Picasso.with(ctx).load(item.fullImageLink).into(((ImageView) view.findViewById(R.id.news_list_item_image_bg)));
            }

            // A one-letter badge whose text and background color depend on item.type.
            TextView bottom_text = (TextView) view.findViewById(R.id.textView3);

            // Type 1 shows the category name in upper case; types 2, 3 and 5 share the article
            // color. Type 2 falls back to an empty author, type 3 sets author as is, and type 5
            // clears the category text. Any other type leaves the badge and category as they were.
            if (item.type == 1) {
                bottom_text.setText("\u041d");
                bottom_text.setBackgroundResource(R.color.dark_blue);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(DataCache.getInstance().getCategoryName(Integer.valueOf(item.category)).toUpperCase());
            } else if (item.type == 2) {
                bottom_text.setText("C");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(item.author!= null? item.author : "");
            } else if (item.type == 3) {
                bottom_text.setText("\u0411");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(item.author);
            } else if (item.type == 5) {
                bottom_text.setText("\u041f");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText("");
            }

            final float scale = ctx.getResources().getDisplayMetrics().density;
            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Converts dip to pixels with +0.5 rounding: 64 dip at density 2.0 gives 128.5, which
            // becomes 128 px. Preference 1 uses 68 dip and preference 2 uses 75 dip.
            params.height = (int) (64 * scale + 0.5f);
            ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?19:15);
            if (fontSize == 1) {
                ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?21:19);
                params.height = (int) (68 * scale + 0.5f);
            } else if (fontSize == 2) {
                ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?23:21);
                params.height = (int) (75 * scale + 0.5f);
            }
            view.setLayoutParams(params);
        } else {
            if (view == null) {
                view = lInflater.inflate(R.layout.news_list_item, parent, false);
            }
            BaseModel item = getNews(position);
            ((ImageView) view.findViewById(R.id.news_list_item_image_bg)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.news_list_item_description)).setText(Html.fromHtml(item.title));
            ((TextView) view.findViewById(R.id.news_list_item_timestamp)).setText(new TimeAgo(ctx).timeAgo(item.date_public * 1000l));
            ((TextView) view.findViewById(R.id.news_list_item_description)).setTextColor(Color.BLACK);
            TextView bottom_text = (TextView) view.findViewById(R.id.textView3);
            ((ImageView) view.findViewById(R.id.news_list_item_image_bg)).setImageDrawable(null);
            view.findViewById(R.id.news_list_item_image_overlay).setVisibility(View.GONE);

            // Same badge rules as the position-1 row, except the type 1 category name is not
            // upper-cased here.
            if (item.type == 1) {
                bottom_text.setText("\u041d");
                bottom_text.setBackgroundResource(R.color.dark_blue);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(DataCache.getInstance().getCategoryName(Integer.valueOf(item.category)));
            } else if (item.type == 2) {
                bottom_text.setText("C");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(item.author!= null? item.author : "");
            } else if (item.type == 3) {
                bottom_text.setText("\u0411");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText(item.author);
            } else if (item.type == 5) {
                bottom_text.setText("\u041f");
                bottom_text.setBackgroundResource(R.color.news_tipe_article);
                ((TextView) view.findViewById(R.id.news_list_item_category)).setText("");
            }

            final float scale = ctx.getResources().getDisplayMetrics().density;
            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Plain rows are taller than the position-1 row at each setting: 68, 74 and 80 dip. At
            // density 3.0, 68 dip gives 204.5, which becomes 204 px.
            params.height = (int) (68 * scale + 0.5f);
            ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?19:15);
            if (fontSize == 1) {
                ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?21:19);
                params.height = (int) (74 * scale + 0.5f);
            } else if (fontSize == 2) {
                ((TextView) view.findViewById(R.id.news_list_item_description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?23:21);
                params.height = (int) (80 * scale + 0.5f);
            }
            view.setLayoutParams(params);
        }
        return view;
    }

    BaseModel getNews(int position) {
        // Indexes allNews, so position 0 may be a top item, not objects.get(0).
        return ((BaseModel) getItem(position));
    }

    BaseModel getTopNews(int position) {
        // Indexes topNews directly, so its positions differ from list positions once regular items
        // are counted.
        return (topNews.get(position));
    }

    // Height of the top news item: screen width at a 1.68 aspect ratio.
    public int getHeightForCurrentScreen() {
        // The context must be a MyActivity, or the cast throws; inside getView that exception is
        // caught and printed.
        Display display = ((MyActivity) ctx).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // For example, a width of 1080 px gives 1080 / 1.68 = 642.86, truncated to 642 px.
        return (int) (metrics.widthPixels / 1.68f);
    }

}
