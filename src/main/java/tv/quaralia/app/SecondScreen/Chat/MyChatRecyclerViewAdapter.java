/*
 * Binds ChatMessage entries from a list to chat bubble rows. A message whose bid equals userID is
 * drawn on the right with the right bubble, and any other message on the left. Text sizes come
 * from the font size preference and the tablet flag, and both are read again on every bind.
 * ChatFragment replaces mValues and userID directly and then asks for a refresh.
 */
package tv.quaralia.app.SecondScreen.Chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.quaralia.app.ApiWorker.ChatMessage;
import tv.quaralia.app.R;
import tv.quaralia.app.util.Constants;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link ChatMessage}.
 */
public class MyChatRecyclerViewAdapter extends RecyclerView.Adapter<MyChatRecyclerViewAdapter.ViewHolder> {

    /**
     * Replaced from outside without copying; after a swap the caller must call
     * notifyDataSetChanged for the rows to match.
     */
    public List<ChatMessage> mValues;
    /**
     * Compared at bind time, so a new value reaches only rows that are bound again.
     */
    public int userID;
    Context ctx;

    /**
     * userId is the current user's id, compared with each message's bid to pick the bubble side.
     */
    public MyChatRecyclerViewAdapter(List<ChatMessage> dataChat, int userId, Context context) {
        userID = userId;
        mValues = dataChat;
        ctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are fetched by position from mValues on each bind, so the list must not shrink
        // between getItemCount and binding.
        holder.UpdateWithMessage(mValues.get(position));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tVuserName;
        public final TextView tVmessage;
        private LinearLayout llMessage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tVuserName = (TextView) view.findViewById(R.id.userName);
            tVmessage = (TextView) view.findViewById(R.id.message);
            llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
        }

        public void UpdateWithMessage(ChatMessage message){
            tVuserName.setText(message.userName);
            // Only the &quot; entity is turned back into a quote; other entities are shown as they
            // are.
            tVmessage.setText(message.message.replaceAll("&quot;", "\""));

            // Each branch sets both gravity and background, because a recycled holder would
            // otherwise keep the look of its previous message.
            if(userID == message.bid) {
                llMessage.setGravity(Gravity.RIGHT);
                tVmessage.setBackgroundResource(R.drawable.chat_bubble_right);
            }
            else {
                llMessage.setGravity(Gravity.LEFT);
                tVmessage.setBackgroundResource(R.drawable.chat_bubble_left);
            }

            int serviceTextSize;
            // The preference is read on each bind: 1 gives 17, 2 gives 19, and any other value,
            // including the missing default 0, gives 15.
            switch (ctx.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFERENCES_FONT_SIZE, 0)){
                case 1:
                    serviceTextSize = 17;
                    break;
                case 2:
                    serviceTextSize = 19;
                    break;
                default:
                    serviceTextSize = 15;
            }
            boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
            // On tablets the message is base+2 and the name is base; on phones the message is base
            // and the name is base-2. For example, level 1 on a phone gives 17 and 15.
            tVmessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?serviceTextSize +2:serviceTextSize);
            tVuserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet?serviceTextSize:serviceTextSize -2);
        }

        @Override
        public String toString() {
            // The row's message text is appended to the default holder description.
            return super.toString() + " '" + tVmessage.getText() + "'";
        }
    }
}
