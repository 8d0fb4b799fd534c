/*
 * Shows a single news article as one RecyclerView row, built from one BaseModel. On bind it loads
 * the header image with Picasso at a height derived from the screen width, or collapses the image
 * when there is no link. It also fills title, HTML description and relative publish time, and
 * renders the article body in a WebView from the page that getHtmlString builds. Both
 * onBindViewHolder and getHtmlString read the same font-size preference. The Context must be a
 * MyActivity, since several steps cast it to reach the window manager, the analytics tracker and
 * in-app navigation.
 */
package tv.quaralia.app.ShowNews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import tv.quaralia.app.ApiWorker.ApiModels.BaseModel;
import tv.quaralia.app.MyActivity;
import tv.quaralia.app.R;
import tv.quaralia.app.util.AnalyticsApplication;
import tv.quaralia.app.util.Constants;
import tv.quaralia.app.util.TimeAgo;
import tv.quaralia.app.views.TypefaceTextView;

public class ShowNewsItemRecyclerViewAdapter extends RecyclerView.Adapter<ShowNewsItemRecyclerViewAdapter.ViewHolder>
{
    /**
     * The one article rendered; title, description, date_public, link and content are all read on
     * each bind.
     */
    private BaseModel news;
    /**
     * Cast to MyActivity in several places, so any other Context type fails with a
     * ClassCastException.
     */
    private Context ctx;

