/*
 * Turns a JSON array of article objects into a list of Articals, in array order. Each element's
 * fields are copied one by one, and the last path segment of both image links is percent-encoded.
 * A JSON or encoding error stops filling that element, but the partly filled item is still added
 * to the list.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Articals extends BaseModel {

    /**
     * Declares its own watches, which hides BaseModel.watches: code that holds the item as a
     * BaseModel reads the inherited field, not this one.
     */
    public int watches;


    public static ArrayList<BaseModel> articalsFromResponce(JSONArray responce){
        ArrayList<BaseModel> articals = new ArrayList<>();
        for (int i = 0; i < responce.length(); i++){
            Articals artical = new Articals();
            try {
                JSONObject articalObj = (JSONObject) responce.get(i);
                artical.title = articalObj.getString("title");
                artical.description = articalObj.getString("description");
                // title, description, date_public and content are required. A missing one skips
                // every read after it, so an element without date_public keeps only its title and
                // description.
                artical.date_public = articalObj.getLong("date_public");
                if (articalObj.has("author"))
                    artical.author = articalObj.getString("author");
                if (articalObj.has("type"))
                    artical.type = articalObj.getInt("type");
                artical.content = articalObj.getString("content");

                JSONObject imagesObj = articalObj.getJSONObject("images");
                artical.previewImageLink = imagesObj.getString("preview");
                // Only the last path segment, after its slash, is percent-encoded; host and folders
                // stay as given.
                int lastSlash = artical.previewImageLink.lastIndexOf("/");
                // A link with no slash, such as "pic.jpg", is kept as it is, unencoded.
                if (lastSlash != -1){
                    // URLEncoder turns spaces into "+", so they become "%20" for a URL path.
                    // Example: "/x/a b.jpg" gives "/x/a%20b.jpg".
                    artical.previewImageLink = artical.previewImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(artical.previewImageLink.substring(lastSlash + 1, artical.previewImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                artical.fullImageLink = imagesObj.getString("full");
                lastSlash = artical.fullImageLink.lastIndexOf("/");
                if (lastSlash != -1){
                    artical.fullImageLink = artical.fullImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(artical.fullImageLink.substring(lastSlash + 1, artical.fullImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                artical.link = articalObj.getString("link");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so an element that failed partway is still returned, with
            // its remaining fields null or 0.
            articals.add(artical);
        }

        return articals;
    }
}
