package tv.quaralia.app.SecondScreen;

/**
 * A second-screen page that shows data from DataCache and is told when that data changed.
 */
public interface UpdatableFragment {
    void dataUpdated();
}
