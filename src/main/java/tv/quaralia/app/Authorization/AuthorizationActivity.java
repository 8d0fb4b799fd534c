package tv.quaralia.app.Authorization;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.ApiWorker.EspressoApiWorker;
import tv.quaralia.app.util.Constants;

/**
 * Signs the user in with Facebook, then registers the access token with the server. On success
 * the server's user id is stored as "registered_user" with "facebook_authorized" and the result is
 * RESULT_OK; a cancelled or failed sign-in just finishes.
 */
public class AuthorizationActivity extends Activity implements FacebookCallback<LoginResult> {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        try {
            new EspressoApiWorker().authorize(loginResult.getAccessToken().getToken(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE).edit();
                    editor.putString("registered_user", String.valueOf(response.optInt("id")));
                    editor.putBoolean("facebook_authorized", true);
                    editor.commit();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("Error", "Status code = " + statusCode);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d("Error", "Status code = " + statusCode);
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onError(FacebookException error) {
        Log.d("Error", String.valueOf(error));
        finish();
    }
}
