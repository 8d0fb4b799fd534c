/*
 * Turns a JSON array of video objects into a list of Videos, in array order. Only title, images
 * with "preview", and link are required; description, date_public, type and the video map are
 * copied when present. Content is never set, and an element that throws is still added with its
 * later fields unset.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no watches of its own, so the inherited BaseModel field is the one in use.
 */
public class Videos extends BaseModel {

    public static ArrayList<BaseModel> videosFromResponce(JSONArray responce){
        ArrayList<BaseModel> videos = new ArrayList<>();
        for (int i = 0; i < responce.length(); i++){
            Videos vid = new Videos();
            try {
                JSONObject video_obj = (JSONObject) responce.get(i);
                vid.title = video_obj.getString("title");
                if (video_obj.has("description"))
                    vid.description = video_obj.getString("description");
                // Without this key date_public stays null, and such an item equals no other.
                if (video_obj.has("date_public"))
                    vid.date_public = video_obj.getLong("date_public");
                if (video_obj.has("type"))
                    vid.type = video_obj.getInt("type");

                // When "video" exists, "youtube" is required, and missing it skips the images and
                // link; "cdn" is optional.
                if (video_obj.has("video")){
                    JSONObject youtube_links_obj = video_obj.getJSONObject("video");
                    vid.videosLinks.put("youtube",youtube_links_obj.getString("youtube"));
                    if (youtube_links_obj.has("cdn"))
                        vid.videosLinks.put("cdn",youtube_links_obj.getString("cdn"));
                }

                JSONObject images_obj = video_obj.getJSONObject("images");
                vid.previewImageLink = images_obj.getString("preview");
                // Only the final segment, after its slash, is percent-encoded, with "%20" in place
                // of "+". No full image link is set.
                int lastSlash = vid.previewImageLink.lastIndexOf("/");
                // A preview link with no slash is kept as it is.
                if (lastSlash != -1){
                    vid.previewImageLink = vid.previewImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(vid.previewImageLink.substring(lastSlash + 1, vid.previewImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                vid.link = video_obj.getString("link");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so each element yields an item even after a failure.
            videos.add(vid);
        }

        return videos;
    }


}
