package tv.quaralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of a start: runs the API stand-in, launches StartScreen as the launcher would,
 * prints the texts it shows and writes a picture of it to target/start-screen.png. Surefire's
 * default run skips it (its name does not end in Test); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The cache is reset and the server started exactly as for the tests.
        TestSupport.startApi();
        // The arrow's animation restarts itself forever: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        try (ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup()) {
            // Half a second of looper time lets the screen lay out and draw its first frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = controller.get().getWindow().getDecorView();
            System.out.println("StartScreen shows:");
            print(root);
            // The decor view must be laid out by now; createBitmap rejects a zero width or height.
            // NATIVE graphics mode is what makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create folders, so target/ must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped along with its whole
     * subtree, and empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
