package tv.quaralia.app.SecondScreen.Information.dummy;

/**
 * Holds the item type that the list fragments' interaction listeners name.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
