package tv.quaralia.app;

import tv.quaralia.app.ApiWorker.ApiModels.Blogs;

/**
 * A blog post's page, shown as a news page is.
 */
public class ShowBlogsFragment extends ShowNewsFragment {

    public static ShowBlogsFragment newInstance(Blogs blog) {
        return withItem(new ShowBlogsFragment(), blog);
    }
}
