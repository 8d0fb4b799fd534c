/*
 * Turns a JSON array of program objects into a list of Programs, in array order, reading title,
 * description, date_public, type, the video links, the preview image and link. fullImageLink and
 * content are never set here, so they stay null. An element that fails partway is still added,
 * with its later fields unset.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Programs extends BaseModel {

    /**
     * Hides BaseModel.watches for code that reads the item as a Programs.
     */
    public int watches;



    public static ArrayList<BaseModel> programsFromResponce(JSONArray responce){
        ArrayList<BaseModel> programs = new ArrayList<>();
        for (int i = 0; i < responce.length(); i++){
            Programs prog = new Programs();
            try {
                JSONObject programs_obj = (JSONObject) responce.get(i);
                prog.title = programs_obj.getString("title");
                prog.description = programs_obj.getString("description");
                // Required like title and description; a missing key here also skips type, the
                // video links, the image and link.
                prog.date_public = programs_obj.getLong("date_public");
                prog.type = programs_obj.getInt("type");

                // Needs "youtube"; if it is missing, images and link stay null. "cdn" is optional.
                JSONObject videoObj = programs_obj.getJSONObject("video");
                prog.videosLinks.put("youtube",videoObj.getString("youtube"));
                if (videoObj.has("cdn"))
                    prog.videosLinks.put("cdn",videoObj.getString("cdn"));

                JSONObject imagesObj = programs_obj.getJSONObject("images");
                prog.previewImageLink = imagesObj.getString("preview");
                // Encodes the last segment, after its slash, and turns "+" into "%20" so spaces
                // stay valid in the path.
                int lastSlash = prog.previewImageLink.lastIndexOf("/");
                // Without a slash, the preview link is kept unencoded.
                if (lastSlash != -1){
                    prog.previewImageLink = prog.previewImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(prog.previewImageLink.substring(lastSlash + 1, prog.previewImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                prog.link = programs_obj.getString("link");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so partial items reach the list as well.
            programs.add(prog);
        }

        return programs;
    }


}
