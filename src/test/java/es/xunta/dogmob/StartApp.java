/*
 * A single test method runs the whole start sequence in order: it starts the API replacement and
 * prints its address, builds the activity, waits for the summary list, then dumps the texts and
 * draws the window. The fixed qualifier and native graphics mode give the decor view a real size
 * and real pixels to render.
 */
package es.xunta.dogmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import es.xunta.dogmob.activity.MainActivity;

/**
 * The start command (see README): the host's part only. Starts the stubs/ API replacement,
 * launches the launcher activity under Robolectric, waits for the first screen, prints its title
 * and visible texts and writes target/start-screen.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API replacement at " + AppTestSupport.startApi());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The wait ends as soon as the summary list is in the view hierarchy, whether or not its
        // rows are bound yet.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.sumario_list) != null);

        System.out.println("Title: " + activity.getTitle());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size: a full-screen window on a 360x640dp
        // screen at xxhdpi (3 pixels per dp) is 1080 by 1920 pixels, and a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the try block closes the file
            // even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    /**
     * Walks the tree depth-first in child order; a view that is not shown, because it or an
     * ancestor is hidden, is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and buttons and edit fields print too because they subclass
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
