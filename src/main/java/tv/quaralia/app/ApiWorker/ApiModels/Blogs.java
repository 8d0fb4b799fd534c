/*
 * Turns a JSON array of blog objects into a list of Blogs, in array order, copying each element's
 * fields and percent-encoding the last path segment of both image links. An element that throws
 * partway is still added, with the fields after the failing key left null or 0.
 */
package tv.quaralia.app.ApiWorker.ApiModels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blogs extends BaseModel {

    /**
     * Hides BaseModel.watches; code that reads the item through a BaseModel reference sees the
     * inherited field.
     */
    public int watches;

    public static ArrayList<BaseModel> blogsFromResponce(JSONArray responce){
        ArrayList<BaseModel> blogs = new ArrayList<>();
        for (int i = 0; i < responce.length(); i++){
            Blogs blog = new Blogs();
            try {
                JSONObject blogs_obj = (JSONObject) responce.get(i);
                blog.title = blogs_obj.getString("title");
                blog.description = blogs_obj.getString("description");
                blog.date_public = blogs_obj.getLong("date_public");
                // Unlike the article parser, author and type are required here; a missing author
                // leaves type, content, images and link unset.
                blog.author = blogs_obj.getString("author");
                blog.type = blogs_obj.getInt("type");
                blog.content = blogs_obj.getString("content");

                JSONObject imagesObj = blogs_obj.getJSONObject("images");
                blog.previewImageLink = imagesObj.getString("preview");
                // The last path segment, after its slash, is percent-encoded and "+" becomes "%20".
                // Example: "/x/my pic.png" gives "/x/my%20pic.png".
                int lastSlash = blog.previewImageLink.lastIndexOf("/");
                if (lastSlash != -1){
                    blog.previewImageLink = blog.previewImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(blog.previewImageLink.substring(lastSlash + 1, blog.previewImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                // The full image link gets the same last-segment encoding; a link without a slash
                // is kept unencoded.
                blog.fullImageLink = imagesObj.getString("full");
                lastSlash = blog.fullImageLink.lastIndexOf("/");
                if (lastSlash != -1){
                    blog.fullImageLink = blog.fullImageLink.substring(0,lastSlash + 1) +
                            URLEncoder.encode(blog.fullImageLink.substring(lastSlash + 1, blog.fullImageLink.length()), "UTF-8")
                                    .replace("+","%20");
                }

                blog.link = blogs_obj.getString("link");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so an element whose parsing failed still produces an
            // entry.
            blogs.add(blog);
        }

        return blogs;
    }
}
