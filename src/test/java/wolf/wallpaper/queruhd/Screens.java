package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the tests need of the host: the main looper run, started services run, a long press. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper, while background loads go on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 300 rounds with a 10 ms sleep, about 3 s plus looper time, before failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // idle() only runs main-thread tasks. The sleep gives background loads time to finish.
            Thread.sleep(10);
        }
        // A last check, so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs each service the activity started, as the host would; returns the last one's intent. */
    static Intent runStartedServices(Activity activity) {
        Intent service;
        Intent last = null;
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            // Each service runs synchronously on the test thread, in start order.
            Robolectric.buildIntentService(RssService.class, service).create().handleIntent();
            last = service;
        }
        // Delivers the broadcasts the services sent before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    /** The item of the given group in the context menu that a long press on the view opens. */
    static MenuItem contextMenuItem(View view, int groupId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        // A missing item fails the test instead of returning null.
        throw new AssertionError("no context menu item in group " + groupId);
    }
}
