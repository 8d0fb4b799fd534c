package tv.quaralia.app.SecondScreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.Adapters.CustomFragmentPagerItemAdapter;
import tv.quaralia.app.ApiWorker.ChatMessage;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.ApiWorker.SecondScreenAPI.QuaraliaWidget;
import tv.quaralia.app.R;
import tv.quaralia.app.SecondScreen.Chat.ChatFragment;
import tv.quaralia.app.SecondScreen.Information.InformationFragment;
import tv.quaralia.app.util.Constants;

/**
 * Second screen: a chat tab and an information tab. While it is shown it reloads the chat and the
 * widgets every few seconds into DataCache and tells both pages.
 */
public class SecondScreen extends Activity {
    private static final long RELOAD_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CustomFragmentPagerItemAdapter pagesAdapter;
    private String userId;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            loadWidgets();
            handler.postDelayed(this, RELOAD_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_view_fragment);
        userId = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE).getString("registered_user", null);

        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of(getString(R.string.second_screen_chat), ChatFragment.class));
        pages.add(FragmentPagerItem.of(getString(R.string.second_screen_information), InformationFragment.class));
        pagesAdapter = new CustomFragmentPagerItemAdapter(getFragmentManager(), pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagesAdapter);
        ((SmartTabLayout) findViewById(R.id.viewpagertab)).setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(reload);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(reload);
    }

    /**
     * Sends the message as the registered user, then reloads the chat to show it.
     */
    public void SendMessage(String message) {
        try {
            new EspressoApiWorker().sendChatMessage(userId, message, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    loadMessages();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d("Error", "Status code = " + statusCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the user id that sign-in stored, for sending, and reloads the chat.
     */
    public void authorizeInChat() {
        userId = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE).getString("registered_user", null);
        loadMessages();
    }

    /**
     * Asks for the messages after the newest one cached and appends them.
     */
    private void loadMessages() {
        try {
            new EspressoApiWorker().getChatMessages(lastMessageId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            // Two loads may overlap; a message already appended is skipped.
                            if (obj.getInt("id") > lastMessageId()) {
                                DataCache.getInstance().addChatMessage(new ChatMessage(obj.getString("message"), obj.getInt("bid"),
                                        obj.getInt("id"), obj.getString("user_name"), obj.getInt("time"), obj.getString("channel")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    pagesAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadWidgets() {
        try {
            new EspressoApiWorker().getWidgets(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    ArrayList<QuaraliaWidget> widgets = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.optJSONObject(i);
                        widgets.add(new QuaraliaWidget(obj.optString("title"), obj.optString("description"), obj.optString("image")));
                    }
                    DataCache.getInstance().setInformationWidgets(widgets);
                    pagesAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int lastMessageId() {
        int last = 0;
        for (ChatMessage message : DataCache.getInstance().getChatMessages()) {
            last = Math.max(last, message.id);
        }
        return last;
    }
}
