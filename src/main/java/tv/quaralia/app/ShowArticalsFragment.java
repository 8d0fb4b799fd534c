package tv.quaralia.app;

import tv.quaralia.app.ApiWorker.ApiModels.Articals;

/**
 * An article's page, shown as a news page is.
 */
public class ShowArticalsFragment extends ShowNewsFragment {

    public static ShowArticalsFragment newInstance(Articals artical) {
        return withItem(new ShowArticalsFragment(), artical);
    }
}
