/*
 * Tests the second screen: its chat and information tabs, sending a chat message only after a
 * sign-in, which side each message is drawn on, polling for other viewers' messages while the
 * screen is resumed, and the HMAC helper. Chat state is read from the DataCache singleton, which
 * the helpers here search by exact text. The sign-in is driven by hand: the screen starts
 * AuthorizationActivity for a result, the test completes or cancels that activity, and then hands
 * its result back with receiveResult. Messages sent by the test carry a nanoTime suffix because
 * the stub server is started once and keeps its chat across tests, while only the local cache is
 * cleared.
 */
package tv.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import cz.msebera.android.httpclient.Header;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tv.quaralia.app.ApiWorker.ChatMessage;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.Authorization.AuthorizationActivity;
import tv.quaralia.app.SecondScreen.Chat.ChatFragment;
import tv.quaralia.app.SecondScreen.Chat.MyChatRecyclerViewAdapter;
import tv.quaralia.app.SecondScreen.SecondScreen;
import tv.quaralia.app.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    /**
     * A message the stub already holds; its arrival in the cache marks the chat's first load as
     * done.
     */
    private static final String SEED = "Good morning from Lviv";

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    /** Opens the second screen and waits for the chat's first load. */
    private static ChatFragment openChat(SecondScreen screen) throws InterruptedException {
        // Waits for the first load, then finds the chat as pager page 0 by its
        // FragmentPagerAdapter tag.
        TestSupport.waitFor(() -> message(SEED) != null);
        return (ChatFragment) screen.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
    }

    /**
     * Returns the first cached message whose text matches exactly, or null, so it serves both to
     * find a message and to assert that it has not arrived.
     */
    private static ChatMessage message(String text) {
        for (ChatMessage m : DataCache.getInstance().getChatMessages()) {
            if (m.message.equals(text)) {
                return m;
            }
        }
        return null;
    }

    /** Binds the chat list's row for that message and checks its side and bubble. */
    private static void assertSide(ChatFragment chat, String text, int gravity, int bubble) {
        RecyclerView list = chat.getView().findViewById(R.id.list);
        MyChatRecyclerViewAdapter adapter = (MyChatRecyclerViewAdapter) list.getAdapter();
        // Builds a fresh holder with view type 0 instead of reading the on-screen row, so the
        // check does not depend on layout or scrolling.
        MyChatRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        // indexOf needs the adapter's list to hold the cached message (or an equal one); if it
        // does not, the position is -1 and the bind fails.
        adapter.bindViewHolder(holder, adapter.mValues.indexOf(message(text)));
        LinearLayout row = holder.itemView.findViewById(R.id.ll_message);
        // The vertical gravity bits are masked off so that only LEFT or RIGHT is compared; the
        // message text is the assertion message, so a failure names the row.
        assertEquals(text, gravity, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The bubble is identified by the drawable resource its background was created from.
        assertEquals(text, bubble, shadowOf(holder.tVmessage.getBackground()).getCreatedFromResId());
    }

    private static void send(ChatFragment chat) {
        chat.getView().findViewById(R.id.btnSend).performClick();
    }

    /** Another viewer signs in and posts through the API, as a second device would. */
    private static void postAsAnotherViewer(String text) throws Exception {
        // A mutable flag that the nested callback can set and that waitFor can read.
        AtomicBoolean sent = new AtomicBoolean();
        new EspressoApiWorker().authorize("another-viewer", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject user) {
                try {
                    // Posts under the id returned by the sign-in reply, which is a different
                    // sender from the user this test signs in.
                    new EspressoApiWorker().sendChatMessage(user.getString("id"), text, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject message) {
                            sent.set(true);
                        }
                    });
                } catch (JSONException e) {
                    // A reply without an "id" fails the test instead of leaving waitFor to time
                    // out.
                    throw new AssertionError(e);
                }
            }
        });
        // waitFor idles the main looper, which is where both replies are handled.
        TestSupport.waitFor(sent::get);
    }

    @Test
    public void signingInLetsTheUserSendAndTheirMessageShowsOnTheRight() throws InterruptedException {
        SecondScreen screen = Robolectric.buildActivity(SecondScreen.class).setup().get();
        SmartTabLayout tabs = screen.findViewById(R.id.viewpagertab);
        assertEquals(screen.getString(R.string.second_screen_chat), ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals(screen.getString(R.string.second_screen_information), ((TextView) tabs.getTabAt(1)).getText().toString());
        ChatFragment chat = openChat(screen);
        // The cache's first message is the app's built-in greeting, placed ahead of the stub's
        // messages.
        assertEquals(screen.getString(R.string.chat_default_message), DataCache.getInstance().getChatMessages().get(0).message);
        EditText field = chat.getView().findViewById(R.id.message_text);

        // The nanoTime suffix keeps the text unique on a stub server that keeps messages between
        // tests.
        String text = "Привіт із тесту " + System.nanoTime();
        field.setText(text);
        send(chat);
        // With no user signed in, sending starts AuthorizationActivity for a result instead of
        // posting.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthorizationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The typed text is kept while the user signs in.
        assertEquals(text, field.getText().toString());

        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class, signIn.intent).setup().get();
        // A hand-made Facebook LoginResult with a test token stands in for the login dialog's
        // reply.
        auth.onSuccess(new LoginResult(new AccessToken("tok", "1234567890", "42", Collections.singleton("public_profile"),
                null, null, null, null, null, null), null, Collections.singleton("public_profile"), Collections.<String>emptySet()));
        // The activity finishes only after registering the user, which waits for a reply, so this
        // is polled.
        TestSupport.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.getSharedPreferences(Constants.PREFERENCES_NAME, 0).getBoolean("facebook_authorized", false));
        // The registered user's id is stored as a string, so it is parsed to compare with the
        // message's bid.
        int user = Integer.parseInt(auth.getSharedPreferences(Constants.PREFERENCES_NAME, 0).getString("registered_user", null));
        // Cleared so that the assertion at the end sees only activities started after this point.
        shadowOf(auth).clearNextStartedActivities();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);

        send(chat);
        TestSupport.waitFor(() -> message(text) != null);
        // The field is emptied once the message has been sent.
        assertEquals("", field.getText().toString());
        assertEquals(user, message(text).bid);
        // The signed-in user's own message is drawn on the right with the right bubble; the
        // greeting and other viewers' messages stay on the left.
        assertSide(chat, text, Gravity.RIGHT, R.drawable.chat_bubble_right);
        assertSide(chat, SEED, Gravity.LEFT, R.drawable.chat_bubble_left);
        assertSide(chat, screen.getString(R.string.chat_default_message), Gravity.LEFT, R.drawable.chat_bubble_left);

        int count = DataCache.getInstance().getChatMessages().size();
        // The field is empty now, so this send must neither post nor ask for a sign-in.
        send(chat);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(count, DataCache.getInstance().getChatMessages().size());
    }

    @Test
    public void theInformationTabShowsTheWidgetsFromTheApi() throws InterruptedException {
        SecondScreen screen = Robolectric.buildActivity(SecondScreen.class).setup().get();
        TestSupport.waitFor(() -> DataCache.getInstance().getInformationWidgets().size() == 3);
        // The information tab's root view is the RecyclerView itself, found as pager page 1.
        RecyclerView list = (RecyclerView) screen.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
        // Idling lays the list out; without it, findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Погода", ((TextView) first.itemView.findViewById(R.id.information_title)).getText().toString());
        assertEquals("Київ: +14°, хмарно, вітер 5 м/с", ((TextView) first.itemView.findViewById(R.id.information_content)).getText().toString());
    }

    @Test
    public void aCancelledSignInStoresNothingAndLeavesOthersOnTheLeft() throws InterruptedException {
        SecondScreen screen = Robolectric.buildActivity(SecondScreen.class).setup().get();
        ChatFragment chat = openChat(screen);
        send(chat);
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class, signIn.intent).setup().get();
        // onCancel finishes the activity straight away, so no wait is needed before the checks
        // below.
        auth.onCancel();
        assertTrue(auth.isFinishing());
        assertFalse(auth.getSharedPreferences(Constants.PREFERENCES_NAME, 0).contains("registered_user"));
        assertFalse(auth.getSharedPreferences(Constants.PREFERENCES_NAME, 0).contains("facebook_authorized"));

        // Whatever result code the cancelled activity set is handed back, as the platform would.
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), null);
        assertSide(chat, SEED, Gravity.LEFT, R.drawable.chat_bubble_left);
        assertSide(chat, screen.getString(R.string.chat_default_message), Gravity.LEFT, R.drawable.chat_bubble_left);
    }

    @Test
    public void othersMessagesArriveEveryFiveSecondsWhileTheScreenIsShown() throws Exception {
        ActivityController<SecondScreen> controller = Robolectric.buildActivity(SecondScreen.class).setup();
        ChatFragment chat = openChat(controller.get());
        String text = "Другий глядач " + System.nanoTime();
        postAsAnotherViewer(text);
        // Posted by another client, the message reaches this cache only through the screen's own
        // polling.
        assertNull(message(text));

        // Moving the looper clock five seconds runs the scheduled poll; the wait after it lets
        // that poll's reply arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> message(text) != null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.getView().findViewById(R.id.list);
        // The list is scrolled so that its last message is the last visible row.
        assertEquals(DataCache.getInstance().getChatMessages().size() - 1,
                ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertSide(chat, text, Gravity.LEFT, R.drawable.chat_bubble_left);

        // Paused, the screen must stop polling: ten seconds cover two polling periods, and the
        // short real-time sleep gives any request that did start time to answer.
        controller.pause();
        String later = "Поки екран сховано " + System.nanoTime();
        postAsAnotherViewer(later);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(message(later));
        // Resuming starts polling again, and the held-back message arrives.
        controller.resume();
        TestSupport.waitFor(() -> message(later) != null);
    }

    @Test
    public void hmacIsLowercaseHexHmacSha256() {
        // The expected digest is 64 lowercase hex digits, the 32 bytes of an HMAC-SHA256. The
        // method is called on a bare ChatFragment that was never attached, so it relies on no view
        // or activity state.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                new ChatFragment().HMAC("Jefe", "what do ya want for nothing?"));
    }
}
