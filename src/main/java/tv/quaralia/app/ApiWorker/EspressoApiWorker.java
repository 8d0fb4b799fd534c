package tv.quaralia.app.ApiWorker;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONException;
import org.json.JSONObject;

import tv.quaralia.app.util.Constants;

/**
 * The one class that talks to the server. Parameters go as a JSON object in a POST body; each reply
 * is handed to the caller's handler unchanged.
 */
public class EspressoApiWorker {
    /**
     * loopj runs every request of a client in one shared context, where a request's connection is
     * kept; requests running at once would read each other's. Each gets its own child context.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public void getAllNewsList(String date, int count, JsonHttpResponseHandler handler) throws JSONException {
        post("news", new JSONObject().put("date", date).put("count", count), handler);
    }

    public void getTopNews(String date, JsonHttpResponseHandler handler) throws JSONException {
        post("top", new JSONObject().put("date", date), handler);
    }

    public void getArticalsList(String date, int count, JsonHttpResponseHandler handler) throws JSONException {
        post("articles", new JSONObject().put("date", date).put("count", count), handler);
    }

    public void getBlogsList(String date, int count, JsonHttpResponseHandler handler) throws JSONException {
        post("blogs", new JSONObject().put("date", date).put("count", count), handler);
    }

    public void getVideosList(String date, int count, JsonHttpResponseHandler handler) throws JSONException {
        post("videos", new JSONObject().put("date", date).put("count", count), handler);
    }

    public void getProgramsList(String date, int count, JsonHttpResponseHandler handler) throws JSONException {
        post("programs", new JSONObject().put("date", date).put("count", count), handler);
    }

    public void getRelatedVieo(String link, int type, JsonHttpResponseHandler handler) throws JSONException {
        post("related", new JSONObject().put("link", link).put("type", type), handler);
    }

    public void getCategories(JsonHttpResponseHandler handler) throws JSONException {
        client.get(Constants.API_URL + "categories", handler);
    }

    public void getTvProgramList(JsonHttpResponseHandler handler) throws JSONException {
        client.get(Constants.API_URL + "tvprogram", handler);
    }

    public void authorize(String token, JsonHttpResponseHandler handler) throws JSONException {
        post("auth", new JSONObject().put("token", token), handler);
    }

    public void getChatMessages(int after, JsonHttpResponseHandler handler) throws JSONException {
        post("chat/messages", new JSONObject().put("after", after), handler);
    }

    public void sendChatMessage(String user, String message, JsonHttpResponseHandler handler) throws JSONException {
        post("chat/send", new JSONObject().put("user", user).put("message", message), handler);
    }

    public void getWidgets(JsonHttpResponseHandler handler) throws JSONException {
        client.get(Constants.API_URL + "widgets", handler);
    }

    private void post(String path, JSONObject params, JsonHttpResponseHandler handler) {
        StringEntity body = new StringEntity(params.toString(), "UTF-8");
        client.post(null, Constants.API_URL + path, body, "application/json", handler);
    }
}
