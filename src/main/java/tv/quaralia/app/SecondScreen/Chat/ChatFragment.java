/*
 * Shows the chat messages kept in DataCache in a list and sends new ones through the hosting
 * SecondScreen activity. onCreateView builds the list and an adapter that shares the cache's
 * message list, wires the send button, adds a greeting to the cache if it has none, and then calls
 * dataUpdated to refresh and scroll to the last message. Sending needs the facebook_authorized
 * preference to be true; otherwise it opens AuthorizationActivity with request code 10002.
 * onActivityResult then reloads the user id into the adapter and tells the activity to authorize
 * in the chat. HMAC is a separate helper that returns an HMAC-SHA256 digest as lowercase hex.
 */
package tv.quaralia.app.SecondScreen.Chat;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tv.quaralia.app.ApiWorker.ChatMessage;
import tv.quaralia.app.ApiWorker.DataCache;
import tv.quaralia.app.Authorization.AuthorizationActivity;
import tv.quaralia.app.R;
import tv.quaralia.app.SecondScreen.Chat.dummy.DummyContent;
import tv.quaralia.app.SecondScreen.SecondScreen;
import tv.quaralia.app.SecondScreen.UpdatableFragment;
import tv.quaralia.app.util.Constants;

/**
 * A fragment showing the chat messages and a field to send new ones.
 */
public class ChatFragment extends Fragment implements UpdatableFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 unless the arguments hold another value; any value above 1 switches the list to a
     * grid.
     */
    private int mColumnCount = 1;
    /**
     * Set only when the host activity implements the listener interface, and cleared again in
     * onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    ProgressDialog dialog;
    RecyclerView recyclerView;
    private MyChatRecyclerViewAdapter adapter;
    /**
     * Opened in onCreateView and read later by the send button and onActivityResult for
     * registered_user and facebook_authorized.
     */
    SharedPreferences sPref;

    Button sendBtn;
    EditText etMessage;
    CallbackManager callbackManager;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChatFragment() {
    }

    /**
     * The column count goes into the arguments Bundle so it is read again in onCreate when the
     * system recreates the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static ChatFragment newInstance(int columnCount) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without arguments keeps the default of one column.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        sPref = getActivity().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);


        // Set the adapter
        if (view instanceof LinearLayout) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view.findViewById(R.id.list);
            // A count of 1 or less, including 0 or a negative value, gives a vertical list; for
            // example 3 gives a grid of three columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // The adapter gets the cache's own list. registered_user is stored as a string, so
            // parseInt throws NumberFormatException if it holds anything but an integer; when it
            // is absent, -999 is used.
            adapter = new MyChatRecyclerViewAdapter(DataCache.getInstance().getChatMessages(), Integer.parseInt(sPref.getString("registered_user", "-999")), getActivity());
            recyclerView.setAdapter(adapter);

            etMessage = (EditText) view.findViewById(R.id.message_text);
            sendBtn = (Button) view.findViewById(R.id.btnSend);

            // The typeface is loaded from the assets again each time the view is created.
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "GothamProBold.ttf");
            sendBtn.setTypeface(face);
            sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user who is not authorized is sent to sign in, and the typed text stays in
                    // the field.
                    if (!sPref.getBoolean("facebook_authorized", false)) {
                        autorizeUser();
                    } else {
                        // Empty input is ignored; the field is cleared only after the text has
                        // been handed to the activity, which must be a SecondScreen.
                        if (etMessage.getText().length() > 0) {
                            ((SecondScreen) getActivity()).SendMessage(etMessage.getText().toString());
                            etMessage.setText("");
                        }
                    }
                }
            });
        }
        // Scrolling is skipped for an empty list, because position -1 does not exist.
        if (adapter.mValues.size() > 0)
            recyclerView.scrollToPosition(adapter.mValues.size() - 1);
        // A default greeting (id -1) is appended to the shared cache unless it is already there,
        // so recreating the view (for example on rotation) adds no other copy.
        boolean greeted = false;
        // Using |= keeps the flag true once any message with id -1 has been seen.
        for (ChatMessage message : DataCache.getInstance().getChatMessages()) greeted |= message.id == -1;
        if (!greeted)
            DataCache.getInstance().addChatMessage(new ChatMessage(getActivity().getString(R.string.chat_default_message), 0, -1, "Ранок ТВ", 0, "0"));
        // Loads the list again from the cache so the adapter includes the greeting, then jumps to
        // the newest message.
        dataUpdated();

        return view;
    }

    /**
     * Started from the fragment rather than the activity, so the result arrives in this fragment's
     * onActivityResult.
     */
    public void autorizeUser() {
        Intent autorize = new Intent(getActivity(), AuthorizationActivity.class);
        startActivityForResult(autorize, 10002);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void dataUpdated() {
        // Needs onCreateView to have set adapter and recyclerView. The list reference is replaced
        // rather than copied, and the whole list is redrawn before scrolling to the last item.
        adapter.mValues = DataCache.getInstance().getChatMessages();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(adapter.mValues.size() - 1);
    }



    /**
     * Callback contract for a host activity that wants item interactions from this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must match the request code passed in autorizeUser; a cancelled sign-in is not
        // authorized in the chat.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            // The same "-999" fallback as at creation, so a missing id matches no message.
            adapter.userID = Integer.parseInt(sPref.getString("registered_user", "-999"));
            ((SecondScreen) getActivity()).authorizeInChat();
        }
    }

    /**
     * Both key and msg are encoded as US-ASCII before use. The result is empty if HmacSHA256 is
     * unavailable or the key is rejected.
     */
    public String HMAC(String key, String msg) {

        Log.d("!!!!!!!!", msg);

        String digest = "";
        Charset ascii = Charset.forName("US-ASCII");

        // get an hmac_sha256 key from the raw key bytes
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec signingKey = new SecretKeySpec(ascii.encode(key).array(), "HmacSHA256");

            // initialize the Mac instance with the signing key
            sha256_HMAC.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = sha256_HMAC.doFinal(ascii.encode(msg).array());

            for (byte b : rawHmac) {
                // Adding 0x100 always gives three hex digits, so substring(1) keeps two of them
                // with any leading zero; for example, byte 0x0A gives 266, which is "10a", and
                // that becomes "0a".
                int unsignedByte = (b & 0xFF) + 0x100;
                digest += Integer.toString(unsignedByte, 16).substring(1);
            }


        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // A 32-byte HMAC-SHA256 result becomes 64 hex characters.
        return digest;
    }
}
