/*
 * Turns a JSON array of news objects into a list of News, in array order, copying title,
 * description, date_public, link, both image links and content. The last path segment of each
 * image link is percent-encoded. A JSON or encoding error stops filling that element, but the
 * partial item is still added.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends BaseModel {

    /**
     * Hides BaseModel.watches, so code that reads the item through a BaseModel reference sees the
     * inherited field.
     */
    public int watches;

    public static ArrayList<BaseModel> newsFromResponce(JSONArray responce){
        ArrayList<BaseModel> news = new ArrayList<>();
        for (int i = 0; i < responce.length(); i++){
            // author, type and category are never read here, so they stay null or 0; an item built
            // by allNewsFromResponce would carry type 1 instead.
            News n = new News();
            try {
                JSONObject news_obj = (JSONObject) responce.get(i);
                n.title = news_obj.getString("title");
                n.description = news_obj.getString("description");
                n.date_public = news_obj.getLong("date_public");
                // link is read before images, so a missing link also leaves both image links and
                // content null.
                n.link = news_obj.getString("link");

                JSONObject images_obj = news_obj.getJSONObject("images");
                n.previewImageLink = images_obj.getString("preview");
                // Only the final segment, after its slash, is encoded; spaces end up as "%20" and
                // not "+".
                int lastSlash = n.previewImageLink.lastIndexOf("/");
                if (lastSlash != -1){
                    n.previewImageLink = n.previewImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(n.previewImageLink.substring(lastSlash + 1, n.previewImageLink.length()), "UTF-8")
                            .replace("+","%20");
                }

                n.fullImageLink = images_obj.getString("full");
                lastSlash = n.fullImageLink.lastIndexOf("/");
                if (lastSlash != -1){
                    n.fullImageLink = n.fullImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(n.fullImageLink.substring(lastSlash + 1, n.fullImageLink.length()), "UTF-8")
                            .replace("+","%20");
                }

                n.content = news_obj.getString("content");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            news.add(n);
        }



        return news;
    }


}