    public ShowNewsItemRecyclerViewAdapter(BaseModel news, Context ctx)
    {
        this.news = news;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_shownewsitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {

            // An image is requested only for a non-empty link; otherwise the image view is
            // collapsed so it leaves no blank gap above the title.
            if (news != null && news.fullImageLink != null && news.fullImageLink.length() > 0){
                try {
                    Picasso.with(this.ctx).load(news.fullImageLink).fit().centerCrop().into(holder.ivPreview);
                    // Picasso's fit() needs the view to have a size, so the height is fixed from
                    // the screen width before layout; the width comes from the layout.
                    holder.ivPreview.getLayoutParams().height = getHeightForCurrentScreen();
                    holder.ivPreview.requestLayout();
                    Log.e("ShowNewsFragment", "TryToLoadsImage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Height zero and GONE together keep the view from taking space even if it is
                // later made visible.
                holder.ivPreview.getLayoutParams().height = 0;
                holder.ivPreview.requestLayout();
                holder.ivPreview.setVisibility(View.GONE);
            }

        // A screen-view hit is sent on every bind, not once per article opening.
        Tracker t = ((AnalyticsApplication) ((MyActivity) ctx).getApplication()).getDefaultTracker();
        t.setScreenName("Show news page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        int fontSize = 16;
        // Stored setting 0 (or absent) gives 16, 1 gives 18, 2 gives 20; any other value falls
        // back to 16.
        int fontSizeSetting = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);
        if (fontSizeSetting == 1)
            fontSize = 18;
        else if (fontSizeSetting == 2)
            fontSize = 20;
        // The description is one unit larger than the body text, e.g. 17 dp when the setting gives
        // 16.
        holder.tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 1);

        if (news.title != null)
            holder.tvTitle.setText(news.title);

        if (news.description != null)
            holder.tvSubtitle.setText(Html.fromHtml(news.description));

        // date_public is in seconds; multiplying by the long 1000L gives milliseconds without int
        // overflow, e.g. 1500000000 becomes 1500000000000.
        holder.tvTime.setText(new TimeAgo(ctx).timeAgo(news.date_public * 1000L));

        holder.wvContent.getSettings().setJavaScriptEnabled(true);
        // Using the article link as base URL lets relative image and link paths in the content
        // resolve against the article's page.
        holder.wvContent.loadDataWithBaseURL(news.link, getHtmlString(), "text/html", "utf-8", null);
        holder.wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is consumed here, so the WebView itself never navigates away from the
                // rendered article.
                if (url != null && url.startsWith("http")) {

                    // Links outside quaralia.tv go to an external viewer; site links open inside
                    // the app through MyActivity.
                    if (!url.contains("quaralia.tv"))
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                        else
                            ((MyActivity)ctx).openNewsByUrl(url);

                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Returns screen width divided by 1.68, truncated, e.g. 1080 px wide gives 642 px.
     */
    public int getHeightForCurrentScreen()
    {
        Display display = ((MyActivity)ctx).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Header image height derived from the screen width
        return (int)(outMetrics.widthPixels / 1.68f);
    }

    /**
     * Builds a full HTML page: styles and a script, then the raw article content, then a footer
     * that closes body and html. The font size follows the same preference mapping as
     * onBindViewHolder.
     */
    public String getHtmlString() {
        int fontSize = 16;
        int fontSizeSetting = ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0);

        if (fontSizeSetting == 1)
            fontSize = 18;
        else if (fontSizeSetting == 2)
            fontSize = 20;

        // The font is read from the app's bundled assets, and images are scaled down to the
        // WebView width while keeping their aspect ratio. The script adds the Twitter widgets
        // script once, guarded by its element id.
        String stylesheet = "" +
                "" +
                "<html>" +
                "<head>" +
                "<style type=\"text/css\">@font-face {\n    font-family: 'GothamPro';" +
                "\n    src: url('file:///android_asset/GothamProRegular.ttf');" +
                "\n}\n\n" +
                "body {font-family: 'GothamPro'; line-height: 22px; font-size: " + fontSize + "px}" +
                "a {color:#007298; text-decoration:none}" +
                "</style>" +
                "<style>img{display: inline; height: auto; max-width: 100%;}</style>" +
                "</head>" +
                "<body>" +
                "<div style='padding-left: 0px; padding-right: 0px;'>" +
                " <script>\n" +
                "    !function(d,s,id)\n" +
                "    {\n" +
                "        var js,fjs=d.getElementsByTagName(s)[0],\n" +
                "        p=/^http:/.test(d.location)?'http':'https';\n" +
                "        if(!d.getElementById(id))\n" +
                "        {\n" +
                "            js=d.createElement(s);\n" +
                "            js.id=id;\n" +
                "            js.src=p+\"://platform.twitter.com/widgets.js\";\n" +
                "            fjs.parentNode.insertBefore(js,fjs);\n" +
                "        }\n" +
                "    }" +
                "(document,\"script\",\"twitter-wjs\");</script>"
                ;

                // Content is inserted as markup, not escaped, so its HTML renders as is.
                String beforeContent = news.content;
                String afterContent = "" +
                "\n © Quaralia 2016 </body>" + "</html>";
        return stylesheet + beforeContent + afterContent;
    }

    @Override
    public int getItemCount()
    {
        // The adapter always shows exactly one row, the whole article.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 exists, so the view type is always 0, and onCreateViewHolder ignores it
        // anyway.
        return position == 0
                ? 0
                : 1;
    }

    /**
     * Non-static inner class so the constructor can reach the adapter's ctx for assets and
     * resources.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public ImageView ivPreview;
        public TypefaceTextView tvTitle;
        public TypefaceTextView tvSubtitle;
        public TypefaceTextView tvContent2;
        public WebView wvContent;
        public TypefaceTextView tvTime;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            ivPreview = (ImageView) mView.findViewById(R.id.news_show_image);
            tvTitle = (TypefaceTextView) mView.findViewById(R.id.news_show_title);
            // A new Typeface is created from assets each time a holder is constructed.
            tvTitle.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "GothamProBold.ttf"));
            tvTitle.setTextColor(Color.BLACK);
            tvSubtitle = (TypefaceTextView) mView.findViewById(R.id.news_show_description);
            tvSubtitle.setTextColor(Color.BLACK);
            tvSubtitle.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "GothamProMedium.ttf"));
            wvContent = (WebView) mView.findViewById(R.id.news_show_content);
            tvTime = (TypefaceTextView) view.findViewById(R.id.news_show_time);
            tvTime.setTextColor(ctx.getResources().getColor(R.color.orange));
            tvTime.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "SFUIDisplay-Regular.otf"));
            // Scrollbars are drawn over the content instead of taking up layout width.
            wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        }

        @Override
        public String toString()
        {
            return super.toString();
        }
    }

}
