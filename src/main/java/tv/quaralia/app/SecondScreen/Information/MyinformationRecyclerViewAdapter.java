/*
 * Renders information widgets read from the DataCache singleton at each call, so the item count
 * and contents follow whatever the cache holds when the list is laid out. Each holder sets its
 * text sizes from the font preference and tablet flag and sets its image area height from the
 * screen width, both once when it is created. Binding fills the texts and then has Picasso load
 * the widget image. The context must be a SecondScreen activity, because the height calculation
 * goes through its window manager.
 */
package tv.quaralia.app.SecondScreen.Information;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.SecondScreenAPI.QuaraliaWidget;
import tv.quaralia.app.R;
import tv.quaralia.app.SecondScreen.SecondScreen;
import tv.quaralia.app.util.Constants;

/**
 * {@link RecyclerView.Adapter} that displays the information widgets from {@link DataCache}.
 */
public class MyinformationRecyclerViewAdapter extends RecyclerView.Adapter<MyinformationRecyclerViewAdapter.ViewHolder> {

   /**
    * Used for preferences, resources, Picasso and the display; it must be a SecondScreen because
    * of the cast in getHeightForCurrentScreen.
    */
   private Context ctx;

    public MyinformationRecyclerViewAdapter(Context context) {
        ctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_information, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem must be set before loadImage, which reads its imageLink. The same position is
        // looked up three times, which assumes the cache list does not change in between.
        holder.mItem = DataCache.getInstance().getInformationWidgets().get(position);
        holder.mTitle.setText(DataCache.getInstance().getInformationWidgets().get(position).title);
        holder.mContentTitle.setText(DataCache.getInstance().getInformationWidgets().get(position).widgetDescription);
        holder.loadImage();
    }

    @Override
    public int getItemCount() {
        // Read live from the cache, so changes to it show only after notifyDataSetChanged, as
        // called from InformationFragment.dataUpdated.
        return DataCache.getInstance().getInformationWidgets().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mContentTitle;
        public final ImageView mImage;
        public QuaraliaWidget mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.information_title);
            mContentTitle = (TextView) view.findViewById(R.id.information_content);
            mImage = (ImageView) view.findViewById(R.id.information_image);

            // Sizes are set only here, so holders that already exist keep their old sizes after
            // the font preference changes.
            int serviceTextSize;
            // Title base size: 1 gives 23, 2 gives 26, and anything else, including the default 0,
            // gives 20.
            switch (ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0)){
                case 1:
                    serviceTextSize = 23;
                    break;
                case 2:
                    serviceTextSize = 26;
                    break;
                default:
                    serviceTextSize = 20;
            }
            int contentTextSize;
            // Content base size: 1 gives 18, 2 gives 20, and anything else gives 16.
            switch (ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0)){
                case 1:
                    contentTextSize = 18;
                    break;
                case 2:
                    contentTextSize = 20;
                    break;
                default:
                    contentTextSize = 16;
            }
            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            // Tablets add 4 to the title and 2 to the content; for example, level 2 on a tablet
            // gives 30 and 22.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?serviceTextSize +4:serviceTextSize);
            mContentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?contentTextSize +2:contentTextSize);

            RelativeLayout relativeLayout = (RelativeLayout)mView.findViewById(R.id.information_image_holder);
            // The height is written into the existing params object before the new row is first
            // laid out.
            ViewGroup.LayoutParams layoutparams = relativeLayout.getLayoutParams();
            layoutparams.height = getHeightForCurrentScreen();
        }


        public void loadImage(){
            // fit() waits until the ImageView has a size, and centerCrop fills it by cropping the
            // image.
            Picasso.with(ctx)
                    .load(mItem.imageLink)
                    .fit().centerCrop()
                    .into(mImage);
        }


        public int getHeightForCurrentScreen(){
            Display display = ((SecondScreen)ctx).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            // The height is the pixel width divided by 1.68, truncated; for example, 1080 px gives
            // 642.
            display.getMetrics(outMetrics);

            // image holder height follows the screen width
            return (int)(outMetrics.widthPixels / 1.68f);
        }
    }
}
