/*
 * Holds the fields shared by every item type and builds mixed lists from one JSON array.
 * allNewsFromResponce reads each element's "type" first and picks the subclass from it. It then
 * copies whichever keys are present, encoding the last segment of each image link the same way the
 * per-type parsers do. Unlike those parsers, most keys are optional here.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common fields for every item type; the subclasses and allNewsFromResponce fill them from JSON.
 * Serializable, so a page can keep its item in its arguments.
 */
public class BaseModel implements Serializable {

    public String title;
    public String description;
    /**
     * Boxed, so an item parsed without the key keeps null here rather than 0.
     */
    public Long date_public;
    public boolean important;
    public String previewImageLink;
    public String fullImageLink;
    public String content;
    /**
     * Created for each instance, so an item without video data holds an empty map; the parsers
     * store the key "youtube" and, when given, "cdn".
     */
    public HashMap<String, String> videosLinks = new HashMap<>();
    public String link;
    public String author;
    /**
     * Both stay 0 when a parser doesn't read the key or the JSON lacks it.
     */
    public int type, category;
    /**
     * No parser in these classes assigns it, so it stays 0; several subclasses declare a field of
     * the same name that hides it.
     */
    public int watches;

    /**
     * Two models are equal when their date_public values match, whatever their type or title.
     * A model without date_public, which happens when the key was absent, equals no other.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseModel){
            BaseModel baseM = (BaseModel) obj;
            // Long.equals compares the values, so two separate boxes holding the same number
            // match.
            if (this.date_public != null && this.date_public.equals(baseM.date_public))
                return true;
        }
        return false;
    }

    /**
     * Parses a mixed array. Unlike the per-type parsers, an element that throws is left out
     * entirely, because the add sits inside the try. For example, three elements where the second
     * lacks "content" give a list of two.
     */
    public static ArrayList<BaseModel> allNewsFromResponce(JSONArray responce){
        ArrayList<BaseModel> news = new ArrayList<>();

        for (int i = 0; i < responce.length(); i++){
            try {
                JSONObject news_obj = (JSONObject) responce.get(i);
                BaseModel base;
                // Read before anything else and required: without "type" the element is dropped. 1
                // gives News, 2 Articals, 3 Blogs, 4 Videos, and any other number, such as 0 or 7,
                // gives Programs.
                int type = news_obj.getInt("type");
                if (type == 1){
                    base = new News();
                }else if (type == 2){
                    base = new Articals();
                }else if (type == 3){
                    base = new Blogs();
                }else if (type == 4){
                    base = new Videos();
                }else {
                    base = new Programs();
                }

                if (news_obj.has("title"))
                    base.title = news_obj.getString("title");

                if (news_obj.has("description"))
                    base.description = news_obj.getString("description");

                if (news_obj.has("date_public"))
                    base.date_public = news_obj.getLong("date_public");

                if (news_obj.has("link"))
                    base.link = news_obj.getString("link");

                // Images are optional here, and both links stay null without them. Once "images"
                // exists, though, both "preview" and "full" are needed or the element is dropped.
                if (news_obj.has("images")) {
                    JSONObject images_obj = news_obj.getJSONObject("images");
                    base.previewImageLink = images_obj.getString("preview");
                    // Encodes only the final segment, after its slash, and replaces "+" with "%20"
                    // so spaces work in a path.
                    int lastSlash = base.previewImageLink.lastIndexOf("/");
                    if (lastSlash != -1){
                        base.previewImageLink = base.previewImageLink.substring(0,lastSlash + 1) +
                                URLEncoder.encode(base.previewImageLink.substring(lastSlash + 1, base.previewImageLink.length()), "UTF-8")
                                        .replace("+","%20");
                    }

                    base.fullImageLink = images_obj.getString("full");
                    lastSlash = base.fullImageLink.lastIndexOf("/");
                    if (lastSlash != -1){
                        base.fullImageLink = base.fullImageLink.substring(0,lastSlash + 1) +
                                URLEncoder.encode(base.fullImageLink.substring(lastSlash + 1, base.fullImageLink.length()), "UTF-8")
                                        .replace("+","%20");
                    }
                }

                // Required: unlike the fields above, a missing "content" drops the element.
                base.content = news_obj.getString("content");
                String[] contentIMG = base.content.split("<p>|</p>");

                // "youtube" must be present once "video" exists, or the element is dropped; a
                // YouTube-only video has no "cdn".
                if (news_obj.has("video")){
                    JSONObject video_obj = news_obj.getJSONObject("video");
                    base.videosLinks.put("youtube",video_obj.getString("youtube"));
                    if (video_obj.has("cdn"))
                        base.videosLinks.put("cdn",video_obj.getString("cdn"));
                }

                if (news_obj.has("author"))
                    base.author = news_obj.getString("author");

                if (news_obj.has("category"))
                    base.category = news_obj.getInt("category");

                // The key is always present by now, since the read at the top succeeded, so this
                // stores the same number that already picked the subclass.
                if (news_obj.has("type"))
                    base.type = news_obj.getInt("type");

                news.add(base);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return news;
    }
}
