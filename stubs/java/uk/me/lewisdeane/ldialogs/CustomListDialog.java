// Stand-in for ldialogs' CustomListDialog (not served here): a titled list of items on an
// AlertDialog; tapping an item calls the ListClickListener with its index.
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class CustomListDialog extends BaseDialog {
    private static final int DARK_BACKGROUND = 0xff303030;
    private static final int DARK_TEXT = 0xfff5f5f5;
    private static final int LIGHT_BACKGROUND = Color.WHITE;
    private static final int LIGHT_TEXT = 0xff212121;

    public interface ListClickListener {
        void onListItemSelected(int index, String[] items, String title);
    }

    private ListClickListener listClickListener;

    private CustomListDialog(final Builder b) {
        super(b.context, b.darkTheme
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        final int textColor = b.darkTheme ? DARK_TEXT : LIGHT_TEXT;
        final int itemColor = b.itemColor != null ? Color.parseColor(b.itemColor) : textColor;
        final int direction = b.rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.darkTheme ? DARK_BACKGROUND : LIGHT_BACKGROUND);
        root.setLayoutDirection(direction);

        TextView titleView = new TextView(context);
        titleView.setText(b.title);
        titleView.setTextColor(b.titleColor != null ? Color.parseColor(b.titleColor) : textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleTextSize);
        titleView.setGravity(gravityOf(b.titleAlignment));
        titleView.setPadding(pad + pad / 2, pad + pad / 2, pad + pad / 2, pad / 2);
        if (b.typeface != null) {
            titleView.setTypeface(b.typeface);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, b.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(itemColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.itemTextSize);
                row.setGravity(gravityOf(b.itemAlignment));
                row.setLayoutDirection(direction);
                if (b.typeface != null) {
                    row.setTypeface(b.typeface);
                }
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listClickListener != null) {
                    listClickListener.onListItemSelected(position, b.items, b.title);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setView(root);
    }

    public void setListClickListener(ListClickListener listener) {
        listClickListener = listener;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String[] items;
        private boolean darkTheme;
        private Typeface typeface;
        private Alignment titleAlignment = Alignment.LEFT;
        private Alignment itemAlignment = Alignment.LEFT;
        private String titleColor;
        private String itemColor;
        private int titleTextSize = 22;
        private int itemTextSize = 18;
        private boolean rightToLeft;

        public Builder(Context context, String title, String[] items) {
            this.context = context;
            this.title = title;
            this.items = items;
        }

        public Builder darkTheme(boolean dark) {
            darkTheme = dark;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder titleAlignment(Alignment alignment) {
            titleAlignment = alignment;
            return this;
        }

        public Builder itemAlignment(Alignment alignment) {
            itemAlignment = alignment;
            return this;
        }

        public Builder titleColor(String color) {
            titleColor = color;
            return this;
        }

        public Builder itemColor(String color) {
            itemColor = color;
            return this;
        }

        public Builder titleTextSize(int sp) {
            titleTextSize = sp;
            return this;
        }

        public Builder itemTextSize(int sp) {
            itemTextSize = sp;
            return this;
        }

        public Builder rightToLeft(boolean rtl) {
            rightToLeft = rtl;
            return this;
        }

        public CustomListDialog build() {
            return new CustomListDialog(this);
        }
    }
}
