package wolf.wallpaper.queruhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the host's part of starting a launcher screen, as Android would, and no more: run only by
 * the README's start command (mvn -q test -Dtest=StartScreen -Dscreen=Gallery98520), never in the
 * normal test run. It prints the texts on screen and saves a picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // Without -Dscreen the gallery screen is started.
        String screen = System.getProperty("screen", "Gallery98520");
        // A name that is no class in this package throws ClassNotFoundException; a class that is
        // no Activity throws ClassCastException.
        Class<? extends Activity> screenClass = Class.forName("wolf.wallpaper.queruhd." + screen).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screenClass).setup().get();

        // Sixty rounds of 50 ms give about three seconds for background work to post its results
        // back.
        for (int i = 0; i < 60; i++) {
            // the host runs the services that the screen started
            Intent service;
            // Every started intent is run as RssService, whatever component it names. Each intent
            // is taken off the queue, so none runs twice.
            while ((service = shadowOf(activity).getNextStartedService()) != null) {
                Robolectric.buildIntentService(RssService.class, service).create().handleIntent();
            }
            // Runs what the services and the screen posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("Screen " + screen + ":");
        printTexts(window);
        // createBitmap throws if the window has not been laid out and has a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screens/" + screen + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, including children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
