package tv.quaralia.app.ApiWorker.SecondScreenAPI;

/**
 * An information widget of the second screen.
 */
public class QuaraliaWidget {
    public String title;
    public String widgetDescription;
    public String imageLink;

    public QuaraliaWidget(String title, String widgetDescription, String imageLink) {
        this.title = title;
        this.widgetDescription = widgetDescription;
        this.imageLink = imageLink;
    }
}
